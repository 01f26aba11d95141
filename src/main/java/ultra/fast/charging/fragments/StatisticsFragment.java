/*
 * Shows the current battery level, health, plug source, status, technology, temperature and
 * voltage in seven text views. A BatteryStatusReceiver subclass is registered for battery-changed
 * broadcasts while the fragment is resumed and rewrites every view on each broadcast; it is
 * unregistered in onPause.
 */
package ultra.fast.charging.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import ultra.fast.charging.R;
import ultra.fast.charging.receivers.BatteryStatusReceiver;

public class StatisticsFragment extends Fragment {
    private Context context;
    private TextView tvLevel;
    private TextView tvHealth;
    private TextView tvPlugged;
    private TextView tvStatus;
    private TextView tvTechnology;
    private TextView tvTemperature;
    private TextView tvVoltage;

    /**
     * The views are found in onCreateView, which runs before onResume registers this receiver, so
     * they are set by the time a broadcast arrives.
     */
    private BatteryStatusReceiver batteryInfoReceiver = new BatteryStatusReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The base receiver's handling runs first; currentStatus and the three message strings
            // read below come from BatteryStatusReceiver.
            super.onReceive(context, intent);

            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            tvLevel.setText(currentStatus.level + " %");
            tvTemperature.setText(currentStatus.temperature + " °C\n");
            // Voltage is divided by ten and printed with at least one integer digit and exactly
            // two decimals.
            tvVoltage.setText(decimalFormat.format(currentStatus.voltage / 10) + " V");
            tvPlugged.setText(batteryInfoReceiver.pluggedMessage);
            tvHealth.setText(batteryInfoReceiver.healthMessage);
            tvStatus.setText(batteryInfoReceiver.statusMessage);
            tvTechnology.setText(currentStatus.technology);
        }
    };

    public StatisticsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_battery_statistics);
        }
        // The application context is kept so that registration and unregistration use the same
        // context, as unregisterReceiver requires.
        this.context = this.getActivity().getApplicationContext();

        tvLevel = (TextView) rootView.findViewById(R.id.tvStatsLevel);
        tvHealth = (TextView) rootView.findViewById(R.id.tvStatsHealth);
        tvPlugged = (TextView) rootView.findViewById(R.id.tvStatsPlugged);
        tvStatus = (TextView) rootView.findViewById(R.id.tvStatsStatus);
        tvTechnology = (TextView) rootView.findViewById(R.id.tvStatsTechnology);
        tvTemperature = (TextView) rootView.findViewById(R.id.tvStatsTemperature);
        tvVoltage = (TextView) rootView.findViewById(R.id.tvStatsVoltage);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Battery-changed is a sticky broadcast, so the receiver gets the current state right
            // after registration; an exception from registering is logged and ignored.
            context.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignore) {
            Log.d("StatisticsFragment", "service already registered");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(batteryInfoReceiver);
    }
}
