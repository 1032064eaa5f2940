/*
 * Asks the user to confirm logging out, using dialog_exit_loadout at 80% width with no animations.
 * The abandon button only dismisses. The confirm button calls sure() on the optional
 * LogoutListener before dismissing, and with no listener set it simply closes.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.cytaria.all.accounting.R

class LogoutDialog(activity: Activity) :
    BaseDialog(activity) {

    override fun getContentViewId() = R.layout.dialog_exit_loadout

    override fun init() {
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure_logout).setOnClickListener {
            listener?.sure()
            dismiss()
        }
    }

    var listener: LogoutListener? = null

    interface LogoutListener {
        fun sure()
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
