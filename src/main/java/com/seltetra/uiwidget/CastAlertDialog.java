/*
 * A title-and-message alert built on BaseCastDialogFragment, with an optional left button and a
 * right button whose label can be changed. The static factories pack the texts into fragment
 * arguments and add the dialog, and initView reads them back once the view is created. A button
 * click dismisses the dialog and then reports to an IViewClickListener.
 */
package com.seltetra.uiwidget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;

public class CastAlertDialog extends BaseCastDialogFragment implements View.OnClickListener{

    /**
     * Adds the dialog under its class simple name using commitAllowingStateLoss, so this works
     * even after the activity has saved its state. The transaction runs later, so the returned
     * dialog is not yet shown.
     */
    public static CastAlertDialog startAlert(FragmentActivity fragmentActivity
            ,String title, String body){
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_body", body);
        CastAlertDialog dialog = new CastAlertDialog();
        dialog.setArguments(args);
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, CastAlertDialog.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * Same as the two-text form, plus button labels; an empty or null label keeps the layout's own
     * text for that button.
     */
    public static CastAlertDialog startAlert(FragmentActivity fragmentActivity
            ,String title, String body
            ,String buttonLeft, String buttonRight){
        Bundle args = new Bundle();
        args.putString("alert_title", title);
        args.putString("alert_body", body);
        args.putString("button_left",buttonLeft);
        args.putString("button_right",buttonRight);
        CastAlertDialog dialog = new CastAlertDialog();
        dialog.setArguments(args);
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(dialog, CastAlertDialog.class.getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_alert;
    }

    @Override
    public void initView(View contentView) {
        Bundle args = getArguments();
        String title = args.getString("alert_title");
        String body = args.getString("alert_body");
        String btn_left = args.getString("button_left");
        String btn_right = args.getString("button_right");

        TextView tv_msg = contentView.findViewById(R.id.tv_msg);
        tv_msg.setText(body);
        // A negative icon id hides the title icon, so an alert has no close icon.
        setTitle(title,-1);
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        TextView btn_ok = contentView.findViewById(R.id.btn_ok);
        // The left button is made visible only when a label is given. For example, the factory
        // without buttons stores no label, getString returns null, and the visibility is left as
        // the layout sets it.
        if(!TextUtils.isEmpty(btn_left)){
            btn_cancel.setText(btn_left);
            btn_cancel.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(btn_right)){
            btn_ok.setText(btn_right);
        }

        contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Marking the close as user-driven makes onDismiss remove only this alert from the
        // registry instead of closing the other registered dialogs.
        handAction = true;
        if(v.getId() == R.id.btn_ok){
            // The dialog is dismissed before the listener runs; the ok button reports isCancel as
            // false and the cancel button reports true.
            dismiss();
            if(mViewClickListener != null){
                mViewClickListener.onViewClick(false,this);
            }
        }else if(v.getId() == R.id.btn_cancel){
            dismiss();
            if(mViewClickListener != null){
                mViewClickListener.onViewClick(true,this);
            }
        }
    }

    IViewClickListener mViewClickListener;

    /**
     * Only one listener is kept: a later call replaces it, and passing null turns reporting off.
     */
    public void setOnClickListener(IViewClickListener clickListener){
        mViewClickListener = clickListener;
    }
    public String mButtonL;
    public String mButtonR;

    public interface IViewClickListener{
        void onViewClick(boolean isCancel,DialogFragment dialog);
    }
}
