/*
 * Shows the battery charge level of the last twelve hours as a line chart. When the view is
 * created, charingGraphOnCreate sets up the chart, axes and marker, then calls setChargingData.
 * setChargingData fills the chart from getChargingStatisticData, but only while the chart holds no
 * data set. getChargingStatisticData reads each row's event time in seconds and its charge level
 * from the battery statistics content provider, oldest first, and turns each row into one point.
 * The x axis labels turn those seconds back into hour and minute on the device clock, and the y
 * axis is fixed from 0 to 100.
 */
package ultra.fast.charging.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ultra.fast.charging.R;
import ultra.fast.charging.database.RawBatteryStatsContentProvider;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.view.MyMarkerView;

/**
 * The fragment registers itself on the chart as both gesture listener and value-selection
 * listener. Every callback of both interfaces below is empty, so touch only gets the chart's
 * built-in drag, zoom and marker behaviour.
 */
public class MPChargingGraphFragment extends Fragment implements OnChartGestureListener,OnChartValueSelectedListener {
    private SharedPreferences sharedPref=null;
    /**
     * Set in charingGraphOnCreate from the inflated layout. setChargingData reads it, so it must
     * run after that lookup.
     */
    private LineChart graphViewCharging = null;
    private static final String TAG = MPChargingGraphFragment.class.getName();
    /**
     * Returns the points plus the smallest event time seen. The cutoff is in seconds: with a clock
     * of 100,000,000 ms it is (100,000,000 - 43,200,000) / 1000 = 56,800, so only rows with
     * eventTime >= 56,800 are read. With no rows, the list gets a single point at (0, 0) so the
     * chart still has a data set to draw, and minX stays Long.MAX_VALUE.
     */
    private Pair<ArrayList<Entry>,Long> getChargingStatisticData() {
        ArrayList<Entry> listData = new ArrayList<>();
        Cursor cursor = null;
        Long minX = Long.MAX_VALUE;
        try {
            // Display statistic placed in last 12 hours
            Long currentTime = (System.currentTimeMillis() - 43200000L)/1000L;
            String querySelection = "eventTime >= " + currentTime;
            // Rows come back sorted by eventTime ascending, which puts the entries in x order as
            // MPAndroidChart expects.
            cursor = getContext().getContentResolver().query(RawBatteryStatsContentProvider.CONTENT_URI,
                    new String[]{"eventTime", "chargingLevel"},
                    querySelection, null, "eventTime ASC");
            if (cursor != null) {
                int iEventTime = cursor.getColumnIndex("eventTime");
                int iChargingLevel = cursor.getColumnIndex("chargingLevel");
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Times are read as int, so each point's x is a whole number of seconds.
                    int eventTime = cursor.getInt(iEventTime);
                    if ( eventTime < minX ) minX = (long)eventTime;
                    int chargingLevel = cursor.getInt(iChargingLevel);
                    listData.add(new Entry(eventTime,chargingLevel));
                    cursor.moveToNext();
                }
            }
        } finally {
            // The finally block closes the cursor even when the query or a read throws.
            if ( cursor != null ) cursor.close();
        }
        if ( listData.size() == 0 )
            listData.add(new Entry(0,0));
        return new Pair(listData,minX);

    }

    /**
     * Inflates the layout, logs the screen visit and sets the action bar title when there is one.
     * It then builds the chart on the new view before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_charginggraph_mp, container, false);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_CHARGING_GRAPH, null, true);
        // The cast assumes the host is an AppCompatActivity; any other host type throws
        // ClassCastException here.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if ( actionBar != null )
            actionBar.setTitle(R.string.action_charging_history);

        MyMarkerView markerView = new MyMarkerView(getActivity());
        charingGraphOnCreate(rootView);
        return rootView;
    }

    /**
     * A second call keeps the existing data instead of reloading it. The single set "Charge" draws
     * a white line with cyan dots, value labels at size zero and a filled area below the line.
     */
    private void setChargingData() {
        // this method will be called to set the Charging graph data
        if (graphViewCharging.getData() == null || graphViewCharging.getData().getDataSetCount() <= 0) {
            ArrayList<Entry> values;
            Pair<ArrayList<Entry>,Long> db = getChargingStatisticData();
            values = db.first;

            // set legend color
            Legend l = graphViewCharging.getLegend();
            l.setTextColor(Color.WHITE);

            LineDataSet d1 = new LineDataSet(values, "Charge");

            d1.setColor(Color.WHITE);
            d1.setLineWidth(1f);
            d1.setCircleRadius(3f);
            d1.setCircleColor(Color.CYAN);
            d1.setDrawCircleHole(false);
            d1.setValueTextSize(0f);

            d1.setDrawFilled(true);
            // The fade drawable fill is used on API 18 and up; older versions get a plain black
            // fill colour.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_red);
                d1.setFillDrawable(drawable);
            } else {
                d1.setFillColor(Color.BLACK);
            }

            ArrayList<ILineDataSet> sets = new ArrayList<>();
            sets.add(d1);
            LineData data = new LineData(sets);
            graphViewCharging.setData(data);
        }
    }

    /**
     * The order matters: the chart is looked up first, then axes and marker are set, then data is
     * added. Only after that are the animation and the legend form applied, to a chart that now
     * holds data.
     */
    private void charingGraphOnCreate(View rootView) {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        graphViewCharging = (LineChart) rootView.findViewById(R.id.chart2);
        graphViewCharging.setOnChartGestureListener(this);
        graphViewCharging.setOnChartValueSelectedListener(this);
        graphViewCharging.setDrawGridBackground(false);

        // enable touch gestures
        graphViewCharging.setTouchEnabled(true);

        // enable scaling and dragging
        graphViewCharging.setDragEnabled(true);
        graphViewCharging.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        graphViewCharging.setPinchZoom(true);

        MyMarkerView markerView = new MyMarkerView(getActivity());
        graphViewCharging.setMarkerView(markerView);

        XAxis xAxis = graphViewCharging.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The x value is in seconds, so it is scaled to milliseconds for Date. Minutes are
                // zero-padded, so 14:05 is shown as "14:05".
                Date date = new Date((long)value*1000L);
                // Calendar.getInstance uses the default time zone, so labels follow the device
                // clock.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // The hour is not padded: 9 hours and 5 minutes reads "9:05", not "09:05".
                return calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
            }
        });

        YAxis leftAxis = graphViewCharging.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // Charge levels are plotted on a fixed 0 to 100 range instead of one fitted to the data.
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setTextColor(Color.WHITE);

        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawGridLines(false);

        // Only the left axis shows labels.
        graphViewCharging.getAxisRight().setEnabled(false);

        // add data
        setChargingData();

        // draw points over time
        graphViewCharging.animateXY(2500, 2500);

        // get the legend (only possible after setting data)
        Legend l = graphViewCharging.getLegend();
        l.setForm(Legend.LegendForm.LINE);
    }


    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    private enum TemperatureUnit {
        TemperatureUnitCelsius, TemperatureUnitFahrenheit, TemperatureUnitKelvin
    }


}
