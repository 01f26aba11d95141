/*
 * Offers a toggle that, while the device is charging, turns off the Bluetooth, GPS, mobile data
 * and Wi-Fi services the saved profile selects, shortens the screen timeout and dims the screen,
 * then restores them when the toggle is turned off or the battery reports discharging or full.
 * onResume registers a battery receiver and onPause unregisters it; the receiver keeps
 * batteryStatusBean current, and onClick reads it to decide whether the mode may start. What was
 * turned off is recorded in static fields by deactivateAllServices, so activateAllServices depends
 * on that call having run first. Three info images show a short hint popup that a timer closes
 * after two seconds.
 */
package ultra.fast.charging.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cloud.SweetAlert.SweetAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import ultra.fast.charging.R;
import ultra.fast.charging.adapterad.AdmobAdDisplay;
import ultra.fast.charging.models.BatteryStatusBean;
import ultra.fast.charging.models.ConstantData;
import ultra.fast.charging.receivers.BatteryStatusReceiver;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.utils.ServicesPreference;
import ultra.fast.charging.utils.Util;

/**
 * Battery control fragment which contains the fast charging
 * toggleButton
 * <br/>
 * It also logs an event using {@link AnalyticsHelper}
 *
 * @see ToggleButton
 * @see Handler
 */

public class FastChargerFragment extends Fragment implements View.OnClickListener
{

  private static final String TAG =
      FastChargerFragment.class.getName();
  /**
   * Static, so it outlives this fragment instance; onResume reads it to re-check the toggle and
   * restart its animation when a new instance is shown while the mode is on.
   */
  private static boolean wasFastChargingEnabled=false;
  private ToggleButton tbFastCharging;
  private Context context;
  private BatteryStatusBean batteryStatusBean;
  private Handler handler;
  /**
   * Like the other was* flags, records whether deactivateAllServices actually turned this service
   * off, so activateAllServices re-enables only those; being static, the record survives a
   * recreated fragment.
   */
  private static boolean wasGpsEnabled;
  private static boolean wasMobileDataEnabled;
  private static boolean wasWirelessEnabled;
  private static boolean wasBluetoothEnabled;
  private static boolean wasAutoSyncEnabled;
  /**
   * Brightness level 0 to 4 saved by deactivateAllServices from the system setting, which
   * activateAllServices maps back to a window brightness and a 0-255 system value.
   */
  private static int brighnessvalue;
  private ManageServices servicesManager;
  private ServicesPreference spref;
  private ServicesPreference.Profile profile;
  /**
   * Screen timeout read before it is shortened, and handed back to reduceTimeout when services are
   * restored.
   */
  private static int timeoutvalue;
  TextView tvMessage;
  int FLIGHT_MODE_TIME_10MIN = 30000;
  private int brightnessStateValue = 0;
  private Activity activity;
  /**
   * Only one hint popup exists at a time; pop_up_view replaces it and the timer that closes it on
   * every call.
   */
  private PopupWindow popupWindow;
  private Timer timer;

  private ImageView imgfastcharge,imgfullcharge,imgtricklecharge;
  private Typeface tf;
  /**
   * Read from default shared preferences under "devicesize_flag", 0 when absent; values of 3 or
   * more give the hint arrow a wider margin.
   */
  private int devicesize_flag;


  /**
   * Receives ACTION_BATTERY_CHANGED while the fragment is resumed, copies the parsed status into
   * batteryStatusBean for onClick, and ends the mode when the battery discharges or becomes full.
   */
  private BatteryStatusReceiver batteryInfoReceiver =
      new BatteryStatusReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          super.onReceive(context, intent);
          batteryStatusBean = currentStatus;
          // Read before the check below may uncheck the toggle, so the full-battery alarm can
          // still tell that the mode was on.
          boolean wasOn = tbFastCharging.isChecked();

