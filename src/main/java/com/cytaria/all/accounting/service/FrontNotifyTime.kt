/*
 * Posts a reminder notification that opens MainEasyActivity when tapped. Each call fetches the
 * notification manager again and creates a new builder, registering a low-importance channel on
 * Android O and later. It then sets the text, icons, sound and tap intent, and posts the
 * notification.
 */
package com.cytaria.all.accounting.service

import android.annotation.SuppressLint
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.MainEasyActivity

/**
 * Shows the bookkeeping reminder notification.
 */
object FrontNotifyTime {

    private var notificationManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null

    @SuppressLint("RemoteViewLayout")
    fun showNotification(application: Application) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android O and later require a channel, so the builder must use the same channel id that
        // was just registered.
        builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "Notifa",
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            // Registering a channel with an existing id does not add a second channel, so this can
            // run on every call.
            notificationManager!!.createNotificationChannel(channel)
            NotificationCompat.Builder(application, "Notifa")
        } else {
            NotificationCompat.Builder(application)
        }
        val mainIntent = Intent(application, MainEasyActivity::class.java)
        // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras.
        val mainPendingIntent =
            PendingIntent.getActivity(application, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder!!.setContentTitle("时间到！！！！！")
        builder!!.setContentText("记账时间到啦，赶快记一笔吧")
        builder!!.setSmallIcon(R.mipmap.logo)
        builder!!.setLargeIcon(BitmapFactory.decodeResource(application.resources, R.mipmap.logo))
        builder!!.setContentIntent(mainPendingIntent)
        builder!!.setWhen(System.currentTimeMillis())
        builder!!.setDefaults(Notification.DEFAULT_SOUND)
        builder!!.setAutoCancel(true)
        // The fixed id 20 makes each new reminder replace the previous one instead of stacking.
        notificationManager!!.notify(20, builder!!.build())
    }
}
