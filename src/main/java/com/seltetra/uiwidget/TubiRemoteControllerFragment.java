/*
 * Hosts a device remote control whose work is done by a DeviceRemoteImpl created in onCreate and
 * held through IDeviceRemoteProxy. View creation, resume, pause, startPlay and key handling are
 * forwarded to it; the other lifecycle overrides only call super.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TubiRemoteControllerFragment extends Fragment {
    IDeviceRemoteProxy mDeviceRemoteProxy;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeviceRemoteProxy=new DeviceRemoteImpl(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having set the proxy, which the fragment lifecycle guarantees before
        // onCreateView.
        return mDeviceRemoteProxy.onCreateView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDeviceRemoteProxy!=null){
            mDeviceRemoteProxy.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDeviceRemoteProxy!=null){
            mDeviceRemoteProxy.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Forwards to synControl. Calls made before onCreate has run are ignored by the null check.
     */
    public void startPlay(){
        if (mDeviceRemoteProxy!=null){
            mDeviceRemoteProxy.synControl();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Not a Fragment callback: the host must pass key codes in itself, and it gets back whatever
     * the proxy returns. There is no null check, so it must be called after onCreate.
     */
    public boolean onKeyDown(int keyCode){
        return mDeviceRemoteProxy.onKeyDown(keyCode);
    }
}
