/*
 * Shows a modal alert whose icon, title, content, checkbox and two buttons are filled from values
 * that may be set before or after show(). Each setter stores its value and also applies it to the
 * view once onCreate has found the views; onCreate then replays every stored value. Closing always
 * runs an exit animation first: the dialog content plays modal_out while the window alpha fades,
 * and only when modal_out ends does the real Dialog cancel or dismiss run. A button click either
 * calls that button's listener or closes the dialog.
 */
package com.cloud.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Alert dialog with a title, a content text, an optional checkbox and up to two buttons. Type 0 is
 * plain (or shows a custom image), 2 shows a success icon and 3 a warning icon.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Any type other than these two, such as 0, shows no built-in icon; only a custom image can
     * then make the icon visible.
     */
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    private int mAlertType;
    /**
     * Set just before the exit animation starts, and read when it ends, to choose between a real
     * cancel and a real dismiss.
     */
    private boolean mCloseFromCancel;
    /**
     * The window's content frame; the modal_out animation runs on it, so it must exist (after
     * onCreate) before any close.
     */
    private View mDialogView;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    /**
     * Kept so that values set before onCreate can be applied once the views exist.
     */
    private String mTitleText, mContentText, mFirstButtonText, mSecondButtonText, mCheckboxText;
    private Drawable mCustomImgDrawable;
    private TextView mTitleTextView, mContentTextView;
    private ImageView mIconView;
    private CheckBox mCheckbox;
    private Button mFirstButton, mSecondButton;
    private OnSweetClickListener mFirstButtonClickListener, mSecondButtonClickListener;

    public SweetAlertDialog(Context context) {
        this(context, 0);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        mAlertType = alertType;
        // Back key closes the dialog through the overridden cancel(), but a touch outside does
        // not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The cast requires R.anim.modal_out to have a set as its root element; any other root
        // fails here, in the constructor.
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the content at once so that it does not flash back between the animation's
                // end and the real dismissal.
                mDialogView.setVisibility(View.GONE);
                // The real close is posted rather than done inside the animation callback, so the
                // view finishes its current drawing pass first.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calls Dialog's own cancel, not the override below, which would start
                            // the exit animation again instead of closing.
                            SweetAlertDialog.super.cancel();
                        } else {
                            SweetAlertDialog.super.dismiss();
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
                // The window alpha falls linearly with animation time; at interpolatedTime 0.25 it
                // is 0.75, and at 1 it is 0.
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        // The window fade lasts 120 ms, independently of modal_out's own duration.
        mOverlayOutAnim.setDuration(120);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sweet_alert_dialog);
        // The content frame holds the whole layout, so animating it moves the full dialog body.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        mIconView = (ImageView) findViewById(R.id.icon);
        mTitleTextView = (TextView) findViewById(R.id.title_text);
        mContentTextView = (TextView) findViewById(R.id.content_text);
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
        mFirstButton = (Button) findViewById(R.id.first_button);
        mSecondButton = (Button) findViewById(R.id.second_button);
        mFirstButton.setOnClickListener(this);
        mSecondButton.setOnClickListener(this);

        // The type icon is set first, so a custom image applied just below replaces it.
        if (mAlertType == SUCCESS_TYPE) {
            mIconView.setImageResource(R.drawable.sweet_alert_success);
            mIconView.setVisibility(View.VISIBLE);
        } else if (mAlertType == WARNING_TYPE) {
            mIconView.setImageResource(R.drawable.sweet_alert_warning);
            mIconView.setVisibility(View.VISIBLE);
        }
        // Texts and the image set before show() are applied now.
        setCustomImage(mCustomImgDrawable);
        setTitleText(mTitleText);
        setContentText(mContentText);
        setCheckboxText(mCheckboxText);
        setFirstButtonText(mFirstButtonText);
        setSecondButtonText(mSecondButtonText);
    }

    public SweetAlertDialog setCustomImage(Drawable drawable) {
        mCustomImgDrawable = drawable;
        // A null drawable is only stored; it never hides an icon already shown.
        if (mIconView != null && mCustomImgDrawable != null) {
            mIconView.setImageDrawable(mCustomImgDrawable);
            mIconView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        // A null title leaves the layout's own text unchanged rather than clearing it.
        if (mTitleTextView != null && mTitleText != null) {
            mTitleTextView.setText(mTitleText);
        }
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        if (mContentTextView != null && mContentText != null) {
            mContentTextView.setText(mContentText);
            mContentTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The checkbox is shown only once it has a text.
     */
    public SweetAlertDialog setCheckboxText(String text) {
        mCheckboxText = text;
        if (mCheckbox != null && mCheckboxText != null) {
            mCheckbox.setText(mCheckboxText);
            mCheckbox.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Before onCreate there is no checkbox, so the result is false.
     */
    public boolean getCheckboxState() {
        return mCheckbox != null && mCheckbox.isChecked();
    }

    /**
     * A button is shown only once it has a text.
     */
    public SweetAlertDialog setFirstButtonText(String text) {
        mFirstButtonText = text;
        if (mFirstButton != null && mFirstButtonText != null) {
            mFirstButton.setText(mFirstButtonText);
            mFirstButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setSecondButtonText(String text) {
        mSecondButtonText = text;
        if (mSecondButton != null && mSecondButtonText != null) {
            mSecondButton.setText(mSecondButtonText);
            mSecondButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public SweetAlertDialog setFirstButtonClickListener(OnSweetClickListener listener) {
        mFirstButtonClickListener = listener;
        return this;
    }

    public SweetAlertDialog setSecondButtonClickListener(OnSweetClickListener listener) {
        mSecondButtonClickListener = listener;
        return this;
    }

    /**
     * Only valid after onCreate, because it uses mFirstButton and mDialogView.
     */
    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    @Override
    public void cancel() {
        // Every cancel, including the back key, goes through the exit animation and ends in
        // Dialog.cancel.
        dismissWithAnimation(true);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // The fade is started on the first button only to have a view that drives it; its
        // transformation changes the window alpha, not the button.
        mFirstButton.startAnimation(mOverlayOutAnim);
        mDialogView.startAnimation(mModalOutAnim);
    }

    /**
     * A listener set for a button replaces the default close, so the listener closes the dialog
     * itself.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.first_button) {
            if (mFirstButtonClickListener != null) {
                // The listener gets this dialog and must close it itself, for example with
                // dismissWithAnimation().
                mFirstButtonClickListener.onClick(SweetAlertDialog.this);
            } else {
                dismissWithAnimation();
            }
        } else if (v.getId() == R.id.second_button) {
            if (mSecondButtonClickListener != null) {
                mSecondButtonClickListener.onClick(SweetAlertDialog.this);
            } else {
                dismissWithAnimation();
            }
        }
    }

    /**
     * Gives the click handler the dialog it came from, so one listener can serve several dialogs.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
