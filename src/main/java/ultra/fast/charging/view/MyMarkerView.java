/*
 * Chart marker that shows the highlighted entry's Y value, as a whole number, in a text view taken
 * from its own layout.
 */
package ultra.fast.charging.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import ultra.fast.charging.R;

/**
 * The marker a graph shows over its selected point, with that point's value.
 */
public class MyMarkerView extends MarkerView {
    private TextView tvContent;

    public MyMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The int cast truncates toward zero, so 49.9 shows as 49. The base call measures and lays
        // out the marker, so it comes after setText to size the marker to the new text.
        tvContent.setText(String.valueOf((int) e.getY()));
        super.refreshContent(e, highlight);
    }
}
