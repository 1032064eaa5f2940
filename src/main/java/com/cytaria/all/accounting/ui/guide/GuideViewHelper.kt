/*
 * Steps live in a sorted map from index to view id, so addView order doesn't matter and a repeated
 * index replaces the earlier view. show puts one full-screen clickable layer over the activity's
 * content frame, which catches taps and redraws for each step, finding its target by id at draw
 * time. listener() must come before show, because the tap handler is only attached if tapToNext is
 * already set then.
 */
package com.cytaria.all.accounting.ui.guide

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytaria.all.accounting.R

/**
 * First-run guide: a dim layer over the activity that frames the views given to addView, one at a
 * time in index order, each with its description (contentDescription, else its text). After
 * listener() a tap moves to the next view; after the last one the layer goes and the dismiss
 * listener is told.
 */
class GuideViewHelper(private val activity: Activity?) {

    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Sorted by index, so steps run in ascending order even with gaps, e.g. indexes 0, 5, 9 give
     * three steps.
     */
    private val viewIds = sortedMapOf<Int, Int>()
    private var tapToNext = false
    private var dismissListener: OnDismissListener? = null
    /**
     * A position in the sorted map, not a key: step 1 with keys 0, 5, 9 means key 5.
     */
    private var step = 0

    fun addView(viewId: Int, index: Int): GuideViewHelper {
        viewIds[index] = viewId
        return this
    }

    fun listener(): GuideViewHelper {
        tapToNext = true
        return this
    }

    fun dismiss(listener: OnDismissListener): GuideViewHelper {
        dismissListener = listener
        return this
    }

    fun show() {
        val activity = activity ?: return
        // With no steps no layer is added, which also keeps onDraw from reading an empty map.
        if (viewIds.isEmpty()) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val layer = GuideLayer(activity)
        layer.isClickable = true
        if (tapToNext) {
            layer.setOnClickListener {
                step++
                if (step >= viewIds.size) {
                    content.removeView(layer)
                    dismissListener?.onDismiss()
                } else {
                    layer.invalidate()
                }
            }
        }
        content.addView(layer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Draws the dim layer with a bright frame round the current view, found when drawn. */
    private inner class GuideLayer(context: Context) : View(context) {
        private val dim = Paint().apply { color = context.resources.getColor(R.color.home_guide_dim) }
        private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 3 * context.resources.displayMetrics.density
        }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 18 * context.resources.displayMetrics.scaledDensity
        }

        override fun onDraw(canvas: Canvas) {
            // Looked up on every draw, so the frame follows the view if it has moved.
            val target = activity?.findViewById<View>(viewIds.values.elementAt(step))
            // A missing or hidden view gets a plain dim screen with no frame and no text.
            if (target == null || !target.isShown) {
                canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dim)
                return
            }
            // Both window positions are read so the rect is in the layer's own coordinates, e.g. a
            // target at (100, 300) and the layer at (0, 80) give left 100 − pad and top 220 − pad.
            val at = IntArray(2)
            val self = IntArray(2)
            target.getLocationInWindow(at)
            getLocationInWindow(self)
            val pad = 6 * resources.displayMetrics.density
            val r = RectF(
                at[0] - self[0] - pad, at[1] - self[1] - pad,
                at[0] - self[0] + target.width + pad, at[1] - self[1] + target.height + pad
            )
            val w = width.toFloat()
            val h = height.toFloat()
            // Four bands around the rect leave the target itself undimmed instead of painting over
            // it.
            canvas.drawRect(0f, 0f, w, r.top, dim)
            canvas.drawRect(0f, r.bottom, w, h, dim)
            canvas.drawRect(0f, r.top, r.left, r.bottom, dim)
            canvas.drawRect(r.right, r.top, w, r.bottom, dim)
            canvas.drawRoundRect(r, pad, pad, frame)
            val label = target.contentDescription ?: (target as? TextView)?.text ?: ""
            val hint = context.getString(R.string.home_guide_next)
            // Clamped so the hint fits before the right edge, then kept at least pad from the left
            // edge.
            val x = r.left.coerceAtMost(w - text.measureText(hint) - 2 * pad).coerceAtLeast(pad)
            val line = text.textSize * 1.4f
            // Text goes below the frame when three line heights fit under it, otherwise above it.
            val y = if (r.bottom + 3 * line < h) r.bottom + line else r.top - 2 * line
            canvas.drawText(label.toString(), x, y, text)
            canvas.drawText(hint, x, y + line, text)
        }
    }
}
