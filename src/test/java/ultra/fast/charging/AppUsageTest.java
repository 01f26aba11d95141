/*
 * Robolectric tests of the app usage screen, opened from the drawer of MainActivity. Helpers
 * install packages with a label and a blue icon, add daily usage buckets to the shadow
 * UsageStatsManager, open the screen and tap views. The tests then read the list rows, the half
 * pie chart's slices and toasts. Expected shares are whole percentages of the total foreground
 * time of all apps, this app included. They check which apps are hidden, merged or labelled as
 * unknown.
 */
package ultra.fast.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import java.time.Duration;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import ultra.fast.charging.fragments.AppUsageStatisticsFragment;
import ultra.fast.charging.fragments.MainActivity;
import ultra.fast.charging.models.CombinedUsageStats;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppUsageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers an installed package whose label is the given text and whose icon is a solid blue
     * ColorDrawable, so rows can be checked by name and by icon colour.
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
    }

    /**
     * Adds one daily bucket that spans the last hour with the given foreground time. Calling it
     * twice for one package adds two buckets, and the screen is expected to sum them.
     */
    private void used(String packageName, long millis) {
        long now = System.currentTimeMillis();
        shadowOf(context.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now).setLastTimeUsed(now).setTotalTimeInForeground(millis).build());
    }

    /** Several installed apps: two daily buckets of Maps, Mail, one app under 1 % and this app. */
    private void usedSeveralApps() {
        // Totals: Maps 1200000+600000=1800000, Mail 1200000, Tiny 20000 and this app 600000,
        // giving 3620000 ms. Maps has 49.7 % and shows as 49, Mail has 33.1 %, and Tiny has 0.55
        // %.
        install("com.example.maps", "Maps");
        install("com.example.mail", "Mail");
        install("com.example.tiny", "Tiny");
        used("com.example.maps", 1200000);
        used("com.example.mail", 1200000);
        used("com.example.maps", 600000);
        used("com.example.tiny", 20000);
        // This app's package is never installed here. Its time still counts toward the total.
        used(context.getPackageName(), 600000);
    }

    private MainActivity openScreen() {
        return openScreen(Robolectric.buildActivity(MainActivity.class));
    }

    /** Opens the screen through the drawer's App usage entry. */
    private MainActivity openScreen(ActivityController<MainActivity> controller) {
        // commit() writes synchronously, so the flag is stored before the activity is created and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("firstVisit", false).commit();
        MainActivity activity = controller.setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fires the drawer's menu item as if the user had chosen it, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_apps_usage_statistics, 0);
        // Two seconds of fake time let the screen's posted or looper-driven loading finish before
        // the fragment is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        assertTrue(f instanceof AppUsageStatisticsFragment);
        return activity;
    }

    /**
     * A DOWN followed 50 ms later by an UP at the same point counts as a tap; idling afterwards
     * runs the click callbacks it posts.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutUsageDataExplainsAndButtonOpensUsageAccessSettings() {
        // No usage buckets were added, so the screen treats usage access as missing: it shows the
        // explanation toast and the settings button.
        MainActivity activity = openScreen();
        assertEquals(activity.getString(R.string.explanation_access_to_appusage_is_not_enabled),
                ShadowToast.getTextOfLatestToast());
        View button = activity.findViewById(R.id.button_open_usage_setting);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.performClick());
        // The settings screen is started for a result, so it is read from the started-for-result
        // queue rather than from plain started activities.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started.getAction());
    }

    @Test
    public void listsInstalledAppsByShareWithoutThisApp() {
        usedSeveralApps();
        MainActivity activity = openScreen();
        // Once usage data exists, the button to open the settings is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.button_open_usage_setting).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerview_app_usage);
        // Shares of the 3620000 ms of all apps, this app's own time included: 49 % and 33 %; Tiny is under 1 %.
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows run from the largest share down.
        String[][] rows = {{"Maps", "49%"}, {"Mail", "33%"}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.textview_app_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.textview_usage_share)).getText().toString());
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.app_icon)).getDrawable();
            // The blue ColorDrawable icon ends up as a bitmap 90 pixels wide, which is 45 dp at
            // xhdpi. The pixel at (45, 45) is its centre and must be blue.
            assertEquals(90, icon.getBitmap().getWidth());
            assertEquals(Color.BLUE, icon.getBitmap().getPixel(45, 45));
        }
    }

    @Test
    public void returningToTheScreenShowsOnlyThisLoadsShares() {
        install("com.example.camera", "Camera");
        install("com.example.music", "Music");
        install("com.example.reader", "Reader");
        // First load: 300000 + 150000 + 450000 + 100000 = 1000000 ms in total.
        used("com.example.camera", 300000);
        used("com.example.music", 150000);
        used("com.example.reader", 450000);
        used(context.getPackageName(), 100000);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = openScreen(controller);
        // A further Music bucket added while the screen is open is only read on the reload after
        // the lifecycle round trip below.
        used("com.example.music", 300000);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        RecyclerView list = activity.findViewById(R.id.recyclerview_app_usage);
        assertEquals(3, list.getAdapter().getItemCount());
        TreeSet<String> shown = new TreeSet<>();
        for (int i = 0; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.textview_app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textview_usage_share)).getText());
        }
        // With the extra bucket, Music has 450000 of 1300000 ms. Camera gets 300000/1300000 =
        // 23.07 % → 23, Music and Reader 34.6 % → 34, and this app 7.7 %. If the reload had added
        // its results to the first load's, the total would be 2450000 and Camera would show 24.
        assertEquals("[Camera 23%, Music 34%, Reader 34%]", shown.toString());
        var slices = ((PieChart) activity.findViewById(R.id.half_pie_chart)).getData().getDataSet();
        assertEquals("Other", slices.getEntryForIndex(slices.getEntryCount() - 1).getLabel());
        // Other is what the truncated slices leave out of 100: 100 − 23 − 34 − 34 = 9. It covers
        // this app's 7.7 % plus the fractions dropped by truncation.
        assertEquals(9f, slices.getEntryForIndex(slices.getEntryCount() - 1).getY(), 0.001f);
    }

    @Test
    public void appsWithEqualTimeOrderOneWayOnly() {
        CombinedUsageStats a = new CombinedUsageStats(), b = new CombinedUsageStats();
        a.packageName = "com.example.a";
        b.packageName = "com.example.b";
        a.totalTimeInForeground = b.totalTimeInForeground = 600000;
        // Equal foreground times must still give opposite signs in the two directions, with
        // com.example.a before com.example.b, so sorting stays consistent.
        assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);
    }

    @Test
    public void drawsASlicePerAppOfOnePercentOrMorePlusOther() {
        usedSeveralApps();
        MainActivity activity = openScreen();
        PieChart chart = activity.findViewById(R.id.half_pie_chart);
        var slices = chart.getData().getDataSet();
        // The slice labels are the lowercase "maps" and "mail", not the installed labels. Tiny,
        // under 1 %, gets no slice of its own.
        String[] labels = {"maps", "mail", "Other"};
        // Other is 100 − 49 − 33 = 18: this app's 16.6 %, Tiny's 0.55 % and the truncated
        // fractions.
        float[] values = {49f, 33f, 18f};
        assertEquals(labels.length, slices.getEntryCount());
        for (int i = 0; i < labels.length; i++) {
            var slice = slices.getEntryForIndex(i);
            assertEquals(labels[i], slice.getLabel());
            assertEquals(values[i], slice.getY(), 0.001f);
        }
    }

    @Test
    public void tapOnASliceShowsThatAppsName() {
        usedSeveralApps();
        MainActivity activity = openScreen();
        PieChart chart = activity.findViewById(R.id.half_pie_chart);
        // The tap point lies at 72 % of half the smaller chart side from the centre.
        float r = Math.min(chart.getWidth(), chart.getHeight()) / 2f * 0.9f * 0.8f;
        // With rotation 180 and max angle 180, maps spans 180..268.2 degrees and mail 268.2..327.6.
        double angle = Math.toRadians(300);
        // Screen y grows downward, so 300 degrees lands up and to the right of the centre: cos
        // 0.5, sin −0.866.
        tap(chart, chart.getWidth() / 2f + (float) (r * Math.cos(angle)),
                chart.getHeight() / 2f + (float) (r * Math.sin(angle)));
        assertEquals("mail", ShadowToast.getTextOfLatestToast());
        // At 183 degrees the point is almost straight left and just above the centre (cos −0.999,
        // sin −0.052), inside the maps span.
        angle = Math.toRadians(183);
        tap(chart, chart.getWidth() / 2f + (float) (r * Math.cos(angle)),
                chart.getHeight() / 2f + (float) (r * Math.sin(angle)));
        assertEquals("maps", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appThatIsNoLongerInstalledIsListedAsUnknownWithoutASlice() {
        install("com.example.maps", "Maps");
        used("com.example.maps", 600000);
        // com.example.gone has usage but no installed package. The total is 1000000 ms, so Maps
        // has 60 % and the missing app 40 %.
        used("com.example.gone", 400000);
        MainActivity activity = openScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerview_app_usage);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("(unknown)", ((TextView) row.findViewById(R.id.textview_app_name)).getText().toString());
        assertEquals("40%", ((TextView) row.findViewById(R.id.textview_usage_share)).getText().toString());
        var slices = ((PieChart) activity.findViewById(R.id.half_pie_chart)).getData().getDataSet();
        // The uninstalled app gets no slice of its own, so its 40 % appears only inside Other.
        assertEquals(2, slices.getEntryCount());
        assertEquals("Other", slices.getEntryForIndex(1).getLabel());
        assertEquals(40f, slices.getEntryForIndex(1).getY(), 0.001f);
    }
}
