// A small stand-in for MPAndroidChart's MarkerView, served only from a registry this project can't reach.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    // called with the selected entry before the marker is drawn; subclasses show it
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
