package com.cytaria.all.accounting.appwidget

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.ui.animation.WidgetSwitchAnimatorListener
import com.cytaria.all.accounting.util.MmkvUtil
import widget.helper.app.core.config.WidgetConfig

/**
 * Takes the widget's tap: runs the "optimise" animation, which brings the widget's percentage
 * down to WidgetConfig's base value frame by frame; WidgetSwitchAnimatorListener ends it with
 * "优化完成" and restarts the widget's refresh chain.
 */
class AppWidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Only the widget's own update action, and only while WidgetActivity.initialized is false;
        // any other broadcast is ignored.
        if (intent.action != WidgetActivity.getUpdateAction() || WidgetActivity.initialized) {
            return
        }
        val target = WidgetConfig.getInstance().baseValue
        // Counts from the current percentage to the base value over 2 s; each frame stores the
        // value under "widgetCurrent" and redraws the widget.
        val animator = ValueAnimator.ofInt(WidgetConfig.getInstance().getCurrent(), target)
        animator.duration = 2000
        animator.addUpdateListener {
            MmkvUtil.setInt("widgetCurrent", it.animatedValue as Int)
            WidgetActivity.refreshWidget(context.applicationContext)
        }
        animator.addListener(WidgetSwitchAnimatorListener(target))
        animator.start()
    }
}
