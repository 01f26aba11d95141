/*
 * Hosts the app's screens as fragments in one container and routes between them from a navigation
 * drawer and the toolbar menu. onCreate sets up preferences, helpers and the battery monitoring
 * service. onPostCreate, which runs after it, wires the drawer, drops menu entries the device or
 * the rating state does not support, may show the rating and welcome dialogs, and then shows the
 * first screen. Drawer taps go through goToNavigationItem, which closes the drawer, fades the
 * content and calls callDrawerItem after a delay, while some toolbar items call callDrawerItem
 * directly. callDrawerItem either swaps fragments through switchToFragment, which may also show an
 * ad, or starts system, share or store intents.
 */
package ultra.fast.charging.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cloud.SweetAlert.GetVersionCode;
import com.cloud.SweetAlert.SweetAlertDialog;
import com.cloud.SweetAlert.rate.Helpfulness;
import com.cloud.SweetAlert.rate.RatingDialog;
import com.cloud.SweetAlert.rate.RatingPreferences;

import ultra.fast.charging.R;
import ultra.fast.charging.adapterad.AdmobAdDisplay;
import ultra.fast.charging.models.ConstantData;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.services.ApplicationCore;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.services.MonitorBatteryStateService;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = MainActivity.class.getName();

    private NavigationView mNavigationView;
    private DrawerLayout mDrawerLayout;
    /**
     * Holds the application context, not the activity. It backs ManageServices and
     * RatingPreferences and is used for some toasts.
     */
    private Context context;
    protected SharedPreferences mSharedPreferences;

    private ManageServices manageServices;
    /**
     * The drawer, the options menu and switchToFragment read this rating state to decide on the
     * rate-us entry, the notification icon and ads.
     */
    private RatingPreferences ratingPreferences;


    /**
     * Timing in ms for drawer navigation: the 150 ms fade-out ends before the 250 ms delayed
     * screen switch, and the content then fades back in over 250 ms.
     */
    static final int NAVDRAWER_LAUNCH_DELAY = 250;
    static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    static final int MAIN_CONTENT_FADEIN_DURATION = 250;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With readAgain false, the defaults from this XML are applied only once and do not
        // overwrite values the user has already set.
        PreferenceManager.setDefaultValues(this, R.xml.settings_customize_mode, false);

        context = getApplicationContext();
        mHandler = new Handler();
        manageServices = new ManageServices(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ratingPreferences = new RatingPreferences(context);
        ratingPreferences.checkNewInstallation();

        //Monitoring Services
        overridePendingTransition(0, 0);
        // The service is started from the application context only when it is not already running,
        // so recreating the activity does not send it another start command.
        if (!ApplicationCore.isServiceRunning(this, MonitorBatteryStateService.class.getName())) {
            Log.v(TAG, "Monitoring service is not running, starting it...");
            getApplicationContext().startService(new Intent(getApplicationContext(), MonitorBatteryStateService.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar mMainToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's toolbar becomes the action bar only when none is set yet.
        if (getSupportActionBar() == null)
            setSupportActionBar(mMainToolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mMainToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toggle icon match the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        //Remove Menu Item for not compactable phones
        Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        // The battery saver entry stays only when some activity on the device resolves the battery
        // saver settings intent.
        if (getApplicationContext().getPackageManager().resolveActivity(intent, 0) == null) {// safe
            mNavigationView.getMenu().removeItem(R.id.nav_battery_saver);
        }
        // The usage statistics entry is kept only on Lollipop and later, and the running apps
        // entry only below Nougat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mNavigationView.getMenu().removeItem(R.id.nav_apps_usage_statistics);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Calling something here beyond nougat
            mNavigationView.getMenu().removeItem(R.id.nav_running_apps);
        }
        Intent intent3 = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        if (getApplicationContext().getPackageManager().resolveActivity(intent3, 0) == null) {// safe
            mNavigationView.getMenu().removeItem(R.id.nav_power_usage);
        }

        // Rate-us is hidden when an ad is due, or when the stored feedback is missing or one of
        // the three lower helpfulness levels; any other feedback keeps it.
        if (ratingPreferences.shouldShowAd() ||
                ratingPreferences.getUserFeedback() == Helpfulness.NOT_AT_ALL_HELPFUL ||
                ratingPreferences.getUserFeedback() == Helpfulness.NOT_VERY_HELPFUL ||
                ratingPreferences.getUserFeedback() == Helpfulness.SOMEWHAT_HELPFUL ||
                ratingPreferences.getUserFeedback() == null) {
            mNavigationView.getMenu().findItem(R.id.nav_rate_us).setVisible(false);
            mNavigationView.getMenu().removeItem(R.id.nav_rate_us);
        }

        // The content starts invisible and fades in over 250 ms.
        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            mainContent.setAlpha(0);
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        }

        RatingDialog ratingDialog = new RatingDialog(MainActivity.this);
        // The rating dialog is offered only while wireless or mobile data is enabled and the
        // dialog's own check allows it.
        if ((manageServices.isWirelessEnabled() || manageServices.isMobileDataEnabled()) &&
                ratingDialog.shouldShowRateDialog()) {
            ratingDialog.show();
        }

        //Show Welcome Dialog
        if (mSharedPreferences.getBoolean("firstVisit", true)) {
            SweetAlertDialog welcomeDialog = new SweetAlertDialog(MainActivity.this);
            welcomeDialog.setCustomImage(getResources().getDrawable(R.drawable.ic_defaulticon));
            welcomeDialog.setTitleText(getString(R.string.welcome));
            welcomeDialog.setContentText(getString(R.string.welcome_text));
            welcomeDialog.setFirstButtonText(getString(R.string.dialog_ok));
            welcomeDialog.setFirstButtonClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // OK leads to Home and the second button to Help, each through the same
                    // delayed path as a drawer tap.
                    goToNavigationItem(R.id.nav_home);
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            welcomeDialog.setSecondButtonText(getString(R.string.viewhelp));
            welcomeDialog.setSecondButtonClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    goToNavigationItem(R.id.nav_help);
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            welcomeDialog.show();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putBoolean("firstVisit", false);
            editor.commit();
        }

        // launchFragment is a one-shot request. It is cleared before switching so later calls open
        // Home, or, in a recreated activity, the screen that the fragment manager restored.
        if (ConstantData.launchFragment != null && ConstantData.launchFragment.equals(FastChargerFragment.class)) {
            ConstantData.launchFragment = null;
            switchToFragment(FastChargerFragment.class, true);
        } else {
            // With nothing in the container this opens Home. Otherwise the current fragment is
            // replaced by a new instance of the same class.
            android.support.v4.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
            switchToFragment(shown != null ? shown.getClass() : HomeFragment.class, true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        finishActivity(requestCode);
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finishActivity(requestCode);
            }
        };
        handler.postDelayed(runnable, 5000);
        Log.d(TAG, "Request Code " + requestCode);
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_toolbar, menu);
        MenuItem notificationIcon = menu.findItem(R.id.nav_notification);
        if (ratingPreferences.shouldShowAd() || ratingPreferences.getUserFeedback() != Helpfulness.EXTREMELY_HELPFUL) {
            menu.removeItem(R.id.nav_notification);
        } else {
            notificationIcon.setIcon(R.drawable.icon_notification_rating_white);
        }
        return true;
    }

    /**
     * Event Handling for Individual menu item selected
     * Identify single menu item by it's id
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer. The other listed items go straight to callDrawerItem,
        // without the drawer's delay and fade, and unlisted ids go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.nav_notification:
                callDrawerItem(item.getItemId());
                return true;
            case R.id.nav_update:
                callDrawerItem(item.getItemId());
                return true;
            case R.id.nav_share:
                callDrawerItem(item.getItemId());
                return true;
            case R.id.nav_help:
                callDrawerItem(item.getItemId());
                return true;
            case R.id.nav_settings:
                callDrawerItem(item.getItemId());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return goToNavigationItem(item.getItemId());
    }

    /**
     * Id of the item for the current screen. goToNavigationItem only closes the drawer when the
     * tapped id equals it, and with 0 here any other id takes the switching path.
     */
    protected int getNavigationDrawerID() {
        return 0;
    }


    /**
     * Closes the drawer at once and runs callDrawerItem 250 ms later, so the drawer starts closing
     * before the screen changes. A tap at 0 ms starts the fade-out, which ends at 150 ms; the
     * switch runs at 250 ms and the content is fully visible again at 500 ms.
     */
    protected boolean goToNavigationItem(final int itemId) {
        if (itemId == getNavigationDrawerID()) {
            // Already being displayed
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callDrawerItem(itemId);
                    // The screen stays in this activity, so the faded-out content fades back in.
                    findViewById(R.id.main_content).animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
                }
            }, NAVDRAWER_LAUNCH_DELAY);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            // Rate-us returns before the fade-out, so the content stays visible under the review
            // request.
            if (itemId == R.id.nav_rate_us) {
                return true;
            }
            View mainContent = findViewById(R.id.main_content);
            if (mainContent != null) {
                mainContent.animate().alpha(0).setDuration(MAIN_CONTENT_FADEOUT_DURATION);
            }
        }
        return true;
    }

    private void selectNavigationItem(int id) {
        for (int i = 0; i < mNavigationView.getMenu().size(); i++) {
            boolean b = id == mNavigationView.getMenu().getItem(i).getItemId();
            mNavigationView.getMenu().getItem(i).setChecked(b);
        }
    }


    private void createBackStack(Intent targetIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntentWithParentStack(targetIntent);
            builder.startActivities();
        } else {
            startActivity(targetIntent);
            finish();
        }
    }

    /**
     * Maps a menu id to its action. Screen entries replace the fragment with state loss allowed,
     * so a switch that arrives after the state is saved does not throw. Any id not listed,
     * including 0, opens Home.
     */
    private void callDrawerItem(int itemId) {
        switch (itemId) {
            case R.id.nav_about:
                switchToFragment(AboutUsFragment.class, true);
                break;
            case R.id.nav_update:
                try {
                    // Needs the installed versionName. Any exception here, including an unknown
                    // package, only shows a toast, and the review request below runs in either
                    // case.
                    GetVersionCode getVersionCode = new GetVersionCode(MainActivity.this
                            , false
                            , getPackageName()
                            , getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                    getVersionCode.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "You already have latest version", Toast.LENGTH_SHORT).show();

                }
                new RatingDialog(MainActivity.this).askPlayStoreReview();
                break;
            case R.id.nav_share:
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text carries the app's store page, built from the package name.
                String shareBody = "I recommend you this app https://play.google.com/store/apps/details?id=" + getPackageName();
                String shareSubject = MainActivity.this.getString(R.string.app_name);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_INVITE,null,true);
                break;
            case R.id.nav_more_apps:
                // Tries the market URI first and falls back to the web page when no activity
                // handles it.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:Sample Studio")));
                } catch (ActivityNotFoundException e2) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
                }
                break;
            case R.id.nav_notification:
            // Both ids lead to the same action, a store review request.
            case R.id.nav_rate_us:
                new RatingDialog(MainActivity.this).askPlayStoreReview();
                break;
            case R.id.nav_home:
                switchToFragment(HomeFragment.class, true);
                break;
            case R.id.nav_fast_charging:
                switchToFragment(FastChargerFragment.class, true);
                break;
            case R.id.nav_statistics:
                switchToFragment(StatisticsFragment.class, true);
                break;
            case R.id.nav_charging_history:
                switchToFragment(MPChargingGraphFragment.class, true);
                break;
            case R.id.nav_running_apps:
                switchToFragment(RunningAppsFragment.class, true);
                break;
            case R.id.nav_temperature:
                switchToFragment(MPTemperatureGraphFragment.class, true);
                break;
            case R.id.nav_help:
                switchToFragment(HelpFragment.class, true);
                break;
            case R.id.nav_mode:
                switchToFragment(ModeFragment.class, true);
                break;
            case R.id.nav_settings:
                switchToFragment(SettingFragment.class, true);
                break;
            case R.id.nav_battery_saver:
                Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
                // Checks again that the intent resolves before starting it. A failure to start is
                // caught and shown as a toast, and the request code lets onActivityResult finish
                // that screen.
                if (getApplicationContext().getPackageManager().resolveActivity(intent, 0) != null) {// safe
                    try {
                        startActivityForResult(intent, ConstantData.ACTION_BATTERY_SAVER_SETTINGS);
                    } catch (Exception e) {
                        Toast.makeText(context, "This feature is not supported on this phone", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Power Saver Mode is not supported on your phone",
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.nav_power_usage:
                Intent intent2 = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                if (getApplicationContext().getPackageManager().resolveActivity(intent2, 0) != null) {// safe
                    // Same resolve check as for battery saver; its request code is likewise
                    // handled in onActivityResult.
                    startActivityForResult(intent2, ConstantData.ACTION_POWER_USAGE_SUMMARY);
                } else {
                    Toast.makeText(getApplicationContext(), "Power Usage is not supported on your phone",
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.nav_wifi_manager:
                switchToFragment(WifiManagerFragment.class, true);
                break;
            case R.id.nav_apps_usage_statistics:
                switchToFragment(AppUsageStatisticsFragment.class, true);
                break;
            default:
                switchToFragment(HomeFragment.class, true);
        }
    }

    private void switchToFragment(Class<? extends android.support.v4.app.Fragment> fragmentClass) {
        switchToFragment(fragmentClass, false);
    }


    /**
     * The flag picks the commit style. True uses commitAllowingStateLoss. False uses commit,
     * which throws if it runs after the state is saved. Nothing is added to the back stack.
     */
    public void switchToFragment(Class<? extends android.support.v4.app.Fragment> fragmentClass, boolean allowStateLoss) {
        if (fragmentClass != null) {
            try {
                android.support.v4.app.Fragment fragment = fragmentClass.newInstance();
                android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContent, fragment);
                if (allowStateLoss) {
                    ft.commitAllowingStateLoss();
                } else {
                    ft.commit();
                }

            } catch (InstantiationException ile) {
                Log.e(TAG, "InstantiationException");
                ile.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e(TAG, "IllegalAccessException");
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException");
                e.printStackTrace();
            }
        }

        /**
         * Show Ad banner on rated user after specific interval
         */
        if (ratingPreferences.shouldShowAd()) {
            Log.d(TAG, "Rating Preference " + ratingPreferences.getUserFeedback() + " shouldShowAd " + ratingPreferences.shouldShowAd());
            AdmobAdDisplay adDisplay = new AdmobAdDisplay();
            adDisplay.ShowAd(getApplicationContext(), MainActivity.class);
        }
    }
}
