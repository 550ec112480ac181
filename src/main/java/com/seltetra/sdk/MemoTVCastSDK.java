package com.seltetra.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.seltetra.OnScanResultListener;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.connection.AccessPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * The cast SDK's entry: device search on the phone's Wi-Fi network or at a typed IP, the
 * selected device, and the phone's Wi-Fi (state, scans, the devices' hotspots seen in a scan).
 */
public class MemoTVCastSDK {

    /** Devices not yet on a home Wi-Fi offer a hotspot whose SSID starts with this. */
    public static final String DEVICE_AP_PREFIX = "tubicast";

    private static Context sContext;
    private static OnScanResultListener sScanListener;
    private static BroadcastReceiver sScanReceiver;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        MemoDeviceService.initIp(sContext);
    }

    /** The application context given to init, or null before it. */
    public static Context getInstance() {
        return sContext;
    }

    /** Searches the phone's Wi-Fi network for devices in the background. */
    public static void startSearchLiveDevice(Context context) {
        if (sContext == null) {
            init(context);
        }
        MemoDeviceServiceHelper.getInstance().startFindDevice(context);
    }

    /** Stops searching and scanning. */
    public static void exit() {
        MemoDeviceServiceHelper.getInstance().stopFindDevice();
        if (sScanReceiver != null && sContext != null) {
            try {
                sContext.unregisterReceiver(sScanReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            sScanReceiver = null;
        }
        sScanListener = null;
    }

    public static Device getSelectedDevice() {
        return DeviceContainer.getInstance().getSelectedDevice();
    }

    /**
     * Looks for a device at an IP the user typed, on a worker thread; the listener hears whether
     * one answered (and it then is in DeviceContainer).
     */
    public static void sendHelpIpInfo(final Context context, final String ip, final SearchIpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean found = MemoDeviceServiceHelper.getInstance().searchIp(context, ip);
                if (listener != null) {
                    listener.searchResult(found);
                }
            }
        }, "SearchIp").start();
    }

    private static WifiManager wifiManager() {
        return sContext == null ? null : (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiOpen() {
        WifiManager wifiManager = wifiManager();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static void openWifi() {
        setWifiEnabled(true);
    }

    public static void setWifiEnabled(boolean enabled) {
        WifiManager wifiManager = wifiManager();
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enabled);
        }
    }

    public static void startScan() {
        WifiManager wifiManager = wifiManager();
        if (wifiManager != null && !wifiManager.startScan() && sScanListener != null) {
            sScanListener.onScanErrorOccurs();
        }
    }

    public static List<ScanResult> getScanResults() {
        WifiManager wifiManager = wifiManager();
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        return results == null ? Collections.<ScanResult>emptyList() : results;
    }

    /** The phone's current SSID without quotes, "" when it has none. */
    public static String getSSID() {
        WifiManager wifiManager = wifiManager();
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }

    /**
     * The listener hears, after each scan, the devices' hotspots found (or that the scan
     * failed). One listener at a time.
     */
    public static void registerScanReceiver(OnScanResultListener listener) {
        sScanListener = listener;
        if (sScanReceiver != null || sContext == null) {
            return;
        }
        sScanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OnScanResultListener l = sScanListener;
                if (l == null) {
                    return;
                }
                if (!intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)) {
                    l.onScanErrorOccurs();
                    return;
                }
                List<AccessPoint> deviceAps = new ArrayList<AccessPoint>();
                for (ScanResult result : getScanResults()) {
                    if (result.SSID != null && result.SSID.startsWith(DEVICE_AP_PREFIX)) {
                        deviceAps.add(new AccessPoint(result));
                    }
                }
                l.onScanResultUpdateChanged(deviceAps);
            }
        };
        sContext.registerReceiver(sScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public interface SearchIpListener {
        void searchResult(boolean found);
    }

    public interface ISetTvWifiListener {
        void onSendFail();

        void onApStateChanged(MemoStatusPacket packet, boolean changed);
    }
}
