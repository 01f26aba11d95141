/*
 * Lists the processes of installed apps and ends one when it is tapped. The same process list
 * backs the adapter; a tap calls killBackgroundProcesses for that package, shows its name in a
 * toast and removes it from the adapter, and the empty-list text follows the adapter's size. Names
 * and icons are looked up from the package manager on every row bind, falling back to the package
 * name or a default icon.
 */
package ultra.fast.charging.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.List;

import ultra.fast.charging.R;
import ultra.fast.charging.models.process.AndroidProcesses;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.utils.Util;

/**
 * Lists the running user apps with icon and name. A tap ends that app's background processes and
 * removes it from the list.
 */
public class RunningAppsFragment extends Fragment {
    private static final String TAG = "RunningAppsFragment";

    /**
     * Saved in onCreateView and used later by the click listener and the adapter, so both depend
     * on the fragment's view having been created.
     */
    private Activity activity;
    /**
     * Loaded once per view creation and reused by every row.
     */
    private Typeface tf;

    public RunningAppsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_running_apps, container, false);
        activity = getActivity();
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_RUNNING_APPS, null, true);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_running_apps);
        }
        tf = Util.getApplicationFont(activity);

        // The list is read once; apps that start later appear only when the view is created again.
        final List<AndroidAppProcess> processes = AndroidProcesses.getInstalledAppsProcesses(activity);
        Log.d(TAG, processes.size() + " running apps");
        final TextView tvNoRunningApps = (TextView) rootView.findViewById(R.id.tvNoRunningApps);
        // The empty message is shown exactly when the list has no entries.
        tvNoRunningApps.setVisibility(processes.isEmpty() ? View.VISIBLE : View.GONE);

        final ProcessAdapter adapter = new ProcessAdapter(activity, processes);
        ListView lvRunningApps = (ListView) rootView.findViewById(R.id.lvRunningApps);
        lvRunningApps.setAdapter(adapter);
        lvRunningApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AndroidAppProcess process = adapter.getItem(position);
                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                // Only background processes of that package are ended; the call needs the
                // KILL_BACKGROUND_PROCESSES permission and does not stop foreground ones.
                activityManager.killBackgroundProcesses(process.getPackageName());
                Toast.makeText(activity, getString(R.string.running_apps_ended) + " " + getAppName(process.getPackageName()), Toast.LENGTH_SHORT).show();
                // ArrayAdapter.remove drops the entry from the backing list and refreshes the
                // ListView, whether or not the kill succeeded.
                adapter.remove(process);
                // Checked after the remove, so tapping the last app brings up the empty message.
                tvNoRunningApps.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        return rootView;
    }

    /**
     * If the package is no longer installed, the package name itself is shown instead of a label.
     */
    private String getAppName(String packageName) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private class ProcessAdapter extends ArrayAdapter<AndroidAppProcess> {

        ProcessAdapter(Context context, List<AndroidAppProcess> items) {
            super(context, R.layout.running_app_row, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and both the text and the icon below are set again on each
            // bind.
            if (v == null) {
                v = LayoutInflater.from(activity).inflate(R.layout.running_app_row, parent, false);
            }
            String packageName = getItem(position).getPackageName();
            TextView tvAppName = (TextView) v.findViewById(R.id.tvAppName);
            tvAppName.setTypeface(tf);
            tvAppName.setText(getAppName(packageName));
            ImageView imgAppIcon = (ImageView) v.findViewById(R.id.imgAppIcon);
            // An uninstalled package gets the default icon instead of failing the row.
            try {
                imgAppIcon.setImageDrawable(activity.getPackageManager().getApplicationIcon(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                imgAppIcon.setImageResource(R.drawable.ic_defaulticon);
            }
            return v;
        }
    }
}
