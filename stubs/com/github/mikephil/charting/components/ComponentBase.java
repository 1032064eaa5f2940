// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served here): the base of the chart's
// parts, with only the members the statistics screens call.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    /** In dp; the chart turns it into pixels when it draws. */
    protected float mTextSize = 10f;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public int getTextColor() { return mTextColor; }
    public void setTextColor(int color) { mTextColor = color; }
    public float getTextSize() { return mTextSize; }
    /**
     * Unlike the library, this does not clamp the size to 6–24.
     */
    public void setTextSize(float size) { mTextSize = size; }
}
