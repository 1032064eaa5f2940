/*
 * Collects one line of text. A TextWatcher on et_name keeps the trimmed text and canSubmit in step
 * and turns the sure button blue or gray, and tapping sure passes that text to callback. Cancel
 * only dismisses.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.util.ContainsEmojiEditText

class InputDialog(context: Context) : BaseDialog(context) {
    /**
     * Trimmed copy of the field, updated on every edit; it starts empty, so sure does nothing
     * before the first keystroke.
     */
    var text = ""
    var canSubmit = false
    var callback : OnSureListener? = null

    interface OnSureListener {
        fun sure(text: String)
    }

    override fun getContentViewId(): Int {
        return R.layout.dialog_input
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            callback?.run {
                // Sending needs both a callback and non-blank text; input of only spaces trims to
                // empty and nothing is sent.
                if (canSubmit)
                    sure(text)
            }
            // The dialog closes whenever the trimmed text is non-empty, even when no callback is
            // set.
            if (text.isNotEmpty())
                dismiss()
        }
        findViewById<ContainsEmojiEditText>(R.id.et_name).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                text = s.toString().trim()
                if (text.isNotEmpty()){
                    canSubmit = true
                    findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.style_btn_blue_bg)
                }else{
                    canSubmit = false
                    findViewById<TextView>(R.id.tv_sure).setBackgroundResource(R.drawable.style_btn_gray_bg)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }
}
