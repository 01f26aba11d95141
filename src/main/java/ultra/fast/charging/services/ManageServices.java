/*
 * Wraps device controls for Wi-Fi, GPS, mobile data, Bluetooth, screen timeout and brightness
 * behind one object built from a Context. Each control asks the matching system service, sends a
 * broadcast or calls a method found by reflection, and many catch every exception so a caller sees
 * only false or no change. Timeout and brightness writes go through writeSettings, which checks
 * the write-settings permission for the running API level and shows a toast instead of writing
 * when it is missing. Timeout and brightness travel as small integer codes from the nested
 * ScreenTimeoutState and BrightnessState classes, which the reduce/get/set methods translate to
 * and from raw system values.
 */
package ultra.fast.charging.services;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ultra.fast.charging.R;
import ultra.fast.charging.utils.ServicesPreference;

public class ManageServices {

    private static final String TAG = "ManageServices";
    /**
     * Used for system services and for the writeSettings calls in reduceTimeout and
     * increaseBrightness; several other methods take their own Context or Activity argument
     * instead of this one.
     */
    private Context context;
    /**
     * Null until beep__sound creates a player, which is released and nulled on completion.
     */
    private MediaPlayer mMediaPlayer_click;

    public ManageServices(Context context) {
        this.context = context;
    }

    /**
     * Reads the state from the application context's WifiManager; a null manager makes
     * getWifiState throw, which is caught and reported as false.
     */
    public boolean isWirelessEnabled() {

        int wifiState;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiState = wifiManager.getWifiState();
        } catch (Exception e) {
            return false;
        }

        // Only WIFI_STATE_ENABLED reports true; every other state reports false, as does any
        // failure to read the state.
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                return false;

            case WifiManager.WIFI_STATE_ENABLING:
                return false;

            case WifiManager.WIFI_STATE_ENABLED:
                return true;

