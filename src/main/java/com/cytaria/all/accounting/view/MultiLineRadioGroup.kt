package com.cytaria.all.accounting.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A radio group whose RadioButtons may sit in nested rows (a grid of categories): checking one
 * button unchecks the one checked before, and the listener hears the newly checked id.
 */
class MultiLineRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Id of the checked button, -1 for none. */
    @JvmField
    var mCheckedId: Int = -1

    private var listener: OnCheckedChangeListener? = null
    /**
     * True while this listener unchecks the earlier button, so callbacks fired by that uncheck
     * return at once.
     */
    private var protect = false

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: MultiLineRadioGroup?, checkedId: Int)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    /** Sets the tracked id only; the buttons' checked states are left as they are. */
    fun setMCheckedId(id: Int) {
        mCheckedId = id
    }

    /**
     * Buttons are only hooked here, so only those present when the XML is inflated are tracked.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        watch(this)
    }

    private fun watch(view: View) {
        if (view is RadioButton) {
            // A button checked in XML sets the starting id; if several are, the last in tree order
            // wins.
            if (view.isChecked) mCheckedId = view.id
            view.setOnCheckedChangeListener { button, isChecked ->
                if (protect || !isChecked) return@setOnCheckedChangeListener
                protect = true
                // Re-checking the current button unchecks nothing, and with -1 there is nothing to
                // uncheck.
                if (mCheckedId != -1 && mCheckedId != button.id) {
                    // findViewById searches the nested rows; an id no longer in the tree gives
                    // null and is skipped.
                    findViewById<RadioButton>(mCheckedId)?.isChecked = false
                }
                protect = false
                mCheckedId = button.id
                listener?.onCheckedChanged(this, button.id)
            }
        } else if (view is ViewGroup) {
            // Recursion hooks buttons at any depth, not just direct children.
            for (i in 0 until view.childCount) watch(view.getChildAt(i))
        }
    }
}
