/*
 * Waiting dialog with a grey animated indicator and an optional message that setMessage can
 * replace later.
 */
package com.seltetra.dialog;

import android.content.Context;
import android.widget.TextView;

import com.tubicast.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MemoLoadingSimpleDialog extends AbsLoadingDialog {

    private String mMessage;
    private AVLoadingIndicatorView mLoadingView;

    public MemoLoadingSimpleDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }


    @Override
    public void setUpViews() {
        super.setUpViews();
        mLoadingView = findViewById(R.id.pb_load);
        mLoadingView.setIndicatorColor(getContext().getResources().getColor(R.color.progress_gray));
        mLoadingView.show();
        // A null message keeps the layout's default text in place.
        if (null != mMessage) {
            ((TextView) findViewById(R.id.msg_tv)).setText(mMessage);
        }
    }

    public void setMessage(String message) {
        mMessage = message;
        ((TextView) findViewById(R.id.msg_tv)).setText(mMessage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_waiting;
    }
}
