/*
 * Robolectric tests of the fast-charging toggle and of the mode screens in MainActivity. setUp
 * gives every test the same device: brightness 200, screen timeout 120000 ms, Wi-Fi and Bluetooth
 * on, GPS off, a connected Wi-Fi network and a charging battery at 80 %. Tests drive the UI
 * through the drawer and fake battery changes with sticky broadcasts. They then check system
 * settings, radio states, dialogs, toasts, media players and stored preferences. Static flags of
 * FastChargerFragment are cleared before and after each test, because they outlive a single test.
 */
package ultra.fast.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import ultra.fast.charging.fragments.FastChargerFragment;
import ultra.fast.charging.fragments.MainActivity;
import ultra.fast.charging.fragments.ModeDialog;
import ultra.fast.charging.fragments.UnifiedPreferenceFragment;
import ultra.fast.charging.services.MonitorBatteryStateService;
import ultra.fast.charging.utils.ServicesPreference;
import ultra.fast.charging.utils.ServicesPreference.Profile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FastChargingModeTest {

    /**
     * Set in setUp before each test; the helpers and assertions share them.
     */
    private Context app;
    private ContentResolver resolver;
    private SharedPreferences prefs;
    private WifiManager wifi;
    private BluetoothAdapter bluetooth;

    @Before
    public void setUp() throws Exception {
        // The flags are cleared before the application and its settings are prepared, so no
        // leftover state from an earlier test shapes this one.
        resetFastChargerFlags();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the value is in place before any activity reads it.
        prefs.edit().putBoolean("firstVisit", false).commit();
        // These are the baselines the tests compare against: a refused toggle must leave
        // brightness at 200, and a restore must bring the timeout back to 120000.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The active network is Wi-Fi by default. The mobile-data test replaces it with a mobile
        // network to reach the dialog that only that case shows.
        network(ConnectivityManager.TYPE_WIFI);
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @After
    public void tearDown() throws Exception {
        resetFastChargerFlags();
    }

    /** The fragment keeps whether fast charging is on in a static flag, which outlives a test that leaves it on. */
    private static void resetFastChargerFlags() throws Exception {
        // Every static field of primitive boolean type is set to false, whatever its name.
        // Instance fields and Boolean wrapper fields are left alone. setAccessible lets the loop
        // write private fields.
        for (Field f : FastChargerFragment.class.getDeclaredFields()) {
            if (f.getType() == boolean.class && Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
        }
    }

    private void network(int type) {
        // The arguments are: connected detailed state, the given network type, subtype 0,
        // available, and connected state.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    private void battery(int status) {
        // The level is 100 for FULL and 80 for every other status, always on a scale of 100. The
        // broadcast is sticky, so later registrations also see the latest status, and the idle
        // delivers it to receivers already registered.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, status == BatteryManager.BATTERY_STATUS_FULL ? 100 : 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PRESENT, true));
        idle();
    }

    private static void idle() {
        // Each idle moves the fake clock by 500 ms, and posted work due by then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private MainActivity open(MainActivity activity, int navId) {
        // Passing null builds and sets up a new activity. Passing an activity reuses it, so the
        // same screen can be left and reopened.
        if (activity == null) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(navId, 0);
        idle();
        return activity;
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string exactly, case
     * included.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private int setting(String name) throws Exception {
        // The two-argument getInt throws SettingNotFoundException when the setting was never
        // written.
        return Settings.System.getInt(resolver, name);
    }

    private boolean dialogShows(String text) {
        // Looks in the most recent dialog, so a dialog must have been shown since the last
        // ShadowDialog.reset().
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void fastChargingSwitchesOffTheProfileServicesThatWereOnAndOffBringsBackThoseOnly() throws Exception {
        // Under Saving every service counts. Bluetooth is off before the toggle, so it is not
        // among the services that were on.
        new ServicesPreference(app).setProfileService(Profile.Saving);
        bluetooth.disable();
        MainActivity activity = open(null, R.id.nav_fast_charging);
        ToggleButton toggle = activity.findViewById(R.id.btn_charging_fast);

        toggle.performClick();
        idle();
        assertTrue(toggle.isChecked());
        assertTrue(dialogShows("Fast Charging is enabled"));
        // While fast charging runs, brightness is 25 and the timeout is 15000 ms.
        assertEquals(25, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());

        // Switching off turns Wi-Fi back on, because it was on before, and leaves Bluetooth off,
        // because it was already off.
        toggle.performClick();
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // Brightness comes back as 255, not the 200 set in setUp, while the timeout returns to
        // exactly 120000.
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));

        // A second cycle, after the user switched Wi-Fi off, leaves it off
        wifi.setWifiEnabled(false);
        // Wi-Fi was off when this cycle started, so it is not among the services to bring back.
        toggle.performClick();
        idle();
        toggle.performClick();
        idle();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void fullBatteryEndsFastChargingAndRestoresTheServices() throws Exception {
        new ServicesPreference(app).setProfileService(Profile.Saving);
        MainActivity activity = open(null, R.id.nav_fast_charging);
        ToggleButton toggle = activity.findViewById(R.id.btn_charging_fast);
        toggle.performClick();
        idle();
        assertFalse(wifi.isWifiEnabled());

        // FULL is sent and then DISCHARGING. The test checks the state only after both, so it does
        // not say which of the two ends fast charging.
        battery(BatteryManager.BATTERY_STATUS_FULL);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(toggle.isChecked());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(120000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(255, setting(Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void fastChargingRefusesUnlessChargingAndTellsWhenFull() throws Exception {
        MainActivity activity = open(null, R.id.nav_fast_charging);
        ToggleButton toggle = activity.findViewById(R.id.btn_charging_fast);
        // Each status other than CHARGING and FULL must refuse the toggle with the plug-in dialog.
        int[] refused = {BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING,
                BatteryManager.BATTERY_STATUS_UNKNOWN};
        for (int status : refused) {
            battery(status);
            // Clearing the recorded dialogs makes dialogShows read a dialog from this click rather
            // than one from the previous status.
            ShadowDialog.reset();
            toggle.performClick();
            idle();
            assertFalse(toggle.isChecked());
            assertTrue(dialogShows("Please Plug-in Charger"));
        }
        // A full battery is refused with a toast instead of a dialog, and nothing is changed:
        // brightness stays at 200 and both radios stay on.
        battery(BatteryManager.BATTERY_STATUS_FULL);
        toggle.performClick();
        idle();
        assertFalse(toggle.isChecked());
        assertEquals("Battery is already Full", ShadowToast.getTextOfLatestToast());
        assertEquals(200, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
    }

    @Test
    public void fullBatteryEndingFastChargingPlaysTheSoundOnceWhenTheSettingIsOn() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player created from here on is recorded, so plays can be counted afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource sound = DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/raw/completetask"));
        // The sound's data source gets a 60000 ms duration and no preparation delay, so a player
        // can prepare and start on it. It stays STARTED through the few 500 ms idles that follow.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ToggleButton toggle = open(null, R.id.nav_fast_charging).findViewById(R.id.btn_charging_fast);

        // With the alarm setting off, fast charging ending on a full battery starts no player on
        // the sound.
        prefs.edit().putBoolean("sound", false).commit();
        toggle.performClick();
        idle();
        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(0, started(players, sound));

        prefs.edit().putBoolean("sound", true).commit();
        // The battery must be charging again before the toggle accepts another switch-on.
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        toggle.performClick();
        idle();
        battery(BatteryManager.BATTERY_STATUS_FULL);
        // later full broadcasts, with fast charging now off, stay silent
        battery(BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(1, started(players, sound));
    }

    /**
     * Counts players on the completion sound that are in STARTED state when called, so a player
     * that finished or stopped is not counted.
     */
    private static int started(List<ShadowMediaPlayer> players, DataSource sound) {
        int count = 0;
        for (ShadowMediaPlayer player : players) {
            if (sound.equals(player.getDataSource()) && player.getState() == ShadowMediaPlayer.State.STARTED) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void touchingAChargeImageShowsItsHint() {
        MainActivity activity = open(null, R.id.nav_fast_charging);
        // Only an ACTION_DOWN at (5, 5) is sent, without an UP, so the hint must appear on
        // touch-down.
        activity.findViewById(R.id.imgtricklecharge).dispatchTouchEvent(MotionEvent.obtain(
                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        boolean shown = false;
        // The hint may sit in its own window, so every root view added to the window manager is
        // searched, not only the activity's own views.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            shown |= shows(view, activity.getString(R.string.Use_Trickle));
        }
        assertTrue(shown);
    }

    @Test
    public void savingAndSleepDialogsShowTheirValuesAndOkStoresTheProfile() {
        MainActivity activity = open(null, R.id.nav_mode);
        // The Saving row opens a ModeDialog showing 25% and 15s, and OK stores Saving. Only its
        // switch is checked afterwards.
        choose(activity, R.id.llSuper_Power_Saving_Mode, R.string.mode_saving, "25%", "15s", Profile.Saving);
        assertTrue(((Switch) activity.findViewById(R.id.switchSavingMode)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switchCustomizedMode)).isChecked());

        choose(activity, R.id.llSleep_Mode, R.string.mode_sleep, "10%", "30s", Profile.Sleep);
        assertTrue(((Switch) activity.findViewById(R.id.switchSleepMode)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.switchSavingMode)).isChecked());
    }

    /**
     * Clicks the mode row, checks the ModeDialog's title and values, presses OK, and then reads
     * back the stored profile.
     */
    private void choose(MainActivity activity, int row, int title, String brightness, String timeout, Profile profile) {
        activity.findViewById(row).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ModeDialog);
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(brightness, ((TextView) dialog.findViewById(R.id.screenBrightness)).getText().toString());
        assertEquals(timeout, ((TextView) dialog.findViewById(R.id.screenTimeout)).getText().toString());
        dialog.findViewById(R.id.okay_button).performClick();
        idle();
        assertEquals(profile, new ServicesPreference(app).getProfileService());
    }

    @Test
    public void modeSwitchesKeepExactlyOneProfileOn() {
        MainActivity activity = open(null, R.id.nav_mode);
        Switch sleep = activity.findViewById(R.id.switchSleepMode);
        Switch saving = activity.findViewById(R.id.switchSavingMode);
        Switch customized = activity.findViewById(R.id.switchCustomizedMode);
        // With no stored profile, getProfileService falls back to Customized, so its switch starts
        // checked.
        assertTrue(customized.isChecked());

        sleep.performClick();
        assertTrue(sleep.isChecked() && !saving.isChecked() && !customized.isChecked());
        assertEquals(Profile.Sleep, new ServicesPreference(app).getProfileService());
        saving.performClick();
        assertTrue(saving.isChecked() && !sleep.isChecked() && !customized.isChecked());
        // Clicking the checked Saving switch again turns it off, and the choice falls back to
        // Customized.
        saving.performClick();
        assertTrue(customized.isChecked() && !saving.isChecked() && !sleep.isChecked());
        assertEquals(Profile.Customized, new ServicesPreference(app).getProfileService());
        // Clicking Customized while it is already on keeps it on, so one switch is always checked.
        customized.performClick();
        assertTrue(customized.isChecked());
        assertEquals(Profile.Customized, new ServicesPreference(app).getProfileService());
    }

    @Test
    public void customizedChoicesDecideWhatFastChargingSwitchesOffAndUnplugRestores() {
        // UnifiedPreferenceFragment binds the monitoring service, as a device would run it
        IBinder binder = Robolectric.buildService(MonitorBatteryStateService.class).create().get().onBind(null);
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorBatteryStateService.class), binder);
        MainActivity activity = open(null, R.id.nav_mode);
        activity.findViewById(R.id.llAdvanced_Customized_Mode).performClick();
        idle();
        UnifiedPreferenceFragment screen = (UnifiedPreferenceFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        RecyclerView list = screen.getListView();
        // Only rows laid out on screen are children of the list, so the Wi-Fi preference must be
        // visible. Clicking it clears customize_wifi, whose default is true.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), activity.getString(R.string.customize_wifi))) {
                list.getChildAt(i).performClick();
            }
        }
        idle();

        open(activity, R.id.nav_fast_charging);
        ToggleButton toggle = activity.findViewById(R.id.btn_charging_fast);
        // The profile is still Customized, so Bluetooth, still ticked, is turned off, while the
        // unticked Wi-Fi stays on.
        toggle.performClick();
        idle();
        assertFalse(bluetooth.isEnabled());
        assertTrue(wifi.isWifiEnabled());

        // Unplugging alone, with no FULL broadcast, ends fast charging, turns Bluetooth back on
        // and restores the 120000 ms timeout.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(toggle.isChecked());
        assertTrue(bluetooth.isEnabled());
        assertEquals(120000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // Reopened after the unplug, the screen neither re-checks the toggle nor restores again
        bluetooth.disable();
        // Going to Home and back rebuilds the fast-charging screen. Bluetooth was turned off by
        // hand, so a second restore would show as Bluetooth on again.
        open(activity, R.id.nav_home);
        open(activity, R.id.nav_fast_charging);
        assertFalse(((ToggleButton) activity.findViewById(R.id.btn_charging_fast)).isChecked());
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void rememberedNoForMobileDataUnticksItsCustomizedCheckbox() {
        // With a mobile network active, switching fast charging on shows a dialog with a checkbox
        // and a second button.
        network(ConnectivityManager.TYPE_MOBILE);
        MainActivity activity = open(null, R.id.nav_fast_charging);
        ((ToggleButton) activity.findViewById(R.id.btn_charging_fast)).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // The ticked checkbox and the second button store customize_mobile_data as false.
        dialog.findViewById(R.id.second_button).performClick();
        idle();
        assertFalse(prefs.getBoolean("customize_mobile_data", true));
        // The read uses false as its default, so the assertion passes only if customize_gps was
        // actually written as true.
        assertTrue(prefs.getBoolean("customize_gps", false));
    }
}
