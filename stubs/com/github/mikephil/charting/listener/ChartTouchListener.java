// A small stand-in for MPAndroidChart's ChartTouchListener, served only from a registry this project can't reach.
package com.github.mikephil.charting.listener;

// only its gesture names are used: the chart reports taps and nothing else
public abstract class ChartTouchListener {
    public enum ChartGesture {
        NONE, SINGLE_TAP
    }
}
