/*
 * Shows a battery optimisation screen that lists the other running apps in a grid, fills a
 * progress bar and reveals five power-setting rows one after another: Wi-Fi, Bluetooth, sound,
 * brightness and screen timeout. Two background threads drive the animation and post the row
 * updates to the UI thread through runOnUiThread, and a one-shot Timer makes a reflective
 * freeStorage call after 1.5 s. The bottom button's current label decides what a click does: the
 * optimize_now label starts a three-second wait, then cache freeing and a killBackgroundProcesses
 * call per running process, and any other label closes the screen. While the activity is resumed,
 * a battery broadcast receiver redraws a gradient battery fill and a percentage text.
 */
package ultra.fast.charging.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ultra.fast.charging.R;
import ultra.fast.charging.adapters.CustomGridViewAdapter;
import ultra.fast.charging.models.BatteryStatusBean;
import ultra.fast.charging.models.Item;
import ultra.fast.charging.receivers.BatteryStatusReceiver;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.services.ManageServices.BrightnessState;
import ultra.fast.charging.services.ManageServices.ScreenTimeoutState;
import ultra.fast.charging.utils.Util;

public class OptimizeScreenActivity extends AppCompatActivity {

    private final String TAG = OptimizeScreenActivity.class.getSimpleName();
    /**
     * The same Animation instance is handed to all five rows as they are revealed.
     */
    private Animation fade_out;
    private GridView gridView;
    private CustomGridViewAdapter customGridAdapter;
    private Context context;
    /**
     * Read once from preferences with a default of 0. A value of 3 or more switches the sound row
     * from ringer modes to music-volume steps.
     */
    private int devicesize_flag;
    private ImageView imgbtnscreen_timeout;
    private ImageView imgbtnsilent_mode;
    private ImageView imgbtnscreen_brightness;
    private LinearLayout llsilent_mode;
    private LinearLayout llscreen_timeout;
    private LinearLayout llscreen_brightness;
    private LinearLayout llwifi_data;
    private LinearLayout llbluetooth_data;
    private Button btnwifidata;
    private ActivityManager activityManager;
    private Button btncancel;
    private Button btnbluetoothdata;
    private ProgressBar pb_optimize;
    /**
     * Created on the main thread in onCreate, so the timer task's posted runnable runs on the UI
     * thread and may touch views.
     */
    private Handler handler;
    /**
     * Written only by the reveal thread, which steps it by 10 and picks which row to show from its
     * value.
     */
    private int progress = 0;
    /**
     * Written only by the progress-bar thread. It climbs from 1 to 101, one step per 45 ms.
     */
    private int progress_counter = 0;
    private TextView txtbattery_text;
    private TextView txtpower_consumption;
    private ImageView imgfill;
    private int paramsheightvaleu;
    private LinearLayout llbatteryimage;
    /**
     * Static, so the last level seen by the receiver is shared by every instance of this activity.
     */
    private static int lastChargingValue = -1;
    private BatteryStatusBean batteryStatusBean;
    private FrameLayout llfillrect;
    /**
     * Besides holding the one-shot task, its null or non-null state sets the reveal thread's sleep
     * length.
     */
    private Timer timer_optimze_screen;
    /**
     * Filled in onCreate from the running processes. optimizeNow replaces it with a new empty list
     * after reporting its size.
     */
    private ArrayList<Item> gridArray = new ArrayList<>();
    private AudioManager audio_mngr;
    /**
     * Holds either an AudioManager ringer-mode constant or a music-stream volume, depending on
     * devicesize_flag.
     */
    private int sound_mode = 0;
    /**
     * Editor of the default shared preferences, used to persist the chosen ringer mode under the
     * key "sound_mode".
     */
    private SharedPreferences.Editor editor;
    private int brightnessStateValue;
    private ManageServices manageServices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, which would otherwise return
        // null.
        setContentView(R.layout.ebs_activity_optimize);

