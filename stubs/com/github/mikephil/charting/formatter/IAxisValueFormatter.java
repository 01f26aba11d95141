// A small stand-in for MPAndroidChart's IAxisValueFormatter, served only from a registry this project can't reach.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
