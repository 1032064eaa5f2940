/*
 * Writes each animated float into WaveProgress.waveOffset and schedules a redraw with
 * postInvalidate, so the animator shifts the wave frame by frame.
 */
package app.anim;

import android.animation.ValueAnimator;

import com.cytaria.all.accounting.view.WaveProgress;

public class WaveOffsetUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final WaveProgress waveProgress;

    public WaveOffsetUpdater(WaveProgress waveProgress) {
        this.waveProgress = waveProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        waveProgress.waveOffset = (float) animator.getAnimatedValue();
        waveProgress.postInvalidate();
    }
}
