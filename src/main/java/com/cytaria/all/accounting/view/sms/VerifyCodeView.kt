/*
 * Creates four numeric EditTexts, each 48 dp square and 8 dp apart, and links them through per-box
 * listeners that capture each box's index. Completion is judged from text(), which joins every
 * box's current text, so it always reflects the boxes themselves rather than a separate buffer.
 */
package com.cytaria.all.accounting.view.sms

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A row of one-digit boxes for an SMS code. Typing moves on to the next box, delete on an empty
 * box goes back; once every box holds a digit the listener gets the whole code.
 */
class VerifyCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnAllFilledListener {
        fun onAllFilled(text: String)
    }

    private var listener: OnAllFilledListener? = null
    private val boxes = List(4) { EditText(context) }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = (48 * resources.displayMetrics.density).toInt()
        val gap = (8 * resources.displayMetrics.density).toInt()
        boxes.forEachIndexed { i, box ->
            box.gravity = Gravity.CENTER
            box.textSize = 22f
            box.inputType = InputType.TYPE_CLASS_NUMBER
            // LengthFilter(1) keeps each box to one character. The joined code therefore reaches
            // boxes.size only when all four boxes hold one.
            box.filters = arrayOf(InputFilter.LengthFilter(1))
            box.background = GradientDrawable().apply {
                // The stroke width is a quarter of the gap, 2 dp.
                setStroke(gap / 4, Color.parseColor("#286FFF"))
                cornerRadius = gap.toFloat()
            }
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Clearing a box also triggers afterTextChanged. Returning on empty stops that
                    // from moving focus or reporting a code.
                    if (s.isNullOrEmpty()) return
                    // The last box (i == 3) has no successor, so focus stays there.
                    if (i < boxes.size - 1) boxes[i + 1].requestFocus()
                    val code = text()
                    if (code.length == boxes.size) listener?.onAllFilled(code)
                }
            })
            box.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && box.text.isEmpty() && i > 0) {
                    boxes[i - 1].text.clear()
                    boxes[i - 1].requestFocus()
                    true
                } else false
            }
            addView(box, LayoutParams(size, size).apply { if (i > 0) marginStart = gap })
        }
    }

    /** The digits typed so far. */
    private fun text(): String = boxes.joinToString("") { it.text.toString() }

    fun setOnAllFilledListener(listener: OnAllFilledListener) {
        this.listener = listener
    }
}
