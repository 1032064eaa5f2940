/*
 * Paints a background circle, a wave-edged fill clipped to that circle, and the rounded value as
 * centred text, all from the public float fields that onDraw reads. setValue starts two one-second
 * animators: one runs from the current percent to value / maxValue, the other from zero to an 8 dp
 * amplitude. startWaveAnimator keeps one looping 0..1 animator with a 1.5 second cycle. Each
 * animator's listener is an app.anim updater. stopWaveAnimator cancels and forgets the loop, and
 * detaching from the window calls it.
 */
package com.cytaria.all.accounting.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.anim.WaveAmplitudeUpdater;
import app.anim.WaveOffsetUpdater;
import app.anim.WaveProgressUpdater;

/**
 * A circle filled with water up to percent (0..1), with a moving wave on top. The app.anim
 * updaters set the Java fields below from their animators.
 */
public class WaveProgress extends View {
    public float waveAmplitude;
    public float waveOffset;
    public float percent;
    public float value;
    public float maxValue = 100f;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private ValueAnimator waveAnimator;

    public WaveProgress(Context context) {
        this(context, null);
    }

    public WaveProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#E6F3FF"));
        wavePaint.setColor(Color.parseColor("#0396FF"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Animates the fill from the current value to value (0..maxValue). */
    public void setValue(float value) {
        // percent is a fraction, not a count. With maxValue 100, setValue(45) animates percent to
        // 0.45, starting from whatever percent holds now.
        ValueAnimator animator = ValueAnimator.ofFloat(percent, value / maxValue);
        animator.setDuration(1000);
        animator.addUpdateListener(new WaveProgressUpdater(this));
        animator.start();
        ValueAnimator amplitude = ValueAnimator.ofFloat(0f, 8 * getResources().getDisplayMetrics().density);
        amplitude.setDuration(1000);
        amplitude.addUpdateListener(new WaveAmplitudeUpdater(this));
        amplitude.start();
    }

    public void startWaveAnimator() {
        // A loop that is still running is kept, so repeated calls do not stack offset animators.
        if (waveAnimator != null && waveAnimator.isRunning()) {
            return;
        }
        waveAnimator = ValueAnimator.ofFloat(0f, 1f);
        waveAnimator.setDuration(1500);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new WaveOffsetUpdater(this));
        waveAnimator.start();
    }

    public void stopWaveAnimator() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the endlessly repeating animator from running on after the view is
        // gone.
        stopWaveAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, r, circlePaint);
        // The wave is a sine line at the water level, moved sideways by waveOffset (0..1 of a
        // wavelength), closed under the circle and clipped to it.
        float level = h / 2f + r - 2 * r * percent;
        wavePath.reset();
        wavePath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(wavePath);
        wavePath.reset();
        wavePath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            // x / w runs from 0 to 1 across the width, so exactly one wavelength spans the view.
            // waveOffset shifts the phase by that fraction of a cycle.
            double phase = 2 * Math.PI * (x / w + waveOffset);
            wavePath.lineTo(x, level + (float) (waveAmplitude * Math.sin(phase)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        // Subtracting half of ascent plus descent centres the glyphs vertically on the circle's
        // centre instead of sitting them on a baseline there.
        canvas.drawText(Math.round(value) + "", w / 2f, h / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
