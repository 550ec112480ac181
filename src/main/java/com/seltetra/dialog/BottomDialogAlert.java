/*
 * Builds and shows a full-width alert dialog pinned to the bottom of the screen, with a message
 * and one or two buttons. Setters must run before show, which creates a new Dialog on each call,
 * inflates the layout, wires the buttons through initView and only then displays it. The right
 * button dismisses the dialog and forwards its click to the listener given to the constructor. The
 * left button dismisses the dialog and sends a back press to the activity.
 */
package com.seltetra.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tubicast.R;

public class BottomDialogAlert {

    Activity mActivity;
    Dialog mBottomDialog;
    View.OnClickListener mClickListener;
    View mContentView;
    private boolean mSingleButton;
    String strMessage;

    /**
     * Null or empty leaves the right button's layout text unchanged.
     */
    private String mBtnLabel = null;

    public Dialog getDialog() {
        return mBottomDialog;
    }

    /**
     * Call this and setButtonText before show, because initView reads both flags only while
     * building the view.
     */
    public void setSingleButton() {
        mSingleButton = true;
    }

    public BottomDialogAlert(Activity mActivity, String strMessage, View.OnClickListener onClickListener) {
        this.mActivity = mActivity;
        this.strMessage = strMessage;
        this.mClickListener = onClickListener;
    }

    public void show() {
        // With a null activity nothing is built, so getDialog keeps returning null.
        if (mActivity != null) {
            mBottomDialog = new Dialog(mActivity, R.style.BottomDialog);
            mContentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_op_network_alert, null);
            initView();
            mBottomDialog.setContentView(mContentView);

            // The params are read after setContentView so the view already has params to change;
            // the width becomes the display width in pixels, e.g. 1080 on a 1080-pixel-wide
            // screen.
            ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            layoutParams.width = mActivity.getResources().getDisplayMetrics().widthPixels;
            mContentView.setLayoutParams(layoutParams);
            // Pins the dialog to the bottom edge.
            mBottomDialog.getWindow().setGravity(Gravity.BOTTOM);
            mBottomDialog.setCanceledOnTouchOutside(false);
            mBottomDialog.show();
        }
    }

    public void setButtonText(String text) {
        mBtnLabel = text;
    }

    private void initView() {
        View btnCancel = mContentView.findViewById(R.id.layout_btn_left);
        View btnConfirm = mContentView.findViewById(R.id.layout_btn_right);
        // Single-button mode hides the left button and the divider between the two buttons,
        // leaving only the confirm button.
        if (mSingleButton) {
            btnCancel.setVisibility(View.GONE);
            mContentView.findViewById(R.id.line_button_mid).setVisibility(View.GONE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BottomDialogAlert.this.mBottomDialog.dismiss();
                // Cancel both closes the dialog and forwards a back press, so the activity reacts
                // as if the user had pressed back.
                mActivity.onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mBottomDialog.dismiss();
                // A null listener still lets confirm close the dialog.
                if (mClickListener != null) {
                    mClickListener.onClick(view);
                }
            }
        });
        if (!TextUtils.isEmpty(strMessage)) {
            ((TextView) mContentView.findViewById(R.id.alert_description)).setText(strMessage);
        }

        if (!TextUtils.isEmpty(mBtnLabel)) {
            ((TextView) mContentView.findViewById(R.id.btn_right)).setText(mBtnLabel);
        }
    }
}
