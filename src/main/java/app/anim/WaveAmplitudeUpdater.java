/*
 * Copies each float from a ValueAnimator into WaveProgress.waveAmplitude and asks for a redraw;
 * postInvalidate lets updates arrive off the UI thread.
 */
package app.anim;

import android.animation.ValueAnimator;

import com.cytaria.all.accounting.view.WaveProgress;

public class WaveAmplitudeUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final WaveProgress waveProgress;

    public WaveAmplitudeUpdater(WaveProgress waveProgress) {
        this.waveProgress = waveProgress;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        waveProgress.waveAmplitude = (float) animator.getAnimatedValue();
        waveProgress.postInvalidate();
    }
}
