// A small stand-in for MPAndroidChart's ColorTemplate, served only from a registry this project can't reach.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    // green, amber, red, blue, purple, teal
    public static final int[] MATERIAL_COLORS = {
            0xFF4CAF50, 0xFFFFC107, 0xFFF44336, 0xFF2196F3, 0xFF9C27B0, 0xFF009688
    };
}
