// A small stand-in for MPAndroidChart's ChartData, served only from a registry this project can't reach.
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T> {
    protected List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
