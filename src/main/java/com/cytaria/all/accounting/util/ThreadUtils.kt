package com.cytaria.all.accounting.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    /**
     * Bound to the main looper, so the thread that first uses it does not matter.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs at once on the main thread, otherwise posts to it. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable has finished when this returns; from any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
