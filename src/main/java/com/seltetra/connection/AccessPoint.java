/*
 * Copies the SSID, BSSID, signal level, frequency and capabilities of one Wi-Fi scan result into
 * plain public fields, read once when the object is built.
 */
package com.seltetra.connection;

import android.net.wifi.ScanResult;

/**
 * A Wi-Fi network seen in a scan.
 */
public class AccessPoint {
    public String ssid;
    public String bssid;
    public int level;
    public int frequency;
    public String capabilities;

    public AccessPoint(ScanResult result) {
        ssid = result.SSID;
        bssid = result.BSSID;
        level = result.level;
        frequency = result.frequency;
        capabilities = result.capabilities;
    }
}
