package app.anim;

import android.animation.ValueAnimator;

import com.cytaria.all.accounting.view.NumberAnimTextView;

import java.math.BigDecimal;

/**
 * NumberAnimTextView 的 ValueAnimator 更新监听器。
 * <p>
 * 实现了 {@link android.animation.ValueAnimator.AnimatorUpdateListener} 接口。
 * 在动画过程中更新 TextView 显示的内容，从而实现数字滚动效果。
 */
public class NumberAnimUpdater implements ValueAnimator.AnimatorUpdateListener {
    /** 目标 NumberAnimTextView 引用 */
    public final NumberAnimTextView textView;

    public NumberAnimUpdater(NumberAnimTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // 获取动画当前值
        BigDecimal animatedValue = (BigDecimal) animation.getAnimatedValue();
        // 更新文本：前缀 + 当前值字符串 + 后缀
        textView.setText(textView.prefix + textView.format(animatedValue) + textView.suffix);
    }
}
