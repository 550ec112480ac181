/*
 * Both checks go through getNetworInfoInstance, so they judge only the active network. isOnline
 * needs it connected, and IsWifiNetworkAvailable also needs its type to be Wi-Fi.
 */
package com.seltetra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class IOUtil {

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getNetworInfoInstance(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as having no network, so both checks return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = getNetworInfoInstance(context);
        return info != null && info.isConnected();
    }

    public static boolean IsWifiNetworkAvailable(Context context) {
        NetworkInfo info = getNetworInfoInstance(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
