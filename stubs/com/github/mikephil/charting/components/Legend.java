// A small stand-in for MPAndroidChart's Legend, served only from a registry this project can't reach.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    public int textColor = Color.BLACK;
    public LegendForm form = LegendForm.SQUARE;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
