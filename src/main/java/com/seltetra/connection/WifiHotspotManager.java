package com.seltetra.connection;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * The phone's own hotspot (used when the device joins the phone's hotspot instead of a home
 * Wi-Fi).
 */
public class WifiHotspotManager {

    private static WifiHotspotManager sInstance;
    private final WifiManager mWifiManager;

    private WifiHotspotManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHotspotManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WifiHotspotManager(context);
        }
        return sInstance;
    }

    /** The hotspot's configuration (SSID, key), or null when the system does not give it. */
    public WifiConfiguration getAPConfiguration() {
        try {
            Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(mWifiManager);
        } catch (Exception e) {
            return null;
        }
    }
}
