package com.seltetra.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.tubicast.R;

/**
 * Base of the app's small dialogs: a floating window without title or frame whose layout
 * (getLayoutId) draws its own background. The views are set up (setUpViews) when the dialog is
 * first shown.
 */
public abstract class AbsLoadingDialog extends Dialog {

    public AbsLoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setUpViews();
    }

    public abstract int getLayoutId();

    /**
     * Finds and fills the views of the layout; subclasses call super first.
     */
    public void setUpViews() {
    }
}
