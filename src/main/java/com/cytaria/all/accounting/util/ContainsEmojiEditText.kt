/*
 * Adds one InputFilter after those already set, so filters such as maxLength still run; the filter
 * tests each code point of incoming text against fixed ranges.
 */
package com.cytaria.all.accounting.util

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that refuses emoji: typed or pasted emoji are dropped, other text stays.
 */
class ContainsEmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val text = source.subSequence(start, end).toString()
            // Returning null keeps the source as typed, with its spans; only text with a match is
            // rebuilt.
            if (text.codePoints().noneMatch { isEmoji(it) }) {
                null
            } else {
                val kept = StringBuilder()
                // codePoints yields whole code points, so a surrogate pair is tested and dropped
                // as one value.
                text.codePoints().filter { !isEmoji(it) }.forEach { kept.appendCodePoint(it) }
                kept
            }
        }
    }

    private fun isEmoji(cp: Int): Boolean =
        cp >= 0x1F000 || cp in 0x2600..0x27BF || cp in 0x2B00..0x2BFF ||
            cp == 0x200D || cp in 0xFE00..0xFE0F || cp == 0x20E3
}
