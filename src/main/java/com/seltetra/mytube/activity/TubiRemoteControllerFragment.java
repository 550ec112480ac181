/*
 * Hosts the device remote control as a plain fragment and hands its view, its lifecycle calls and
 * its key presses to a DeviceRemoteImpl built in onCreate. startPlay asks the proxy to synchronise
 * control.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.uiwidget.DeviceRemoteImpl;
import com.seltetra.uiwidget.IDeviceRemoteProxy;

public class TubiRemoteControllerFragment extends Fragment {
	View rootView;
	IDeviceRemoteProxy mDeviceRemoteProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onCreateView, which is why onCreateView and onKeyDown call the proxy
		// without a null check.
		mDeviceRemoteProxy = new DeviceRemoteImpl(this);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return mDeviceRemoteProxy.onCreateView(inflater, container);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mDeviceRemoteProxy != null) {
			mDeviceRemoteProxy.onResume();
		}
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
	 * Has no effect until onCreate has built the proxy.
	 */
	public void startPlay() {
		if (mDeviceRemoteProxy != null) {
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

	public boolean onKeyDown(int keycode) {
		// The proxy's answer is returned unchanged, so the caller learns whether the key was
		// consumed.
		return mDeviceRemoteProxy.onKeyDown(keycode);
	}
}
