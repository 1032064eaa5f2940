// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served here): a plain
// View with only the members the statistics screens call. It draws the lines of its LineData (line,
// circles, fill), the left axis' limit lines and the x labels, and answers touches: a tap selects the
// nearest point (OnChartValueSelectedListener; a second tap on the same point clears it), a long press
// goes to OnChartGestureListener. It neither zooms nor drags, and animateX draws at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis, legend and description can be configured through their getters, but onDraw
     * never draws any of them. The library draws all three by default.
     */
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private String mNoDataText = "No chart data available.";
    private boolean mScaleEnabled = true;
    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private Highlight mLastHighlighted;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;
    private boolean mLabelsBottom;

    private MotionEvent mDown;
    private boolean mLongPressed;
    private boolean mMoved;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            mLastGesture = ChartGesture.LONG_PRESS;
            if (mGestureListener != null && mDown != null) {
                mGestureListener.onChartLongPressed(mDown);
            }
        }
    };

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        mLastHighlighted = null;
        invalidate();
    }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public Description getDescription() { return mDescription; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public OnChartGestureListener getOnChartGestureListener() { return mGestureListener; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public void animateX(int durationMillis) {
        invalidate();
    }

    /** The point nearest to (x, y) in the chart's pixels: nearest in x first, then in y. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        // A touch anywhere gives the nearest point, however far away it is. The library returns no
        // highlight when the closest point lies beyond the chart's maximum highlight distance.
        Entry best = nearestEntry(x, y);
        return best == null ? null : new Highlight(best.getX(), best.getY(), xPx(best.getX()), yPx(best.getY()));
    }

    private Entry nearestEntry(float x, float y) {
        if (!hasEntries()) {
            return null;
        }
        computeBounds();
        Entry best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(xPx(e.getX()) - x), dy = Math.abs(yPx(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    private boolean hasEntries() {
        if (mData == null) {
            return false;
        }
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() > 0) {
                return true;
            }
        }
        return false;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    private void computeBounds() {
        float labels = mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) + dp(6) : 0;
        mLabelsBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                || mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM_INSIDE;
        mContent.set(dp(12), dp(12) + (mLabelsBottom ? 0 : labels),
                getWidth() - dp(12), getHeight() - dp(6) - (mLabelsBottom ? labels : 0));
        mXMin = Float.MAX_VALUE;
        mXMax = -Float.MAX_VALUE;
        // Because both y bounds start at 0, zero always stays in range, and only the top gets the
        // 10% margin. With values 20 to 40, the range becomes 0 to 44. The library fits the axis
        // to the data and pads both ends.
        mYMin = 0;
        mYMax = 0;
        for (LineDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                mXMin = Math.min(mXMin, e.getX());
                mXMax = Math.max(mXMax, e.getX());
                mYMin = Math.min(mYMin, e.getY());
                mYMax = Math.max(mYMax, e.getY());
            }
        }
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            mYMin = Math.min(mYMin, l.getLimit());
            mYMax = Math.max(mYMax, l.getLimit());
        }
        if (mYMax == mYMin) {
            mYMax = mYMin + 1;
        }
        mYMax += (mYMax - mYMin) * 0.1f;
    }

    private float xPx(float x) {
        if (mXMax == mXMin) {
            return mContent.centerX();
        }
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    private float yPx(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setPathEffect(null);
        if (!hasEntries()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        computeBounds();
        LineDataSet first = mData.getDataSetByIndex(0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            for (int i = 0; i < first.getEntryCount(); i++) {
                float x = xPx(first.getEntryForIndex(i).getX());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            for (int i = 0; i <= 4; i++) {
                float y = mContent.bottom - mContent.height() * i / 4;
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.LEFT);
            // The axis always gets five labels, at the quarters of the range from mYMin to mYMax,
            // with no rounding. The library chooses a label count and rounds its steps to even
            // intervals.
            for (int i = 0; i <= 4; i++) {
                float v = mYMin + (mYMax - mYMin) * i / 4;
                canvas.drawText(mAxisLeft.getValueFormatter().getAxisLabel(v, mAxisLeft),
                        mContent.left + dp(2), yPx(v) - dp(2), mPaint);
            }
            for (LimitLine l : mAxisLeft.getLimitLines()) {
                drawLimitLine(canvas, l);
            }
        }
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (mXAxis.isEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(dp(mXAxis.getTextSize()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mLabelsBottom ? mContent.bottom + dp(3) + dp(mXAxis.getTextSize()) : mContent.top - dp(3);
            // Each entry of the first data set gets one x label and one grid line, even if labels
            // crowd together. The library spaces its x labels by label count and granularity
            // instead.
            for (int i = 0; i < first.getEntryCount(); i++) {
                Entry e = first.getEntryForIndex(i);
                canvas.drawText(mXAxis.getValueFormatter().getAxisLabel(e.getX(), mXAxis), xPx(e.getX()), y, mPaint);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine l) {
        float y = yPx(l.getLimit());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(l.getLineColor());
        mPaint.setStrokeWidth(dp(l.getLineWidth()));
        mPaint.setPathEffect(l.getDashPathEffect());
        Path path = new Path();
        path.moveTo(mContent.left, y);
        path.lineTo(mContent.right, y);
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
        if (l.getLabel() != null && !l.getLabel().isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(dp(l.getTextSize()));
            boolean right = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP
                    || l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP;
            mPaint.setTextAlign(right ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(l.getLabel(), right ? mContent.right : mContent.left,
                    top ? y - dp(2) : y + dp(2) + dp(l.getTextSize()), mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(xPx(e.getX()), yPx(e.getY()));
            } else {
                line.lineTo(xPx(e.getX()), yPx(e.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPx(set.getEntryForIndex(n - 1).getX()), mContent.bottom);
            fill.lineTo(xPx(set.getEntryForIndex(0).getX()), mContent.bottom);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                // With no fill drawable, the fill takes the line colour at alpha 85. The library
                // uses the data set's separate fill colour here, not the line colour.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(line, mPaint);
        // The highlight crosshair is drawn on every data set's pass, in that set's highlight
        // colour, so several sets draw several crossing pairs. The library draws the crosshair
        // only for the set that holds the selected point.
        if (mLastHighlighted != null && Color.alpha(set.getHighLightColor()) != 0) {
            mPaint.setColor(set.getHighLightColor());
            mPaint.setStrokeWidth(dp(1));
            float x = mLastHighlighted.getXPx(), y = mLastHighlighted.getYPx();
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(dp(9));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPx(e.getX()), y = yPx(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor(i));
                // The circle and hole radii are fixed here, at 4 dp and 2 dp. The library takes
                // both radii from the data set.
                canvas.drawCircle(x, y, dp(4), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(2), mPaint);
                }
            }
            if (mData.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                // Values are printed with String.valueOf, so 12 appears as 12.0, in the line's
                // colour, and no value formatter is applied as it would be in the library.
                canvas.drawText(String.valueOf(e.getY()), x, y - dp(6), mPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!hasEntries()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mDown = MotionEvent.obtain(ev);
                mLongPressed = false;
                mMoved = false;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(ev, mLastGesture);
                }
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mDown != null && Math.hypot(ev.getX() - mDown.getX(), ev.getY() - mDown.getY()) > slop) {
                    mMoved = true;
                    mLastGesture = ChartGesture.DRAG;
                    removeCallbacks(mLongPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mDown != null && !mLongPressed && !mMoved) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(ev);
                    }
                    performHighlight(ev.getX(), ev.getY());
                }
                endGesture(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                endGesture(ev);
                break;
            default:
                break;
        }
        return true;
    }

    private void performHighlight(float x, float y) {
        Entry e = nearestEntry(x, y);
        Highlight h = getHighlightByTouchPoint(x, y);
        if (h == null || h.equalTo(mLastHighlighted)) {
            mLastHighlighted = null;
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else {
            mLastHighlighted = h;
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(e, h);
            }
        }
        invalidate();
    }

    private void endGesture(MotionEvent ev) {
        if (mGestureListener != null) {
            mGestureListener.onChartGestureEnd(ev, mLastGesture);
        }
        if (mDown != null) {
            mDown.recycle();
            mDown = null;
        }
    }
}
