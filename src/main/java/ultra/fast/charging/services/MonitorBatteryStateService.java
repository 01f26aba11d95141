/*
 * Runs while battery broadcasts arrive, turning each one into a percent level and a charging flag.
 * A new row goes to RawBatteryStatsContentProvider only when the level or the flag differs from
 * the last one seen, and the status notification is refreshed after every broadcast. The
 * notification follows the Battery_Status_Notification preference, which is watched so that
 * switching it off cancels the notification at once. Binding clients register Messengers through a
 * Handler, and the list of them is kept in memory only.
 */
package ultra.fast.charging.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

import ultra.fast.charging.R;
import ultra.fast.charging.database.RawBatteryStatsContentProvider;
import ultra.fast.charging.receivers.BatteryStatusReceiver;

/**
 * Records a battery event in RawBatteryStatsContentProvider whenever the level or the charging
 * state changes, and shows the battery status notification while that setting is on.
 */
public class MonitorBatteryStateService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = MonitorBatteryStateService.class.getName();
    private static final String CHANNEL_ID = "battery_status";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Message codes a bound client sends, with its own Messenger in replyTo, to join or leave the
     * client list.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Static, so it reflects only whether an instance of this service exists in the current
     * process.
     */
    public static boolean isRunning = false;

    // Messengers of the bound clients (UnifiedPreferenceFragment).
    final ArrayList<Messenger> clients = new ArrayList<>();
    /**
     * Its binder is what onBind returns, so every message from clients reaches IncomingHandler.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    private SharedPreferences preferences;
    /**
     * The -1 starting values never equal a real level or state, so the first broadcast after start
     * is always recorded.
     */
    private int lastLevel = -1;
    private int lastState = -1;

    private final BatteryStatusReceiver batteryReceiver = new BatteryStatusReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Must run first, because the lines below read currentStatus as filled by the base
            // receiver.
            super.onReceive(context, intent);
            // Scales the raw level to percent: level 45 with scale 50 gives 90; a scale of 0 or
            // less uses the raw level as is.
            int level = currentStatus.scale > 0 ? currentStatus.level * 100 / currentStatus.scale : currentStatus.level;
            // A full battery counts as charging, so reaching full while plugged in records no
            // state change.
            int state = (currentStatus.status == BatteryManager.BATTERY_STATUS_CHARGING
                    || currentStatus.status == BatteryManager.BATTERY_STATUS_FULL) ? 1 : 0;
            // Temperature is not part of the check, so a temperature change alone adds no row.
            if (level != lastLevel || state != lastState) {
                lastLevel = level;
                lastState = state;
                ContentValues values = new ContentValues();
                // Stored in seconds, which the temperature graph's 12-hour cutoff and axis
                // formatter also use.
                values.put("eventTime", System.currentTimeMillis() / 1000L);
                values.put("chargingState", state);
                values.put("chargingLevel", level);
                values.put("temperature", currentStatus.temperature);
                getContentResolver().insert(RawBatteryStatsContentProvider.CONTENT_URI, values);
                Log.d(TAG, "Battery event recorded: " + level + " %, state " + state);
            }
            // Runs even when no row was written, so the notification's status text stays current.
            updateNotification();
        }
    };

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // The same Messenger registered twice is kept twice; each unregister removes
                    // one copy.
                    clients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    clients.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so that readers of the flag see it as soon as creation begins.
        isRunning = true;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // From Android 8.0 a notification needs a channel, created here before any notify call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_battery_status), NotificationManager.IMPORTANCE_LOW));
        }
        // ACTION_BATTERY_CHANGED is sticky, so the current state arrives at once.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to talk to the service only through Messages handled by IncomingHandler.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver first, so no broadcast updates the notification while the
        // service is shutting down.
        unregisterReceiver(batteryReceiver);
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key matters; other preference changes are ignored.
        if ("Battery_Status_Notification".equals(key))
            updateNotification();
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The setting defaults to on, and nothing is shown before a battery broadcast has filled
        // currentStatus.
        if (!preferences.getBoolean("Battery_Status_Notification", true) || BatteryStatusReceiver.currentStatus == null) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_defaulticon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_battery_status, lastLevel, batteryReceiver.statusMessage))
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
