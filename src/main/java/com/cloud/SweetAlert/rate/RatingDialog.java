/*
 * Shows a dialog with five helpfulness answers and a cancel button, and turns each answer into
 * stored state through RatingPreferences. A click runs the caller's listener for that button if
 * one was set. Otherwise a default branch records the answer, moves the rating date forward or
 * sets the showAd flag, and fades the dialog out. The top answer also opens a SweetAlertDialog
 * that can send the user to the store listing. shouldShowRateDialog decides from the same
 * preferences whether the dialog is due. Button and title views are only looked up in onCreate, so
 * the text setters and dismissWithAnimation need the dialog to have been created first, which
 * showing it does.
 */
package com.cloud.SweetAlert.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.SweetAlert.OptAnimationLoader;
import com.cloud.SweetAlert.R;
import com.cloud.SweetAlert.SweetAlertDialog;

import java.util.Date;

/**
 * Dialog asking the user how helpful the app is.
 */
public class RatingDialog extends Dialog implements View.OnClickListener {

    /**
     * When true, shouldShowRateDialog returns true whatever the stored dates or flags say, so the
     * dialog can be shown on demand.
     */
    private boolean isDebug = false;
    /**
     * Set by dismissWithAnimation and read when the exit animation ends, to choose Dialog.cancel
     * over Dialog.dismiss.
     */
    private boolean mCloseFromCancel;
    private View mDialogView;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    private String mTitleText;
    private TextView mTitleTextView;
    /**
     * Optional per-button overrides. A non-null listener replaces the whole default branch in
     * onClick, including the dismissal, so the listener must close the dialog itself if it should
     * go away.
     */
    private RatingClickListener mFirstButtonClickListener;
    private RatingClickListener mSecondButtonClickListener;
    private RatingClickListener mThirdButtonClickListener;
    private RatingClickListener mFourthButtonClickListener;
    private RatingClickListener mFifthButtonClickListener;
    private RatingClickListener mCancelButtonClickListener;
    private Button mFirstButton;
    private Button mSecondButton;
    private Button mThirdButton;
    private Button mFourthButton;
    private Button mFifthButton;
    private Button mCancelButton;
    /**
     * Package-visible store for the answer, the rating date and the showAd flag, built from the
     * owning activity in the constructor.
     */
    RatingPreferences ratingPreferences;
    private Activity activity;

