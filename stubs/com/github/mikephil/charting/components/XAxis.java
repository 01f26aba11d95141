// A small stand-in for MPAndroidChart's XAxis, served only from a registry this project can't reach.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
