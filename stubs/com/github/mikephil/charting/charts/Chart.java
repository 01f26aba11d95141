// A small stand-in for MPAndroidChart's Chart, served only from a registry this project can't reach.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Holds the data, the selection and the marker; subclasses draw the data and find the entry at a tap.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T data;
    protected Entry selected;
    protected int selectedSet;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnChartValueSelectedListener selectionListener;
    private MarkerView markerView;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private float downX, downY;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    /**
     * This stub only redraws here, whereas MPAndroidChart recalculates axis ranges and the legend
     * from the data.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    // animations show the final state at once
    public void animateXY(int durationX, int durationY) {
        invalidate();
    }

    public void animateY(int duration, Easing.EasingOption easing) {
        invalidate();
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected abstract void drawChart(Canvas c);

    // the entry under the tap (setting selectedSet), or null
    protected abstract Entry entryAt(float x, float y);

    // where the marker of an entry points
    protected abstract PointF pointOf(Entry e);

    @Override
    protected void onDraw(Canvas c) {
        // With no data this stub draws nothing, while MPAndroidChart draws its no-data text.
        if (data == null)
            return;
        drawChart(c);
        if (selected == null || markerView == null)
            return;
        PointF p = pointOf(selected);
        markerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
        int w = markerView.getMeasuredWidth(), h = markerView.getMeasuredHeight();
        markerView.layout(0, 0, w, h);
        c.save();
        c.translate(Math.max(0, Math.min(getWidth() - w, p.x - w / 2f)), Math.max(0, p.y - h));
        markerView.draw(c);
        c.restore();
    }

    /**
     * Only a tap (down and up within the touch slop) is handled here; MPAndroidChart's touch
     * listener also drags and zooms.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || data == null)
            return super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            tapped(ev);
        }
        return true;
    }

    protected void tapped(MotionEvent ev) {
        if (!highlightPerTap)
            return;
        selected = entryAt(ev.getX(), ev.getY());
        if (selected == null) {
            if (selectionListener != null)
                selectionListener.onNothingSelected();
        } else {
            Highlight h = new Highlight(selected.getX(), selected.getY(), selectedSet);
            if (markerView != null)
                markerView.refreshContent(selected, h);
            if (selectionListener != null)
                selectionListener.onValueSelected(selected, h);
        }
        invalidate();
    }
}