          if (batteryStatusBean.level != 0)
          {

              Log.d(TAG, "Notification is already updated");

          }
          // Ending the mode here restores services just as a manual toggle-off does; clearing the
          // static flag stops onResume from checking the toggle again.
          if (batteryStatusBean.status == BatteryManager.BATTERY_STATUS_DISCHARGING
              || batteryStatusBean.status == BatteryManager.BATTERY_STATUS_FULL)
          {
            if (tbFastCharging.isChecked())
            {
              tbFastCharging.setChecked(false);
              wasFastChargingEnabled = false;
              activateAllServices();
            }
          }
          // The alarm plays once, when a full battery ends fast charging, and only when the
          // preference allows it.
          if (batteryStatusBean.status == BatteryManager.BATTERY_STATUS_FULL && wasOn)
          {
            if (spref.getBatteryFullAlarmSharedPreference())
            {
              playNotificationSound();
            }
          }

        }
      };

  /**
   * Inflates the layout, logs the screen visit, sets the action bar title, builds the service and
   * preference helpers, and wires the toggle and the three hint images.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_battery_charger_fast, container, false);
    activity = getActivity();
    // Receiver registration, toasts and preferences use the application context, while window,
    // dialog and settings calls use the activity.
    context = getActivity().getApplicationContext();

    AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_FAST_CHARGER,
        null, true);
    ActionBar actionBar =
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null)
    {
      actionBar.setTitle(R.string.action_fast_charging);
    }
    Log.d(TAG, FastChargerFragment.class.getName());
    servicesManager = new ManageServices(activity);
    spref = new ServicesPreference(context);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    devicesize_flag = prefs.getInt("devicesize_flag",0);
    handler = new Handler();
    tbFastCharging = (ToggleButton) view.findViewById(R.id.btn_charging_fast);
    tbFastCharging.setOnClickListener(this);
    // These casts need the toggle's background to be a StateListDrawable whose current state is an
    // AnimationDrawable; any other background throws ClassCastException here, which onCreateView
    // does not catch.
    StateListDrawable drawable = (StateListDrawable) tbFastCharging.getBackground();
    AnimationDrawable animationDrawable = (AnimationDrawable) drawable.getCurrent();
    animationDrawable.selectDrawable(animationDrawable.getNumberOfFrames() - 1);
    animationDrawable.start();
    imgfastcharge = (ImageView) view.findViewById(R.id.imgfastcharge);
    imgfullcharge = (ImageView) view.findViewById(R.id.imgfullcharge);
    imgtricklecharge = (ImageView) view.findViewById(R.id.imgtricklecharge);
    tf = Util.getApplicationFont(getActivity());

    TextView fastcharge_head_txt =(TextView) view.findViewById(R.id.txtfastcharge_title);
    fastcharge_head_txt.setTypeface(tf);
    TextView fastcharge_txt =(TextView) view.findViewById(R.id.txtfastcharge);
    fastcharge_txt.setTypeface(tf);

    TextView fullcharge_head_txt =(TextView) view.findViewById(R.id.txtfullcharge_title);
    fullcharge_head_txt.setTypeface(tf);
    TextView fullcharge_txt =(TextView) view.findViewById(R.id.txtfullcharge);
    fullcharge_txt.setTypeface(tf);

    TextView tricklecharge_head_txt =(TextView) view.findViewById(R.id.txttricklecharge_title);
    tricklecharge_head_txt.setTypeface(tf);
    TextView tricklecharge_txt =(TextView) view.findViewById(R.id.txttricklecharge);
    tricklecharge_txt.setTypeface(tf);

    // Every touch event, not just a tap, calls pop_up_view with the top-left corner of the image's
    // drawable bounds as the offset; returning false leaves the event unconsumed.
    imgfastcharge.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        Drawable drawable = imgfastcharge.getDrawable();
        Rect bounds = drawable.getBounds();
        int x = bounds.left;
        int y = bounds.top;
        pop_up_view(imgfastcharge,x,y,"fastcharge");
        return false;
      }
    });
    imgfullcharge.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        Drawable drawable = imgfullcharge.getDrawable();
        Rect bounds = drawable.getBounds();
        int x = bounds.left;
        int y = bounds.top;
        pop_up_view(imgfullcharge,x,y,"fullcharge");
        return false;
      }
    });
    imgtricklecharge.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        Drawable drawable = imgtricklecharge.getDrawable();
        Rect bounds = drawable.getBounds();
        int x = bounds.left;
        int y = bounds.top;
        pop_up_view(imgtricklecharge,x,y,"tricklecharge");
        return false;
      }
    });


    return view;
  }

  /**
   * Restores the toggle when the static flag says the mode is on, reloads the profile that
   * deactivateAllServices consults, and registers the battery receiver that onPause unregisters.
   */
  @Override
  public void onResume()
  {

    super.onResume();
    if(wasFastChargingEnabled)
    {
      tbFastCharging.setChecked(true);
      tbFastCharging.animate();
      StateListDrawable drawable =
          (StateListDrawable) tbFastCharging.getBackground();
      AnimationDrawable animationDrawable = (AnimationDrawable) drawable.getCurrent();
      animationDrawable.selectDrawable(animationDrawable.getNumberOfFrames() - 1);
      animationDrawable.start();
    }
    // Reloaded on every resume, so a profile change takes effect at the next activation.
    profile = spref.getProfileService();
    try
    {
      // Any exception from registration is logged and otherwise ignored.
      context.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    catch (Exception e)
    {
      Log.d(TAG, "service already registered");
    }
  }

  /**
   * Turns off the services enabled in the current profile, saves the timeout and brightness, and
   * dims the screen, recording in static fields what it changed for activateAllServices.
   */
  private void deactivateAllServices()
  {
    // The timeout must be read before reduceTimeout overwrites it, because activateAllServices
    // restores exactly this stored value.
    timeoutvalue = servicesManager.getScreenTimeoutTime();
    servicesManager.reduceTimeout(ManageServices.ScreenTimeoutState.DURATION_15SEC);
    // All four flags are cleared first, so each one ends true only if its service was on and this
    // call turned it off.
    wasBluetoothEnabled = wasGpsEnabled = wasMobileDataEnabled = wasWirelessEnabled = false;

    /**
     * Bluetooth
     */

    if (spref
        .getServicePreference(profile, ServicesPreference.Services.Bluetooth))
    {
      if (servicesManager.isBluetoothEnable())
      {
        wasBluetoothEnabled = true;
        servicesManager.deactivateBluetooth();
      }
    }
    /**
     * GPS
     */
    if (spref.getServicePreference(profile, ServicesPreference.Services.GPS))
    {
      if (servicesManager.isGPSEnabled())
      {
        servicesManager.disableGPS();
        // Blocks the calling thread for 750 ms before reading the state again; if GPS is still on,
        // the user is asked to turn it off in settings and wasGpsEnabled stays false, so
        // activateAllServices will not turn it back on.
        SystemClock.sleep(750);
        if (servicesManager.isGPSEnabled())
        {

          final SweetAlertDialog dialog =
              new SweetAlertDialog(getActivity());
          dialog.setTitleText(getString(R.string.stop_gps_service));
          dialog.setFirstButtonText(getString(R.string.dialog_yes));
          dialog.setSecondButtonText(
              getString(R.string.dialog_no));
          dialog
              .setFirstButtonClickListener(new SweetAlertDialog.OnSweetClickListener()
              {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                  Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  // Opens the system location settings, using the request code from the nested
                  // ActivityResult class.
                  startActivityForResult(myIntent, ActivityResult.LOCATION_SERVICE_OFF_REQUEST);
                  sweetAlertDialog.cancel();
                }
              });
          dialog
              .setSecondButtonClickListener(new SweetAlertDialog.OnSweetClickListener()
              {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                  // With the checkbox ticked, No also stores false through
                  // setLocationSharedPreference.
                  if (sweetAlertDialog.getCheckboxState())
                  {
                    Log.d(TAG, "Location GPS preference is set to false");
                    spref.setLocationSharedPreference(false);
                  }
                  sweetAlertDialog.cancel();
                }
              });
          if (!activity.isFinishing())
          {
            dialog.show();
          }
        }
        else
        {
          wasGpsEnabled = true;
        }
      }
    }
    /**
     * Data Network
     */
    if (spref.getServicePreference(profile, ServicesPreference.Services.DataNetwork))
    {

      if (servicesManager.isMobileDataEnabled())
      {
        servicesManager.disableMobileData();
        SystemClock.sleep(750);
        // Same pattern as GPS: if mobile data is still on after the 750 ms wait, a dialog offers
        // the data usage screen and wasMobileDataEnabled stays false.
        if (servicesManager.isMobileDataEnabled())
        {
          final SweetAlertDialog dialog =
              new SweetAlertDialog(getActivity());
          dialog.setTitleText(getString(R.string.stop_mobile_data_service));
          dialog.setFirstButtonText("Yes");
          dialog.setSecondButtonText("No");
          dialog.setCheckboxText("Remember this option");
          dialog
              .setFirstButtonClickListener(new SweetAlertDialog.OnSweetClickListener()
              {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                  try
                  {
                    Intent intent = new Intent();
                    // Names the settings app's data usage screen by explicit component; if it
                    // cannot be started, the exception is swallowed and the dialog still closes.
                    intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
                    startActivityForResult(intent, ConstantData.DataUsageSummaryActivity);
                  }
                  catch (Exception e)
                  {
                  }
                  sweetAlertDialog.cancel();
                }
              });
          dialog
              .setSecondButtonClickListener(new SweetAlertDialog.OnSweetClickListener()
              {
                @Override public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                  if (sweetAlertDialog.getCheckboxState())
                  {
                    spref.setMobileDataSharedPreference(false);
                  }
                  sweetAlertDialog.cancel();
                }
              });
          if (!activity.isFinishing())
          {
            dialog.show();
          }
        }
        else
        {
          wasMobileDataEnabled = true;
        }
      }
    }

    // 25 is the fallback when the setting cannot be read, and it maps to level 0.
    int curBrightnessValue=25;
    try
    {
      curBrightnessValue = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
      Log.e("curBrightnessValue",""+curBrightnessValue);
    }
    catch (Settings.SettingNotFoundException e)
    {
      Log.e("SettingNotFoundExcep",e.getMessage());
      Toast.makeText(activity,getResources().getString(R.string.Setting_Not_Found),Toast.LENGTH_SHORT).show();
    }
    // Remember the current brightness as a level from 0 to 4
    if (curBrightnessValue == 0)
    {
      brighnessvalue = 0;
    }
    else if (curBrightnessValue <=25)
    {
      brighnessvalue = 0;
    }
    else if(curBrightnessValue <=63)
    {
      brighnessvalue = 1;
    }
    else if (curBrightnessValue <= 127)
    {
      brighnessvalue = 2;
    }
    else if (curBrightnessValue <= 191)
    {
      brighnessvalue = 3;
    } else if (curBrightnessValue <= 255){
      brighnessvalue = 4;
    }
    Window window = activity.getWindow();
    WindowManager.LayoutParams layoutAttributes = window.getAttributes();
    // The window is dimmed to 10% for this activity, and the system setting is written with
    // (int)(0.10f * 255) = 25.
    layoutAttributes.screenBrightness = 0.10f;
    window.setAttributes(layoutAttributes);
    int new_brightness_value = (int) (0.10f *255);
    Log.e(TAG,"SysBackLightValue"+new_brightness_value);
    servicesManager.writeSettings(activity,Settings.System.SCREEN_BRIGHTNESS,new_brightness_value);

    // Wi-Fi is checked last, after brightness, under the same rule: its flag is set only if it was
    // on and is turned off here.
    if (spref.getServicePreference(profile, ServicesPreference.Services.WIFI))
    {

      if (servicesManager.isWirelessEnabled())
      {
        wasWirelessEnabled = true;
        servicesManager.disableWifi();
      }
    }
  }


  /**
   * Undoes deactivateAllServices from the static fields it set; in a fresh process those fields
   * hold Java defaults, 0 and false.
   */
  private void activateAllServices()
  {

    servicesManager.reduceTimeout(timeoutvalue);
    Log.d(TAG, "Activating services again");

    if (wasBluetoothEnabled)
    {
      servicesManager.activateBluetooth();
    }
    if (wasGpsEnabled)
    {
      servicesManager.enableGPS();
    }
    if (wasMobileDataEnabled)
    {
      servicesManager.enableMobileData();
    }
    if (wasWirelessEnabled){
      servicesManager.enableWifi();
    }
    Log.e("brighnessvalue",""+brighnessvalue);
    Window window = activity.getWindow();
    WindowManager.LayoutParams layoutAttributes = window.getAttributes();
    int new_brightness_value =0;
    float screenBrightness =0.75f;
    // Level 0 gives 10%, 1 gives 25%, 2 gives 50%, 3 keeps the 0.75f default of screenBrightness,
    // and any other value gives 100%. Example: level 2 sets 0.50f and writes (int)(0.50f * 255) =
    // 127 to the system setting.
    if (brighnessvalue ==0){
      layoutAttributes.screenBrightness = 0.10f;
      screenBrightness = 0.10f;
    }
    else if (brighnessvalue ==1){
      layoutAttributes.screenBrightness = 0.25f;
      screenBrightness = 0.25f;
    }
    else if (brighnessvalue ==2){
      layoutAttributes.screenBrightness = 0.50f;
      screenBrightness = 0.50f;
    }
    else if (brighnessvalue ==3){
      layoutAttributes.screenBrightness = 0.75f;
    }
    else {
      layoutAttributes.screenBrightness =1.0f;
      screenBrightness = 1.0f;
    }
    Log.e(TAG,"brightness "+screenBrightness);
    window.setAttributes(layoutAttributes);
    new_brightness_value = (int) (screenBrightness *255);
    Log.e(TAG,"SysBackLightValue"+new_brightness_value);
    servicesManager.writeSettings(activity,Settings.System.SCREEN_BRIGHTNESS,new_brightness_value);
  }

  /**
   * The ToggleButton has already flipped when this runs, so isChecked() reports the new state. Any
   * exception in either case is caught below and only logged.
   */
  @Override public void onClick(View view)
  {
    try
    {
      switch (view.getId())
      {
      case R.id.btn_charging_fast:
        // Unchecked means the user turned the mode off: an ad is shown, the static flag is cleared
        // and services are restored.
        if (!tbFastCharging.isChecked())
        {
          AdmobAdDisplay admobAdDisplay =
              new AdmobAdDisplay();
          admobAdDisplay.ShowAd(context,
              FastChargerFragment.class);
          wasFastChargingEnabled = false;
          activateAllServices();
        }
        else
        {


          // Only BATTERY_STATUS_CHARGING turns the mode on. Every other status resets the toggle
          // to unchecked.
          switch (batteryStatusBean.status)
          {

          case BatteryManager.BATTERY_STATUS_DISCHARGING:
            SweetAlertDialog  pDialog = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Please Plug-in Charger");
            pDialog.setFirstButtonText("Okay");
            if (!activity.isFinishing())
            {
              pDialog.show();
            }
            Toast.makeText(context, "Please plug in charger", Toast.LENGTH_LONG)
                .show();

            tbFastCharging.setChecked(false);
            break;
          case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
            SweetAlertDialog pDialog2 = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
            pDialog2.setTitleText("Please Plug-in Charger");
            pDialog2.setFirstButtonText("Okay");
            if (!activity.isFinishing())
            {
              pDialog2.show();
            }
            tbFastCharging.setChecked(false);
            break;
          // This is the only case that sets the flag and turns services off; as in the other
          // cases, its dialog is shown only while the activity is not finishing.
          case BatteryManager.BATTERY_STATUS_CHARGING:
            SweetAlertDialog dlg = new SweetAlertDialog(getActivity(),SweetAlertDialog.SUCCESS_TYPE);
            dlg.setTitleText("Fast Charger");
            dlg.setContentText("Fast Charging is enabled");
            dlg.setFirstButtonText("Okay");
            if (!activity.isFinishing())
            {
              dlg.show();
            }
            Log.d(TAG, "Fast Charging is enabled");
            wasFastChargingEnabled=true;
            tbFastCharging.animate();
            StateListDrawable drawable =
                (StateListDrawable) tbFastCharging.getBackground();
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable.getCurrent();
            animationDrawable.selectDrawable(animationDrawable.getNumberOfFrames() - 1);
            animationDrawable.start();
            deactivateAllServices();
            break;

          case BatteryManager.BATTERY_STATUS_FULL:
            // Battery is Full
            Toast.makeText(context, "Battery is already Full", Toast.LENGTH_LONG).show();
            tbFastCharging.setChecked(false);
            break;

          // Covers BATTERY_STATUS_UNKNOWN and any other value with the same warning as
          // discharging.
          default:
            SweetAlertDialog pDialog1 = new SweetAlertDialog(getActivity(),SweetAlertDialog.WARNING_TYPE);
            pDialog1.setTitleText("Please Plug-in Charger");
            pDialog1.setFirstButtonText("Okay");
            if (!activity.isFinishing())
            {
              pDialog1.show();
            }
            Toast.makeText(context, "Please plug in charger", Toast.LENGTH_LONG)
                .show();
            tbFastCharging.setChecked(false);
            break;
          }
        }
        break;

      // Puts the statistics fragment in place of this one and adds a back-stack entry, so Back
      // returns here.
      case R.id.linearLayoutStats:
        StatisticsFragment statisticsFragment =
            new StatisticsFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
            .replace(R.id.fragmentContent, statisticsFragment)
            .addToBackStack(null)
            .commit();
        break;
      }
    } catch (Exception e)
    {
      Log.e(TAG,"Exception on click "+e.getMessage());
    }
  }



  /**
   * This method will play the notification sound when device is fully charged
   */
  private void playNotificationSound()
  {
    try
    {

      // Builds an android.resource URI for the raw resource completetask in this package; a
      // missing resource or a null ringtone ends in the catch, which prints the stack trace.
      Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/raw/completetask");
      Ringtone r = RingtoneManager.getRingtone(context,path);
      r.play();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Pairs with the registration in onResume, so status updates stop while paused; unregistering a
   * receiver that is not registered throws, which is logged here.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    try
    {
      context.unregisterReceiver(batteryInfoReceiver);
    } catch (Exception e)
    {
      Log.d(TAG, "Receiver was already unregistered");
    }

  }


  /**
   * Shows a full-width hint below view v at offset (x, y), with text and arrow placement chosen by
   * s; any earlier popup is dismissed first.
   */
  @SuppressLint("NewApi")
  private void pop_up_view(View v, int x, int y, String s)
  {
    Context mContext = getActivity().getBaseContext();
    LayoutInflater mLayoutInflate =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View mView = mLayoutInflate.inflate(R.layout.pop_up_text, null);
    LinearLayout imgview =(LinearLayout) mView.findViewById(R.id.custom_toast_main_layout);

    TextView content = (TextView) mView.findViewById(R.id.custom_toast_message);
    content.setTypeface(tf);
    ImageView direction =(ImageView) mView.findViewById(R.id.imageView_up_arrow);
    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // fastcharge puts the arrow on the left, fullcharge in the center and tricklecharge on the
    // right; side margins are 55 px when devicesize_flag is 3 or more, otherwise 30. A value of s
    // that matches none of these keeps the layout's own text and arrow.
    if (s.equalsIgnoreCase("fastcharge"))
    {
      content.setText(getString(R.string.Use_Constant));
      childParams.gravity = Gravity.LEFT;
      if (devicesize_flag >= 3){
        childParams.setMargins(55, 0, 0, 0);
      }
      else {
        childParams.setMargins(30, 0, 0, 0);
      }
    }
    if (s.equalsIgnoreCase("fullcharge"))
    {
      content.setText(getString(R.string.Reduce_charge));
      childParams.gravity = Gravity.CENTER;
    }
    if (s.equalsIgnoreCase("tricklecharge"))
    {
      content.setText(getString(R.string.Use_Trickle));
      childParams.gravity = Gravity.RIGHT;
      if (devicesize_flag >= 3){
        childParams.setMargins(0, 0, 55, 0);
      }
      else {
        childParams.setMargins(0, 0, 30, 0);
      }
    }
    direction.setLayoutParams(childParams);
    // A quick series of touches therefore replaces the popup instead of stacking several.
    if (popupWindow!=null)
    {
      popupWindow.dismiss();
      popupWindow = null;
    }

    popupWindow = new PopupWindow(mView,LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    if(popupWindow!=null)
    {
      popupWindow.showAsDropDown(v, x, y);

      // Canceling the old timer keeps its pending dismissal from closing the new popup, because
      // that task reads the shared popupWindow field.
      if (timer!=null){
        timer.cancel();
      }
      // Dismiss the popup after two seconds
      TimerTask dismissTask = new TimerTask () {
        @Override
        public void run () {
          // The task repeats every 100 ms, so on its first run it cancels its own timer to stop
          // further runs.
          if (timer != null){
            timer.cancel();
          }

          // PopupWindow must be changed on the UI thread, so the dismissal is posted to the
          // handler made in onCreateView rather than run on the timer thread.
          handler.post(new Runnable()
          {
            @Override
            public void run()
            {
              if (popupWindow != null)
              {
                if (popupWindow.isShowing())
                {
                  try
                  {
                    popupWindow.dismiss();
                  } catch (Exception e)
                  {
                  }
                }
                popupWindow = null;
              }
            }
          });
        }
      };
      timer = new Timer();
      // First run after 2000 ms; the self-cancel above turns the 100 ms period into a single run.
      timer.schedule(dismissTask, 2000, 100);
    }
  }

  /**
   * Request codes for startActivityForResult, such as the location settings request made in
   * deactivateAllServices.
   */
  public class ActivityResult
  {
    public static final int LOCATION_SERVICE_OFF_REQUEST = 1;
    public static final int LOCATION_SERVICE_ON_REQUEST = 2;

  }
}
