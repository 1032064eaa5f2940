/*
 * Shows the given hint text in a dialog with no enter or exit animation; the sure button only
 * dismisses it.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import com.cytaria.all.accounting.R

class HintDialog(activity: Activity,var hint:String):BaseDialog(activity) {
    override fun getContentViewId(): Int {
        return R.layout.dialog_hint
    }

    override fun init() {
        findViewById<TextView>(R.id.tv_hint).text = hint
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { dismiss() }
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    /**
     * 0.8f is the width scale handed to BaseDialog, the same value InputDialog returns.
     */
    override fun setWidthScale(): Float {
        return  0.8f
    }
}