            case WifiManager.WIFI_STATE_UNKNOWN:
                return false;
        }
        return false;
    }

    /**
     * The boolean returned by setWifiEnabled is dropped and any exception is ignored, so the only
     * way to learn whether Wi-Fi came on is a later isWirelessEnabled call.
     */
    public void enableWifi() {
        try {
            WifiManager wifiManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        } catch (Exception ignore) { }
    }

    /**
     * Mirror of enableWifi with false; likewise gives no result and swallows failures.
     */
    public void disableWifi() {
        try {
            WifiManager wifiManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);//turn off

        } catch (Exception ignore) { }

    }

    /**
     * Tries two routes in order: the settings widget broadcast, then a GPS_ENABLED_CHANGE
     * broadcast with enabled=false. isGPSEnabled is read again before the second, so it is sent
     * only while GPS still reports on after the first. Neither broadcast's effect is confirmed
     * here.
     */
    public void disableGPS() {
        try {
            Intent gpsIntent1 = new Intent();
            gpsIntent1.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            gpsIntent1.addCategory(Intent.CATEGORY_ALTERNATIVE);
            // enableGPS sends this same intent; nothing in it selects on or off, so it toggles and
            // is sent only while GPS is on.
            gpsIntent1.setData(Uri.parse("3"));
            if (isGPSEnabled())
                context.sendBroadcast(gpsIntent1);

        } catch (Exception e) {
            // A failure of the first route is only logged; the second route still runs below.
            Log.d(TAG, "GPS Method com.android.settings did not worked");
        }

        if (isGPSEnabled()) {
            try {
                Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
                gpsIntent.putExtra("enabled", false);
                context.sendBroadcast(gpsIntent);
            } catch (Exception e) {
                Log.d(TAG, "GPS Method GPS_ENABLED_CHANGE did not worked");
            }

        }
    }

    // Turn ON GPS
    public void enableGPS() {

        // Starts with the GPS_ENABLED_CHANGE broadcast carrying enabled=true; any exception from
        // it is ignored so the toggle route below is still tried.
        try {
            final Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
            gpsIntent.putExtra("enabled", true);
            context.sendBroadcast(gpsIntent);
        } catch (Exception ignore) { }
        // Reverse of disableGPS: the toggle is sent only if the first broadcast left GPS off.
        if (!isGPSEnabled()) {
            try {
                Intent gpsIntent = new Intent();
                gpsIntent.setClassName("com.android.settings",
                        "com.android.settings.widget.SettingsAppWidgetProvider");
                gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                gpsIntent.setData(Uri.parse("3"));
                context.sendBroadcast(gpsIntent);
            } catch (Exception ignore) { }
        }
    }

    /**
     * Asks LocationManager whether the GPS provider is enabled; a null manager or any exception
     * gives false. disableGPS and enableGPS rely on this answer to decide which broadcasts to
     * send.
     */
    public boolean isGPSEnabled() {
        try {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
                return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Changes nothing itself: opens the system location settings screen so the user can switch
     * GPS. Any exception from startActivity is logged and dropped.
     */
    public void changeGPSState() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
        catch (Exception e) {
            Log.d(TAG, "Exception "+e.getMessage());
        }
    }

    public void enableMobileData() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reads the private mService field from the ConnectivityManager's runtime class, then
            // looks up setMobileDataEnabled(boolean) on that field's object and invokes it with
            // true. A missing field or method throws a reflection exception that the empty catch
            // swallows, so the call then does nothing.
            Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager1 = connectivityManagerField.get(connectivityManager);
            Class<?> connectivityManagerClass =
                    Class.forName(connectivityManager1.getClass().getName());
            // getDeclaredMethod searches only the runtime class itself, not its superclasses, so
            // the method must be declared directly on the mService object's class.
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager1, true);

        }
        catch (Exception e) {
        }
    }

    /**
     * True only when the active network is of TYPE_MOBILE and is connected or connecting. With
     * Wi-Fi active, no active network, or an exception it returns false even if mobile data is
     * switched on.
     */
    public boolean isMobileDataEnabled() {
        try {
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if ((networkInfo != null) &&(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                Log.d(TAG, "Mobile data state "+networkInfo.isConnectedOrConnecting());
                return networkInfo.isConnectedOrConnecting();
            }
        } catch (Exception ignore) {

        }
        Log.d(TAG, "Mobile data state inactive");

        return false;

    }

    /**
     * Same reflective path as enableMobileData, passing false; failures are swallowed the same
     * way.
     */
    public void disableMobileData() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> conmanClass = Class.forName(connectivityManager.getClass().getName());
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager1 = connectivityManagerField.get(connectivityManager);
            Class<?> connectivityManagerClass =
                    Class.forName(connectivityManager1.getClass().getName());
            Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager1, false);
        }
        catch (Exception e) {
        }
    }

    /**
     * Maps a ScreenTimeoutState code to milliseconds and writes SCREEN_OFF_TIMEOUT through
     * writeSettings. For example code 4 (DURATION_5MIN) writes 300000.
     */
    public void reduceTimeout(int state) {
        // Codes outside 0..6 keep this one-minute default, so an unknown code still writes a valid
        // timeout.
        int  timeout = 60000;
        if (state == ScreenTimeoutState.DURATION_15SEC) {
            timeout = 15000;
        }
        else if (state == ScreenTimeoutState.DURATION_30SEC) {
            timeout = 30000;
        }
        else if (state == ScreenTimeoutState.DURATION_1MIN) {
            timeout = 60000;
        }
        else if (state == ScreenTimeoutState.DURATION_2MIN) {
            timeout = 120000;
        }
        else if (state == ScreenTimeoutState.DURATION_5MIN) {
            timeout = 300000;
        }
        else if (state == ScreenTimeoutState.DURATION_10MIN) {
            timeout = 600000;
        }
        else if (state == ScreenTimeoutState.DURATION_30MIN) {
            timeout = 1800000;
        }
        writeSettings(context, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    public int getScreenTimeoutTime() {
        try {
            // The stored value is in milliseconds; -1 is returned when the setting is absent.
            int timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
            Log.d(TAG, "timeout in seconds "+timeout);
            switch (timeout) {
                case 15000:
                    return ScreenTimeoutState.DURATION_15SEC;

                case 30000:
                    return ScreenTimeoutState.DURATION_30SEC;

                case 60000:
                    return ScreenTimeoutState.DURATION_1MIN;

                case 120000:
                    return ScreenTimeoutState.DURATION_2MIN;

                case 300000:
                    return ScreenTimeoutState.DURATION_5MIN;

                case 600000:
                    return ScreenTimeoutState.DURATION_10MIN;

                case 1800000:
                    return ScreenTimeoutState.DURATION_30MIN;
            }

        } catch (Exception ignore) {
        }
        // Any value that is not one of the seven exact durations, such as 45000 or the -1 default,
        // falls back to DURATION_15SEC, so reading a code and passing it to reduceTimeout can
        // change the setting.
        return ScreenTimeoutState.DURATION_15SEC;
    }

    /**
     * brightness is a fraction in 0..1: it is scaled by 255 for the system setting and used
     * unchanged for the window, e.g. 0.5 writes (int)127.5 = 127. If writeSettings only shows its
     * toast, the window attribute below still brightens this activity.
     */
    public void increaseBrightness(Activity activity, float brightness) {
        try {
            ManageServices.this.writeSettings(ManageServices.this.context,
                    Settings.System.SCREEN_BRIGHTNESS, (int) (brightness * 255));
            WindowManager.LayoutParams layoutpars = activity.getWindow().getAttributes();
            layoutpars.screenBrightness = brightness;
            activity.getWindow().setAttributes(layoutpars);
        } catch (Exception e) {
        }
    }

    /**
     * Calls enable only when the adapter is off; a null adapter means no Bluetooth and is just
     * logged. enable returns before the radio finishes turning on, so isBluetoothEnable may still
     * report false right after.
     */
    public void activateBluetooth() {
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {
                Log.d(TAG, "Device does not support bluetooth");
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    // bluetooth is enable
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirror of activateBluetooth: disables only when currently enabled; no adapter or any
     * exception leaves things unchanged.
     */
    public void deactivateBluetooth() {

        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Log.d(TAG, "Device does not support bluetooth");
            } else {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                    // bluetooth is disable
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * False both when the device has no adapter and when reading the state throws.
     */
    public boolean isBluetoothEnable() {
        boolean bluetoothEnable = false;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Log.d(TAG, "Device does not support bluetooth");
            } else {
                bluetoothEnable = mBluetoothAdapter.isEnabled();
            }
        } catch (Exception ignore) { }
        return bluetoothEnable;
    }

    /**
     * Codes 0..6 in ascending duration order; reduceTimeout turns them into milliseconds and
     * getScreenTimeoutTime turns exact millisecond values back into them.
     */
    public class ScreenTimeoutState {
        //screen timeout time values
        public static final int DURATION_15SEC    = 0;
        public static final int DURATION_30SEC   = 1;
        public static final int DURATION_1MIN     = 2;
        public static final int DURATION_2MIN     = 3;
        public static final int DURATION_5MIN     = 4;
        public static final int DURATION_10MIN    = 5;
        public static final int DURATION_30MIN    = 6;
    }

    /**
     * Codes 0..4; setBrightnessState maps them to window fractions 0.1, 0.25, 0.5, 0.75 and 1.0,
     * and getBrightnessState maps the system 0..255 value back into them.
     */
    public class BrightnessState {
        //screen brightness values
        public static final int LEVEL_10 = 0;
        public static final int LEVEL_25 = 1;
        public static final int LEVEL_50 = 2;
        public static final int LEVEL_75 = 3;
        public static final int LEVEL_100 = 4;
    }


    /**
     * On API 23 and later asks Settings.System.canWrite; below that checks the WRITE_SETTINGS
     * permission through PermissionChecker. When not allowed it shows the missing_permission toast
     * and writes nothing. Exceptions from putInt are not caught here; increaseBrightness wraps its
     * call in try, while reduceTimeout and setBrightnessState do not.
     */
    public void writeSettings(Context context, String name, int value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.provider.Settings.System.canWrite(context)) {
                Settings.System.putInt(context.getContentResolver(), name, value);
            } else {
                Toast.makeText(context, R.string.missing_permission, Toast.LENGTH_LONG).show();
            }
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS)
                    == PermissionChecker.PERMISSION_GRANTED) {
                Settings.System.putInt(context.getContentResolver(), name, value);
            } else {
                Toast.makeText(context, R.string.missing_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    /*****************************************************************
     get the current brightness level
     *****************************************************************/
    public static int getBrightnessState(Activity activity) {
        int curBrightnessValue = 0;
        // Starts at LEVEL_10, so when the setting is not found the toast is shown and LEVEL_10 is
        // returned.
        int brightnessState = BrightnessState.LEVEL_10;
        try {
            curBrightnessValue = Settings.System.getInt(
                    activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            Log.e("curBrightnessValue", curBrightnessValue+"");

            // Bands are 0–25 LEVEL_10, 26–63 LEVEL_25, 64–127 LEVEL_50, 128–191 LEVEL_75 and
            // 192–255 LEVEL_100, so values written by setBrightnessState read back as the same
            // level: 0.1 gives 25, 0.25 gives 63, 0.75 gives 191. A value above 255 matches no
            // band and stays LEVEL_10.
            if (curBrightnessValue == 0 || curBrightnessValue <= 25) {
                brightnessState = BrightnessState.LEVEL_10;
            } else if (curBrightnessValue <= 63) {
                brightnessState = BrightnessState.LEVEL_25;
            } else if (curBrightnessValue <= 127) {
                brightnessState = BrightnessState.LEVEL_50;
            } else if (curBrightnessValue <= 191) {
                brightnessState = BrightnessState.LEVEL_75;
            }
            else if (curBrightnessValue <= 255) {
                brightnessState = BrightnessState.LEVEL_100;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e("SettingNotFoundExcep", e.getMessage());
            Toast.makeText(activity, activity.getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
        }
        return brightnessState;
    }


    /*****************************************************************
     change brightness state
     *****************************************************************/
    public void setBrightnessState(Activity activity, int position) {
        // Applies the level to this activity's window first, then writes the system brightness
        // through writeSettings, so the window changes even when the system write is refused.
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // An unknown position leaves lp.screenBrightness as it was but still writes 0.1 × 255 = 25
        // to the system setting.
        float valueBrightness = 0.1f;
        if (position == BrightnessState.LEVEL_10) {
            valueBrightness = 0.1f;
            lp.screenBrightness = valueBrightness;
        } else if (position == BrightnessState.LEVEL_25) {
            valueBrightness = 0.25f;
            lp.screenBrightness = valueBrightness;
        } else if (position == BrightnessState.LEVEL_50) {
            valueBrightness = 0.5f;
            lp.screenBrightness = valueBrightness;
        } else if (position == BrightnessState.LEVEL_75) {
            valueBrightness = 0.75f;
            lp.screenBrightness = valueBrightness;
        }
        else if (position == BrightnessState.LEVEL_100) {
            valueBrightness = 1.0f;
            lp.screenBrightness = valueBrightness;
        }
        Log.e("brightness", valueBrightness+"");

        window.setAttributes(lp);
        // The cast truncates: 0.5 becomes 127 and 0.75 becomes 191, which getBrightnessState reads
        // back as LEVEL_50 and LEVEL_75.
        int SysBackLightValue = (int) (valueBrightness * 255);
        Log.e("SysBackLightValue", SysBackLightValue+"");
        ManageServices.this.writeSettings(activity, Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);
    }

    /**
     * Plays R.raw.sound on the music stream only when the battery-full alarm preference is on; the
     * completion listener releases the player and clears the field.
     */
    private void beep__sound(Context context) {
        ServicesPreference sharedPreferences = new ServicesPreference(context);
        if (sharedPreferences.getBatteryFullAlarmSharedPreference()) {
            Log.e("sound", "sound");
            mMediaPlayer_click = MediaPlayer.create(context, R.raw.sound);
            mMediaPlayer_click.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer_click.start();
            mMediaPlayer_click.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer_click.release();
                    mMediaPlayer_click = null;
                }
            });
        }
    }

    /**
     * used to check whether write settings permission is granted or not
     **/
    public static boolean performWriteSettingsPermissionCheck(Activity activity) {
        // Same permission checks as writeSettings but with no toast and no write, so a caller can
        // ask before trying to change timeout or brightness.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(activity);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS)
                    == PermissionChecker.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * turns on mobile data
     */
    @SuppressWarnings("ConstantConditions")
    public boolean turnOnDataConnection(Context context) {
        // On API 8 it gets the telephony interface through TelephonyManager's getITelephony and
        // calls enableDataConnectivity; on every other level it uses the same mService and
        // setMobileDataEnabled path as enableMobileData. True means only that the invocation
        // returned without throwing, not that data came up; any failure is logged and gives false.
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                final TelephonyManager dataManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                final Method dataConnSwitchMth = Class.forName(dataManager.getClass().getName())
                        .getDeclaredMethod("getITelephony");
                dataConnSwitchMth.setAccessible(true);
                final Object dataConnInst = dataConnSwitchMth.invoke(dataManager);
                final Method mthEnableDataConn = Class.forName(dataConnInst.getClass().getName())
                        .getDeclaredMethod("enableDataConnectivity");
                mthEnableDataConn.setAccessible(true);
                mthEnableDataConn.invoke(dataConnInst);
            }
            else {
                ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final Field dataConnSwitchMth = Class.forName(dataManager.getClass().getName()).getDeclaredField("mService");
                dataConnSwitchMth.setAccessible(true);
                final Object dataConnInst = dataConnSwitchMth.get(dataManager);
                final Method mthEnableDataConn = Class.forName(dataConnInst.getClass().getName())
                        .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                mthEnableDataConn.setAccessible(true);
                mthEnableDataConn.invoke(dataConnInst, true);
            }
            Log.d(TAG, "Mobile data is turned on");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "error turning on mobile data");
            return false;
        }
    }

    @SuppressWarnings("ConstantConditions")
    public boolean mobiledata_enable_disable(Context context)
    {
        // Only reads, never sets: invokes getMobileDataEnabled on the ConnectivityManager by
        // reflection and returns its result, or false when the lookup or call fails.
        // getSystemService runs outside the try, so only the reflective steps are guarded.
        ConnectivityManager dataManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            Class cmClass = Class.forName(dataManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(dataManager);
            Log.e("mobileDataEnabled", mobileDataEnabled+"");
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }
}
