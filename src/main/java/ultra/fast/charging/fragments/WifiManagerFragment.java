/*
 * Shows whether Wi-Fi is on and switches it through ManageServices. A button click switches to the
 * opposite of the current state and refreshes the view, and while the fragment is resumed a
 * receiver of Wi-Fi state changes refreshes it again whenever the state moves. updateWifiView
 * reads the state fresh each time and sets the image, status text and button label from it.
 */
package ultra.fast.charging.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ultra.fast.charging.R;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.services.ManageServices;
import ultra.fast.charging.utils.Util;

/**
 * Shows whether Wi-Fi is on and turns it on or off.
 */
public class WifiManagerFragment extends Fragment {
    private static final String TAG = "WifiManagerFragment";

    /**
     * Created in onCreateView and read by the click handler, the receiver and updateWifiView.
     */
    private ManageServices manageServices;
    private ImageView imgWifi;
    private TextView tvWifiStatus;
    private Button btnWifi;

    /**
     * Wi-Fi is switched asynchronously, so the view follows the state broadcasts.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast triggers a fresh read of the state; the intent's own extras are not
            // used.
            updateWifiView();
        }
    };

    public WifiManagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_manager, container, false);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_WIFI_MANAGER, null, true);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_wifi_manager);
        }
        // A new ManageServices is made each time the view is created.
        manageServices = new ManageServices(getActivity());

        imgWifi = (ImageView) rootView.findViewById(R.id.imgWifi);
        tvWifiStatus = (TextView) rootView.findViewById(R.id.tvWifiStatus);
        tvWifiStatus.setTypeface(Util.getApplicationFont(getActivity()));
        btnWifi = (Button) rootView.findViewById(R.id.btnWifi);
        btnWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made from the state at the moment of the click, so a press during
                // a switch sends the opposite of the state as reported then.
                if (manageServices.isWirelessEnabled()) {
                    Log.d(TAG, "Turning Wi-Fi off");
                    manageServices.disableWifi();
                } else {
                    Log.d(TAG, "Turning Wi-Fi on");
                    manageServices.enableWifi();
                }
                // This refresh can still show the previous state; the state broadcast brings the
                // view up to date afterwards.
                updateWifiView();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is refreshed before registering, so a change made while paused is shown even
        // with no new broadcast.
        updateWifiView();
        getActivity().registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver is active only between resume and
        // pause.
        getActivity().unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Any state other than enabled, including switching states, is shown as off.
     */
    private void updateWifiView() {
        if (manageServices.isWirelessEnabled()) {
            imgWifi.setImageResource(R.drawable.wifi_on);
            tvWifiStatus.setText(R.string.wifi_is_on);
            btnWifi.setText(R.string.wifi_turn_off);
        } else {
            imgWifi.setImageResource(R.drawable.wifi_off);
            tvWifiStatus.setText(R.string.wifi_is_off);
            btnWifi.setText(R.string.wifi_turn_on);
        }
    }
}
