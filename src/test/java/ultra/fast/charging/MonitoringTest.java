/*
 * Robolectric tests that drive MonitorBatteryStateService, MainActivity and its fragments with
 * fake battery broadcasts and with rows inserted through the content provider. They then check the
 * stored rows, notifications, started components, statistics text, chart entries and the service's
 * client list. setUp stores firstVisit as false in the default preferences before each test, and
 * tearDown destroys any service that startService left in the field. The helpers battery,
 * startService, launch and open each end by idling the main looper, so receivers and posted work
 * have run before the next assertion.
 */
package ultra.fast.charging;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import ultra.fast.charging.database.RawBatteryStatsContentProvider;
import ultra.fast.charging.fragments.FastChargerFragment;
import ultra.fast.charging.fragments.MainActivity;
import ultra.fast.charging.fragments.UnifiedPreferenceFragment;
import ultra.fast.charging.services.MonitorBatteryStateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private Application app;
    /**
     * Set only by startService; a test that destroys the service itself must null this so tearDown
     * does not destroy it a second time.
     */
    private ServiceController<MonitorBatteryStateService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the value is written synchronously before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstVisit", false).commit();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs every task due in that window, such
        // as broadcast delivery and delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void battery(int level, int status) {
        battery(level, status, BatteryManager.BATTERY_PLUGGED_USB);
    }

    private void battery(int level, int status, int plugged) {
        // Sticky, so a receiver registered later, such as the service on create, still receives
        // the latest values. Scale 100 makes level a percentage, temperature 315 is in tenths of a
        // degree (shown as 31) and voltage 4200 is in millivolts (shown as 4.20 V).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        idle();
    }

    private MonitorBatteryStateService startService() {
        // Only onCreate runs; no start command is delivered.
        service = Robolectric.buildService(MonitorBatteryStateService.class).create();
        idle();
        return service.get();
    }

    private void insert(long secondsAgo, int level, int temperature) {
        ContentValues values = new ContentValues();
        // eventTime is in Unix seconds, so 3600 means one hour ago.
        values.put("eventTime", System.currentTimeMillis() / 1000L - secondsAgo);
        // 1 matches the value the service stores for a charging state, as the rows expected in
        // serviceRecordsOnlyChangedLevelsAndStates show.
        values.put("chargingState", 1);
        values.put("chargingLevel", level);
        values.put("temperature", temperature);
        app.getContentResolver().insert(RawBatteryStatsContentProvider.CONTENT_URI, values);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private Fragment open(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Acts as if the drawer item were chosen; the result is whatever fragment then fills
        // fragmentContent.
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    @Test
    public void appStartStartsMonitorService() {
        launch();
        // getNextStartedService pops the oldest recorded start intent, so this checks the first
        // service the activity started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorBatteryStateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void serviceRecordsOnlyChangedLevelsAndStates() {
        // Sent before the service exists, so the sticky intent yields the first row at create.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        startService();
        assertTrue(MonitorBatteryStateService.isRunning);
        // Repeating 50 and discharging must add no row; 51 then adds one and the switch to
        // charging another, three rows in all.
        battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(51, BatteryManager.BATTERY_STATUS_DISCHARGING);
        battery(51, BatteryManager.BATTERY_STATUS_CHARGING);
        Cursor c = app.getContentResolver().query(RawBatteryStatsContentProvider.CONTENT_URI,
                new String[]{"chargingLevel", "chargingState", "temperature"}, null, null, "_id ASC");
        // Each pair is {level, chargingState}: discharging is stored as 0 and charging as 1.
        int[][] expected = {{50, 0}, {51, 0}, {51, 1}};
        assertEquals(3, c.getCount());
        for (int[] row : expected) {
            c.moveToNext();
            assertEquals(row[0], c.getInt(0));
            assertEquals(row[1], c.getInt(1));
            assertEquals(31, c.getInt(2));
        }
        c.close();
        service.destroy();
        service = null;
        // The flag must be cleared by onDestroy.
        assertTrue(!MonitorBatteryStateService.isRunning);
    }

    @Test
    public void powerConnectedOpensFastChargingOnlyWhenSet() {
        // With the option off, power connected only starts the service and opens no activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Start_App_on_Charging", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(MonitorBatteryStateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Start_App_on_Charging", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        // The intent the receiver started is replayed into a new MainActivity to see which screen
        // it opens on.
        Intent opened = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof FastChargerFragment);
    }

    @Test
    public void notificationFollowsSetting() {
        battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
        startService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // Level and status come from the sticky broadcast sent before the service was created.
        assertEquals("Battery 80 % · Charging", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Battery_Status_Notification", false).commit();
        // Idling lets the service react to the preference change; the later broadcast checks that
        // the notification stays gone.
        idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        battery(79, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void statisticsShowBroadcastValues() {
        battery(64, BatteryManager.BATTERY_STATUS_CHARGING);
        // The controller is kept so the activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment f = open(controller.get(), R.id.nav_statistics);
        // In the same order as ids: plugged USB gives "USB port", 315 gives "31 °C" with a
        // trailing newline, and 4200 gives "4.20 V".
        String[] expected = {"64 %", "Good", "USB port", "Charging", "Li-ion", "31 °C\n", "4.20 V"};
        int[] ids = {R.id.tvStatsLevel, R.id.tvStatsHealth, R.id.tvStatsPlugged, R.id.tvStatsStatus,
                R.id.tvStatsTechnology, R.id.tvStatsTemperature, R.id.tvStatsVoltage};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], ((TextView) f.getView().findViewById(ids[i])).getText().toString());

        // paused, the screen stops listening; resumed, it shows the latest broadcast
        controller.pause();
        // Plugged 0 means running on battery, which the resumed screen shows as "Not plugged in".
        battery(47, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        assertEquals("64 %", ((TextView) f.getView().findViewById(R.id.tvStatsLevel)).getText().toString());
        controller.resume();
        assertEquals("Not plugged in", ((TextView) f.getView().findViewById(R.id.tvStatsPlugged)).getText().toString());
    }

    @Test
    public void graphsPlotLast12HoursAndMarkTappedPoint() {
        // Thirteen hours old, so outside the 12-hour window; only the 2-hour and 1-hour rows
        // become entries, in that order.
        insert(13 * 3600, 10, 20);
        insert(2 * 3600, 40, 30);
        insert(3600, 70, 35);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 5);
        // Seconds at 14:05 today, rounded down to a multiple of 128. A timestamp near 1.7e9 needs
        // 31 bits, more than a float's 24-bit significand, but with its low 7 bits zero only 24
        // remain, so it converts exactly. Rounding down by at most 127 s keeps the minutes between
        // 02 and 05.
        float fourteenFive = calendar.getTimeInMillis() / 1000L / 128L * 128L;
        MainActivity activity = launch();
        // Each row is {menu item, y of the older entry, y of the newer entry}: level for history
        // and temperature for the temperature screen.
        int[][] screens = {{R.id.nav_charging_history, 40, 70}, {R.id.nav_temperature, 30, 35}};
        for (int[] screen : screens) {
            LineChart chart = open(activity, screen[0]).getView().findViewById(R.id.chart2);
            DataSet<?> set = (DataSet<?>) chart.getData().getDataSetByIndex(0);
            assertEquals(2, set.getEntryCount());
            assertEquals(screen[1], (int) set.getEntryForIndex(0).getY());
            assertEquals(screen[2], (int) set.getEntryForIndex(1).getY());
            // x labels are hours and zero-padded minutes (a multiple of 128 s is exact as a float)
            assertTrue(chart.getXAxis().format(fourteenFive).matches("14:0\\d"));
            TextView marker = chart.getMarkerView().findViewById(R.id.tvContent);
            // The tap picks the entry nearest in x, so near the right edge that is the newest
            // point and near the left edge the oldest, and the marker shows its y.
            tap(chart, chart.getWidth() - 2);
            assertEquals(String.valueOf(screen[2]), marker.getText().toString());
            tap(chart, 2);
            assertEquals(String.valueOf(screen[1]), marker.getText().toString());
        }
    }

    private static void tap(LineChart chart, float x) {
        // Down and up at one spot 50 ms apart stay within the touch slop, so the chart treats them
        // as a tap.
        long t = SystemClock.uptimeMillis();
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void messageOneRegistersClientAndMessageTwoRemovesIt() throws Exception {
        MonitorBatteryStateService monitor = startService();
        // Makes a bindService call for this component get this instance's binder, so clients
        // registered by the screens land in the list read below.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonitorBatteryStateService.class), monitor.onBind(null));
        Field field = MonitorBatteryStateService.class.getDeclaredField("clients");
        field.setAccessible(true);
        // The live list object is held, so later sizes reflect registrations made after this
        // point.
        List<?> clients = (List<?>) field.get(monitor);

        MainActivity activity = launch();
        // The preferences screen must register one client, and switching to the home screen must
        // remove it.
        activity.switchToFragment(UnifiedPreferenceFragment.class, true);
        idle();
        assertEquals(1, clients.size());
        activity.switchToFragment(ultra.fast.charging.fragments.HomeFragment.class, true);
        idle();
        assertEquals(0, clients.size());
    }
}
