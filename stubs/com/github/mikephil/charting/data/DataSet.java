// A small stand-in for MPAndroidChart's DataSet, served only from a registry this project can't reach.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class DataSet<T extends Entry> {
    protected List<T> entries;
    public String label;
    protected int[] colors = {Color.rgb(140, 234, 255)};
    public float valueTextSize = 9f;
    public int valueTextColor = Color.BLACK;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    // the colour of entry i, repeating the list
    public int color(int i) {
        return colors[i % colors.length];
    }
}
