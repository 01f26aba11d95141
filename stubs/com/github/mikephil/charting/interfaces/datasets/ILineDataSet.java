// A small stand-in for MPAndroidChart's ILineDataSet, served only from a registry this project can't reach.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);
}
