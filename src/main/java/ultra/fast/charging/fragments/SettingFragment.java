/*
 * Shows three on/off settings, each stored as a boolean in the default SharedPreferences under its
 * own key and shown as a tick image. The values are read once when the view is built to pick the
 * images. Each row tap then reads the stored value again, writes its opposite through one shared
 * editor and swaps the image to match. A key that was never written counts as true, so on a fresh
 * install all three ticks show on and the first tap on a row turns it off.
 */
package ultra.fast.charging.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ultra.fast.charging.R;
import ultra.fast.charging.utils.Util;

public class SettingFragment extends Fragment {

    Activity activity;

    private ImageView imgStart_App_on_Charging;
    private ImageView imgCharging_sound;
    private ImageView imgBattery_Status_Notification;


    /**
     * Copies of the stored values; each tap handler refreshes its flag from preferences before
     * using it, so these never decide a toggle on stale data.
     */
    private boolean start_App_on_Chargingflag;
    private boolean battery_Status_Notificationflag;
    private boolean sound;

    private SharedPreferences preferences;
    /**
     * One editor is reused for every write; each handler puts a single key and saves it straight
     * away.
     */
    private SharedPreferences.Editor editor;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ebs_fragment_setting, container, false);
        FragmentActivity activity = getActivity();
        // Font returned by Util for this activity, applied to the title and the three row labels.
        Typeface mFont = Util.getApplicationFont(activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        // The keys and defaults here must match the ones in the click handlers, or the image shown
        // at start and the value that gets toggled would diverge.
        start_App_on_Chargingflag = preferences.getBoolean("Start_App_on_Charging", true);
        battery_Status_Notificationflag = preferences.getBoolean("Battery_Status_Notification", true);
        sound = preferences.getBoolean("sound", true);

        ImageView closesettingactivity = (ImageView) rootView.findViewById(R.id.imgsettingicon);

        TextView acttitle = (TextView) rootView.findViewById(R.id.txtinfoname);
        acttitle.setTypeface(mFont);
        acttitle.setText(getString(R.string.menu_settings));

        closesettingactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout llBattery_Status_Notification = (LinearLayout) rootView.findViewById(R.id.llBattery_Status_Notification);
        LinearLayout llStart_App_on_Charging = (LinearLayout) rootView.findViewById(R.id.llStart_App_on_Charging);
        LinearLayout llCharging_sound = (LinearLayout) rootView.findViewById(R.id.llCharging_sound);

        TextView txBattery_Status_Notification = (TextView) rootView.findViewById(R.id.txtBattery_Status_Notification);
        txBattery_Status_Notification.setTypeface(mFont);
        TextView txStart_App_on_Charging = (TextView) rootView.findViewById(R.id.txtStart_App_on_Charging);
        txStart_App_on_Charging.setTypeface(mFont);
        TextView txCharging_sound = (TextView) rootView.findViewById(R.id.txtCharging_sound);
        txCharging_sound.setTypeface(mFont);

        imgStart_App_on_Charging = (ImageView) rootView.findViewById(R.id.imgStart_App_on_Charging);
        imgBattery_Status_Notification = (ImageView) rootView.findViewById(R.id.imgBattery_Status_Notification);
        imgCharging_sound = (ImageView) rootView.findViewById(R.id.imgCharging_sound);

        // The three images start from the values read above: tick_on for true, tick_off for false.
        if (sound) {
            imgCharging_sound.setImageResource(R.drawable.tick_on);
        } else {
            imgCharging_sound.setImageResource(R.drawable.tick_off);
        }
        if (start_App_on_Chargingflag) {
            imgStart_App_on_Charging.setImageResource(R.drawable.tick_on);
        } else {
            imgStart_App_on_Charging.setImageResource(R.drawable.tick_off);
        }
        if (battery_Status_Notificationflag) {
            imgBattery_Status_Notification.setImageResource(R.drawable.tick_on);
        } else {
            imgBattery_Status_Notification.setImageResource(R.drawable.tick_off);
        }
        llCharging_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reading the stored value makes the toggle follow preferences even if the key
                // changed after the view was built.
                sound = preferences.getBoolean("sound", true);

                if (sound) {
                    imgCharging_sound.setImageResource(R.drawable.tick_off);
                    // Turning sound off saves with apply, which writes to disk in the background;
                    // turning it on uses commit, which writes synchronously. Both update the
                    // in-memory value at once, so the next tap reads the new state.
                    editor.putBoolean("sound", false);
                    editor.apply();
                } else {
                    editor.putBoolean("sound", true);
                    editor.commit();
                    imgCharging_sound.setImageResource(R.drawable.tick_on);
                }

            }
        });
        llBattery_Status_Notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                battery_Status_Notificationflag = preferences.getBoolean("Battery_Status_Notification", true);

                // Example: with nothing stored the value reads true, so the first tap stores false
                // and shows tick_off, and the next tap stores true again.
                if (battery_Status_Notificationflag) {
                    imgBattery_Status_Notification.setImageResource(R.drawable.tick_off);
                    editor.putBoolean("Battery_Status_Notification", false);
                    editor.commit();
                } else {
                    editor.putBoolean("Battery_Status_Notification", true);
                    editor.commit();
                    imgBattery_Status_Notification.setImageResource(R.drawable.tick_on);
                }

            }
        });

        llStart_App_on_Charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                start_App_on_Chargingflag = preferences.getBoolean("Start_App_on_Charging", true);

                // Same toggle as the other rows, under the Start_App_on_Charging key.
                if (start_App_on_Chargingflag) {
                    imgStart_App_on_Charging.setImageResource(R.drawable.tick_off);
                    editor.putBoolean("Start_App_on_Charging", false);
                    editor.commit();

                } else {
                    editor.putBoolean("Start_App_on_Charging", true);
                    editor.commit();
                    imgStart_App_on_Charging.setImageResource(R.drawable.tick_on);
                }

            }
        });

        return rootView;
    }
}
