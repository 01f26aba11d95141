/*
 * Robolectric tests of MainActivity's window: the first-start welcome dialog, every navigation
 * drawer entry, the About list, entries that start system or market intents, the review and rating
 * dialogs, the settings toggles, the Wi-Fi manager, the running-apps screen and a bare
 * SweetAlertDialog. Each test launches through launch(), which writes the firstVisit flag, builds
 * the activity and then settles it. Settling runs the looper in 100 ms steps while drawing the
 * activity's window and every showing dialog, because view animations only advance when drawn;
 * fragment switches and dialog dismissals are checked only after a settle. The rating tests read
 * and write the rating preferences stored in the file named after the package.
 */
package ultra.fast.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.SweetAlert.SweetAlertDialog;
import com.cloud.SweetAlert.rate.Helpfulness;
import com.cloud.SweetAlert.rate.RatingDialog;
import com.cloud.SweetAlert.rate.RatingPreferences;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ultra.fast.charging.fragments.*;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    private Application app;
    private SharedPreferences prefs;
    private SharedPreferences rating;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The rating tests seed installDate and ratingDate in this file, which is named after the
        // package and opened with mode 0 (private).
        rating = app.getSharedPreferences(app.getPackageName(), 0);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    private MainActivity launch(boolean firstVisit) {
        // The flag decides whether the welcome dialog appears on this launch.
        prefs.edit().putBoolean("firstVisit", firstVisit).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        return activity;
    }

    /** Runs the looper while drawing the windows, since view animations only advance when drawn. */
    private static void settle(MainActivity activity) {
        // A 1x1 bitmap is enough as a target, since drawing is only needed to move animations
        // forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Eight steps of 100 ms give 800 ms of looper time, each step followed by a draw.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
            // Showing dialogs are drawn too, so their enter and exit animations finish and
            // isShowing settles.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) d.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    private static void drawer(MainActivity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction returns true only when the menu handled the item, so an entry
        // missing from the menu fails here.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        settle(activity);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static SweetAlertDialog reviewPrompt() {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate Our App", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        return dialog;
    }

    @Test
    public void welcomeDialogShowsOnFirstStartOnlyAndOpensHelpOrHome() {
        MainActivity activity = launch(true);
        SweetAlertDialog welcome = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(activity.getString(R.string.welcome), ((TextView) welcome.findViewById(R.id.title_text)).getText());
        // The second button opens Help, and the welcome flow also writes firstVisit false.
        click(welcome, R.id.second_button);
        settle(activity);
        assertTrue(current(activity) instanceof HelpFragment);
        assertEquals(activity.getString(R.string.menu_help), title(activity));
        assertFalse(welcome.isShowing());
        assertFalse(prefs.getBoolean("firstVisit", true));

        int shown = ShadowDialog.getShownDialogs().size();
        // Launching again without writing the flag must not add a dialog, because the flag is now
        // false.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        activity = launch(true);
        welcome = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Switching to About first shows that the first button goes to Home from any screen, not
        // just from the starting one.
        activity.switchToFragment(AboutUsFragment.class, true);
        settle(activity);
        // The dialog was captured before the switch and is clicked after it.
        click(welcome, R.id.first_button);
        settle(activity);
        assertTrue(current(activity) instanceof HomeFragment);
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        // LinkedHashMap keeps this order. Home comes last, so every entry is opened from a screen
        // that differs from its own.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_fast_charging, FastChargerFragment.class);
        screens.put(R.id.nav_mode, ModeFragment.class);
        screens.put(R.id.nav_statistics, StatisticsFragment.class);
        screens.put(R.id.nav_charging_history, MPChargingGraphFragment.class);
        screens.put(R.id.nav_temperature, MPTemperatureGraphFragment.class);
        screens.put(R.id.nav_apps_usage_statistics, AppUsageStatisticsFragment.class);
        screens.put(R.id.nav_wifi_manager, WifiManagerFragment.class);
        screens.put(R.id.nav_settings, SettingFragment.class);
        screens.put(R.id.nav_help, HelpFragment.class);
        screens.put(R.id.nav_about, AboutUsFragment.class);
        screens.put(R.id.nav_home, HomeFragment.class);
        MainActivity activity = launch(false);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            drawer(activity, e.getKey());
            assertEquals(e.getValue(), current(activity).getClass());
            assertNotNull(current(activity).getView());
            // After settling, the content is fully opaque, so any fade between screens has
            // finished.
            assertEquals(1f, activity.findViewById(R.id.main_content).getAlpha(), 0f);
        }
        // Running apps is offered only before Android N.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNull(nav.getMenu().findItem(R.id.nav_running_apps));
    }

    @Test
    public void aboutListsShareAndMoreAppsOnceWhenItsViewIsRecreated() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_about);
        Fragment about = current(activity);
        // Detaching and attaching the fragment rebuilds its view. If items were added on every
        // view creation, the list would hold 4 entries instead of 2.
        activity.getSupportFragmentManager().beginTransaction().detach(about).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(about).commitNow();
        ListView list = about.getView().findViewById(R.id.lvGroup1);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is More Apps, which opens the developer's store page.
        list.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void systemEntriesStartTheirIntentsWhereOneResolves() {
        NavigationView nav = launch(false).findViewById(R.id.nav_view);
        // With no activity resolving their intents, these two entries are left out of the menu.
        assertNull(nav.getMenu().findItem(R.id.nav_battery_saver));
        assertNull(nav.getMenu().findItem(R.id.nav_power_usage));

        // Registers a resolver for both intents, so a new launch includes the two entries.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS), info);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), info);
        MainActivity activity = launch(false);

        drawer(activity, R.id.nav_battery_saver);
        // Battery saver is opened with startActivityForResult, so it is read from the for-result
        // queue.
        assertEquals(Settings.ACTION_BATTERY_SAVER_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        drawer(activity, R.id.nav_power_usage);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(activity).getNextStartedActivity().getAction());
        drawer(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share text travels inside the chooser intent's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=ultra.fast.charging"));
        drawer(activity, R.id.nav_more_apps);
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void rateUsAndNotificationShowReviewPromptWhoseAnswersAreKept() {
        // Marks the install and stores feedback, so the rate-us path starts from a known state.
        new RatingPreferences(app).checkNewInstallation();
        new RatingPreferences(app).setUserFeedback(Helpfulness.EXTREMELY_HELPFUL);
        MainActivity activity = launch(false);

        // Captured before the answer, so it can be compared with the new date.
        java.util.Date due = new RatingPreferences(app).getRatingDate();
        drawer(activity, R.id.nav_rate_us);
        SweetAlertDialog prompt = reviewPrompt();
        click(prompt, R.id.second_button);
        settle(activity);
        assertFalse(prompt.isShowing());
        // "No" postpones the prompt.
        assertTrue(new RatingPreferences(app).getRatingDate().after(due));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's notification item opens the same review prompt as the drawer entry.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.nav_notification, 0));
        settle(activity);
        // The first button opens the app's market page, and afterwards shouldShowAd reports true.
        click(reviewPrompt(), R.id.first_button);
        settle(activity);
        assertEquals("market://details?id=ultra.fast.charging",
                shadowOf(activity).getNextStartedActivity().getData().toString());
        assertTrue(new RatingPreferences(app).shouldShowAd());
    }

    @Test
    public void ratingDialogShowsWhenDueAndStoresEachLevel() {
        launch(false);
        // With no rating dates seeded, a plain launch shows no rating dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof RatingDialog);

        int[] buttons = {R.id.first_button, R.id.second_button, R.id.third_button, R.id.fourth_button, R.id.fifth_button};
        for (int i = 0; i < buttons.length; i++) {
            // The preferences are reset on each pass with install and rating dates in the past, so
            // every launch shows the rating dialog again.
            rating.edit().clear().putString("installDate", "2000-01-01").putString("ratingDate", "2000-01-04")
                    .putString("freeTrialExpiryDate", "2099-01-01").commit();
            MainActivity activity = launch(false);
            RatingDialog dialog = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof RatingDialog && d.isShowing()) dialog = (RatingDialog) d;
            }
            assertNotNull(dialog);
            click(dialog, buttons[i]);
            settle(activity);
            assertFalse(dialog.isShowing());
            // Button i stores Helpfulness.getType(i + 1): the first button stores type 1 and the
            // fifth stores type 5.
            assertEquals(Helpfulness.getType(i + 1), new RatingPreferences(app).getUserFeedback());
        }
    }

    @Test
    public void checkForUpdateTellsTheUserThenAsksForReview() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_update);
        // The update check reports the current version in a toast and then shows the review
        // prompt.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("latest version"));
        reviewPrompt();
    }

    @Test
    public void settingsTogglesFlipAndPersist() {
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_settings);
        // The three arrays are parallel: index i pairs a preference key with its row and its tick
        // image.
        String[] keys = {"Battery_Status_Notification", "Start_App_on_Charging", "sound"};
        int[] rows = {R.id.llBattery_Status_Notification, R.id.llStart_App_on_Charging, R.id.llCharging_sound};
        int[] ticks = {R.id.imgBattery_Status_Notification, R.id.imgStart_App_on_Charging, R.id.imgCharging_sound};
        for (int i = 0; i < keys.length; i++) {
            ImageView tick = activity.findViewById(ticks[i]);
            // Every toggle starts on, with no value stored.
            assertEquals(R.drawable.tick_on, shadowOf(tick.getDrawable()).getCreatedFromResId());
            activity.findViewById(rows[i]).performClick();
            // The default here is true, so a false result proves the click wrote false.
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            assertEquals(R.drawable.tick_off, shadowOf(tick.getDrawable()).getCreatedFromResId());
            activity.findViewById(rows[i]).performClick();
            assertTrue(prefs.getBoolean(keys[i], false));
        }
        // The value is written behind the screen's back, then the screen is reopened, so the tick
        // must come from the stored preference.
        prefs.edit().putBoolean("sound", false).commit();
        drawer(activity, R.id.nav_settings);
        ImageView sound = activity.findViewById(R.id.imgCharging_sound);
        assertEquals(R.drawable.tick_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wifiManagerShowsAndTogglesWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        MainActivity activity = launch(false);
        drawer(activity, R.id.nav_wifi_manager);
        TextView status = activity.findViewById(R.id.tvWifiStatus);
        // The status text follows the Wi-Fi state, both at open and after each click.
        assertEquals(activity.getString(R.string.wifi_is_off), status.getText().toString());
        activity.findViewById(R.id.btnWifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(activity.getString(R.string.wifi_is_on), status.getText().toString());
        activity.findViewById(R.id.btnWifi).performClick();
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void runningAppsListsNoAppWhereProcHoldsNone() {
        MainActivity activity = launch(false);
        // Opened directly, because this screen's drawer entry is not in the menu here.
        activity.switchToFragment(RunningAppsFragment.class, true);
        settle(activity);
        assertEquals(activity.getString(R.string.menu_running_apps), title(activity));
        // When no running app is found, the empty-state text shows and the list holds no rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoRunningApps).getVisibility());
        assertEquals(0, ((android.widget.ListView) activity.findViewById(R.id.lvRunningApps)).getCount());
    }

    @Test
    public void alertDialogHidesUnsetPartsAndClosesWithoutListener() {
        MainActivity activity = launch(false);
        SweetAlertDialog dialog = new SweetAlertDialog(activity, 3);
        dialog.setTitleText("Please Plug-in Charger");
        dialog.setFirstButtonText("Okay");
        dialog.show();
        assertEquals("Please Plug-in Charger", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.icon).getVisibility());
        // The second button and the checkbox were never given text, so they stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.second_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox).getVisibility());
        // Setting text after show makes the checkbox appear, and one click checks it.
        dialog.setCheckboxText("Remember this option");
        dialog.findViewById(R.id.checkbox).performClick();
        assertTrue(dialog.getCheckboxState());
        // No listener is set, yet the first button still closes the dialog.
        click(dialog, R.id.first_button);
        settle(activity);
        assertFalse(dialog.isShowing());
    }
}
