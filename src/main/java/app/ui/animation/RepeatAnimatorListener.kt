/*
 * Loops a ValueAnimator by starting the constructor's animator again each time an animation ends,
 * and sets WidgetActivity.initialized whenever one starts.
 */
package app.ui.animation

import android.animation.Animator
import android.animation.ValueAnimator
import com.cytaria.all.accounting.appwidget.WidgetActivity

/**
 * @Description: 监听重复动画监听
 */
class RepeatAnimatorListener(val animator: ValueAnimator): Animator.AnimatorListener{
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {
        animator.start()
    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {
        WidgetActivity.initialized = true
    }
}
