/*
 * Shows the about dialog with the app version and, when an update URL is present, a link that
 * opens a confirm dialog whose positive button starts DownloadService with that URL. The version
 * entity travels in the fragment arguments, so showTubiAboutDialogFragment is the entry point that
 * makes the update link possible. Ten taps on the app icon open ChipIdActivity with the keys of
 * ChipidChecker's ticket map.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.cable.ChipidChecker;
import com.seltetra.dialog.CustomDialog;
import com.seltetra.entity.AppVersionEntity;
import com.seltetra.service.DownloadService;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.chromium.chrome.browser.ChromeApplication;

public class TubiAboutDialogFragment extends DialogFragment {

	AppVersionEntity mAppVersionEntity;
	/**
	 * Icon taps counted since the last launch of ChipIdActivity.
	 */
	private int count = 0;

	public static void showTubiAboutDialogFragment(FragmentActivity activity, AppVersionEntity appVersionEntity) {
		TubiAboutDialogFragment fragment = new TubiAboutDialogFragment();
		Bundle bundle = new Bundle();
		// Read back in onCreate under the same key; a fragment shown without these arguments
		// always shows the latest-version label.
		bundle.putParcelable("appversionentity", appVersionEntity);
		fragment.setArguments(bundle);
		fragment.show(activity.getSupportFragmentManager(), "TubiAboutDialogFragment");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAppVersionEntity = bundle.getParcelable("appversionentity");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		TextView tvVersion = view.findViewById(R.id.tv_version);
		ImageView iv_app_icon = view.findViewById(R.id.iv_app_icon);
		iv_app_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				count++;
				// The counter resets at the tenth tap, so taps 10, 20, 30 and so on each open the
				// activity.
				if (count == 10) {
					count = 0;
					String chipID;
					Map<String, Boolean> mChipidTickets = ChipidChecker.getInstace().mChipidTickets;
					// Because true is passed, this is the last key in the map's iteration order,
					// or null for an empty map. With keys A then B it is B, while idList below
					// carries both.
					chipID = getKey(mChipidTickets, true);
					LogUtil.d("cg", "chipID:" + chipID);
					// The cast holds because getKeyList always builds an ArrayList.
					ArrayList<String> keyList = (ArrayList<String>) getKeyList(mChipidTickets, true);
					Intent intent = new Intent();
					intent.putExtra("chipId", chipID);
					intent.putStringArrayListExtra("idList", keyList);
					intent.setClass(getActivity(), ChipIdActivity.class);
					startActivity(intent);
				}
			}
		});
		TextView tvInTubi = view.findViewById(R.id.tv_2017_tubi);
		tvInTubi.setText("@" + inflater.getContext().getString(R.string.at_2017_tubi));
		tvVersion.setText("Version:" + ManifestUtil.getVersionName(inflater.getContext()));
		TextView tvDesc = view.findViewById(R.id.label_version_desc);
		// A missing entity or an empty download URL leaves the description without a click
		// handler, so showChooseUpdateDialog never sees a null entity.
		if (mAppVersionEntity == null || TextUtils.isEmpty(mAppVersionEntity.getDownloadUrl())) {
			tvDesc.setText(R.string.label_latest_version);
		} else {
			tvDesc.setText(inflater.getContext().getString(R.string.click_to_version));
			tvDesc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed first, and the activity is taken at click time to host the confirm
					// dialog.
					TubiAboutDialogFragment.this.dismiss();
					showChooseUpdateDialog(getActivity());
				}
			});
		}
		View btnClose = view.findViewById(R.id.btn_close);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDialog() != null && getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
		});
		return view;
	}

	private void showChooseUpdateDialog(Context context) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.tubicast_update_version);
		builder.setMessage("Do you want to update this version:" + mAppVersionEntity.versioName + "?");
		builder.setNegativeButton(R.string.update_dialog_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.update_dialog_update_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Started through the application context, so the start does not depend on the
				// dismissed fragment.
				Intent intent = new Intent(ChromeApplication.getInstance(), DownloadService.class);
				intent.putExtra("extra_url", mAppVersionEntity.getDownloadUrl());// 传入下载路径
				ChromeApplication.getInstance().startService(intent);
			}
		});
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Dims what lies behind the dialog by half and clears the window background, leaving only
		// the layout drawn.
		if (getActivity() != null) {
			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.dimAmount = 0.5f;
			window.setBackgroundDrawableResource(R.color.transparent_color);
			window.setAttributes(params);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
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
	 * Each pass overwrites key, so true yields the last key visited and false always yields null;
	 * map values are never read.
	 */
	private String getKey(Map<String, Boolean> map, boolean value) {
		String key = null;
		Set<String> keySet = map.keySet();
		for (String className : keySet) {
			key = value ? className : null;
		}
		return key;
	}

	/**
	 * True copies every key in iteration order and false gives an empty list; map values are never
	 * read.
	 */
	private List<String> getKeyList(Map<String, Boolean> map, boolean value) {
		List<String> strings = new ArrayList<String>();
		Set<String> keySet = map.keySet();
		for (String className : keySet) {
			if (value) {
				strings.add(className);
			}
		}
		return strings;
	}
}