        // Must exist before the reveal thread calls the scan methods, all of which read device
        // state through it.
        manageServices = new ManageServices(OptimizeScreenActivity.this);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_OPTIMIZE, null, true);

        Typeface font = Util.getApplicationFont(this);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();

        ImageView imgsettingicon = (ImageView) findViewById(R.id.imgsettingicon);

        TextView txtinfoname = (TextView) findViewById(R.id.txtinfoname);
        txtinfoname.setTypeface(font);
        txtinfoname.setText(getString(R.string.optimize));

        // The settings icon in the header only closes this screen.
        imgsettingicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptimizeScreenActivity.this.finish();
            }
        });

        devicesize_flag = settings.getInt("devicesize_flag", 0);

        handler = new Handler();
        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Kept as a field because optimizeNow queries the running processes again and kills them
        // through it.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        audio_mngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        pb_optimize = (ProgressBar) findViewById(R.id.pb_optimize);
        btncancel = (Button) findViewById(R.id.btncancel);
        btncancel.setTypeface(font);

        TextView title_Saver_Recommendations = (TextView) findViewById(R.id.txtSaver_Recommendations);
        title_Saver_Recommendations.setTypeface(font);

        txtpower_consumption = (TextView) findViewById(R.id.txtpower_consumption);
        txtpower_consumption.setTypeface(font);

        txtbattery_text = (TextView) findViewById(R.id.txtbattery_text);
        txtbattery_text.setTypeface(font);

        TextView txtManual_Power_Options = (TextView) findViewById(R.id.txtManual_Power_Options);
        txtManual_Power_Options.setTypeface(font);

        TextView txtDisable_wifi = (TextView) findViewById(R.id.txtDisable_wifi);
        txtDisable_wifi.setTypeface(font);

        TextView txtDisable_bluetooth = (TextView) findViewById(R.id.txtDisable_bluetooth);
        txtDisable_bluetooth.setTypeface(font);

        TextView txtset_silent_mode = (TextView) findViewById(R.id.txtset_silent_mode);
        txtset_silent_mode.setTypeface(font);

        TextView txtset_Screen_Brighness = (TextView) findViewById(R.id.txtset_Screen_Brighness);
        txtset_Screen_Brighness.setTypeface(font);

        TextView txtset_Screen_Timeout = (TextView) findViewById(R.id.txtset_Screen_Timeout);
        txtset_Screen_Timeout.setTypeface(font);

        llwifi_data = (LinearLayout) findViewById(R.id.llwifi_data);
        llbluetooth_data = (LinearLayout) findViewById(R.id.llbluetooth_data);
        llscreen_brightness = (LinearLayout) findViewById(R.id.llscreen_brightness);
        llscreen_timeout = (LinearLayout) findViewById(R.id.llscreen_timeout);
        llsilent_mode = (LinearLayout) findViewById(R.id.llsilent_mode);

        btnwifidata = (Button) findViewById(R.id.btnwifidata);
        btnwifidata.setTypeface(font);
        btnbluetoothdata = (Button) findViewById(R.id.btnbluetoothdata);
        btnbluetoothdata.setTypeface(font);
        imgbtnscreen_brightness = (ImageView) findViewById(R.id.imgbtnscreen_brightness);
        imgbtnscreen_timeout = (ImageView) findViewById(R.id.imgbtnscreen_timeout);
        imgbtnsilent_mode = (ImageView) findViewById(R.id.imgbtnsilent_mode);

        pb_optimize.setProgress(0);
        // Replaces the bar's drawable at runtime. The bar is then driven only by the first thread
        // below.
        pb_optimize.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar2));
        imgfill = (ImageView) findViewById(R.id.imgfill);
        llfillrect = (FrameLayout) findViewById(R.id.llfillrect);
        llbatteryimage = (LinearLayout) findViewById(R.id.llbetteryimage);
        gridView = (GridView) findViewById(R.id.gridView1);
        // One item per running app other than this one, from the list optimizeNow ends
        PackageManager packageManager = getPackageManager();
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            // The part before the first colon is the package, so a process named "pkg:remote"
            // yields "pkg".
            String packageName = appProcess.processName.split(":")[0];
            // The full process name is compared, so only this app's main process is skipped. A
            // secondary process of this app still gets an item.
            if (!appProcess.processName.equals(getPackageName())) {
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    gridArray.add(new Item(info.loadIcon(packageManager), info.loadLabel(packageManager).toString()));
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled or unknown package still gets a grid item, with the default
                    // icon and the bare package name as its label.
                    gridArray.add(new Item(getResources().getDrawable(R.drawable.ic_defaulticon), packageName));
                }
            }
        }
        // The adapter's third argument is false here. The click handler rebuilds it with true
        // before optimizing.
        customGridAdapter = new CustomGridViewAdapter(this, gridArray, false);
        gridView.setAdapter(customGridAdapter);

        // The bar runs for 101 passes of 45 ms, about 4.5 s. On the last pass the counter reaches
        // 101, so the bar is only set while it is 100 or below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                while (progress_counter <= 100) {

                    progress_counter++;
                    try {
                        Thread.sleep(45);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (progress_counter <= 100)
                        pb_optimize.setProgress(progress_counter);
                }

            }
        }).start();

        // Reveals the scan results step by step as progress grows
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: the loop runs with 10, 20, ..., 110. 20 and 30 show Wi-Fi, 40 and 50
                // Bluetooth, 60 and 70 sound, 80 and 90 brightness, and 100 and 110 timeout. Each
                // scan method therefore runs twice, and 10 shows nothing.
                while (progress <= 100) {

                    progress += 10;

                    // The timer field is assigned just after this thread starts and is never set
                    // back to null. Only a check made before that assignment sees null and takes
                    // the 1.5 s sleep. Later passes sleep 350 ms.
                    if (timer_optimze_screen != null) {
                        try {
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The thresholds are tested from highest to lowest, so each value of progress
                    // runs exactly one scan step.
                    if (progress >= 100) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label depends on whether any other app was found. An empty
                                // grid goes straight to Finish, which closes the screen on click.
                                if (gridArray.size() > 0)
                                    btncancel.setText(getString(R.string.optimize_now));
                                else
                                    btncancel.setText(getString(R.string.Finish));
                                scan_screen_timeout_data();
                            }
                        });

                    } else if (progress >= 80) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scan_screen_brightness_data();
                            }
                        });

                    } else if (progress >= 60) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scan_silent_mode_data();
                            }
                        });


                    } else if (progress >= 40) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scan_bluetooth_data();
                            }
                        });

                    } else if (progress >= 20) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scan_wifi_data();
                            }
                        });

                    }

                }
            }
        }).start();

        // Although it is scheduled with a 100 ms period, the task cancels its own timer on its
        // first run, so it executes once, 1.5 s after scheduling.
        final TimerTask task = new TimerTask() {
            public void run() {


                if (timer_optimze_screen != null)
                    timer_optimze_screen.cancel();

                handler.post(new Runnable() {
                    public void run() {

                        // Calls the hidden PackageManager.freeStorage through reflection
                        final PackageManager pm = getPackageManager();
                        // The runtime PackageManager class is searched by name. Each method name
                        // is logged, and only the first method named freeStorage is invoked, after
                        // which the loop stops.
                        Method[] methods = pm.getClass().getDeclaredMethods();
                        for (Method method : methods) {
                            Log.e("methods", method.getName());
                            if (method.getName().equals("freeStorage")) {
                                try {
                                    // Any exception from the reflective call, including a wrong
                                    // argument count or type, is swallowed, so a failed call
                                    // leaves the screen unchanged.
                                    method.invoke(pm, Long.MAX_VALUE, null);
                                } catch (Exception e) {
                                }
                                break;
                            }
                        }
                    }

                });
            }
        };


        // Created after both threads have started, which is why the reveal thread can briefly see
        // it as null.
        timer_optimze_screen = new Timer();
        timer_optimze_screen.schedule(task, 1500, 100);

        // Every click first cancels the timer, so the delayed freeStorage task cannot run after
        // the user has acted. Cancelling an already cancelled Timer has no effect.
        btncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View self) {
                if (timer_optimze_screen != null)
                    timer_optimze_screen.cancel();

                // The action is chosen by comparing the visible label, ignoring case, with string
                // resources. Any label that matches neither optimize_now nor the others still
                // closes the screen.
                String btnName = btncancel.getText().toString();
                if (btnName.equalsIgnoreCase(getResources().getString(R.string.Cancel))) {

                    OptimizeScreenActivity.this.finish();

                } else if (btnName.equalsIgnoreCase(getResources().getString(R.string.optimize_now))) {


                    // The grid is rebuilt with the true flag on the same list before the
                    // three-second wait, so the change shows while the user waits.
                    customGridAdapter = new CustomGridViewAdapter(OptimizeScreenActivity.this, gridArray, true);
                    gridView.setAdapter(customGridAdapter);

                    // wait(3000) on the thread's own monitor only serves as a three-second delay,
                    // because nothing in the code notifies it. optimizeNow touches views, so it is
                    // sent back to the UI thread.
                    Thread t = new Thread() {

                        public void run() {
                            try {
                                synchronized (this) {
                                    wait(3000);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            optimizeNow();
                                        }
                                    });
                                }
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }

                        }
                    };

                    // The click returns at once. optimizeNow runs about three seconds later on the
                    // UI thread.
                    t.start();

                } else if (btnName.equalsIgnoreCase(getResources().getString(R.string.Finish))) {
                    OptimizeScreenActivity.this.finish();
                } else {
                    OptimizeScreenActivity.this.finish();
                }

            }
        });

        // Assigned at the end of onCreate, before onResume runs. The receiver is registered and
        // unregistered on this same application context, which keeps the two calls paired.
        context = getApplicationContext();
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Battery-changed is a sticky broadcast, so registering delivers the latest battery
            // state at once and the fill is drawn without waiting for a change. A failed
            // registration is only logged.
            context.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            Log.d(TAG, "service already registered");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the screen is
        // in the foreground.
        context.unregisterReceiver(batteryInfoReceiver);
    }

    /**
     * This is used only for logging in optimizeNow.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Tests the FLAG_SYSTEM bit of the application flags: non-zero means the package is part
        // of the system image.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Touches views, so it must run on the UI thread. The button's worker thread reaches it
     * through runOnUiThread.
     */
    private void optimizeNow() {
        final PackageManager pm = getPackageManager();
        Method[] methods = pm.getClass().getDeclaredMethods();
        for (Method method : methods) {
            Log.e("methods", method.getName());
            if (method.getName().equals("freeStorage")) {
                try {
                    // Same reflective lookup as the timer task, passing CACHE_APP as the first
                    // argument. Failures are swallowed here too.
                    method.invoke(pm, CACHE_APP, null);
                } catch (Exception e) {
                }
                break;
            }
        }

        // A fresh process list is taken here, so the processes killed can differ from the ones
        // shown in the grid.
        List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();

        Log.e("procInfo.size()", "" + procInfo.size());
        for (int i = 0; i < procInfo.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = procInfo.get(i);
            String processName = appProcess.processName;
            String[] packageFull = appProcess.processName.split(":");
            String packageName = packageFull[0];
            Log.e("packageName", "" + packageName);

            if (!processName.equals(getPackageName())) {
                try {
                    // The lookup uses the full process name. For a name with a colon suffix it
                    // fails into the empty catch, which skips only the log line.
                    PackageInfo pkgInfo = pm.getPackageInfo(processName, 0);
                    Log.e("pkg_info", "" + isSystemPackage(pkgInfo));
                } catch (PackageManager.NameNotFoundException e) {
                }
                // The kill uses the package prefix, so all processes of a package are targeted.
                // This app's main process is excluded by the check above.
                activityManager.killBackgroundProcesses(packageName);
            }
        }

        // The number reported is the size of the grid list built in onCreate, not a count of the
        // kill calls made.
        txtpower_consumption.setText(gridArray.size() + " " + getString(R.string.power_and_memory_killed));
        // A new empty list replaces gridArray rather than clearing the old one. The adapter built
        // on click still holds the old list.
        gridArray = new ArrayList<>();
        customGridAdapter = new CustomGridViewAdapter(OptimizeScreenActivity.this, gridArray, false);
        gridView.setAdapter(customGridAdapter);
        // With the label set to Finish, the next click closes the screen instead of optimizing
        // again.
        btncancel.setText(getString(R.string.Finish));

    }


    /**
     * Runs twice during the scan. Each call sets the label from the current state and replaces the
     * click listener rather than adding a second one.
     */
    private void scan_wifi_data() {
        if (manageServices.isWirelessEnabled())
            btnwifidata.setText(getString(R.string.ON));
        else
            btnwifidata.setText(getString(R.string.OFF));

        llwifi_data.setVisibility(View.VISIBLE);
        llwifi_data.setAnimation(fade_out);

        btnwifidata.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The label is set from the state read before the toggle, not read back after
                // enableWifi or disableWifi returns.
                if(manageServices.isWirelessEnabled())
                {
                    manageServices.disableWifi();
                    btnwifidata.setText(getString(R.string.OFF));
                }
                else
                {
                    manageServices.enableWifi();
                    btnwifidata.setText(getString(R.string.ON));

                }
            }
        });

    }

    /**
     * Same pattern as the Wi-Fi row. It runs at progress 40 and 50 and replaces its listener each
     * time.
     */
    private void scan_bluetooth_data() {
        llbluetooth_data.setVisibility(View.VISIBLE);
        llbluetooth_data.setAnimation(fade_out);

        if (manageServices.isBluetoothEnable())
            btnbluetoothdata.setText(getString(R.string.ON));
        else
            btnbluetoothdata.setText(getString(R.string.OFF));

        btnbluetoothdata.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (manageServices.isBluetoothEnable()) {
                    // The label changes before the Bluetooth call, so it shows the intended state
                    // even while the radio is still switching.
                    btnbluetoothdata.setText(getString(R.string.OFF));
                    manageServices.deactivateBluetooth();
                } else {
                    btnbluetoothdata.setText(getString(R.string.ON));
                    manageServices.activateBluetooth();
                }
            }
        });
    }


    /**
     * Passed as the first argument of the reflective freeStorage call in optimizeNow.
     */
    private static final long CACHE_APP = Long.MAX_VALUE;
    private long codeSize = 0;
    private long cacheSize = 0;

    private void scan_screen_brightness_data() {
        llscreen_brightness.setVisibility(View.VISIBLE);
        llscreen_brightness.setAnimation(fade_out);

        // A value that matches none of the five levels leaves the icon's background as the layout
        // set it.
        brightnessStateValue = ManageServices.getBrightnessState(OptimizeScreenActivity.this);
        if (brightnessStateValue == BrightnessState.LEVEL_10)
            imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_10);
        else if (brightnessStateValue == BrightnessState.LEVEL_25)
            imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_25);
        else if (brightnessStateValue == BrightnessState.LEVEL_50)
            imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_50);
        else if (brightnessStateValue == BrightnessState.LEVEL_75)
            imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_75);
        else if (brightnessStateValue == BrightnessState.LEVEL_100)
            imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_100);

        Log.d(TAG, "brightness " + brightnessStateValue);

        imgbtnscreen_brightness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A click always selects the lowest level, whatever the current brightness is, and
                // repeated clicks keep it there.
                imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_10);

                manageServices.setBrightnessState(OptimizeScreenActivity.this,BrightnessState.LEVEL_10);

            }
        });
    }

    /**
     * The switch has no default, so a timeout outside the seven known durations keeps the layout's
     * image.
     */
    private void scan_screen_timeout_data() {
        llscreen_timeout.setVisibility(View.VISIBLE);
        llscreen_timeout.setAnimation(fade_out);
        switch (manageServices.getScreenTimeoutTime()) {

            case ScreenTimeoutState.DURATION_15SEC:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_1_15s);
                break;
            case ScreenTimeoutState.DURATION_30SEC:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_2_30s);
                break;
            case ScreenTimeoutState.DURATION_1MIN:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_3_1m);
                break;
            case ScreenTimeoutState.DURATION_2MIN:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_4_2m);
                break;
            case ScreenTimeoutState.DURATION_5MIN:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_5_5m);
                break;
            case ScreenTimeoutState.DURATION_10MIN:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_6_10m);
                break;
            case ScreenTimeoutState.DURATION_30MIN:
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_7_30m);
                break;
        }

        imgbtnscreen_timeout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A click always chooses the shortest timeout and does not cycle through the other
                // durations.
                imgbtnscreen_timeout.setImageResource(R.drawable.timeout_1_15s);
                manageServices.reduceTimeout(ScreenTimeoutState.DURATION_15SEC);
            }
        });
    }

    private void scan_silent_mode_data() {
        llsilent_mode.setVisibility(View.VISIBLE);
        llsilent_mode.setAnimation(fade_out);

        sound_mode = audio_mngr.getRingerMode();

        Log.e("sound_mode", "" + sound_mode);
        Log.e("stream_volume", "" + audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC));
        Log.e("stream_notify_volume", "" + audio_mngr.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

        // Music-volume bands for the icon: 0 or less is silent, 1 to 2 is 33 percent, 7 or more is
        // 100 percent, and 3 to 6 is 66 percent.
        if (devicesize_flag >= 3) {
            sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (sound_mode <= 0) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_0_silent);
            } else if (sound_mode <= 2) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_1_33percent);
            } else if (sound_mode >= 7) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_100percent);
            } else {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_2_66percent);
            }
        } else {
            // The second read overwrites the one made above, which only fed the log lines.
            sound_mode = audio_mngr.getRingerMode();
            if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_0_silent);
            } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.vibrate_32);
            } else if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_100percent);
            }
        }


        imgbtnsilent_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Cycles the music and notification volumes through 0, 2, 4 and 7 and back to
                    // 0. A current volume of 5 jumps to 7, and 4 shows the 66 percent icon.
                    if (devicesize_flag >= 3) {
                        sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
                        Log.e("sound_mode", "" + sound_mode);
                        if (sound_mode >= 7) {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_0_silent);
                        } else if (sound_mode <= 0) {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_1_33percent);
                        } else if (sound_mode <= 2) {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 4, 0);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_2_66percent);
                        } else {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                            audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 7, 0);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_100percent);
                        }
                    } else {
                        // Cycles the ringer from normal to silent to vibrate and back to normal,
                        // saving each new mode under "sound_mode".
                        sound_mode = audio_mngr.getRingerMode();
                        if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            editor.putInt("sound_mode", AudioManager.RINGER_MODE_SILENT);
                            editor.commit();
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_0_silent);
                        } else if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.vibrate_32);
                            editor.putInt("sound_mode", AudioManager.RINGER_MODE_VIBRATE);
                            editor.commit();
                        } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                            editor.putInt("sound_mode", AudioManager.RINGER_MODE_NORMAL);
                            editor.commit();
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_100percent);
                        }
                    }

                } catch (SecurityException e) {
                    Toast.makeText(context, "This feature is not supported on your phone ", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Draws the battery fill as a bitmap whose height follows the charge, then shows the
     * percentage. Its only caller is the receiver below, which skips zero level and scale.
     */
    private void batteryLevelVertical(int level, int scale) {
        // Height of the battery fill for the current level
        paramsheightvaleu = llbatteryimage.getLayoutParams().height;
        // The cast applies before the integer division. For example, with height 400, level 50 and
        // scale 100: (int)(400*50*0.65) = 13000, and 13000/100 = 130. scale must not be 0, and
        // the receiver checks this. The result must be at least 1, because createBitmap rejects a
        // height of zero or less.
        int batlevel = (int) (paramsheightvaleu * level * 0.65) / scale;

        Log.e(TAG, "level: " + level + " scale: " + scale + " batlevel:" + batlevel + " paramsheightvaleu:" + paramsheightvaleu);

        float dpi = getBaseContext().getResources().getDisplayMetrics().xdpi;

        float dp = getBaseContext().getResources().getDisplayMetrics().density;

        Log.e("dp", dp + "");
        Log.e("dpi", dpi + "");

        int nosePositionPixels = (int) (10 * getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
        Log.e("nosePositionPixels", nosePositionPixels + "");
        Bitmap bg;
        // Only an exact density of 1.0 doubles the height: batlevel 130 gives a 200 by 260 bitmap,
        // while any other density gives 200 by 130.
        if (dp == 1)
            bg = Bitmap.createBitmap(200, batlevel * 2, Bitmap.Config.ARGB_8888);
        else
            bg = Bitmap.createBitmap(200, batlevel, Bitmap.Config.ARGB_8888);
        bg.eraseColor(getResources().getColor(R.color.battery_center_color)); // set the background of the Bitmap

        Canvas canvas = new Canvas(bg);
        canvas.drawColor(getResources().getColor(R.color.battery_center_color)); // set the overall background of the canvas
        // Gradient
        LinearGradient gradient = new LinearGradient(0, 0, 0, 300,
                getResources().getColor(R.color.battery_second_color), getResources().getColor(R.color.battery_first_color), Shader.TileMode.CLAMP);
        Paint osPaint = new Paint();
        osPaint.setStyle(Paint.Style.FILL);
        osPaint.setShader(gradient);
        canvas.drawRect(0, 0, 300, 300, osPaint);

        // Each call replaces the image with a new bitmap. Nothing in the code keeps or recycles
        // the previous one.
        imgfill.setImageBitmap(bg);

        if (level != 0 && scale != 0) {
            // Integer maths truncates: level 37 with scale 40 gives 3700 / 40 = 92 percent, not
            // 92.5.
            int prog = level * 100 / scale;
            txtbattery_text.setText(prog + "%");
        }
    }


    /**
     * Anonymous subclass. The parent's onReceive runs first, and currentStatus is read only after
     * it returns.
     */
    private BatteryStatusReceiver batteryInfoReceiver = new BatteryStatusReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            super.onReceive(receiverContext, intent);
            batteryStatusBean = currentStatus;

            // Both values must be non-zero. This keeps the division by scale in
            // batteryLevelVertical from ever getting 0.
            if (batteryStatusBean.level != 0 && batteryStatusBean.scale != 0) {


                Log.d(TAG, "Notification is already updated");

                batteryLevelVertical(batteryStatusBean.level, batteryStatusBean.scale);
                lastChargingValue = batteryStatusBean.level;


            }
        }
    };

}
