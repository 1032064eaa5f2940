/*
 * Keeps one SpannableStringBuilder and the start offset of the last appended piece; each style
 * call spans from that offset to the current end. Calls chain, must follow the append they style,
 * and create() comes last.
 */
package com.cytaria.all.accounting.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * Builds a TextView's text piece by piece: append text or an image, and style the piece appended
 * last (colour, click). create() puts the text into the view.
 */
class SpanUtils private constructor(private val view: TextView) {

    private val builder = SpannableStringBuilder()
    private var start = 0
    /**
     * Set once any click span is added and never cleared.
     */
    private var clickable = false

    fun append(text: CharSequence): SpanUtils {
        // For example, after appending "ab" then "cd", start is 2, so a following colour covers
        // only offsets 2 to 4.
        start = builder.length
        builder.append(text)
        return this
    }

    fun appendImage(@DrawableRes resId: Int): SpanUtils {
        start = builder.length
        // A single space holds the ImageSpan, which draws the drawable in its place.
        builder.append(" ")
        builder.setSpan(ImageSpan(view.context, resId), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils = span(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan): SpanUtils {
        clickable = true
        return span(span)
    }

    private fun span(what: Any): SpanUtils {
        // EXCLUSIVE_EXCLUSIVE stops text appended later from growing into this span.
        builder.setSpan(what, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun create(): SpannableStringBuilder {
        view.text = builder
        // Without LinkMovementMethod, a ClickableSpan does not receive taps.
        if (clickable) view.movementMethod = LinkMovementMethod.getInstance()
        return builder
    }

    companion object {
        @JvmStatic
        fun with(view: TextView): SpanUtils = SpanUtils(view)
    }
}
