package com.seltetra.cable;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's address on its Wi-Fi network, which the device fetches media from (port 5000).
 */
public class MemoDeviceService {

    public static String mIp;

    /**
     * Reads the phone's Wi-Fi address into mIp; null when the phone has none.
     */
    public static void initIp(Context context) {
        mIp = getWifiIp(context);
    }

    static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
