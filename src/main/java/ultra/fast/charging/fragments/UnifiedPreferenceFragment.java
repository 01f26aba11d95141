package ultra.fast.charging.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.preference.PreferenceFragmentCompat;

import ultra.fast.charging.R;
import ultra.fast.charging.services.MonitorBatteryStateService;

/**
 * Shows the customize-mode preferences and stays bound to MonitorBatteryStateService from
 * onCreatePreferences until onDestroy.
 */
public class UnifiedPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so service
     * replies are handled on that thread.
     */
    private final Messenger monitorServiceMessanger = new Messenger(new IncomingHandler());
    private Messenger monitorService = null;
    private final ServiceConnection monitorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            monitorService = new Messenger(service);
            try {
                // MSG_REGISTER_CLIENT adds this fragment's messenger as a listener, and
                // MSG_UNREGISTER_CLIENT in doUnbindService removes it. Both must carry the same
                // replyTo messenger.
                Message msg = Message.obtain(null, MonitorBatteryStateService.MSG_REGISTER_CLIENT);
                msg.replyTo = monitorServiceMessanger;
                monitorService.send(msg);
            } catch (RemoteException e) {
                // Service has crashed before we had the chance to add our listener.
                // The ServiceConnection class will be notified of this, so there is
                // nothing to do here.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Service has stopped
            monitorService = null;
        }
    };

    private void doBindService() {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, MonitorBatteryStateService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, for as long as this
        // binding lasts.
        activity.bindService(intent, monitorServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (monitorService != null) {
            // Let Service know that we (or more precisely 'Messenger') are no longer interested
            try {
                Message msg = Message.obtain(null, MonitorBatteryStateService.MSG_UNREGISTER_CLIENT);
                msg.replyTo = monitorServiceMessanger;
                monitorService.send(msg);
            } catch (RemoteException e) {
                // We probably killed the Service.
            }
        }
        // bindService was already called in onCreatePreferences, so the unbind is needed even if
        // onServiceConnected never ran.
        Activity activity = getActivity();
        activity.unbindService(monitorServiceConnection);
        // Cleared so that no further messages are sent to the service.
        monitorService = null;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.settings_customize_mode);
        doBindService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        doUnbindService();
    }

    /**
     * Handler of incoming messages from the monitor service.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // No message types are handled yet, so every message goes to the default Handler
            // handling.
            switch (msg.what) {
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
