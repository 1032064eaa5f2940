// Stand-in for MPAndroidChart's Highlight (com.github.mikephil.charting, not served here): a chosen
// point, with its values and its position in the chart's own pixels.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;
    private final float mY;
    private final float mXPx;
    private final float mYPx;

    public Highlight(float x, float y, float xPx, float yPx) {
        mX = x;
        mY = y;
        mXPx = xPx;
        mYPx = yPx;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public float getXPx() { return mXPx; }
    public float getYPx() { return mYPx; }

    /**
     * The library compares x and the indices, not y.
     */
    public boolean equalTo(Highlight h) {
        return h != null && h.mX == mX && h.mY == mY;
    }
}
