/*
 * On each broadcast it receives, starts MonitorBatteryStateService if its static isRunning flag is
 * false, then, if the app-start preference is on, opens MainActivity with FastChargerFragment
 * chosen as the screen to launch.
 */
package ultra.fast.charging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ultra.fast.charging.fragments.FastChargerFragment;
import ultra.fast.charging.fragments.MainActivity;
import ultra.fast.charging.models.ConstantData;
import ultra.fast.charging.services.MonitorBatteryStateService;
import ultra.fast.charging.utils.ServicesPreference;

public class BatteryChargingReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {


        ServicesPreference servicesPreference= new ServicesPreference(context);
        // The check relies on the service keeping isRunning current; if it is false, startService
        // is called again.
        if(!MonitorBatteryStateService.isRunning)
        {
            Log.v("BatteryChargingReceiver", "Monitoring service is not running, starting it...");
            Intent i = new Intent(context, MonitorBatteryStateService.class);
            context.startService(i);

        }

        if (servicesPreference.getApplicationStartSharedPreference()) {
            Log.d("BatteryChargingReceiver", "Application Start event is set");
            Intent intent1 = new Intent();
            intent1.setClassName(context.getPackageName(), MainActivity.class.getName());
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set before startActivity so the value is already in place when MainActivity starts.
            ConstantData.launchFragment= FastChargerFragment.class;
            context.startActivity(intent1);
        } else {
            Log.d("BatteryChargingReceiver", "Application start event is not set");
        }

        Log.d("BatteryChargingReceiver", "Charging event recieved");
    }
}
