package com.cytaria.all.accounting.util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Tells a screen when the soft keyboard shows or hides, from the height of the window's visible
 * frame. With [resize] the content is also cut to the visible height, so that input boxes at the
 * bottom stay above the keyboard where adjustResize does not work (full-screen windows).
 */
object AndroidBugInputBoxAndSoftKeyboard {

    interface OnChangeListener {
        fun showChange(isShowKeyboard: Boolean)
    }

    fun assistActivity(activity: Activity, resize: Boolean, listener: OnChangeListener) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        // Does nothing when the content view has no child yet, so call this after setContentView.
        val child = content.getChildAt(0) ?: return
        var visiblePrevious = -1
        var shownPrevious: Boolean? = null
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            child.getWindowVisibleDisplayFrame(rect)
            val visible = rect.bottom - rect.top
            // Global layout fires often, so only a change in the visible height is handled.
            if (visible == visiblePrevious) return@addOnGlobalLayoutListener
            visiblePrevious = visible
            val full = child.rootView.height
            // The keyboard counts as shown when it hides more than a quarter of the root height.
            // For example, root 2000 and visible 1200 gives 800 > 500, so it is shown.
            val shown = full - visible > full / 4
            if (resize) {
                val params = child.layoutParams
                // When the keyboard is hidden, MATCH_PARENT gives back the full size.
                val height = if (shown) visible else ViewGroup.LayoutParams.MATCH_PARENT
                // Layout is requested only on a real change, so a relayout does not trigger
                // another.
                if (params.height != height) {
                    params.height = height
                    child.requestLayout()
                }
            }
            // The listener hears only flips. Because shownPrevious starts null, the first pass
            // always reports.
            if (shown != shownPrevious) {
                shownPrevious = shown
                listener.showChange(shown)
            }
        }
    }
}
