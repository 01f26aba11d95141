/*
 * Robolectric tests of the home screen hosted by MainActivity and of OptimizeScreenActivity,
 * checking what each toggle writes to the system and what icon or text it shows afterwards. Before
 * each test, setUp stores known preference and settings values and a 45% charging battery reading,
 * so every assertion starts from the same state. Helpers launch the activity, click a view, and
 * then idle the main looper so that posted work has run before anything is checked. The optimize
 * tests also wait in real time, because that screen's scan runs off the main thread and posts its
 * results back.
 */
package ultra.fast.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ultra.fast.charging.fragments.MainActivity;
import ultra.fast.charging.fragments.ModeFragment;
import ultra.fast.charging.fragments.OptimizeScreenActivity;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.utils.ServicesPreference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mdpi")
public class HomeOptimizeTest {

    private Context context;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Keeps the first-start welcome dialog from opening over the home screen; MainWindowTest
        // shows that launching with this flag true opens that dialog.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstVisit", false).commit();
        // 15000 ms and brightness 63 are the starting points the step tests count from: they map
        // to the timeout_1_15s and brightness_25 icons.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 63);
        battery(45);
    }

    private void battery(int level) {
        // The broadcast is sticky, so a receiver registered later, for example on resume, gets the
        // latest reading at once. EXTRA_SCALE 100 makes the level a percent.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
        // Delivers the queued broadcast to any receivers already registered before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writeAccess(boolean granted) {
        // MODE_ERRORED denies WRITE_SETTINGS to this app's uid and MODE_ALLOWED grants it. This is
        // the check the permission tests drive.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private void launchHome() {
        // setup() runs create, start and resume, so the home screen's receivers are registered by
        // the time this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // Compares by the resource id the ImageView's drawable was loaded from, so asserts name
        // R.drawable values instead of comparing bitmaps.
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int setting(String name) {
        // Returns -1 when the setting is absent, so a missing write can't match an expected value.
        return Settings.System.getInt(context.getContentResolver(), name, -1);
    }

    @Test
    public void homeShowsPercentAndFillShareOfFullWidth() {
        launchHome();
        assertEquals("45%", ((TextView) home.findViewById(R.id.txtbattery_text)).getText().toString());
        // 240 is the bar's full width at mdpi, scaled by the level with integer math: 240 * 45 /
        // 100 = 108.
        assertEquals(240 * 45 / 100, home.findViewById(R.id.llfillrect).getLayoutParams().width);
        // paused, Home stops listening; resumed, it listens again
        controller.pause();
        // Sent while paused. The text must still read 45%, which shows the receiver was
        // unregistered.
        battery(70);
        assertEquals("45%", ((TextView) home.findViewById(R.id.txtbattery_text)).getText().toString());
        controller.resume();
        // a later reading scales the full width again, not the shrunk one
        battery(80);
        assertEquals("80%", ((TextView) home.findViewById(R.id.txtbattery_text)).getText().toString());
        // 240 * 80 / 100 = 192. Scaling the 108-wide bar left by the first reading would give 86
        // instead.
        assertEquals(240 * 80 / 100, home.findViewById(R.id.llfillrect).getLayoutParams().width);
    }

    @Test
    public void wifiToggleSwitchesWifi() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched off before launch, so the icon must come from reading the manager and
        // not from a default.
        wifi.setWifiEnabled(false);
        launchHome();
        assertEquals(R.drawable.wifi_off, icon(R.id.imgbtnwifi));
        click(R.id.llwifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(R.drawable.wifi_on, icon(R.id.imgbtnwifi));
    }

    @Test
    public void bluetoothToggleSwitchesAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled before launch, so the first click must turn it off.
        shadowOf(adapter).setEnabled(true);
        launchHome();
        assertEquals(R.drawable.bluetooth_on, icon(R.id.imgbtnbluetooth));
        click(R.id.llbluetooth);
        assertFalse(adapter.isEnabled());
        assertEquals(R.drawable.bluetooth_off, icon(R.id.imgbtnbluetooth));
    }

    @Test
    public void soundToggleCyclesRingerMode() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        launchHome();
        // Each click moves one step through the cycle NORMAL, SILENT, VIBRATE and back to NORMAL,
        // and the icon follows each step.
        click(R.id.llSound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.sound_0_silent, icon(R.id.imgbtnSound));
        click(R.id.llSound);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.drawable.vibrate_32, icon(R.id.imgbtnSound));
        click(R.id.llSound);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.drawable.sound_3_100percent, icon(R.id.imgbtnSound));
    }

    @Test
    public void timeoutStepWritesItsOwnDurationAndReadsBack() {
        writeAccess(true);
        launchHome();
        assertEquals(R.drawable.timeout_1_15s, icon(R.id.imgbtnTimeout));
        // One step up from 15000 writes 30000.
        click(R.id.llTimeout);
        assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.timeout_2_30s, icon(R.id.imgbtnTimeout));
        // Pausing and resuming makes the screen read the setting again, and the 30 s icon must
        // survive that re-read.
        controller.pause().resume();
        assertEquals(R.drawable.timeout_2_30s, icon(R.id.imgbtnTimeout));
        // A new launch reads 600000 (10 min), and the next step from there is 1800000 (30 min).
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        launchHome();
        click(R.id.llTimeout);
        assertEquals(1800000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(R.drawable.timeout_7_30m, icon(R.id.imgbtnTimeout));
    }

    @Test
    public void brightnessStepWritesNextLevel() {
        writeAccess(true);
        launchHome();
        assertEquals(R.drawable.brightness_25, icon(R.id.imgbtnbrightness));
        // One step from 63 writes 127 to the system setting and sets the window's own brightness
        // to 0.5.
        click(R.id.llbrightness);
        assertEquals(127, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.5f, home.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(R.drawable.brightness_50, icon(R.id.imgbtnbrightness));
        // From the top value of 255, a step wraps around to the lowest level, 25.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        launchHome();
        click(R.id.llbrightness);
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.brightness_10, icon(R.id.imgbtnbrightness));
        // a window fraction is written on the system's 0..255 scale
        new ManageServices(home).increaseBrightness(home, 0.5f);
        // 0.5 * 255 = 127.5, which is stored as 127.
        assertEquals(127, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void withoutWriteAccessSettingsStayAndToastTells() {
        // Access is denied, so the click must leave the 15000 from setUp in place and show the
        // missing-permission toast.
        writeAccess(false);
        launchHome();
        click(R.id.llTimeout);
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(context.getString(R.string.missing_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writePermissionButtonOpensSettingsAndHidesOnceGranted() {
        writeAccess(false);
        launchHome();
        View button = home.findViewById(R.id.button_write_permission);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(R.id.button_write_permission);
        // The button opens the system write-settings screen for this package, addressed by a
        // "package:" data URI.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + context.getPackageName(), intent.getDataString());
        writeAccess(true);
        // Once access is granted, the resume re-check must hide the button.
        controller.pause().resume();
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void gpsFlightAndDataOpenTheirSettingsScreens() {
        // GPS is disabled, so disableGPS has nothing to switch off.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launchHome();
        // GPS already off: no toggle is sent that would switch it on
        new ManageServices(home).disableGPS();
        // Checks every broadcast sent so far, not just the most recent one.
        for (Intent i : shadowOf(home.getApplication()).getBroadcastIntents()) {
            assertFalse(i.toString(), i.hasCategory("android.intent.category.ALTERNATIVE"));
        }
        click(R.id.llgps);
        click(R.id.llFlightmode);
        click(R.id.llData);
        List<String> opened = new ArrayList<>();
        // Drains every started activity. An explicit intent is recorded by its component class,
        // because the data-usage screen is opened by component while the other two screens are
        // opened by action.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            opened.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, "com.android.settings.Settings$DataUsageSummaryActivity")));
    }

    @Test
    public void modeTextOpensModeScreen() {
        launchHome();
        click(R.id.txtmode);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof ModeFragment);
    }

    @Test
    public void profileButtonFlipsAndPersists() {
        launchHome();
        click(R.id.imgbtnmodeon);
        // A new ServicesPreference reads the flag back, so the assert sees the stored value and
        // not state held by the screen.
        assertTrue(new ServicesPreference(context).getProfileServiceStatus());
        assertEquals(R.drawable.on_btn, icon(R.id.imgbtnmodeon));
        click(R.id.imgbtnmodeon);
        assertFalse(new ServicesPreference(context).getProfileServiceStatus());
        assertEquals(R.drawable.off_btn, icon(R.id.imgbtnmodeon));
    }

    // The scan runs on background threads: wait real time, running what they post to the main looper.
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 200 times, 100 ms apart, which is about 20 s. The final assert fails the
        // test if the condition never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(100);
            // Runs whatever the background threads posted, such as label and list updates, so the
            // condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    // Lets the last scan pass (350 ms after the label is set) finish before the test ends.
    private static void scanEnds(OptimizeScreenActivity activity) throws Exception {
        final TextView button = activity.findViewById(R.id.btncancel);
        final String cancel = activity.getString(R.string.Cancel);
        // The label leaves Cancel once the scan finishes, changing to Finish or to optimize now.
        waitFor(() -> !button.getText().toString().equals(cancel));
        // One second covers the 350 ms final pass, plus time to deliver what that pass posts.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityManager.RunningAppProcessInfo process(String name) {
        // Builds a process whose package list holds only its own name, with pid 1.
        return new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
    }

    @Test
    public void optimizeRevealsRowsAndOffersFinishWhenNoOtherAppRuns() throws Exception {
        launchHome();
        click(R.id.txtoptimize);
        // Builds the optimize screen from the exact intent the home screen started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        OptimizeScreenActivity activity = Robolectric.buildActivity(OptimizeScreenActivity.class, intent).setup().get();
        // These rows stay hidden until the scan reaches them, and all of them are visible once it
        // ends.
        int[] rows = {R.id.llwifi_data, R.id.llbluetooth_data, R.id.llsilent_mode, R.id.llscreen_brightness, R.id.llscreen_timeout};
        for (int row : rows) {
            assertEquals(View.GONE, activity.findViewById(row).getVisibility());
        }
        scanEnds(activity);
        for (int row : rows) {
            assertEquals(View.VISIBLE, activity.findViewById(row).getVisibility());
        }
        // No other processes are set, so the grid is empty and the button offers Finish.
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertEquals(activity.getString(R.string.Finish), ((TextView) activity.findViewById(R.id.btncancel)).getText().toString());
    }

    @Test
    public void optimizeNowEndsOtherAppsAndShowsCount() throws Exception {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // There are three processes, but the grid lists only the two that are not this app.
        shadowOf(am).setProcesses(Arrays.asList(process(context.getPackageName()),
                process("com.example.one"), process("com.example.two:remote")));
        final OptimizeScreenActivity activity = Robolectric.buildActivity(OptimizeScreenActivity.class).setup().get();
        final GridView grid = activity.findViewById(R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        final TextView button = activity.findViewById(R.id.btncancel);
        // The scan is done once the button offers optimize now. Clicking it earlier would not test
        // ending the apps.
        waitFor(() -> button.getText().toString().equals(activity.getString(R.string.optimize_now)));
        button.performClick();
        final TextView count = activity.findViewById(R.id.txtpower_consumption);
        final String expected = "2 " + activity.getString(R.string.power_and_memory_killed);
        waitFor(() -> count.getText().toString().equals(expected));
        // The shadow records the package most recently ended. The process "com.example.two:remote"
        // is ended as package "com.example.two".
        assertEquals("com.example.two", shadowOf(am).getBackgroundPackage());
        // Ended apps are removed from the grid, and the count above it reads 2.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(activity.getString(R.string.Finish), button.getText().toString());
    }

    @Test
    public void optimizeShowsBatteryWhileResumedAndCancelCloses() throws Exception {
        ActivityController<OptimizeScreenActivity> optimize = Robolectric.buildActivity(OptimizeScreenActivity.class).setup();
        OptimizeScreenActivity activity = optimize.get();
        TextView percent = activity.findViewById(R.id.txtbattery_text);
        assertEquals("45%", percent.getText().toString());
        // The optimize screen also stops taking battery updates while paused.
        optimize.pause();
        battery(70);
        assertEquals("45%", percent.getText().toString());
        optimize.resume();
        // The reading sent while paused appears on resume, because the sticky broadcast is
        // delivered when the receiver registers again.
        assertEquals("70%", percent.getText().toString());
        activity.findViewById(R.id.btncancel).performClick();
        assertTrue(activity.isFinishing());
        // The screen is finishing, but the scan threads may still post work, so the test waits for
        // them before it ends.
        scanEnds(activity);
    }
}
