/*
 * Confirmation dialog built on BaseDialog. init fills in the hint text and wires the two buttons,
 * and the subclass hooks set the layout, an 80% width and no animations.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.cytaria.all.accounting.R

class ConfirmDialog2(activity: Activity, var hint: String) :
    BaseDialog(activity) {
    var callback: ConfirmCallback? = null

    override fun init() {
        findViewById<TextView>(R.id.tv_hint).text = hint
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The callback runs before the dialog is dismissed; with no callback set, confirming
            // only closes the dialog.
            callback?.sure()
            dismiss()
        }
    }

    // layout resource id
    override fun getContentViewId(): Int =
        2131427563

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    interface ConfirmCallback {
        fun sure()
    }
}
