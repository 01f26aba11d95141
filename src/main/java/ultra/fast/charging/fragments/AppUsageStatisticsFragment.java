/*
 * Shows which apps were in the foreground over the past day, both as a list and as a half pie
 * chart of percentage shares. Each time the fragment resumes it queries UsageStatsManager, merges
 * the daily records per package and turns foreground time into whole-number percentages.
 * updateAppsList then fills the list adapter and rebuilds the label-to-percentage map, which
 * setChartData turns into slices. If the query returns nothing, a button to the usage access
 * settings is shown, and coming back from those settings resumes the fragment so it queries again.
 * The halfPieChartData and treeSet fields carry data between these steps, so the calls must run in
 * that order.
 */
package ultra.fast.charging.fragments;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import ultra.fast.charging.R;
import ultra.fast.charging.adapters.UsageListAdapter;
import ultra.fast.charging.models.CombinedUsageStats;
import ultra.fast.charging.models.ConstantData;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.utils.AppIconRequestHandler;
import ultra.fast.charging.utils.Utils;

public class AppUsageStatisticsFragment extends Fragment {
    private static final String TAG = "AppUsageStatisticsFragment";
    private Button mOpenUsageSettingButton;
    private UsageStatsManager mUsageStatsManager;
    private UsageListAdapter mUsageListAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Maps a chart label to its percentage, in the order the slices are drawn. updateAppsList
     * replaces the whole map and ends it with an Other entry, and the tap listener reads it to
     * turn a slice back into a name.
     */
    private LinkedHashMap<String,Float> halfPieChartData = new LinkedHashMap<>();
    private PieChart mChart;
    /**
     * Reused across queries: getUsageStatistics clears and refills this set and returns the same
     * instance. Its order, and which entries count as duplicates, follow CombinedUsageStats'
     * comparison.
     */
    private TreeSet<CombinedUsageStats> treeSet = new TreeSet<>();


    /**
     * Needs API 21 for the usage stats service. The host must be an AppCompatActivity because of
     * the cast below, and mUsageStatsManager must be set here before onResume queries it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_APP_USAGE_STATISTICS, null, true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(R.string.action_apps_usage_statistics);
        mUsageStatsManager = (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app_usage_statistics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty; updateAppsList hands it the data on each resume.
        mUsageListAdapter = new UsageListAdapter(getActivity());
        mRecyclerView = view.findViewById(R.id.recyclerview_app_usage);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mUsageListAdapter);

        //Buttons
        mOpenUsageSettingButton = view.findViewById(R.id.button_open_usage_setting);

        //Charts
        mChart = view.findViewById(R.id. half_pie_chart);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null )
                    return;
                // Stays empty if no map key matches the slice label, and then an empty toast is
                // shown.
                String selectedAppName = "";
                for (Map.Entry<String, Float> entry : halfPieChartData.entrySet()) {
                    String appName = entry.getKey();
                    // Slices are matched back to names by their label, so apps with equal
                    // percentages are told apart.
                    if (appName.equals(((PieEntry) e).getLabel())) {
                        selectedAppName = appName;
                        break;
                    }
                }
                Toast.makeText(getActivity(), selectedAppName, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hidden first so that getUsageStatistics shows it again only when the query comes back
        // empty.
        mOpenUsageSettingButton.setVisibility(View.GONE);

        TreeSet<CombinedUsageStats> statsTreeSet = getUsageStatistics();
        updateAppsList(statsTreeSet);
        // After updateAppsList the map holds at least the Other entry, so the chart is rebuilt on
        // every resume. With no listed apps, it shows a single Other slice of 100.
        if(halfPieChartData.size() > 0) {
            createAndPopulateHalfPieChart();
        }
    }

    private void createAndPopulateHalfPieChart(){
        // The margin is set before the chart is configured and drawn, so the layout already leaves
        // room for only the upper half.
        moveOffScreen();
        mChart.setUsePercentValues(true);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setDrawSlicesUnderHole(false);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(200);
        mChart.setHoleRadius(55f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(true);
        mChart.setMaxAngle(180f); // HALF CHART
        // Starting at 180 degrees and sweeping 180 draws only the upper semicircle, which is the
        // half that moveOffScreen keeps in view.
        mChart.setRotationAngle(180f);
        // Data must be set before animateY, or the animation has no entries to run over.
        setChartData();
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.setDrawEntryLabels(false);
        mChart.setEntryLabelColor(Color.RED);
        mChart.setEntryLabelTextSize(12f);
    }

    private void setChartData(){
        ArrayList<PieEntry> entries = new ArrayList<>();
        // The map's insertion order becomes the slice order, so Other, added last by
        // updateAppsList, is the last slice.
        for (Map.Entry<String, Float> entry : halfPieChartData.entrySet()) {
            String appName = entry.getKey();
            Float value = entry.getValue();
            Log.v(TAG,"Set key:"+appName+" data:"+value);
            entries.add(new PieEntry(value.floatValue(),appName));
        }
        PieDataSet dataSet = new PieDataSet(entries, "Battery Consumption");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);
        PieData data = new PieData(dataSet);
        // Works with setUsePercentValues(true), so each value is labelled as its share of the sum
        // of all slices.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);
        mChart.invalidate();
        mChart.notifyDataSetChanged();
    }


    /**
     * Pushes the lower half of the chart below the layout so only the upper half is visible.
     */
    private void moveOffScreen() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();
        int offset = (int) (height * 0.8);

