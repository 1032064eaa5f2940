package com.cytaria.all.accounting.util

import android.content.Context
import android.net.ConnectivityManager
import com.cytaria.all.accounting.app.EasyApplication

/**
 * True when the device has a connected network (read from the application context).
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    // Connected means a network is up, not that the server can be reached. A missing service gives
    // false.
    val cm = EasyApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return cm?.activeNetworkInfo?.isConnected == true
}
