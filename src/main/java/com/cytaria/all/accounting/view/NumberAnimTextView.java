package com.cytaria.all.accounting.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.anim.NumberAnimEndListener;
import app.anim.NumberAnimUpdater;

/**
 * A TextView that counts from one number up to another; app.anim.NumberAnimUpdater draws each
 * frame and app.anim.NumberAnimEndListener the last one.
 */
public class NumberAnimTextView extends TextView {

    public interface OnEndListener {
        void onEnd();
    }

    public String prefix = "";
    public String suffix = "";
    public String endNumber = "0";
    public OnEndListener endListener;
    public long duration = 1000;

    public NumberAnimTextView(Context context) {
        this(context, null);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Counts from start to end, both plain decimal numbers such as "0" and "1234.50". */
    public void setNumberString(String start, String end) {
        // Set before the animator starts so format uses the new end number's decimals from the
        // first frame.
        endNumber = end;
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<BigDecimal>() {
            @Override
            public BigDecimal evaluate(float fraction, BigDecimal from, BigDecimal to) {
                // Interpolates in BigDecimal, not float: from 0 to 1234.50 at fraction 0.5 gives
                // 617.250.
                return from.add(to.subtract(from).multiply(new BigDecimal(fraction)));
            }
        }, new BigDecimal(start), new BigDecimal(end));
        // new BigDecimal throws NumberFormatException for an empty or non-numeric start or end,
        // before anything animates.
        animator.setDuration(duration);
        animator.addUpdateListener(new NumberAnimUpdater(this));
        animator.addListener(new NumberAnimEndListener(this));
        animator.start();
    }

    /** Shows a frame's value with as many decimals as the end number has. */
    public String format(BigDecimal value) {
        // "1234.50" has scale 2, so 617.250 shows "617.25"; "100" shows whole numbers. The max
        // with 0 stops a negative scale such as "1E+3" from rounding frames to thousands.
        return value.setScale(Math.max(new BigDecimal(endNumber).scale(), 0), RoundingMode.HALF_UP)
                .toPlainString();
    }
}
