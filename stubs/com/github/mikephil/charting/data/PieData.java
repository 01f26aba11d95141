// A small stand-in for MPAndroidChart's PieData, served only from a registry this project can't reach.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    PercentFormatter formatter;

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public PieDataSet getDataSet() {
        return dataSets.get(0);
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        getDataSet().valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        getDataSet().valueTextColor = color;
    }

    // a value label: the formatter's text, else the number with one decimal
    public String format(float value) {
        return formatter != null ? formatter.getFormattedValue(value) : String.format("%.1f", value);
    }
}
