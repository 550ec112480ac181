package com.seltetra.connection;

import android.text.TextUtils;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoStatusPacket;
import com.seltetra.remote.RemoteDevice;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.sdk.MemoTVCastSDK;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Device;

/**
 * Asks each found device for its Wi-Fi status (the vendor service's GetApState action) and keeps
 * the reports in sDevicePacketMap, keyed by chip id (the part before any '#'). The Wi-Fi state
 * listeners kept by RemoteDevice hear of each report (changed: the status differs from the last
 * one), or that a device did not answer.
 */
public class ConnectInfoSender {

    public static HashMap<String, MemoStatusPacket> sDevicePacketMap = new HashMap<String, MemoStatusPacket>();

    private static ConnectInfoSender sInstance;
    private volatile boolean mRunning;

    public static synchronized ConnectInfoSender getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectInfoSender();
        }
        return sInstance;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** Collects one status report from every device found, on a worker thread. */
    public synchronized void startDeviceApWork() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Device device : DeviceContainer.getInstance().getDevices()) {
                        collect(device);
                    }
                } finally {
                    mRunning = false;
                }
            }
        }, "DeviceApWork").start();
    }

    private void collect(Device device) {
        String chipId = device.getChipId();
        if (TextUtils.isEmpty(chipId)) {
            return;
        }
        if (chipId.contains("#")) {
            chipId = chipId.split("#")[0];
        }
        Map<String, String> out = MemoTVCastController.invoke(device, MemoTVCastController.WIFI_CONTROL, "GetApState");
        if (out == null) {
            for (MemoTVCastSDK.ISetTvWifiListener listener : listeners()) {
                listener.onSendFail();
            }
            return;
        }
        MemoStatusPacket packet = new MemoStatusPacket();
        packet.chipId = chipId;
        try {
            packet.status = Integer.parseInt(out.get("Status"));
        } catch (NumberFormatException e) {
            packet.status = 1;
        }
        packet.reciveSSID = out.get("SSID");
        packet.apName = out.get("ApName");
        MemoStatusPacket old;
        synchronized (sDevicePacketMap) {
            old = sDevicePacketMap.put(chipId, packet);
        }
        for (MemoTVCastSDK.ISetTvWifiListener listener : listeners()) {
            listener.onApStateChanged(packet, old == null || old.status != packet.status);
        }
    }

    private static MemoTVCastSDK.ISetTvWifiListener[] listeners() {
        java.util.List<MemoTVCastSDK.ISetTvWifiListener> list = RemoteDevice.getInstance().getDeviceChangeListenerList();
        return list.toArray(new MemoTVCastSDK.ISetTvWifiListener[list.size()]);
    }
}
