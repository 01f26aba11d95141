/*
 * Reads the last 12 hours of recorded battery events from RawBatteryStatsContentProvider and draws
 * their temperatures as a filled line chart. The x values are event times in seconds and are
 * turned into hour:minute labels by the axis formatter. The data is read once, when the view is
 * created, so rows added later are not drawn until the view is created again.
 */
package ultra.fast.charging.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Calendar;

import ultra.fast.charging.R;
import ultra.fast.charging.database.RawBatteryStatsContentProvider;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.view.MyMarkerView;

/**
 * Shows the battery temperature recorded over the last 12 hours as a line chart.
 */
public class MPTemperatureGraphFragment extends Fragment {
    private static final String TAG = MPTemperatureGraphFragment.class.getName();
    /**
     * Set in onCreateView; it is null until the view exists.
     */
    private LineChart graphViewTemperature = null;

    /**
     * Returns the chart points in ascending time order; with no rows, a single (0,0) point.
     */
    private ArrayList<Entry> getTemperatureStatisticData() {
        // Points are added in cursor order, which the query sorts by eventTime ascending.
        ArrayList<Entry> listData = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Display statistic placed in last 12 hours, eventTime is in seconds
            long cutoffTime = (System.currentTimeMillis() - 43200000L) / 1000L;
            // The cutoff is passed as a bound argument; 43200000 ms is 12 hours, and dividing by
            // 1000 matches the seconds stored in eventTime.
            cursor = getContext().getContentResolver().query(RawBatteryStatsContentProvider.CONTENT_URI,
                    new String[]{"eventTime", "temperature"},
                    "eventTime >= ?", new String[]{String.valueOf(cutoffTime)}, "eventTime ASC");
            // A null cursor is handled like an empty result and leads to the single fallback
            // point.
            if (cursor != null) {
                // Looking up column indexes once keeps the loop from repeating the name lookup on
                // each row.
                int iEventTime = cursor.getColumnIndex("eventTime");
                int iTemperature = cursor.getColumnIndex("temperature");
                while (cursor.moveToNext()) {
                    listData.add(new Entry(cursor.getInt(iEventTime), cursor.getInt(iTemperature)));
                }
            }
        } finally {
            // Closes the cursor even if reading a row throws.
            if (cursor != null) cursor.close();
        }
        // A chart data set with no points cannot be drawn, so one point at time 0 with temperature
        // 0 stands in; its x label becomes the local time of epoch second 0.
        if (listData.size() == 0)
            listData.add(new Entry(0, 0));
        return listData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_charginggraph_mp, container, false);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_TEMP_GRAPH, null, true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.action_temperature_graph);

        graphViewTemperature = (LineChart) rootView.findViewById(R.id.chart2);
        graphViewTemperature.setDrawGridBackground(false);
        graphViewTemperature.setTouchEnabled(true);
        // The marker shows the value of a touched point, which is why touch is enabled above.
        graphViewTemperature.setMarkerView(new MyMarkerView(getActivity()));

        XAxis xAxis = graphViewTemperature.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is in seconds.
                Calendar calendar = Calendar.getInstance();
                // Seconds are widened to long before multiplying, so the millisecond value does
                // not overflow int.
                calendar.setTimeInMillis((long) value * 1000L);
                // Minutes are zero-padded and hours are not: 9 hours and 5 minutes local time
                // gives "9:05".
                return calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
            }
        });

        YAxis leftAxis = graphViewTemperature.getAxisLeft();
        // Battery temperatures in °C stay within 0–60.
        leftAxis.setAxisMaxValue(60f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setDrawGridLines(false);
        graphViewTemperature.getAxisRight().setEnabled(false);

        LineDataSet d1 = new LineDataSet(getTemperatureStatisticData(), "Temperature °C");
        d1.setColor(Color.WHITE);
        d1.setLineWidth(1f);
        d1.setCircleRadius(3f);
        d1.setCircleColor(Color.CYAN);
        d1.setDrawCircleHole(false);
        // A text size of 0 keeps point values from being drawn next to each point.
        d1.setValueTextSize(0f);
        d1.setDrawFilled(true);
        d1.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_red));

        ArrayList<ILineDataSet> sets = new ArrayList<>();
        sets.add(d1);
        graphViewTemperature.setData(new LineData(sets));
        // Both axes animate over 2500 ms each time the view is created.
        graphViewTemperature.animateXY(2500, 2500);

        Legend l = graphViewTemperature.getLegend();
        l.setTextColor(Color.WHITE);
        l.setForm(Legend.LegendForm.LINE);
        return rootView;
    }
}
