/*
 * Keeps the charging profile, whether that profile is active, and the per-service and alarm flags
 * in the app's default SharedPreferences. Each getter falls back to a fixed default when its key
 * is absent, and each setter writes with apply(), which is asynchronous. getServicePreference
 * decides which services fast charging turns off. Under Saving and Sleep it returns true for every
 * service, and only Customized reads the stored checkbox keys.
 */
package ultra.fast.charging.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The charging profile and the settings that fast charging reads, kept in the default
 * SharedPreferences. The service keys are those of xml/settings_customize_mode.
 */
public class ServicesPreference {

    public enum Profile {Saving, Sleep, Customized}

    public enum Services {Bluetooth, GPS, DataNetwork, WIFI}

    private static final String KEY_PROFILE = "profile_service";
    private static final String KEY_PROFILE_STATUS = "profile_service_status";

    private final SharedPreferences preferences;

    public ServicesPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Profile getProfileService() {
        // A missing key yields Customized. A stored string that names no constant makes valueOf
        // throw IllegalArgumentException, so renaming a Profile constant breaks values saved under
        // the old name.
        return Profile.valueOf(preferences.getString(KEY_PROFILE, Profile.Customized.name()));
    }

    public void setProfileService(Profile profile) {
        preferences.edit().putString(KEY_PROFILE, profile.name()).apply();
    }

    public boolean getProfileServiceStatus() {
        return preferences.getBoolean(KEY_PROFILE_STATUS, false);
    }

    public void setProfileServiceStatus(boolean status) {
        preferences.edit().putBoolean(KEY_PROFILE_STATUS, status).apply();
    }

    /**
     * Whether fast charging switches the service off under the profile.
     */
    public boolean getServicePreference(Profile profile, Services service) {
        // Saving and Sleep ignore the checkboxes: every service counts as one to switch off.
        if (profile != Profile.Customized) {
            return true;
        }
        switch (service) {
            case Bluetooth:
                return preferences.getBoolean("customize_bluetooth", true);
            case GPS:
                return preferences.getBoolean("customize_gps", true);
            case DataNetwork:
                return preferences.getBoolean("customize_mobile_data", true);
            // The default branch serves WIFI, and it would also serve any Services constant added
            // later, which would then read the Wi-Fi key.
            default:
                return preferences.getBoolean("customize_wifi", true);
        }
    }

    /**
     * These setters write the same keys that getServicePreference reads, so they change what a
     * Customized profile turns off.
     */
    public void setLocationSharedPreference(boolean value) {
        preferences.edit().putBoolean("customize_gps", value).apply();
    }

    public void setMobileDataSharedPreference(boolean value) {
        preferences.edit().putBoolean("customize_mobile_data", value).apply();
    }

    /**
     * The sound mode is stored as an int under its own key, and nothing in this class reads it
     * back.
     */
    public void setSoundModeSharedPreference(int mode) {
        preferences.edit().putInt("sound_mode", mode).apply();
    }

    public boolean getBatteryFullAlarmSharedPreference() {
        return preferences.getBoolean("sound", true);
    }

    public boolean getApplicationStartSharedPreference() {
        return preferences.getBoolean("Start_App_on_Charging", true);
    }
}
