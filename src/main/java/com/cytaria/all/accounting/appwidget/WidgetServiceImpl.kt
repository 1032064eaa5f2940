/*
 * While the service exists it keeps a one-thread scheduled pool that runs a task doing nothing
 * every 5000 ms. Creation starts the pool and destruction shuts it down. onBind returns null, so
 * the service can only be started, not bound.
 */
package com.cytaria.all.accounting.appwidget

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class WidgetServiceImpl : Service() {

    override fun onCreate() {
        Log.i("mw", "创建Service")
        super.onCreate()
        scheduledExecutorServiceCreate()
    }

    /**
     * shutdown lets the current run finish and stops later runs. Nulling the field makes a second
     * call do nothing.
     */
    override fun onDestroy() {
        scheduler?.let{
            it.shutdown()
            scheduler=null
            Log.i("mw", "注消scheduledExecutorService")
        }
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    var scheduler : ScheduledExecutorService? = null
    private object NoopTask : Runnable {
        override fun run() {}
    }
    private fun scheduledExecutorServiceCreate(){
        scheduler = Executors.newScheduledThreadPool(1).apply {
            // The first run is immediate, and each later run starts 5000 ms after the previous one
            // ends.
            scheduleWithFixedDelay(NoopTask, 0,5000, TimeUnit.MILLISECONDS)
        }
    }
}
