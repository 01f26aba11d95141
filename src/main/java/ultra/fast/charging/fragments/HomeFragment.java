/*
 * Shows a home dashboard with a battery gauge, the active power profile and a grid of toggles for
 * Wi-Fi, Bluetooth, GPS, airplane mode, mobile data, ringer or volume, screen timeout and
 * brightness. onCreateView inflates the layout and binds the views. onResume reads the current
 * system state into the icons through layout_for_options, installs the toggle click handlers and
 * registers a battery-changed receiver, which onPause unregisters. Each battery broadcast resizes
 * a fill rectangle in proportion to level over scale and prints the percentage. The timeout and
 * brightness handlers share step counters with layout_for_options, which seeds them from the live
 * settings so the next click moves one step on. onCreateView must run before onResume, because the
 * handlers and readers use the views, services and context it stores.
 */
package ultra.fast.charging.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ultra.fast.charging.R;
import ultra.fast.charging.models.BatteryStatusBean;
import ultra.fast.charging.models.ConstantData;
import ultra.fast.charging.receivers.BatteryStatusReceiver;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.services.ManageServices.ScreenTimeoutState;
import ultra.fast.charging.utils.ServicesPreference;
import ultra.fast.charging.utils.Util;

public class HomeFragment extends Fragment {
    private MainActivity activity;
    private AudioManager audio_mngr;
    /**
     * Holds either the ringer mode or a stream volume, depending on which path last read it; every
     * user reads it again before deciding anything.
     */
    private int sound_mode;
    private ImageView imgbtnwifi, imgbtnbluetooth, imgbtngps, imgbtnFlightmode, imgbtnbrightness, imgbtnData, imgbtnSound, imgbtnTimeout;
    /**
     * Step counters for the brightness and timeout cycles. layout_for_options sets them from the
     * current settings, and each click adds one before choosing the new level, so -1 means the
     * next click lands on step 0.
     */
    private int brighnessvalue = 0, timeoutvalue = 0;
    private boolean flightmode_enable;
    private boolean flagmodeon;
    private Typeface tf;
    private ImageButton imgbtnmodeon;
    private String stradMode_data;
    private LinearLayout ll_optionview;
    private int modeprefdata;
    private ManageServices manageServices;
    /**
     * Application context taken in onCreateView; the battery receiver is registered and
     * unregistered on it, so both calls must keep using this same object.
     */
    private Context context;
    private Window window;
    private WindowManager.LayoutParams lp;
    private int brighness = 63;
    private LinearLayout llbetteryimage;
    private BatteryStatusBean batteryStatusBean;
    /**
     * devicesize_flag here is an instance field, separate from ConstantData.devicesize_flag that
     * the text sizing reads; only the sound handler reads this one.
     */
    private int icon_small, level, scale, plugged, devicesize_flag, health, status, temperature, voltage, standbyindex;
    private int currentPercent = 0;
    private FrameLayout llfillrect;
    private boolean present;
    private String technology;
    private Button btnWritePermission;
    /**
     * Static, so the last seen battery level is shared by every instance of this fragment and
     * survives its recreation; it starts at 0.
     */
    private static int lastChargingValue;
    /**
     * Full width of the fill rectangle as set at creation, taken as 100% battery; each update
     * scales this stored value rather than the current width, which shrinks with the level.
     */
    private int paramswidhtvaleu;
    private TextView txtbattery_text, txtmode;
    private boolean gps_enabled = false;
    private int setTimeout = 0;
    private final String TAG = "HomeFragment";
    private ServicesPreference servicesPreference;
    private boolean isVibrateindex, isMuteindex, mobiledata = false;
    private BatteryStatusReceiver batteryInfoReceiver = new BatteryStatusReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // currentStatus is read after super.onReceive has run with the same intent.
            batteryStatusBean = currentStatus;
            // When the level changed since the last broadcast, the gauge is redrawn and the shared
            // level updated. The check below redraws again whenever level and scale are both
            // nonzero, so a changed nonzero level draws twice and an unchanged one still draws
            // once.
            if (lastChargingValue != (currentStatus.level)) {
                Log.d("HomeFragment", "Notification is already updated");
                batteryLevelHorizontal(batteryStatusBean.level, batteryStatusBean.scale);
                lastChargingValue = (batteryStatusBean.level);
            }
            if (batteryStatusBean.level != 0 && batteryStatusBean.scale != 0) {
                batteryLevelHorizontal(batteryStatusBean.level, batteryStatusBean.scale);
            }
        }
    };

    /**
     * Rows and labels bound in onCreateView; each row is the click target for its option, and
     * onResume attaches the handlers.
     */
    LinearLayout llwifi, llbluetooth, llgps, llFlightmode, llData, llSound, llTimeout, llbrightness;
    TextView txtwifi, txtbluetoothoption, txtbrightnessoption, txtgpsoption, txtFlightmodeoption, txtData, txtSound, txtTimeout;

    public HomeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ebs_fragment_main, container, false);
        // The host must be a MainActivity, which the mode label needs for switchToFragment; any
        // other host fails this cast.
        activity = (MainActivity) getActivity();
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_HOME, null, true);
        //Initialize Dashboard
        AppCompatActivity appcompatActivity = ((AppCompatActivity) getActivity());
        android.support.v7.app.ActionBar ab = appcompatActivity.getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.action_home);
        }

        // One typeface from Util is applied to the labels here and again in layout_for_options on
        // each resume.
        tf = Util.getApplicationFont(activity);
        manageServices = new ManageServices(getActivity());
        context = getActivity().getApplicationContext();
        servicesPreference = new ServicesPreference(context);
        LinearLayout llmain = (LinearLayout) view.findViewById(R.id.llmain);
        // The main container slides in from the left each time the view is created.
        llmain.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_left));
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is in megabytes, so the cache size is a tenth of the heap limit in
        // bytes; for 64 MB it is 1024 * 1024 * 64 / 10 = 6,710,886.
        final int memClass = activityManager.getMemoryClass();//in MB
        final int cacheSize = 1024 * 1024 * memClass / 10;//10% of JVM heap size
        btnWritePermission = (Button) view.findViewById(R.id.button_write_permission);
        btnWritePermission.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system screen for granting this package write-settings access under
                // request code ConstantData.ACTION_MANAGE_WRITE_SETTINGS. Both version branches
                // build the same intent, and any failure to start it is dropped silently.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, ConstantData.ACTION_MANAGE_WRITE_SETTINGS);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        startActivityForResult(intent, ConstantData.ACTION_MANAGE_WRITE_SETTINGS);
                    }
                } catch (Exception e) {
                }
            }
        });

        WindowManager wm = activity.getWindowManager();

        final Display display = wm.getDefaultDisplay();

        // Kept for both the sound click handler and layout_for_options, which read the ringer mode
        // and music volume through it.
        audio_mngr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        txtmode = (TextView) view.findViewById(R.id.txtmode);
        txtmode.setTypeface(tf);
        // Tapping the mode label switches the host to ModeFragment.
        txtmode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchToFragment(ModeFragment.class, true);

            }
        });
        txtbattery_text = (TextView) view.findViewById(R.id.txtbattery_text);
        txtbattery_text.setTypeface(tf);

        TextView txtoptimize = (TextView) view.findViewById(R.id.txtoptimize);
        txtoptimize.setTypeface(tf);

        // Screens flagged above 3 in ConstantData get the extra-large label size;
        // layout_for_options applies the same threshold to the option labels.
        if (ConstantData.devicesize_flag > 3) {
            txtmode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textextralargesize));
        }

        ll_optionview = (LinearLayout) view.findViewById(R.id.ll_optionview);
        llfillrect = (FrameLayout) view.findViewById(R.id.llfillrect);
        llbetteryimage = (LinearLayout) view.findViewById(R.id.llbetteryimage);
        // Read straight from the layout params, so this is the declared width rather than a
        // measured size.
        paramswidhtvaleu = llfillrect.getLayoutParams().width;

        // Opens OptimizeScreenActivity with a plain start, so onActivityResult is not involved.
        txtoptimize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, OptimizeScreenActivity.class));
            }
        });

        llbetteryimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the battery usage screen only when some activity resolves the intent;
                // otherwise a toast says it is unsupported, so a missing screen does not throw
                // here.
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                PackageManager packageManager = context.getPackageManager();
                if (packageManager.resolveActivity(intent, 0) != null) {
                    startActivityForResult(intent, ConstantData.ACTION_POWER_USAGE_SUMMARY);
                } else {
                    Toast.makeText(context, "Power Usage is not supported on your phone", Toast.LENGTH_LONG).show();
                }
            }
        });


        ll_optionview = (LinearLayout) view.findViewById(R.id.ll_optionview);
        imgbtnmodeon = (ImageButton) view.findViewById(R.id.imgbtnmodeon);
        // Flips the stored profile service flag and its icon together; onResume reads the same
        // flag to pick the icon, so the two stay in step across resumes.
        imgbtnmodeon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                //Check service status
                Log.d(TAG, "Profile Service mode status  " + servicesPreference.getProfileServiceStatus());
                if (servicesPreference.getProfileServiceStatus()) {
                    servicesPreference.setProfileServiceStatus(false);
                    imgbtnmodeon.setImageResource(R.drawable.off_btn);
                } else {
                    servicesPreference.setProfileServiceStatus(true);
                    imgbtnmodeon.setImageResource(R.drawable.on_btn);
                }
            }
        });

        // Labels, icons and click rows for the eight options. onResume and layout_for_options use
        // these references, so they must be bound here first.
        txtwifi = (TextView) view.findViewById(R.id.txtwifioption);
        txtbluetoothoption = (TextView) view.findViewById(R.id.txtbluetoothoption);
        txtbrightnessoption = (TextView) view.findViewById(R.id.txtbrightnessoption);
        txtgpsoption = (TextView) view.findViewById(R.id.txtgpsoption);
        txtFlightmodeoption = (TextView) view.findViewById(R.id.txtFlightmodeoption);
        txtData = (TextView) view.findViewById(R.id.txtData);
        txtSound = (TextView) view.findViewById(R.id.txtSound);
        txtTimeout = (TextView) view.findViewById(R.id.txtTimeout);

        imgbtnwifi = (ImageView) view.findViewById(R.id.imgbtnwifi);
        imgbtnbluetooth = (ImageView) view.findViewById(R.id.imgbtnbluetooth);
        imgbtngps = (ImageView) view.findViewById(R.id.imgbtngps);
        imgbtnFlightmode = (ImageView) view.findViewById(R.id.imgbtnFlightmode);
        imgbtnbrightness = (ImageView) view.findViewById(R.id.imgbtnbrightness);
        imgbtnData = (ImageView) view.findViewById(R.id.imgbtnData);
        imgbtnSound = (ImageView) view.findViewById(R.id.imgbtnSound);
        imgbtnTimeout = (ImageView) view.findViewById(R.id.imgbtnTimeout);


        llwifi = (LinearLayout) view.findViewById(R.id.llwifi);
        llbluetooth = (LinearLayout) view.findViewById(R.id.llbluetooth);
        llgps = (LinearLayout) view.findViewById(R.id.llgps);
        llFlightmode = (LinearLayout) view.findViewById(R.id.llFlightmode);
        llData = (LinearLayout) view.findViewById(R.id.llData);
        llSound = (LinearLayout) view.findViewById(R.id.llSound);
        llTimeout = (LinearLayout) view.findViewById(R.id.llTimeout);
        llbrightness = (LinearLayout) view.findViewById(R.id.llbrightness);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout for Wifi,BT,Gps,AirPlane
        layout_for_options();

        try {
            // Registered on the application context until onPause. A second registration attempt
            // only logs.
            context.registerReceiver(this.batteryInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            Log.d(TAG, "service already registered");
        }
        // The permission button is only hidden, and only when the check passes; otherwise it keeps
        // the visibility the layout gives it.
        if (ManageServices.performWriteSettingsPermissionCheck(getActivity())) {
            btnWritePermission.setVisibility(View.GONE);
        }
        // Only the Saving, Sleep and Customized profiles change the label; any other profile
        // leaves whatever text it already has.
        ServicesPreference.Profile currentProfile = servicesPreference.getProfileService();
        if (currentProfile.equals(ServicesPreference.Profile.Saving)) {
            txtmode.setText(R.string.Super_Power_Saving_Mode);
        }
        if (currentProfile.equals(ServicesPreference.Profile.Sleep)) {
            txtmode.setText(R.string.Sleep_Mode);
        }
        if (currentProfile.equals(ServicesPreference.Profile.Customized)) {
            txtmode.setText(R.string.Advanced_Customized_Mode);
        }
        // The icon follows the stored profile service flag, the same flag the switch button flips.
        if (servicesPreference.getProfileServiceStatus()) {
            imgbtnmodeon.setImageResource(R.drawable.on_btn);
        } else {
            imgbtnmodeon.setImageResource(R.drawable.off_btn);
        }

        Log.d(TAG, "Profile Service mode status  " + servicesPreference.getProfileServiceStatus());
        // These listeners are installed on every resume, each replacing the previous one, so they
        // always start from the fields just refreshed by layout_for_options.
        llData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tries to flip mobile data directly, then reads the state again. If the flip did
                // not take effect, it falls back to the system data usage screen, and if that
                // cannot be started the exception is dropped and nothing changes.
                if (manageServices.isMobileDataEnabled()) {
                    manageServices.mobiledata_enable_disable(context);
                    Log.d(TAG, "Mobile Data off");
                    if (!manageServices.isMobileDataEnabled()) {

                        imgbtnData.setImageResource(R.drawable.data_off);
                    } else {
                        try {
                            Intent intent = new Intent();
                            // The data usage screen is addressed by an explicit component in the
                            // com.android.settings package; where that class is absent the start
                            // throws and the catch drops it.
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivityForResult(intent, ConstantData.DataUsageSummaryActivity);
                        } catch (Exception e) {
                        }
                    }

                } else {
                    manageServices.turnOnDataConnection(context);
                    Log.d(TAG, "Mobile Data on");
                    if (manageServices.isMobileDataEnabled()) {
                        imgbtnData.setImageResource(R.drawable.data_on);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                            startActivityForResult(intent, ConstantData.DataUsageSummaryActivity);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        llTimeout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Advances before the switch, so the switch sees the next step. layout_for_options
                // loads the step of the current setting, so a click always gives the next step.
                timeoutvalue = timeoutvalue + 1;
                Log.e("timeoutvalue", "" + timeoutvalue);
                // Steps 0 to 5 map to 15 s, 30 s, 1 min, 2 min, 10 min and 30 min; 5 min is not in
                // the cycle. A value with no case, such as 10 after an unknown code 9, sets
                // nothing, and the reset below sends the next click to 15 s.
                switch (timeoutvalue) {
                    case 0:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_1_15s);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_15SEC);
                        break;
                    case 1:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_2_30s);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_30SEC);
                        break;
                    case 2:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_3_1m);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_1MIN);
                        break;
                    case 3:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_4_2m);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_2MIN);
                        break;
                    case 4:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_6_10m);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_10MIN);
                        break;
                    case 5:
                        imgbtnTimeout.setImageResource(R.drawable.timeout_7_30m);
                        manageServices.reduceTimeout(ScreenTimeoutState.DURATION_30MIN);
                        break;
                }
                // After the 30 min step the counter goes to -1, so the next click's increment
                // yields step 0 and wraps to 15 s.
                if (timeoutvalue >= 5) {
                    timeoutvalue = -1;
                }
            }
        });

        llSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the instance devicesize_flag. A value of 3 or more cycles media and
                // notification volume, and anything lower cycles the ringer mode. A
                // SecurityException from either path, such as the platform refusing a change,
                // shows a toast instead.
                try {
                    //check device is tablet or mobile
                    if (devicesize_flag >= 3) {
                        //Tablet
                        sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
                        Log.e("sound_mode", "" + sound_mode);
                        // Volume cycles 0, 2, 4, 7 and back to 0 from the music stream's current
                        // value: 7 or more goes silent, 0 or less goes to 2, 1 or 2 goes to 4, and
                        // 3 to 6 goes to 7. The notification stream is set to the same number, and
                        // flags 0 show no volume UI.
                        if (sound_mode >= 7) {
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, 0, 0);
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_NOTIFICATION, 0, 0);
                            imgbtnSound.setImageResource(R.drawable.sound_0_silent);
                        } else if (sound_mode <= 0) {
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, 2, 0);
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_NOTIFICATION, 2, 0);
                            imgbtnSound.setImageResource(R.drawable.sound_1_33percent);
                        } else if (sound_mode <= 2) {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_NOTIFICATION, 4, 0);
                            imgbtnSound.setImageResource(R.drawable.sound_2_66percent);
                        } else if (sound_mode <= 4 || sound_mode < 7) {
                            audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                            audio_mngr.setStreamVolume(
                                    AudioManager.STREAM_NOTIFICATION, 7, 0);
                            imgbtnSound.setImageResource(R.drawable.sound_3_100percent);
                        }
                    } else {
                        //check mode
                        sound_mode = audio_mngr.getRingerMode();
                        // The ringer cycles normal, silent, vibrate and back to normal, storing 0
                        // for silent, 1 for vibrate and 2 for normal in the sound-mode preference.
                        if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            servicesPreference.setSoundModeSharedPreference(0);
                            imgbtnSound.
                                    setImageResource(R.drawable.sound_0_silent);
                        } else if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
                            servicesPreference.setSoundModeSharedPreference(1);

                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            imgbtnSound.setImageResource(R.drawable.vibrate_32);
                        } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
                            servicesPreference.setSoundModeSharedPreference(2);

                            audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            imgbtnSound.setImageResource(R.drawable.sound_3_100percent);
                        }
                    }
                } catch (SecurityException e) {
                    Toast.makeText(context, "This feature is not supported on your phone ", Toast.LENGTH_LONG).show();
                }
            }
        });
        llwifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon follows the requested state; layout_for_options reads the real state
                // again on the next resume.
                if (manageServices.isWirelessEnabled()) {
                    manageServices.disableWifi();
                    imgbtnwifi.setImageResource(R.drawable.wifi_off);
                } else {
                    manageServices.enableWifi();
                    imgbtnwifi.setImageResource(R.drawable.wifi_on);
                }
            }
        });

        llbluetooth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is set before the call, from the requested state; the real state is
                // read on the next resume.
                if (manageServices.isBluetoothEnable()) {
                    imgbtnbluetooth.setImageResource(R.drawable.bluetooth_off);
                    manageServices.deactivateBluetooth();
                } else {
                    imgbtnbluetooth.setImageResource(R.drawable.bluetooth_on);
                    manageServices.activateBluetooth();

                }

            }
        });
        llgps.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Asks for the opposite state, then checks again; if GPS still reads unchanged, it
                // calls changeGPSState as a second attempt. No icon is set here; the GPS icon
                // comes from layout_for_options and onActivityResult.
                if (manageServices.isGPSEnabled()) {

                    manageServices.disableGPS();
                    if (manageServices.isGPSEnabled()) {
                        manageServices.changeGPSState();

                    }
                } else {
                    manageServices.enableGPS();
                    if (!manageServices.isGPSEnabled()) {
                        manageServices.changeGPSState();

                    }
                }

            }
        });

        llFlightmode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Airplane mode lives in Settings.System before API 17 (JELLY_BEAN_MR1) and in
                // Settings.Global from 17 on; a missing value reads as 0, meaning off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    flightmode_enable = (Settings.System.getInt(
                            context.getContentResolver(),
                            Settings.System.AIRPLANE_MODE_ON, 0) == 1);
                } else {
                    flightmode_enable = (Settings.Global.getInt(context.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
                }

                // Before API 17 the handler writes the flipped value itself and broadcasts
                // ACTION_AIRPLANE_MODE_CHANGED with the new state. From 17 on it only opens the
                // airplane mode settings screen under request code 1, and the user changes it
                // there.
                if (flightmode_enable) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // flightmode_enable is true here, so this writes 0 and the broadcast
                        // carries state false.
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);


                        imgbtnFlightmode.setImageResource(R.drawable.flight_off);
                        Log.e(TAG, "true state flightmode_enable " + flightmode_enable);
                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        context.sendBroadcast(intent);


                    } else {
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                        startActivityForResult(intent, 1);
                    }


                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // flightmode_enable is false here, so this writes 1 and the broadcast
                        // carries state true.
                        Settings.System.putInt(context.getContentResolver(),
                                Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);

                        imgbtnFlightmode.setImageResource(R.drawable.flight_on);

                        Log.e(TAG, "false state flightmode_enable " + flightmode_enable);
                        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                        intent.putExtra("state", !flightmode_enable);
                        activity.sendBroadcast(intent);

                    } else {
                        // If the airplane mode screen cannot be started, the general settings
                        // screen is tried, and a failure of that too is dropped.
                        try {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            try {
                                Intent intent = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 1);
                            } catch (Exception e2) {
                            }


                        }

                    }

                }


            }
        });

        llbrightness.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same increment-then-choose scheme as the timeout. Steps 0 to 3 give
                // 10%, 25%, 50% and 75%; any other value gives 100% and resets to -1, so the next
                // click gives 10%.
                brighnessvalue = brighnessvalue + 1;
                Log.e("brighnessvalue", "" + brighnessvalue);

                /* Update Window/Screen */
                Window window = activity.getWindow();
                // screenBrightness on the window overrides brightness only while this window is
                // shown, on a 0 to 1 scale; the system setting is written separately below.
                WindowManager.LayoutParams lp = window.getAttributes();    //get the current attributes!
                float brightness = 0.75f;
                if (brighnessvalue == 0) {
                    imgbtnbrightness.setImageResource(R.drawable.brightness_10);
                    brightness = (10f / 100);
                    lp.screenBrightness = brightness;

                } else if (brighnessvalue == 1) {
                    lp.screenBrightness = (float) (0.25);
                    imgbtnbrightness.setImageResource(R.drawable.brightness_25);
                    brightness = (25f / 100);
                } else if (brighnessvalue == 2) {
                    lp.screenBrightness = (float) (0.50);
                    imgbtnbrightness.setImageResource(R.drawable.brightness_50);
                    brightness = (50f / 100);
                } else if (brighnessvalue == 3) {
                    // This step leaves brightness at its 0.75f start value, so only the window
                    // value needs setting here.
                    lp.screenBrightness = (float) (0.75);
                    imgbtnbrightness.setImageResource(R.drawable.brightness_75);
                } else {
                    brighnessvalue = -1;
                    lp.screenBrightness = (float) (1);
                    imgbtnbrightness.setImageResource(R.drawable.brightness_100);
                    brightness = (100f / 100);
                }
                Log.e(TAG, "brightness " + brightness);
                // Applying the attributes is what makes the window change take effect; changing lp
                // alone shows nothing.
                window.setAttributes(lp);


                // The cast truncates, so 10% gives 25, 25% gives 63, 50% gives 127, 75% gives 191
                // and 100% gives 255 on the 0 to 255 system scale.
                int SysBackLightValue = (int) (255 * brightness);
                Log.e(TAG, "SysBackLightValue" + SysBackLightValue);
                //Write to System Settings.
                manageServices.writeSettings(activity, Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);

            }
        });
    }

    /**
     * Inflates the option grid layout and appends it to ll_optionview. With a null root, the
     * inflated view's own layout attributes from XML are not applied, and addView gives it the
     * container's default params.
     */
    private void layout_view_displa() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View View1 = inflater.inflate(R.layout.ebs_main_services_options, null);
        ll_optionview.addView(View1);
    }

    /**
     * Maps the configuration's screen-size bits to a code: 4 for xlarge, 3 for large, 2 for
     * normal, 1 for small, and 2 for an undefined or unknown size. For example, a large screen
     * masks to SCREENLAYOUT_SIZE_LARGE and returns 3.
     */
    private int isTablet(Context context) {
        Log.e("screenLayout", "" + context.getResources().getConfiguration().screenLayout);
        Log.e("SCREENLAYOUT_SIZE_MASK", "" + Configuration.SCREENLAYOUT_SIZE_MASK);
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        Log.e("xlarge", "" + xlarge);
        boolean large = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        Log.e("large", "" + large);
        boolean nrml = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        Log.e("nrml", "" + nrml);
        boolean small = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL);
        Log.e("small", "" + small);


        int deviceSize;
        if (xlarge)
            deviceSize = 4;
        else if (large)
            deviceSize = 3;
        else if (nrml)
            deviceSize = 2;
        else if (small)
            deviceSize = 1;
        else
            deviceSize = 2;

        return deviceSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every request code is handled alike. It finishes any activity the host started with this
        // code, then redraws the GPS icon from gps_enabled, the value cached by the last
        // layout_for_options; the GPS state is not read again here.
        activity.finishActivity(requestCode);
        Log.e("resultCode", "" + resultCode);

        Log.e("RESULT_OK", "" + Activity.RESULT_OK);


        Log.e("on activity result", "" + gps_enabled);
        if (gps_enabled) {
            imgbtngps.setImageResource(R.drawable.gps_on);

        } else {

            imgbtngps.setImageResource(R.drawable.gps_off);

        }
    }


    /**
     * Refreshes every option label and icon from live system state and seeds the timeout and
     * brightness step counters again. It runs at the start of onResume and needs the views, audio
     * manager and ManageServices set up in onCreateView.
     */
    private void layout_for_options() {
        txtwifi.setTypeface(tf);
        txtbluetoothoption.setTypeface(tf);
        txtbrightnessoption.setTypeface(tf);
        txtgpsoption.setTypeface(tf);
        txtFlightmodeoption.setTypeface(tf);
        txtData.setTypeface(tf);
        txtSound.setTypeface(tf);
        txtTimeout.setTypeface(tf);
        // Uses the same greater-than-3 size rule as the mode label in onCreateView.
        if (ConstantData.devicesize_flag > 3) {
            txtwifi.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtbluetoothoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtbrightnessoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtgpsoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtFlightmodeoption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtData.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtSound.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
            txtTimeout.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));

        }

        // Codes 0 to 6 each have an icon. Any other value leaves the icon unchanged. Codes 4 to 6
        // are turned into the click's steps, so the next click gives 10 min, 30 min and 15 s.
        timeoutvalue = manageServices.getScreenTimeoutTime();
        Log.e(TAG, "Timeout " + timeoutvalue);
        switch (timeoutvalue) {
            case ScreenTimeoutState.DURATION_15SEC:
                imgbtnTimeout.setImageResource(R.drawable.timeout_1_15s);
                break;
            case ScreenTimeoutState.DURATION_30SEC:
                imgbtnTimeout.setImageResource(R.drawable.timeout_2_30s);
                break;
            case ScreenTimeoutState.DURATION_1MIN:
                imgbtnTimeout.setImageResource(R.drawable.timeout_3_1m);
                break;
            case ScreenTimeoutState.DURATION_2MIN:
                imgbtnTimeout.setImageResource(R.drawable.timeout_4_2m);
                break;
            case ScreenTimeoutState.DURATION_5MIN:
                imgbtnTimeout.setImageResource(R.drawable.timeout_5_5m);
                timeoutvalue = 3;
                break;
            case ScreenTimeoutState.DURATION_10MIN:
                imgbtnTimeout.setImageResource(R.drawable.timeout_6_10m);
                timeoutvalue = 4;
                break;
            case ScreenTimeoutState.DURATION_30MIN:
                imgbtnTimeout.setImageResource(R.drawable.timeout_7_30m);
                timeoutvalue = -1;
                break;
        }


        // Silent and vibrate pick their icons directly; only normal mode looks at music volume. No
        // preference is written here, unlike in the click handler.
        sound_mode = audio_mngr.getRingerMode();
        if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
            imgbtnSound.setImageResource(R.drawable.sound_0_silent);
        } else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
            imgbtnSound.setImageResource(R.drawable.vibrate_32);
        } else if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
            // Volume 0 to 2 shows 33%, 3 to 4 and 5 to 6 show 66%, and 7 or more shows 100%.
            sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (sound_mode <= 2) {
                imgbtnSound.setImageResource(R.drawable.sound_1_33percent);
            } else if (sound_mode <= 4) {
                imgbtnSound.setImageResource(R.drawable.sound_2_66percent);

            } else if (sound_mode >= 7) {
                imgbtnSound.setImageResource(R.drawable.sound_3_100percent);
            } else {
                imgbtnSound.setImageResource(R.drawable.sound_2_66percent);
            }
        }


        //screen brightness
        int curBrightnessValue = 25;
        // A missing brightness setting keeps the default 25 and shows a toast, so the icon then
        // shows 10% and the counter is 0.
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(
                    activity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.e("curBrightnessValue", "" + curBrightnessValue);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("SettingNotFoundExcep", "" + e.getMessage());
            Toast.makeText(activity, "" + getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
        }

        // The thresholds 25, 63, 127, 191 and 255 are the values the brightness click writes, so
        // each written value reads back as its own step. 100% reads back as -1, as the click that
        // sets it leaves it, so the next click gives 10%. A value above 255 leaves brighnessvalue
        // unchanged.
        if (curBrightnessValue == 0) {
            brighnessvalue = 0;
            imgbtnbrightness.setImageResource(R.drawable.brightness_10);
        } else if (curBrightnessValue <= 25) {
            brighnessvalue = 0;
            imgbtnbrightness.setImageResource(R.drawable.brightness_10);
        } else if (curBrightnessValue <= 63) {
            brighnessvalue = 1;
            imgbtnbrightness.setImageResource(R.drawable.brightness_25);

        } else if (curBrightnessValue <= 127) {
            brighnessvalue = 2;
            imgbtnbrightness.setImageResource(R.drawable.brightness_50);
        } else if (curBrightnessValue <= 191) {
            brighnessvalue = 3;
            imgbtnbrightness.setImageResource(R.drawable.brightness_75);
        } else if (curBrightnessValue <= 255) {
            brighnessvalue = -1;
            imgbtnbrightness.setImageResource(R.drawable.brightness_100);
        }


        //bluetooth
        if (manageServices.isBluetoothEnable()) {
            imgbtnbluetooth.setImageResource(R.drawable.bluetooth_on);
        } else {
            imgbtnbluetooth.setImageResource(R.drawable.bluetooth_off);
        }

        //wifi
        if (manageServices.isWirelessEnabled()) {
            imgbtnwifi.setImageResource(R.drawable.wifi_on);
        } else {
            imgbtnwifi.setImageResource(R.drawable.wifi_off);
        }


        //gps
        gps_enabled = manageServices.isGPSEnabled();
        Log.e("gps_enabled", "" + gps_enabled);
        if (gps_enabled) {
            imgbtngps.setImageResource(R.drawable.gps_on);
        } else {
            imgbtngps.setImageResource(R.drawable.gps_off);
        }

        //flightmode status
        try {

            // Uses the same System and Global split by API level as the airplane mode click. Any
            // exception while reading shows the setting-not-found toast and leaves the icon as it
            // was.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                flightmode_enable = (Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) == 1);
            } else {
                flightmode_enable = (Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
            }


            // This reading sets only the icon; the click handler reads the setting again itself
            // rather than using this field.
            if (flightmode_enable) {
                imgbtnFlightmode.setImageResource(R.drawable.flight_on);
            } else {
                imgbtnFlightmode.setImageResource(R.drawable.flight_off);
            }
            Log.e("flightmode_enable", "" + flightmode_enable);
        } catch (Exception e) {
            Toast.makeText(activity, "" + getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
        }
        //data


        if (manageServices.isMobileDataEnabled()) {
            imgbtnData.setImageResource(R.drawable.data_on);
        } else {
            imgbtnData.setImageResource(R.drawable.data_off);
        }

    }

    /**
     * Scales the creation-time width by level over scale, multiplying before dividing so integer
     * division keeps precision: with width 300, level 87 and scale 100 the fill becomes 261. The
     * percentage text is updated only when level and scale are both nonzero; 87 of 100 shows
     * "87%".
     */
    private void batteryLevelHorizontal(int level, int scale) {

        Log.e("level", "" + level);
        Log.e("scale2", "" + scale);
        ViewGroup.LayoutParams params = llfillrect.getLayoutParams();
        Log.e("params width", "" + paramswidhtvaleu);
        int batlevel = (paramswidhtvaleu * level / scale);
        Log.e("batlevel", "" + batlevel);
        params.width = batlevel;
        Log.e("params width", "" + params.width);
        llfillrect.setLayoutParams(params);
        if (level != 0 && scale != 0) {
            currentPercent = level * 100 / scale;
            txtbattery_text.setText("" + currentPercent + "%");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume on the same application context.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these two calls must stay paired.
        context.unregisterReceiver(this.batteryInfoReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls only suggest a collection to the runtime, which may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
