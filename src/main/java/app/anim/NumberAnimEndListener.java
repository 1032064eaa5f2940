/*
 * Restores a NumberAnimTextView's final text when its animator ends, then fires the view's own end
 * listener; all state is read from the view's public fields.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.cytaria.all.accounting.view.NumberAnimTextView;

/**
 * 动画动画结束监听器。
 * 作用：动画结束时更新最终值并调用外部结束回调。
 */
public class NumberAnimEndListener extends AnimatorListenerAdapter {
    /** 目标 TextView 的引用 */
    public final NumberAnimTextView textView;

    public NumberAnimEndListener(NumberAnimTextView textView) {
        this.textView = textView;
    }

    /**
     * AnimatorListenerAdapter also gets this call after a cancel, so a cancelled animation still
     * shows endNumber.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        // 确保显示最终值
        textView.setText(textView.prefix + textView.endNumber + textView.suffix);
        // 如果有外部监听器则回调
        if (textView.endListener != null) {
            textView.endListener.onEnd();
        }
    }
}
