/*
 * Robolectric test that fakes a battery state with a sticky broadcast and starts whatever activity
 * the package's launch intent names. It then advances the main looper in steps, redrawing the
 * window after each step. Finally it checks the drawer, the navigation view, the toolbar title,
 * the home fragment and the battery percentage, and saves the last frame as a PNG.
 */
package ultra.fast.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ultra.fast.charging.fragments.HomeFragment;

/**
 * Starts the app as the launcher does, with the battery level and charging state taken from the
 * command line (-Dlevel=.. -Dcharging=true|false), and saves the first screen as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void startsThroughLauncherEntryOnHome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without -D properties the run uses a level of 50 and a charging state. A level that is
        // not a number makes parseInt throw before anything starts.
        int level = Integer.parseInt(System.getProperty("level", "50"));
        boolean charging = Boolean.parseBoolean(System.getProperty("charging", "true"));
        // The broadcast is sticky, so a receiver the app registers later during startup still
        // receives this state at once. A scale of 100 makes the level equal to the percentage,
        // which is why the text check expects level followed by "%".
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, charging
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component is the activity the manifest marks for the launcher. It is
        // loaded by name so the test follows the manifest instead of a fixed class.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, so the decor view has
        // its size before the bitmap is made from it.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        // At w360dp and xhdpi (two pixels per dp) the window is 720 pixels wide. A zero width or
        // height here would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Ten steps of 100 ms move the fake clock one second in total, so posted work and
        // animations run. Each step redraws into the same bitmap, so only the last frame is kept.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(bitmap));
        }

        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        assertTrue(activity.findViewById(R.id.nav_view) instanceof NavigationView);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.action_home), toolbar.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof HomeFragment);
        assertEquals(level + "%", ((TextView) activity.findViewById(R.id.txtbattery_text)).getText().toString());

        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws.
        File out = new File("target/app-start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect; compress returns false if
            // the encoding or the write fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
