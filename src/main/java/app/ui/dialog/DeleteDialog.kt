/*
 * Asks the user to confirm a deletion, at 80% width with no animations. Cancel only dismisses the
 * dialog. Delete calls the optional DeleteListener and then dismisses, so the listener runs while
 * the dialog is still showing. With no listener set, delete just closes it.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.cytaria.all.accounting.R

class DeleteDialog(activity: Activity) :
    BaseDialog(activity) {

    override fun getContentViewId() = R.layout.dialog_delete

    override fun init() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener?.delete()
            dismiss()
        }
    }

    var listener: DeleteListener? = null

    interface DeleteListener {
        fun delete()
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
