// A small stand-in for MPAndroidChart's LineChart, served only from a registry this project can't reach.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Draws each data set's entries as a line in list order, x from the data's min to max x, y over the
 * left axis range (its set min/max, else the data's), with left axis labels, x labels and a legend.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    /**
     * Kept only for its settings and never drawn in this stub, while MPAndroidChart draws the
     * right axis unless it is disabled.
     */
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final RectF content = new RectF();
    private OnChartGestureListener gestureListener;
    private boolean drawGridBackground;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * This stub only ever calls onChartSingleTapped; MPAndroidChart also reports gesture start and
     * end, long press, double tap, fling, scale and translate.
     */
    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /**
     * The drag, scale and pinch-zoom flags are only stored; this stub never pans or zooms, while
     * MPAndroidChart does when they are enabled.
     */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    // finds the ranges and the rectangle left for the lines once labels and legend have room
    private void prepare() {
        // The y range is the exact data minimum and maximum with no padding, unlike
        // MPAndroidChart, whose y axes add space above and below by default.
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet s = data.getDataSetByIndex(i);
            for (int j = 0; j < s.getEntryCount(); j++) {
                Entry e = s.getEntryForIndex(j);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            minX = minY = 0f;
            maxX = maxY = 1f;
        }
        if (axisLeft.axisMin != null) minY = axisLeft.axisMin;
        if (axisLeft.axisMax != null) maxY = axisLeft.axisMax;
        if (maxX <= minX) maxX = minX + 1f;
        if (maxY <= minY) maxY = minY + 1f;
        paint.setTextSize(dp(10));
        float text = paint.getTextSize();
        float left = axisLeft.enabled ? Math.max(paint.measureText(axisLeft.format(minY)),
                paint.measureText(axisLeft.format(maxY))) + dp(8) : dp(8);
        float right = xAxis.enabled ? paint.measureText(xAxis.format(maxX)) / 2 + dp(4) : dp(8);
        content.set(left, text + dp(8), getWidth() - right,
                getHeight() - 2 * text - dp(xAxis.enabled ? 16 : 12));
    }

    private float px(float x) {
        return content.left + (x - minX) / (maxX - minX) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - minY) / (maxY - minY) * content.height();
    }

    @Override
    protected void drawChart(Canvas c) {
        prepare();
        float text = paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(content, paint);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; axisLeft.enabled && i <= 5; i++) {
            float v = minY + (maxY - minY) * i / 5, y = py(v);
            paint.setColor(axisLeft.textColor);
            c.drawText(axisLeft.format(v), content.left - dp(4), y + text / 3, paint);
            paint.setColor(Color.GRAY);
            if (axisLeft.drawGridLines || axisLeft.drawZeroLine && v == 0)
                c.drawLine(content.left, y, content.right, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; xAxis.enabled && i <= 4; i++) {
            float v = minX + (maxX - minX) * i / 4, x = px(v);
            paint.setColor(xAxis.textColor);
            c.drawText(xAxis.format(v), x, content.bottom + text + dp(4), paint);
            paint.setColor(Color.GRAY);
            if (xAxis.drawGridLines)
                c.drawLine(x, content.top, x, content.bottom, paint);
        }
        paint.setColor(axisLeft.textColor);
        c.drawLine(content.left, content.top, content.left, content.bottom, paint);
        paint.setColor(xAxis.textColor);
        c.drawLine(content.left, content.bottom, content.right, content.bottom, paint);

        float legendX = dp(8), legendY = getHeight() - dp(6), form = dp(8);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet s = (LineDataSet) data.getDataSetByIndex(i);
            drawSet(c, s);
            paint.setTextSize(text);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(s.color(0));
            float mid = legendY - text / 3;
            if (legend.form == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(dp(2));
                c.drawLine(legendX, mid, legendX + form, mid, paint);
            } else if (legend.form == Legend.LegendForm.CIRCLE) {
                c.drawCircle(legendX + form / 2, mid, form / 2, paint);
            } else {
                c.drawRect(legendX, mid - form / 2, legendX + form, mid + form / 2, paint);
            }
            paint.setColor(legend.textColor);
            c.drawText(s.label, legendX + form + dp(4), legendY, paint);
            legendX += form + dp(16) + paint.measureText(s.label);
        }
    }

    private void drawSet(Canvas c, LineDataSet s) {
        int n = s.getEntryCount();
        if (n == 0)
            return;
        Path line = new Path();
        for (int j = 0; j < n; j++) {
            Entry e = s.getEntryForIndex(j);
            if (j == 0) line.moveTo(px(e.getX()), py(e.getY()));
            else line.lineTo(px(e.getX()), py(e.getY()));
        }
        if (s.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(px(s.getEntryForIndex(n - 1).getX()), content.bottom);
            fill.lineTo(px(s.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            c.save();
            c.clipRect(content);
            c.clipPath(fill);
            if (s.fillDrawable != null) {
                s.fillDrawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                s.fillDrawable.draw(c);
            } else {
                paint.setColor(s.fillColor);
                paint.setAlpha(85);
                c.drawRect(content, paint);
            }
            c.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(s.lineWidth));
        paint.setColor(s.color(0));
        c.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dp(s.valueTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
        float r = dp(s.circleRadius);
        for (int j = 0; j < n; j++) {
            Entry e = s.getEntryForIndex(j);
            float x = px(e.getX()), y = py(e.getY());
            paint.setColor(s.circleColor);
            c.drawCircle(x, y, r, paint);
            if (s.drawCircleHole) {
                paint.setColor(Color.WHITE);
                c.drawCircle(x, y, r / 2, paint);
            }
            if (s.valueTextSize > 0) {
                paint.setColor(s.valueTextColor);
                c.drawText(String.format("%.1f", e.getY()), x, y - r - dp(3), paint);
            }
        }
    }

    /**
     * The tap's y is ignored and no distance limit applies, so a tap anywhere on a chart with data
     * selects the entry nearest in x; MPAndroidChart also weighs y and caps the highlight
     * distance.
     */
    @Override
    protected Entry entryAt(float x, float y) {
        prepare();
        Entry best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet s = data.getDataSetByIndex(i);
            for (int j = 0; j < s.getEntryCount(); j++) {
                float d = Math.abs(px(s.getEntryForIndex(j).getX()) - x);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = s.getEntryForIndex(j);
                    selectedSet = i;
                }
            }
        }
        return best;
    }

    @Override
    protected PointF pointOf(Entry e) {
        return new PointF(px(e.getX()), py(e.getY()));
    }

    @Override
    protected void tapped(MotionEvent ev) {
        if (gestureListener != null)
            gestureListener.onChartSingleTapped(ev);
        super.tapped(ev);
    }
}
