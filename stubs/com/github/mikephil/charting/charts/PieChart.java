// A small stand-in for MPAndroidChart's PieChart, served only from a registry this project can't reach.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Centred at the view's centre with outer radius min(width, height) / 2 * 0.9; angles in degrees
 * clockwise from 3 o'clock. The first slice starts at the rotation angle and each slice sweeps
 * value / sum * maxAngle. The hole's radius is holeRadius percent of the outer radius.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    /**
     * Never read: drawChart always paints the slices as full wedges and then paints the hole over
     * them, unlike MPAndroidChart, which honours this flag.
     */
    private boolean drawSlicesUnderHole;
    /**
     * Never read, and this stub draws no centre text at all, unlike MPAndroidChart, which draws
     * its centre text when this flag is on.
     */
    private boolean drawCenterText = true;
    /**
     * Stored but never read, so the pie cannot be turned by touch here, unlike MPAndroidChart,
     * where this flag lets the user rotate the chart.
     */
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private int entryLabelColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float maxAngle = 360f;
    private float rotationAngle = 270f;
    private float entryLabelTextSize = 13f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawSlicesUnderHole(boolean enabled) {
        drawSlicesUnderHole = enabled;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setMaxAngle(float angle) {
        maxAngle = angle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f * 0.9f;
    }

    private float holeRadius() {
        return drawHole ? radius() * holeRadius / 100f : 0f;
    }

    private float sum() {
        float sum = 0f;
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++)
            sum += data.getDataSet().getEntryForIndex(i).getY();
        return sum;
    }

    @Override
    protected void drawChart(Canvas c) {
        PieDataSet s = data.getDataSet();
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius(), sum = sum(), angle = rotationAngle;
        float gap = (float) Math.toDegrees(dp(s.sliceSpace) / r);
        RectF oval = new RectF();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < s.getEntryCount(); i++) {
            float sweep = s.getEntryForIndex(i).getY() / sum * maxAngle;
            float rr = s.getEntryForIndex(i) == selected ? r + dp(s.selectionShift) : r;
            oval.set(cx - rr, cy - rr, cx + rr, cy + rr);
            paint.setColor(s.color(i));
            if (sweep > gap)
                c.drawArc(oval, angle + gap / 2, sweep - gap, true, paint);
            angle += sweep;
        }
        // the hole and the ring around it cover the pie's arc only
        if (drawHole) {
            float ring = r * transparentCircleRadius / 100f, hole = holeRadius();
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
            c.drawArc(oval, rotationAngle, maxAngle, true, paint);
            paint.setColor(holeColor);
            oval.set(cx - hole, cy - hole, cx + hole, cy + hole);
            c.drawArc(oval, rotationAngle, maxAngle, true, paint);
        }
        // labels in the middle of each slice's ring
        float labelRadius = drawHole ? (holeRadius() + r) / 2 : r * 0.6f;
        paint.setTextAlign(Paint.Align.CENTER);
        angle = rotationAngle;
        for (int i = 0; i < s.getEntryCount(); i++) {
            PieEntry e = s.getEntryForIndex(i);
            float sweep = e.getY() / sum * maxAngle;
            double mid = Math.toRadians(angle + sweep / 2);
            float x = cx + labelRadius * (float) Math.cos(mid), y = cy + labelRadius * (float) Math.sin(mid);
            paint.setTextSize(dp(s.valueTextSize));
            paint.setColor(s.valueTextColor);
            c.drawText(data.format(usePercentValues ? e.getY() / sum * 100f : e.getY()), x, y, paint);
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setTextSize(dp(entryLabelTextSize));
                paint.setColor(entryLabelColor);
                c.drawText(e.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
    }

    @Override
    protected Entry entryAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f, d = (float) Math.hypot(dx, dy);
        if (d > radius() || d < holeRadius())
            return null;
        float rel = (((float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360f + 720f) % 360f;
        PieDataSet s = data.getDataSet();
        float sum = sum();
        for (int i = 0; i < s.getEntryCount(); i++) {
            float sweep = s.getEntryForIndex(i).getY() / sum * maxAngle;
            if (rel < sweep) {
                selectedSet = 0;
                return s.getEntryForIndex(i);
            }
            rel -= sweep;
        }
        return null;
    }

    @Override
    protected PointF pointOf(Entry e) {
        PieDataSet s = data.getDataSet();
        float angle = rotationAngle, sum = sum();
        for (int i = 0; i < s.getEntryCount() && s.getEntryForIndex(i) != e; i++)
            angle += s.getEntryForIndex(i).getY() / sum * maxAngle;
        double mid = Math.toRadians(angle + e.getY() / sum * maxAngle / 2);
        return new PointF(getWidth() / 2f + radius() * (float) Math.cos(mid),
                getHeight() / 2f + radius() * (float) Math.sin(mid));
    }
}
