/*
 * Draws a ring whose arc length follows a progress value clamped to 0..100. setProgress stores the
 * clamped target in progress at once, then either jumps drawn to it or animates drawn there over
 * 600 ms from its current value. onDraw reads only drawn, so during an animation progress already
 * holds the target while the ring still shows the value in between.
 */
package com.cytaria.all.accounting.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A progress ring (0..100) for the budget card: a grey track and a blue arc from the top.
 */
class CirclePgBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    var progress = 0
        private set
    private var drawn = 0f
    /**
     * The stroke is 8 dp in pixels, and onDraw insets the oval by half of it so the stroke is not
     * cut at the view's edges.
     */
    private val stroke = 8 * resources.displayMetrics.density
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; color = Color.parseColor("#E6E6E6")
    }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = stroke; strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#0396FF")
    }
    private val oval = RectF()

    fun setProgress(progress: Int, animate: Boolean) {
        this.progress = progress.coerceIn(0, 100)
        if (animate) {
            ValueAnimator.ofFloat(drawn, this.progress.toFloat()).apply {
                duration = 600
                addUpdateListener { drawn = it.animatedValue as Float; invalidate() }
            }.start()
        } else {
            drawn = this.progress.toFloat()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val half = stroke / 2
        oval.set(half, half, width - half, height - half)
        canvas.drawArc(oval, 0f, 360f, false, track)
        // -90 degrees starts the arc at the top. For example, drawn 25 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter turn clockwise.
        canvas.drawArc(oval, -90f, 360f * drawn / 100f, false, arc)
    }
}
