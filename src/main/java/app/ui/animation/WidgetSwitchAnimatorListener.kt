/*
 * Follows one widget-switch animation: on start it sets WidgetActivity.initialized, and on end it
 * stores widgetIndex under widgetCurrent, clears the flag, shows a toast and reschedules the
 * update handler.
 */
package app.ui.animation

import android.animation.Animator
import com.cytaria.all.accounting.appwidget.WidgetActivity
import com.cytaria.all.accounting.util.MmkvUtil
import common.util.ToastUtils2

class WidgetSwitchAnimatorListener(val widgetIndex: Int): Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        MmkvUtil.setInt("widgetCurrent", widgetIndex)
        WidgetActivity.initialized = false
        //提示优化完成
        ToastUtils2.showToast("优化完成")

        WidgetActivity.updateHandler.removeCallbacksAndMessages(null)
        // Clearing the queue first leaves a single pending message 1, delayed 10 * 60 * 1000 =
        // 600000 ms, which is ten minutes.
        WidgetActivity.updateHandler.sendEmptyMessageDelayed(1,10 * 60 * 1000.toLong())
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {
        WidgetActivity.initialized = true
    }
}
