/*
 * Shows a yes/no confirmation from dialog_confirm at 80% width with no enter or exit animation,
 * and passes each button tap to an optional ConfirmListener.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cytaria.all.accounting.R

class ConfirmDialog(context: Context) :
    BaseDialog(context) {
    private val layoutId: Int = R.layout.dialog_confirm

    interface ConfirmListener {
        fun onYes()
        fun onNo()
    }

    /**
     * Can be set directly or through setConfirmListener. While it is null, taps on either button
     * do nothing.
     */
    var listener: ConfirmListener? = null

    override fun getContentViewId(): Int {
        return layoutId
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        setCanceledOnTouchOutside(true)
        // Neither button dismisses the dialog, so closing it after onYes or onNo is up to the
        // listener. A tap outside still cancels it.
        findViewById<TextView>(R.id.tv_no).setOnClickListener {
            listener?.onNo()
        }
        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            listener?.onYes()
        }
    }

    fun setConfirmListener(listener: ConfirmListener?) {
        this.listener = listener
    }

    override fun setWidthScale(): Float {
        return .8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
