/*
 * Shows the help layout with the app's font, logs a help-screen analytics event and sets the
 * action bar title each time the view is created.
 */
package ultra.fast.charging.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ultra.fast.charging.R;
import ultra.fast.charging.services.AnalyticsHelper;
import ultra.fast.charging.utils.Util;

/**
 * Explains what each screen of the app does.
 */
public class HelpFragment extends Fragment {

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        // Logged on every view creation, so returning to the fragment logs it again.
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_HELP, null, true);
        // The cast requires the host activity to be an AppCompatActivity; other hosts throw here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_help);
        }
        TextView tvHelp = (TextView) rootView.findViewById(R.id.tvHelp);
        // Only the tvHelp text gets the app font; other views keep the layout's font.
        tvHelp.setTypeface(Util.getApplicationFont(getActivity()));
        return rootView;
    }
}
