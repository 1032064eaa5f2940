/*
 * Drives WaveProgress's fill from a float animator: each frame stores percent, derives value from
 * it and redraws.
 */
package app.anim;

import android.animation.ValueAnimator;

import com.cytaria.all.accounting.view.WaveProgress;

public class WaveProgressUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final WaveProgress waveProgress;

    public WaveProgressUpdater(WaveProgress waveProgress) {
        this.waveProgress = waveProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        waveProgress.percent = (Float) animator.getAnimatedValue();
        // Exactly 0 or 1 stops the wave motion; any fraction between calls startWaveAnimator on
        // every frame.
        if (waveProgress.percent == 0 || waveProgress.percent == 1)
        {
            waveProgress.stopWaveAnimator(); // 停止动画
        }
        else
        {
            waveProgress.startWaveAnimator(); // 开始动画
        }
        // For example, percent 0.25 with maxValue 200 gives value 50.
        waveProgress.value = (waveProgress.percent * waveProgress.maxValue); // 计算当前进度
        waveProgress.invalidate();
    }

}
