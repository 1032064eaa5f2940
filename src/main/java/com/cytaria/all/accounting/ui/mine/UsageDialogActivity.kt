/*
 * Shows a full-width window anchored to the bottom of the screen, plays a frame animation in it,
 * and stops the animation when the activity is destroyed.
 */
package com.cytaria.all.accounting.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.cytaria.all.accounting.R

class UsageDialogActivity : AppCompatActivity() {

    var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427394)
        window.setGravity(Gravity.BOTTOM)
        var params = window.attributes
        // Full width, height fitted to the content,
        // pinned to the bottom.
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        // The image's drawable must be an AnimationDrawable; any other type makes this cast throw
        // and the activity fail to start.
        drawable = findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Checks isRunning first so stop is called only on an animation that is still playing.
        drawable?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }
}
