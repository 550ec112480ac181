package com.seltetra.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi link.
 */
public class MemoWifiManager {

    private static WifiInfo getInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The signal level, 1 (weakest) to 5; 0 without a link. */
    public static int getWifiStrength(Context context) {
        WifiInfo info = getInfo(context);
        if (info == null || info.getNetworkId() == -1 && info.getIpAddress() == 0) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(info.getRssi(), 5) + 1;
    }

    /** The SSID of the current network without quotes, "" without a link. */
    public static String getWifiSSID(Context context) {
        WifiInfo info = getInfo(context);
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }
}
