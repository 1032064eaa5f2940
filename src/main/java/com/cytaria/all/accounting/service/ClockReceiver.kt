package com.cytaria.all.accounting.service

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the daily alarms ClockEasyActivity sets at each reminder time and posts
 * FrontNotifyTime's reminder.
 */
class ClockReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Needs the Application, so the receiver's context is swapped for the application context
        // before the call.
        FrontNotifyTime.showNotification(context.applicationContext as Application)
    }
}