    public RatingDialog(Activity activity) {
        super(activity, R.style.alert_dialog);
        this.activity = activity;
        ratingPreferences = new RatingPreferences(this.activity);
        // The back key cancels the dialog, but a touch outside it does not close it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The cast needs the modal_out resource to load as an AnimationSet, otherwise a
        // ClassCastException is thrown here.
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content is hidden first. The close is then posted, so it runs after this
                // animation callback has returned rather than inside it.
                mDialogView.setVisibility(View.GONE);
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            RatingDialog.super.cancel();
                        } else {
                            RatingDialog.super.dismiss();
                        }
                    }
                });
            }
        });

        // Fades the whole window rather than a view: each frame sets the window alpha to 1 minus
        // the progress. For example, a quarter of the way through gives alpha 0.75, and alpha
        // reaches 0 after 120 ms.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(lp);
            }
        };
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_dialog);
        // The content root is the view the modal exit animation runs on, so it must be found
        // before any dismissal.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);

        mFirstButton = (Button) findViewById(R.id.first_button);
        mSecondButton = (Button) findViewById(R.id.second_button);
        mThirdButton = (Button) findViewById(R.id.third_button);
        mFourthButton = (Button) findViewById(R.id.fourth_button);
        mFifthButton = (Button) findViewById(R.id.fifth_button);
        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);
        mThirdButton.setOnClickListener(this);
        mFourthButton.setOnClickListener(this);
        mFifthButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.title_text);
    }

    public String getTitleText() {
        return mTitleText;
    }

    public RatingDialog setFirstButtonClickListener(RatingClickListener listener) {
        mFirstButtonClickListener = listener;
        return this;
    }

    public RatingDialog setSecondButtonClickListener(RatingClickListener listener) {
        mSecondButtonClickListener = listener;
        return this;
    }

    public RatingDialog setThirdButtonClickListener(RatingClickListener listener) {
        mThirdButtonClickListener = listener;
        return this;
    }

    public RatingDialog setFourthButtonClickListener(RatingClickListener listener) {
        mFourthButtonClickListener = listener;
        return this;
    }

    public RatingDialog setFifthButtonClickListener(RatingClickListener listener) {
        mFifthButtonClickListener = listener;
        return this;
    }

    public RatingDialog setCancelButtonClickListener(RatingClickListener listener) {
        mCancelButtonClickListener = listener;
        return this;
    }


    /**
     * Plays the fade and modal exit animations and always ends in Dialog.dismiss, not cancel.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The window fade is started on the first button only so the view system runs it; its
        // transformation changes the window attributes, not the button.
        mFirstButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.first_button) {
            if (mFirstButtonClickListener != null) {
                mFirstButtonClickListener.onClick(RatingDialog.this);
            } else {
                // Default for the top answer: record it and ask for a store review. The rating
                // dialog fades out while the review dialog is shown on the activity.
                dismissWithAnimation();
                ratingPreferences.setUserFeedback(Helpfulness.EXTREMELY_HELPFUL);
                askPlayStoreReview();
            }
        } else if (v.getId() == R.id.second_button) {
            if (mSecondButtonClickListener != null) {
                mSecondButtonClickListener.onClick(RatingDialog.this);
            } else {
                // Records the answer and pushes the rating date forward by the remind interval (3
                // days unless changed), so the question comes back later.
                ratingPreferences.setUserFeedback(Helpfulness.VERY_HELPFUL);
                ratingPreferences.extendRatingDateDuration();
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.third_button) {
            if (mThirdButtonClickListener != null) {
                mThirdButtonClickListener.onClick(RatingDialog.this);
            } else {
                ratingPreferences.setUserFeedback(Helpfulness.SOMEWHAT_HELPFUL);
                // The three lowest answers set the showAd flag. From then on shouldShowRateDialog
                // returns false, and setShowAd also resets the free trial expiry to today.
                ratingPreferences.setShowAd(true);
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.fourth_button) {
            if (mFourthButtonClickListener != null) {
                mFourthButtonClickListener.onClick(RatingDialog.this);
            } else {
                ratingPreferences.setUserFeedback(Helpfulness.NOT_VERY_HELPFUL);
                ratingPreferences.setShowAd(true);
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.fifth_button) {
            if (mFifthButtonClickListener != null) {
                mFifthButtonClickListener.onClick(RatingDialog.this);
            } else {
                ratingPreferences.setUserFeedback(Helpfulness.NOT_AT_ALL_HELPFUL);
                ratingPreferences.setShowAd(true);
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.cancel_button) {
            if (mCancelButtonClickListener != null) {
                mCancelButtonClickListener.onClick(RatingDialog.this);
            } else {
                // Cancel stores no answer; it only postpones the next prompt by the remind
                // interval, which may also switch showAd on once the trial expiry is passed.
                ratingPreferences.extendRatingDateDuration();
                dismissWithAnimation();
            }
        }
    }

    /**
     * Interface for click listener.
     */
    public interface RatingClickListener {
        void onClick(RatingDialog ratingDialog);
    }

    public boolean isDebug() {
        return isDebug;
    }

    public RatingDialog setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    /**
     * Takes a string resource id, not text. The TextView exists only after onCreate, so calling
     * this earlier leaves the field null.
     */
    public RatingDialog setTitleText(int text) {
        mTitleTextView.setText(text);
        return this;
    }



    /**
     * Same resource-id contract as setTitleText; each button field stays null until onCreate has
     * run.
     */
    public RatingDialog setFirstButtonText(int text) {
        mFirstButton.setText(text);
        return this;
    }


    public RatingDialog setSecondButtonText(int text) {
        mSecondButton.setText(text);
        return this;
    }

    public RatingDialog setThirdButtonText(int text) {
        mThirdButton.setText(text);
        return this;
    }

    public RatingDialog setFourthButtonText(int text) {
        mFourthButton.setText(text);
        return this;
    }

    public RatingDialog setFifthButtonText(int text) {
        mFifthButton.setText(text);
        return this;
    }

    public RatingDialog setCancelButtonText(int text) {
        mCancelButton.setText(text);
        return this;
    }


    /**
     * Shows a yes/no prompt on the activity. Yes tries to open this app's store listing, and No
     * postpones the next rating prompt.
     */
    public void askPlayStoreReview() {

        final SweetAlertDialog reviewDialog = new SweetAlertDialog(this.activity, 0);
        reviewDialog.setTitleText("Rate Our App");
        reviewDialog.setContentText("If you love our app, please take a moment to rate it on the play store");
        reviewDialog.setFirstButtonText("Yes");
        reviewDialog.setSecondButtonText("No");
        reviewDialog.show();
        reviewDialog.setFirstButtonClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // First tries the market: scheme, which only an installed store app handles.
                // ActivityNotFoundException means no app accepted the intent, and the flag stays
                // false.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                String applicationPackage = activity.getPackageName();
                intent.setData(Uri.parse("market://details?id=" + applicationPackage));


                boolean marketFound = false;

                try {
                    activity.startActivity(intent);
                    marketFound = true;
                } catch (ActivityNotFoundException ignored) {
                }

                // no store app available, fall back to the web page
                if (!marketFound) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationPackage));
                    try {
                        activity.startActivity(intent);
                        marketFound = true;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                // Opening either listing counts as done: showAd stops further rating prompts. If
                // neither could open, the prompt is postponed by the remind interval instead.
                if (marketFound) {
                    ratingPreferences.setShowAd(true);
                } else {
                    ratingPreferences.extendRatingDateDuration();
                }

                reviewDialog.dismissWithAnimation();
            }
        });
        reviewDialog.setSecondButtonClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Declining cancels only the review dialog and postpones the rating prompt by the
                // remind interval.
                sweetAlertDialog.cancel();
                ratingPreferences.extendRatingDateDuration();
            }
        });

    }

    /**
     * Checks whether the rate dialog is due: never once the showAd preference is set,
     * otherwise only after the rating date has passed.
     *
     * @return true if we should show the rate dialog.
     */
    public boolean shouldShowRateDialog() {
        if (isDebug) {
            return true;
        }
        final Date today = new Date();
        if (ratingPreferences.shouldShowAd()) {
            return false;
        }
        // getRatingDate returns null when no rating date is stored, so checkNewInstallation or an
        // extension must have stored one before this runs. The stored date is read back as
        // midnight, so today.after is true from the first moment of that day. A rating date of
        // install day plus 3 makes the dialog due as soon as that third day starts.
        final Date ratingDate = ratingPreferences.getRatingDate();
        return today.after(ratingDate);
    }

}
