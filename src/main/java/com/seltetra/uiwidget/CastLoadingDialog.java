/*
 * Shows a loading dialog with a title and message. startCastLoading packs both into the arguments
 * and adds the fragment, initView later reads them into the layout, and setMessage can replace the
 * text while the dialog is attached.
 */
package com.seltetra.uiwidget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;

public class CastLoadingDialog extends BaseCastDialogFragment {
    String alertBody;

    /**
     * Adds the fragment through a transaction tagged with the class name; commitAllowingStateLoss
     * lets it be added even after the activity has saved its state. The returned instance lets the
     * caller update or close it.
     */
    public static CastLoadingDialog startCastLoading(final FragmentActivity activity, String alertTitle, String alertBody) {
        Bundle bundle = new Bundle();
        bundle.putString("alert_title", alertTitle);
        bundle.putString("alert_body", alertBody);

        CastLoadingDialog instance = new CastLoadingDialog();
        instance.setArguments(bundle);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String tag = CastLoadingDialog.class.getSimpleName();
        fragmentTransaction.add(instance, tag);
        fragmentTransaction.commitAllowingStateLoss();
        return instance;
    }


    public void setMessage(String alertBody) {
        this.alertBody = alertBody;
        // The text view is only updated while attached; before that, the new body is just stored.
        if(getActivity()!=null){
            TextView tv=mRootView.findViewById(R.id.tv_msg);
            tv.setText(this.alertBody);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_cast_loading;
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getArguments();
        String title = bundle.getString("alert_title");
        String body = bundle.getString("alert_body");

        TextView tv=view.findViewById(R.id.tv_msg);
        tv.setText(body);

        setTitle(title,R.drawable.cast_ic_back);

    }

    public void setBackPressListener(View.OnClickListener listener){
        super.setTitleBackClickListener(listener);
    }
}
