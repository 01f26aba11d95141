/*
 * Turns each battery broadcast into a new BatteryStatusBean stored in the static currentStatus,
 * and sets three display strings for health, plug source and charge status on the receiver
 * instance. Temperature and voltage are scaled last, after the switches have read the raw health,
 * plugged and status codes.
 */
package ultra.fast.charging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import ultra.fast.charging.models.BatteryStatusBean;

public class BatteryStatusReceiver extends BroadcastReceiver {
	/**
	 * Shared by all instances and replaced with a fresh object on every broadcast; it stays null
	 * until the first one arrives.
	 */
	public static BatteryStatusBean currentStatus;
    public String healthMessage,statusMessage,pluggedMessage;
    /**
     * The messages start empty so they are non-null before the first onReceive.
     */
    public BatteryStatusReceiver ()
    {
        this.healthMessage="";
        this.pluggedMessage="";
        this.statusMessage="";
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		currentStatus = new BatteryStatusBean();
		currentStatus.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		currentStatus.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		currentStatus.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		// Integer extras fall back to 0 when missing, and these two are read from the extras
		// bundle instead.
		currentStatus.present = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
		currentStatus.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
		currentStatus.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		currentStatus.technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
		currentStatus.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		currentStatus.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		// Any health code not listed, including the default 0, becomes "Unspecified".
		switch(currentStatus.health){
		case BatteryManager.BATTERY_HEALTH_COLD: healthMessage = "Cold"; break;
		case BatteryManager.BATTERY_HEALTH_DEAD: healthMessage = "Dead"; break;
		case BatteryManager.BATTERY_HEALTH_GOOD: healthMessage = "Good"; break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: healthMessage = "Warning: Over Voltage"; break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT: healthMessage = "Warning: Over Heating"; break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN: healthMessage = "Unknown"; break;
		default: healthMessage = "Unspecified"; break;
		}
		// A plugged value of 0, which is also the default when the extra is absent, falls to "Not
		// plugged in".
		switch(currentStatus.plugged){
		case BatteryManager.BATTERY_PLUGGED_AC: pluggedMessage = "AC charger"; break;
		case BatteryManager.BATTERY_PLUGGED_USB: pluggedMessage = "USB port"; break;
        case BatteryManager.BATTERY_PLUGGED_WIRELESS: pluggedMessage = "Wireless charger"; break;
		default: pluggedMessage = "Not plugged in"; break;

        }
		// Status codes not listed, including 0, map to "Unknown".
		switch(currentStatus.status){
		case BatteryManager.BATTERY_STATUS_CHARGING: statusMessage = "Charging"; break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING: statusMessage = "Discharging"; break;
		case BatteryManager.BATTERY_STATUS_FULL: statusMessage = "Full"; break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING: statusMessage = "Not charging"; break;
		default: statusMessage = "Unknown"; break;
		}

		// Integer division truncates: temperature arrives in tenths of a degree Celsius, so 305
		// becomes 30, and voltage in millivolts becomes tenths of a volt, so 4215 becomes 42.
		currentStatus.temperature = currentStatus.temperature/10;
		currentStatus.voltage = currentStatus.voltage/100;
	}

	
	
	

}
