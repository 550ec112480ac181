/*
 * Shows a device remote-control panel as a dialog fragment and hands its work to an
 * IDeviceRemoteProxy. onCreate builds a DeviceRemoteImpl for this fragment, and onCreateView asks
 * it for the content view. The resume, pause, destroy, detach and dismiss callbacks and the key
 * listener all forward to the proxy. A static field holds the most recently constructed instance,
 * which getInstance and showTubiRemoteDialog reuse. Because the proxy is created in onCreate,
 * release and playNewUrl do nothing and getPlayingUrl returns an empty string until the fragment
 * has been created.
 */
package com.seltetra.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class TubiRemoteDialogFragment extends BaseCastDialogFragment {

    IDeviceRemoteProxy mDeviceRemoteProxy;

    /**
     * Set by the constructor as well as by getInstance, so a fragment the framework recreates
     * replaces the instance that later static calls return.
     */
    public static TubiRemoteDialogFragment mInstance;


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View v) {

    }

    public static TubiRemoteDialogFragment getInstance() {
        // The lock makes the null check and the creation one step, so concurrent first calls build
        // a single fragment.
        synchronized (TubiRemoteDialogFragment.class) {

            if (mInstance == null) {
                mInstance = new TubiRemoteDialogFragment();
            }
        }
        return mInstance;
    }

    public void detach(){
        if (isAdded() && getActivity() != null ) {
            // Allowing state loss lets the removal commit even after the activity has saved its
            // state, where a plain commit would throw.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public static void showTubiRemoteDialog(FragmentActivity activity) {
        TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment.getInstance();
        fragment.show(activity.getSupportFragmentManager(), "TubiRemoteControll");
    }

    @SuppressLint("ValidFragment")
    public TubiRemoteDialogFragment() {
        mInstance = this;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mDeviceRemoteProxy == null ){
            mDeviceRemoteProxy = new DeviceRemoteImpl(this);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title bar must be removed before the dialog's content is set, which is why this
        // comes ahead of building the view; getDialog must be non-null here, so the fragment has
        // to be shown as a dialog.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return mDeviceRemoteProxy.onCreateView(inflater,container);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getBodyHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.onResume();
        }
        if (null != getActivity() && getDialog() != null) {
            // Installed on each resume; only key-down events reach the proxy, whose return value
            // decides whether the dialog consumes the key, so key-up events fall through to
            // default handling.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (mDeviceRemoteProxy != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        return mDeviceRemoteProxy.onKeyDown(keyCode);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns the default display size in pixels, with index 0 the width and index 1 the height.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        int[] wah = new int[2];
        wah[0] = screenWidth;
        wah[1] = screenHeight;
        return wah;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.onDestroy();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mDeviceRemoteProxy != null) {
            // The proxy's onDestroy is called here as well, so after a normal teardown it receives
            // that call from both onDestroy and onDetach.
            mDeviceRemoteProxy.onDestroy();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.onDismiss(dialog);
        }
    }

    public String getPlayingUrl() {
        return mDeviceRemoteProxy == null ? "" : mDeviceRemoteProxy.getPlayingUrl();
    }

    public void release() {
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.release();
        }
    }

    public void playNewUrl(String url, String title) {
        if (mDeviceRemoteProxy != null) {
            mDeviceRemoteProxy.playNew(url, title);
        }
    }

}
