/*
 * Shows the device remote as a full-screen dialog and passes its view, lifecycle calls, key
 * presses and playback requests to a DeviceRemoteImpl. One instance is shared through mInstance;
 * every construction replaces it, and getInstance creates it only when none exists. show removes
 * an already added instance before showing it again, so repeated calls reuse one fragment. The
 * toolbar back button and dialog key presses go to the proxy first, and a back press the proxy
 * does not handle closes the dialog.
 */
package com.seltetra.mytube.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.seltetra.uiwidget.DeviceRemoteImpl;
import com.seltetra.uiwidget.IDeviceRemoteProxy;
import com.seltetra.util.UIUtil;
import com.tubicast.R;

/**
 * 视频遥控
 */
public class TubiRemoteDialogFragment extends DialogFragment {
	IDeviceRemoteProxy mDeviceRemoteProxy;

	@SuppressLint("ValidFragment")
	public TubiRemoteDialogFragment() {
		// Any construction, including one made by the framework when it restores state, becomes
		// the shared instance.
		mInstance = this;
	}

	public static TubiRemoteDialogFragment mInstance;

	/**
	 * The lock covers only this null check and creation; the constructor's own assignment happens
	 * outside it.
	 */
	public static TubiRemoteDialogFragment getInstance() {
		synchronized (TubiRemoteDialogFragment.class) {
			if (mInstance == null) {
				mInstance = new TubiRemoteDialogFragment();
			}
		}
		return mInstance;
	}


	/**
	 * Detaches the shared instance, and only while this fragment is added.
	 */
	public void detach(FragmentActivity activity) {
		if (activity != null) {
			if (isAdded()) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				ft.detach(TubiRemoteDialogFragment.getInstance());
				ft.commit();
			}
		}
	}

	public static void showTubiRemoteDialog(FragmentActivity activity) {
		TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment.getInstance();
		fragment.show(activity.getSupportFragmentManager(), "TubiRemoteControll");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard keeps the existing proxy when the same instance is created again.
		if (mDeviceRemoteProxy == null) {
			mDeviceRemoteProxy = new DeviceRemoteImpl(this);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = mDeviceRemoteProxy.onCreateView(inflater, container);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.back_tb);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean handle = mDeviceRemoteProxy.onKeyDown(KeyEvent.KEYCODE_BACK);
				// The dialog closes only when the proxy reports back as unhandled.
				if (!handle) {
					dismiss();
				}
			}
		});
		return view;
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
	public void onResume() {
		super.onResume();
		if (mDeviceRemoteProxy != null) {
			mDeviceRemoteProxy.onResume();
		}
		if (getActivity() != null && getDialog() != null) {
			// Only key-down events reach the proxy; key-up events return false and go on to the
			// dialog's default handling.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (mDeviceRemoteProxy != null && event.getAction() == KeyEvent.ACTION_DOWN) {
						return mDeviceRemoteProxy.onKeyDown(keyCode);
					} else {
						return false;
					}
				}
			});
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			// Sizes the window to the full screen width and height from UIUtil, centred and dimmed
			// by half.
			int[] wh = UIUtil.getScreenWidthAndHeight(getActivity().getApplicationContext());
			params.width = wh[0];
			params.height = wh[1];
			params.dimAmount = 0.5f;
			window.setBackgroundDrawableResource(R.color.transparent_color);
			window.setAttributes(params);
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
		if (mDeviceRemoteProxy != null) {
			// onDetach calls the proxy's onDestroy as well, so one teardown can reach it twice.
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
			mDeviceRemoteProxy.onDestroy();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public String getPlayingUrl() {
		// Returns an empty string before onCreate has built the proxy.
		return mDeviceRemoteProxy == null ? "" : mDeviceRemoteProxy.getPlayingUrl();
	}

	public void release() {
		if (mDeviceRemoteProxy != null) {
			mDeviceRemoteProxy.release();
		}
	}

	public void playNewUrl(String videoId, String url) {
		if (mDeviceRemoteProxy != null) {
			mDeviceRemoteProxy.playNew(videoId, url);
		}
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Removing and dismissing first lets the shared instance be shown again under the new
		// manager and tag; a failure here is printed, and the show still goes ahead.
		if (isAdded()) {
			try {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(this).commit();
				dismissAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.show(manager, tag);
	}

}
