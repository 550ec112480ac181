/*
 * Caches the latest connectivity state in static fields and passes it to registered listeners,
 * updating only on connectivity broadcasts. On each one, onReceive stores the type, type name and
 * extra info, or -1 and nulls when no network is available. When a network is available it also
 * starts device discovery. Either way it refreshes the IP in MemoDeviceService and then notifies
 * every listener. The static getters expose the same cached values, and registerListener hands
 * them to a new listener once a broadcast has set them.
 */
package com.seltetra.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.util.IOUtil;

import java.util.ArrayList;

public class ConnectChangeReceiver extends BroadcastReceiver {

	private static ArrayList<OnConnectChangedListener> sListeners = new ArrayList<>();
	/**
	 * Integer.MAX_VALUE means no connectivity broadcast has been handled yet, which
	 * registerListener checks before replaying; -1 means the last broadcast found no available
	 * network.
	 */
	private static volatile int sType = Integer.MAX_VALUE;
	private static volatile String sTypeName;
	private static volatile String sExtraInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Any other action is ignored, so the cached values change only here.
		if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
			NetworkInfo netInfo = IOUtil.getNetworInfoInstance(context);
			if (netInfo != null && netInfo.isAvailable()) {
				sType = netInfo.getType();
				sTypeName = netInfo.getTypeName();
				sExtraInfo = netInfo.getExtraInfo();
				MemoDeviceServiceHelper.getInstance().startFindDevice(context);
				// An empty extra info, or any Wi-Fi network, falls back to the type name, so a
				// Wi-Fi network reports extra info equal to its type name.
				if (TextUtils.isEmpty(sExtraInfo) || "wifi".equalsIgnoreCase(sTypeName)) {
					sExtraInfo = sTypeName;
				}
			} else {
				sType = -1;
				sTypeName = null;
				sExtraInfo = null;
			}
			// Runs for both outcomes, after the static fields are updated.
			MemoDeviceService.initIp(context);
			if (sListeners.size() > 0) {
				// Listeners are called from an array copy, so one may register or unregister
				// during its callback without breaking the loop.
				OnConnectChangedListener[] listeners = new OnConnectChangedListener[sListeners.size()];
				sListeners.toArray(listeners);
				for (OnConnectChangedListener listener : listeners) {
					if (listener != null) {
						listener.onConnectChange(sType, sTypeName, sExtraInfo);
					}
				}
			}
		}
	}

    /**
     * 获取当前数据网络类型
     */
	public static int getType() {
		return sType;
	}

    /**
     * 获取当前数据网络类型名称
     */
	public static String getTypeName() {
		return sTypeName;
	}

    /**
     * 获取当前数据网络附加信息
     */
	public static String getExtraInfo() {
		return sExtraInfo;
	}

    /**
     * 注册数据网络监听
     */
	public static void registerListener(OnConnectChangedListener listener) {
		// Duplicates are skipped, and a new listener gets the cached state at once before it is
		// added.
		if (listener != null && !sListeners.contains(listener)) {
			if (sType != Integer.MAX_VALUE) {
				listener.onConnectChange(sType, sTypeName, sExtraInfo);
			}
			sListeners.add(listener);
		}
	}

    /**
     * 注销数据网络监听
     */
	public static void unregisterListener(OnConnectChangedListener listener) {
		if (listener != null) {
			sListeners.remove(listener);
		}
	}

	public static interface OnConnectChangedListener {
		public void onConnectChange(int type, String typeName, String extraInfo);
	}

}
