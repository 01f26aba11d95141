/*
 * Shows a dialog that previews one of two charging modes. onCreate picks the title and fixed
 * brightness and timeout texts from the mode given to the constructor. Each button calls its
 * ModeClickListener, or closes the dialog itself when none is set. Closing starts two animations
 * at once: a 120 ms fade of the whole window's alpha, and the modal-out set on the content view,
 * whose end hides the view and then dismisses or cancels the dialog. dismissWithAnimation uses
 * views found in onCreate, so it may only run after the dialog has been shown.
 */
package ultra.fast.charging.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.SweetAlert.OptAnimationLoader;

import ultra.fast.charging.R;
import ultra.fast.charging.services.AnalyticsHelper;

public class ModeDialog extends Dialog implements View.OnClickListener {

    private Button mFirstButton, mSecondButton;
    private ModeClickListener mFirstButtonClickListener, mSecondButtonClickListener;
    private String mTitleText;
    private TextView mTitleTextView;
    private TextView mBrightnessScreen, mTimeoutScreen;
    /**
     * Chooses whether the end of the close animation calls cancel, which also notifies a cancel
     * listener, or dismiss.
     */
    private boolean mCloseFromCancel;
    private View mDialogView;
    private Animation mOverlayOutAnim;
    private AnimationSet mModalOutAnim;
    private int mode;
    private Context context;
    /**
     * Mode codes read by onCreate; any other value leaves the title and both value texts as the
     * layout defines them.
     */
    public static final int SLEEP_MODE = 0, SAVING_MODE = 1;


    public ModeDialog(Context context, int mode) {
        super(context, R.style.alert_dialog);
        AnalyticsHelper.logEvent(AnalyticsHelper.EVENT_ACTIVITY_MODE, null, true);
        this.context = context;
        setCancelable(true);
        // The back key can cancel the dialog, but a touch outside the window does not.
        setCanceledOnTouchOutside(false);
        this.mode = mode;
        // The cast requires the modal_out resource to load as an animation set; its listener below
        // carries out the actual close.
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view leaves it invisible while the window closes, and posting defers
                // the close until after this animation callback returns. dismissWithAnimation()
                // passes false, so that path ends in dismiss.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            ModeDialog.super.cancel();
                        } else {
                            ModeDialog.super.dismiss();
                        }
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Fades the dialog window out
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                // Window alpha falls linearly as the animation runs: at interpolated time 0.5 the
                // window is half transparent, and at 1 it is fully transparent.
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_mode_dialog);
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mFirstButton = (Button) findViewById(R.id.okay_button);
        mSecondButton = (Button) findViewById(R.id.dismiss_button);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mBrightnessScreen = (TextView) findViewById(R.id.screenBrightness);
        mTimeoutScreen = (TextView) findViewById(R.id.screenTimeout);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        if (mode == SLEEP_MODE) {
            setTitleText(context.getResources().getString(R.string.mode_sleep));
            mBrightnessScreen.setText("10%");
            mTimeoutScreen.setText("30s");
        } else if (mode == SAVING_MODE) {
            setTitleText(context.getResources().getString(R.string.mode_saving));
            mBrightnessScreen.setText("25%");
            mTimeoutScreen.setText("15s");
        }
    }

    /**
     * Get the Dialog title
     *
     * @return The title text
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Set the Dialog title from String
     *
     * @return The ModeDialog object for chaining methods
     */
    public ModeDialog setTitleText(String text) {
        mTitleText = text;
        // Text set before onCreate is only stored, and a null text is stored but leaves the view
        // unchanged; onCreate overwrites the title for both known modes.
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    /**
     * Set the confirm button click listener
     *
     * @return The ModeDialog object for chaining methods
     */
    public ModeDialog setFirstButtonClickListener(ModeClickListener listener) {
        mFirstButtonClickListener = listener;
        return this;
    }

    /**
     * Set the cancel button click listener
     *
     * @return The ModeDialog object for chaining methods
     */
    public ModeDialog setSecondButtonClickListener(ModeClickListener listener) {
        mSecondButtonClickListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The overlay animation changes the window's attributes rather than the button, so the
        // button only serves to run it; both animations start together.
        mFirstButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okay_button) {
            // With a listener set, the dialog does not close itself, so the listener must call
            // dismissWithAnimation, as ModeFragment does.
            if (mFirstButtonClickListener != null) {
                mFirstButtonClickListener.onClick(ModeDialog.this);
            } else {
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.dismiss_button) {
            if (mSecondButtonClickListener != null) {
                mSecondButtonClickListener.onClick(ModeDialog.this);
            } else {
                dismissWithAnimation();
            }
        }

    }

    public interface ModeClickListener {
        void onClick(ModeDialog sDialog);
    }


}
