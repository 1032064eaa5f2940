package com.cytaria.all.accounting.ui

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: opens MainEasyActivity with type 1, so a stored privacy password asks for the lock
 * screen, and closes.
 */
class SplashEasyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainEasyActivity::class.java).putExtra("type", 1))
        // Closes itself so Back from MainEasyActivity leaves the app instead of returning here.
        finish()
    }
}
