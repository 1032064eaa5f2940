// Stand-in for MPAndroidChart's ChartTouchListener (com.github.mikephil.charting, not served here):
// only the gesture kinds the chart reports to an OnChartGestureListener; the stand-in LineChart
// handles the touches itself.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }
}
