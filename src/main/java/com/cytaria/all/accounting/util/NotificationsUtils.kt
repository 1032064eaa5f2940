package com.cytaria.all.accounting.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationsUtils {

    /** Whether the app may post notifications at all. */
    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** Whether the given channel is on (a channel not yet made counts as on). */
    fun checkNotificationsChannelEnabled(context: Context, channelID: String): Boolean {
        // Before Android 8 there are no channels, so only the app-wide switch applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelID) ?: return true
        // Any importance above NONE counts as on, even a silent one.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
