package com.cytaria.all.accounting.util

import android.app.Activity
import android.content.Context
import android.view.View

/**
 * Status bar helpers for screens that draw their own title bar under a transparent status bar.
 */
object StatusBarUtil {

    /** Adds the status bar's height to the top padding (and height) of the given title view. */
    @JvmStatic
    fun setPaddingSmart(context: Context, view: View?) {
        if (view == null) return
        // The resource is looked up by name at runtime; an id of 0 means the platform has none,
        // and then nothing is added.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        val lp = view.layoutParams
        // Only a fixed height grows; wrap_content and match_parent are negative and stay as they
        // are, so the padding alone makes room.
        if (lp != null && lp.height > 0) lp.height += height
        // Each call adds the height again, so a second call on the same view doubles the offset.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Dark status bar icons, for light title bars. */
    @JvmStatic
    fun darkMode(activity: Activity) {
        // OR keeps every flag already set on the decor view.
        activity.window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
