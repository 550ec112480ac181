/*
 * Checks fixed lists of phone-state, storage, Wi-Fi and location permissions and either requests
 * the ungranted ones from an activity or returns them to the caller. Both paths filter with
 * ContextCompat.checkSelfPermission and keep the list order. The request path only asks on API 23
 * and above, with request code 100, so the answer comes to that activity's permission result
 * callback under that code.
 */
package com.seltetra.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	public static void requestUsefulPermission(Activity activity) {
		String[] permission = new String[] { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, };
		// The cast holds because the helper calls toArray with a String[] argument. An empty
		// result means every permission is granted, and no dialog is shown.
		String[] denyPermissions = (String[]) getUngrantedPermissions(activity.getApplicationContext(), permission);
		if (denyPermissions.length == 0)
			return;
		// Below API 23 nothing is requested, since permissions there are granted at install.
		if (Build.VERSION.SDK_INT >= 23)
			activity.requestPermissions(denyPermissions, 100);
	}

	private static Object[] getUngrantedPermissions(Context ctx, String[] permission) {
		List denyPermissions = new ArrayList();
		for (String value : permission) {
			if (ContextCompat.checkSelfPermission(ctx, value) != PackageManager.PERMISSION_GRANTED)
				denyPermissions.add(value);
		}
		return denyPermissions.toArray(new String[denyPermissions.size()]);
	}

	/**
	 * Runs the same check over six permissions, leaving out the two storage ones, and only reports
	 * the result without requesting. The array is a String[] at runtime, so callers can cast it.
	 */
	public static Object[] getApUnConfirmPermissions(Context ctx) {
		String[] permission = new String[] { Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION };
		List denyPermissions = new ArrayList();
		for (String value : permission) {
			if (ContextCompat.checkSelfPermission(ctx, value) != PackageManager.PERMISSION_GRANTED)
				denyPermissions.add(value);
		}
		return denyPermissions.toArray(new String[denyPermissions.size()]);
	}
}
