// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, not served here): the axis
// settings the statistics screens call, read by the stand-in LineChart when it draws.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's setGranularity also turns granularity on; this one only stores the step.
 */
public abstract class AxisBase extends ComponentBase {
    protected float mGranularity = 1f;
    protected boolean mDrawGridLines = true;
    protected int mGridColor = Color.GRAY;
    protected int mAxisLineColor = Color.GRAY;
    protected ValueFormatter mAxisValueFormatter;
    protected final List<LimitLine> mLimitLines = new ArrayList<>();

    public float getGranularity() { return mGranularity; }
    public void setGranularity(float granularity) { mGranularity = granularity; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public int getGridColor() { return mGridColor; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getAxisLineColor() { return mAxisLineColor; }
    public void setAxisLineColor(int color) { mAxisLineColor = color; }

    /** Without a formatter set, values show as whole numbers. */
    public ValueFormatter getValueFormatter() {
        if (mAxisValueFormatter == null) {
            mAxisValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // A value of 2.6 shows as "3". The library's default formatter instead keeps
                    // as many decimals as the axis range needs.
                    return String.valueOf(Math.round(value));
                }
            };
        }
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }
}
