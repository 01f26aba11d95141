/*
 * Lets the user pick one of three charging profiles, stored through ServicesPreference and
 * mirrored by three switches that are kept mutually exclusive by hand. Tapping the sleep or saving
 * row opens a ModeDialog whose confirm listener checks the matching switch, clears the other two
 * and saves that profile; closing the dialog any other way changes nothing. Tapping a switch saves
 * its profile at once, and turning sleep or saving off falls back to the customized profile, so
 * turning a switch off never leaves the stored profile empty. The customized row only opens the
 * detailed preference screen.
 */
package ultra.fast.charging.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import ultra.fast.charging.R;
import ultra.fast.charging.utils.ServicesPreference;

public class ModeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Created in onCreateView and then read and written by every click handler.
     */
    private ServicesPreference servicesPreference;
    private final String TAG = "ModeFragment";

    private Switch switchModeSleep, switchModeSaving, switchCustomized;

    public ModeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ebs_fragment_mode_list, container, false);
        // The cast requires the host to be an AppCompatActivity; the title is set only when that
        // activity has an action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_charging_mode);
        }
        servicesPreference = new ServicesPreference(getActivity());

        LinearLayout llSuperPowerSaving = (LinearLayout) rootView.findViewById(R.id.llSuper_Power_Saving_Mode);
        llSuperPowerSaving.setOnClickListener(this);
        LinearLayout llSleep = (LinearLayout) rootView.findViewById(R.id.llSleep_Mode);
        llSleep.setOnClickListener(this);
        LinearLayout llCustomized = (LinearLayout) rootView.findViewById(R.id.llAdvanced_Customized_Mode);
        llCustomized.setOnClickListener(this);
        switchModeSleep = (Switch) rootView.findViewById(R.id.switchSleepMode);
        switchModeSaving = (Switch) rootView.findViewById(R.id.switchSavingMode);
        switchCustomized = (Switch) rootView.findViewById(R.id.switchCustomizedMode);
        switchModeSleep.setOnClickListener(this);
        switchModeSaving.setOnClickListener(this);
        switchCustomized.setOnClickListener(this);

        // Only the switch for the stored profile is checked here; the others keep the state the
        // layout gives them.
        ServicesPreference.Profile profile = servicesPreference.getProfileService();
        switch (profile) {
            case Saving: {
                switchModeSaving.setChecked(true);
            }
            break;
            case Sleep: {
                switchModeSleep.setChecked(true);
            }
            break;
            case Customized: {
                switchCustomized.setChecked(true);
            }
            break;
        }

        return rootView;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.llSuper_Power_Saving_Mode:
                // Set Saving Mode to config
            {

                // Each row tap builds a new dialog; only the confirm button gets a listener, so
                // the other button just closes the dialog with animation.
                final ModeDialog modeDialog = new ModeDialog(getActivity(), ModeDialog.SAVING_MODE);

                modeDialog

                        .setFirstButtonClickListener(new ModeDialog.ModeClickListener() {

                            @Override
                            public void onClick(ModeDialog sDialog) {
                                Log.d(TAG, "Second button click");
                                // The selection is applied to the switches and saved only on
                                // confirm, after the close animation has started.
                                switchModeSaving.setChecked(true);
                                switchModeSleep.setChecked(false);
                                switchCustomized.setChecked(false);
                                sDialog.dismissWithAnimation();
                                servicesPreference.setProfileService(ServicesPreference.Profile.Saving);
                            }

                        });


                // A dialog is not shown for an activity that is already finishing, since its
                // window could no longer be attached.
                if (!getActivity().isFinishing()) {
                    modeDialog.show();
                }


            }

            break;
            case R.id.llSleep_Mode:
                // Set Sleep Mode to config
            {

                final ModeDialog modeDialog = new ModeDialog(getActivity(), ModeDialog.SLEEP_MODE);

                modeDialog

                        .setFirstButtonClickListener(new ModeDialog.ModeClickListener() {

                            @Override
                            public void onClick(ModeDialog sDialog) {
                                Log.d(TAG, "First button click");
                                switchModeSleep.setChecked(true);
                                switchModeSaving.setChecked(false);
                                switchCustomized.setChecked(false);
                                sDialog.dismissWithAnimation();
                                servicesPreference.setProfileService(ServicesPreference.Profile.Sleep);
                            }

                        });


                if (!getActivity().isFinishing()) {
                    modeDialog.show();
                }

            }

            break;
            case R.id.llAdvanced_Customized_Mode:
                ((MainActivity) getActivity()).switchToFragment(UnifiedPreferenceFragment.class, true);
                break;
            case R.id.switchCustomizedMode: {
                // A Switch toggles its checked state before its click listener runs, so isChecked
                // here is the new state.
                if (switchCustomized.isChecked()) {
                    switchModeSleep.setChecked(false);
                    switchModeSaving.setChecked(false);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Customized);

                } else {
                    // The customized switch cannot be turned off by tapping it: it is checked
                    // again and the profile stays Customized.
                    switchCustomized.setChecked(true);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Customized);
                }
            }
            break;
            case R.id.switchSavingMode:
                if (switchModeSaving.isChecked()) {
                    switchModeSleep.setChecked(false);
                    switchCustomized.setChecked(false);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Saving);

                } else {
                    // Turning saving off selects customized. Example: with saving on, a tap leaves
                    // saving unchecked, checks customized and stores Customized.
                    switchCustomized.setChecked(true);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Customized);

                }
                break;
            case R.id.switchSleepMode:
                if (switchModeSleep.isChecked()) {
                    switchModeSaving.setChecked(false);
                    switchCustomized.setChecked(false);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Sleep);

                } else {
                    // Same fallback as saving: turning sleep off checks customized and stores
                    // Customized.
                    switchCustomized.setChecked(true);
                    servicesPreference.setProfileService(ServicesPreference.Profile.Customized);

                }
                break;

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
