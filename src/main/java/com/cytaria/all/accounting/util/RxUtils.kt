package com.cytaria.all.accounting.util

import android.os.SystemClock
import android.view.View

/**
 * Click helpers.
 */
object RxUtils {

    private const val WINDOW_MS = 500L

    interface OnEvent {
        fun onEventClick()
    }

    /** Sets a click listener that ignores a second tap coming within half a second of the last. */
    @JvmStatic
    fun doubleClick(view: View, listener: OnEvent) {
        // Each view keeps its own last-tap time.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // A tap exactly 500 ms after the last one is let through.
            if (last == 0L || now - last >= WINDOW_MS) {
                // Only accepted taps restart the window, so steady fast tapping still fires about
                // every half second.
                last = now
                listener.onEventClick()
            }
        }
    }
}