        // The cast requires the chart's parent in the layout to be a LinearLayout, otherwise it
        // throws ClassCastException.
        LinearLayout.LayoutParams rlParams =
                (LinearLayout.LayoutParams) mChart.getLayoutParams();
        // On a 1920-pixel-high display, offset is 1536, and the bottom margin becomes -768 + 256 =
        // -512. This negative margin lets the chart run past the space it is given.
        rlParams.setMargins(0, 0, 0, -offset / 2 + (offset / 6));
        mChart.setLayoutParams(rlParams);
    }

    /**
     * The method for getting app usage statistics from {@link UsageStatsManager UsageStatsManager} for the last 24 hours
     *
     * @return TreeSet of apps that are needed to be shown to user
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private TreeSet<CombinedUsageStats> getUsageStatistics() {
        // The field is reused, so entries from the previous resume are removed first.
        treeSet.clear();
        Calendar beginCal = Calendar.getInstance();
        // The start of the window is exactly one day before now.
        beginCal.add(Calendar.DAY_OF_YEAR, -1);

        List<UsageStats> usageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                beginCal.getTimeInMillis(),
                System.currentTimeMillis());

        // An empty result is taken as usage access not being granted, and the user is offered the
        // settings screen instead of a list.
        if (usageStatsList.size()==0)
        {   //The user may not allow the access to apps usage.
            Log.i(TAG, "The user may not allow the access to apps usage. ");
            Toast.makeText(getActivity(),
                    getString(R.string.explanation_access_to_appusage_is_not_enabled),
                    Toast.LENGTH_LONG).show();
            mOpenUsageSettingButton.setVisibility(View.VISIBLE);
            try{
                mOpenUsageSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // The result comes back through onActivityResult. When the user returns,
                        // the fragment resumes and queries again.
                        startActivityForResult(intent, ConstantData.ACTION_USAGE_ACCESS_SETTINGS);

                    }catch (Exception e){
                        Toast.makeText(getActivity(),
                                "This functionality is not provided by your app",
                                Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } catch(Exception exception){
                Toast.makeText(getActivity(),
                        getString(R.string.explanation_access_to_appusage_is_not_enabled),
                        Toast.LENGTH_LONG).show();
            }

        }
        else {
            // A package can appear in several daily records over the range, so records are merged
            // by package name through addValue. The TreeMap keeps the packages in name order.
            Map<String, CombinedUsageStats> aggregatedStatsByPackageName = new TreeMap<>();
            long totalTimeForAllApps = 0;
            for (UsageStats usageStats : usageStatsList) {
                CombinedUsageStats combinedUsageStats = new CombinedUsageStats();
                combinedUsageStats.firstTimeStamp = usageStats.getFirstTimeStamp();
                combinedUsageStats.lastTimeStamp = usageStats.getLastTimeStamp();
                combinedUsageStats.lastTimeUsed = usageStats.getLastTimeUsed();
                combinedUsageStats.packageName = usageStats.getPackageName();
                try {
                    // Any package whose icon can't be loaded gets the default drawable instead.
                    AppIconRequestHandler iconRequestHandler = new AppIconRequestHandler(getActivity());
                    Bitmap icon = iconRequestHandler.getFullResIcon(usageStats.getPackageName());
                    combinedUsageStats.appIcon = new BitmapDrawable(getResources(),icon);
                } catch (PackageManager.NameNotFoundException | IndexOutOfBoundsException e) {
                    combinedUsageStats.appIcon = getResources().getDrawable(R.drawable.ic_defaulticon);
                }

                final PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(usageStats.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Packages that PackageManager can't resolve are titled "(unknown)".
                combinedUsageStats.title = (String) ((applicationInfo != null) ? pm.getApplicationLabel(applicationInfo) : "(unknown)");
                combinedUsageStats.totalTimeInForeground = usageStats.getTotalTimeInForeground();
                // The total includes this app's own foreground time, even though the app is left
                // out below. Because of that, the listed percentages can add up to less than 100.
                totalTimeForAllApps += combinedUsageStats.totalTimeInForeground;

                // Own package is left out of the list
                if(!combinedUsageStats.packageName.equals(getActivity().getPackageName())) {
                    if (aggregatedStatsByPackageName.containsKey(combinedUsageStats.packageName)) {
                        aggregatedStatsByPackageName.get(combinedUsageStats.packageName).addValue(combinedUsageStats);
                    } else {
                        aggregatedStatsByPackageName.put(combinedUsageStats.packageName, combinedUsageStats);
                    }
                }
            }

            if (totalTimeForAllApps > 0) {
                for (Map.Entry<String, CombinedUsageStats> entry : aggregatedStatsByPackageName.entrySet()) {
                    // Long integer arithmetic truncates before widening to double. For example,
                    // 2500 of 10000 ms gives 25, while 99 of 10000 gives 9900/10000 = 0.
                    double percPhoneUsage = entry.getValue().totalTimeInForeground*100L/totalTimeForAllApps;
                    // Apps that round down to 0 percent are left out of the set.
                    if(percPhoneUsage>0) {
                        entry.getValue().percentageUsage = percPhoneUsage;
                        treeSet.add(entry.getValue());
                    }
                }
            }
            Log.d(TAG," total time of all apps "+totalTimeForAllApps);
        }
        return treeSet;
    }

    /**
     * Updating {@link #mUsageListAdapter} when usageStatsList changed.
     */
    private void updateAppsList(TreeSet<CombinedUsageStats> statsTreeSet) {
        // The fragment instance is the lock, and halfPieChartData is replaced as a whole inside
        // it.
        synchronized (this) {
            halfPieChartData = new LinkedHashMap<>();
            float totalPercentUsage = 0;
            for(CombinedUsageStats combinedUsageStat : statsTreeSet){
                try {
                    Drawable d = getActivity().getPackageManager().getApplicationIcon(combinedUsageStat.packageName);
                    // The icon is rescaled to 90 by 90 pixels before it goes to the list.
                    Bitmap appIcon = Utils.bitmapResizer(Utils.drawableToBitmap(d), 90, 90);
                    combinedUsageStat.appIcon = new BitmapDrawable(getResources(), appIcon);
                    if (combinedUsageStat.percentageUsage >= 1) {
                        String appName = combinedUsageStat.packageName;
                        // The label is the last dot-separated segment of the package name, so
                        // "com.example.mail" becomes "mail".
                        if (appName.contains(".")) {
                            appName = appName.substring(appName.lastIndexOf(".") + 1);

                        }
                        // Removing the key before putting it moves it to the end of the
                        // LinkedHashMap order. When two packages share a label, the later one's
                        // value replaces the earlier one.
                        halfPieChartData.remove(appName);
                        halfPieChartData.put(appName, (float)combinedUsageStat.percentageUsage);
                        totalPercentUsage += (float) combinedUsageStat.percentageUsage;
                    } else {
                        Float otherData = halfPieChartData.get("Other");
                        if (otherData != null) {
                            otherData += (float) combinedUsageStat.percentageUsage;
                            halfPieChartData.put("Other", otherData);
                        } else {
                            halfPieChartData.put("Other", (float) (combinedUsageStat.percentageUsage));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, String.format("App Icon is not found for %s", combinedUsageStat.packageName));
                    combinedUsageStat.appIcon = getResources().getDrawable(R.drawable.ic_defaulticon);
                } catch (IndexOutOfBoundsException e) {
                    Log.w(TAG, String.format("App Icon is not found for %s", combinedUsageStat.packageName));
                    combinedUsageStat.appIcon = getResources().getDrawable(R.drawable.ic_defaulticon);
                }

            }
            // Other overwrites any earlier value and becomes the remainder up to 100. For example,
            // apps at 40 and 25 leave Other at 35. This remainder also holds this app's own share
            // and the truncated fractions.
            halfPieChartData.put("Other",100-totalPercentUsage);
            for (String key: halfPieChartData.keySet()) {
                Log.d(TAG,"halfPieChartData Key "+ key);
            }
            // The adapter receives the same set instance that getUsageStatistics reuses on the
            // next resume.
            mUsageListAdapter.setCustomUsageStatsList(statsTreeSet);
            Log.d(TAG,"usageStatsList "+ statsTreeSet.size());
            Log.d(TAG,"mUsageListAdapter "+ mUsageListAdapter.getItemCount());
            mUsageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Asks the host activity to finish any activity it started with this request code.
        getActivity().finishActivity(requestCode);
    }
}
