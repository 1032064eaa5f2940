package com.cytaria.all.accounting.vm

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.cytaria.all.accounting.bean.BatteryChangeEvent

/**
 * The battery level in percent, kept up to date from the system's battery broadcast while the
 * view model lives.
 */
class BatteryViewModel(application: Application) : AndroidViewModel(application) {

    private val _batteryLiveData = MutableLiveData<BatteryChangeEvent>()
    val batteryLiveData: LiveData<BatteryChangeEvent> = _batteryLiveData

    private val receiver = object : BroadcastReceiver() {
        // With no handler given, onReceive runs on the main thread, where setting LiveData.value
        // is allowed.
        override fun onReceive(context: Context, intent: Intent) = post(intent)
    }

    init {
        // The battery broadcast is sticky: registering gives the current level at once.
        application.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let { post(it) }
    }

    private fun post(intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Missing extras (-1) and a zero scale are skipped, which avoids dividing by zero. Integer
        // division truncates: level 45 of scale 50 gives 90.
        if (level >= 0 && scale > 0) _batteryLiveData.value = BatteryChangeEvent(level * 100 / scale)
    }

    override fun onCleared() {
        // Pairs with the registration in init; without it the receiver would outlive the view
        // model.
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
