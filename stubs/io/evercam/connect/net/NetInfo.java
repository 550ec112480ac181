package io.evercam.connect.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

/**
 * Stand-in for evercam connect's NetInfo (not on Maven Central): the phone's Wi-Fi address and
 * its prefix length.
 */
public class NetInfo {
    private String localIp;
    private int cidr = 24;

    public NetInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        int ip = wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            localIp = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        }
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp != null && dhcp.netmask != 0) {
            cidr = Integer.bitCount(dhcp.netmask);
        }
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getCidr() {
        return cidr;
    }
}
