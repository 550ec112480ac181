package com.seltetra.cable;

import android.text.TextUtils;

import com.seltetra.sdk.IMemoDeviceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Device;

/**
 * The devices found on the network, in the order found, and the one selected. Listeners hear of
 * each device added or removed, on the thread that found or removed it.
 */
public class DeviceContainer {

    private static DeviceContainer sInstance;

    private final List<Device> mDevices = new CopyOnWriteArrayList<Device>();
    private volatile Device mSelectedDevice;
    private final List<DeviceChangeListener> mDeviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final List<IMemoDeviceListener> mMemoDeviceListeners = new CopyOnWriteArrayList<IMemoDeviceListener>();

    public static synchronized DeviceContainer getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceContainer();
        }
        return sInstance;
    }

    public List<Device> getDevices() {
        return mDevices;
    }

    public Device getSelectedDevice() {
        return mSelectedDevice;
    }

    public void setSelectedDevice(Device device) {
        mSelectedDevice = device;
    }

    /**
     * Adds a device unless one with the same UDN is already listed. The first device found while
     * none is selected becomes the selected one.
     */
    public void addDevice(Device device) {
        synchronized (mDevices) {
            for (Device d : mDevices) {
                if (TextUtils.equals(d.getUDN(), device.getUDN())) {
                    return;
                }
            }
            mDevices.add(device);
            if (mSelectedDevice == null) {
                mSelectedDevice = device;
            }
        }
        for (DeviceChangeListener listener : mDeviceChangeListeners) {
            listener.onDeviceAdd(device);
        }
    }

    public void removeDevice(Device device) {
        if (device != null && mDevices.remove(device)) {
            onRemoved(device);
        }
    }

    /** Removes every listed device with this UDN. */
    public void removeDevice(String udn) {
        for (Device d : mDevices) {
            if (TextUtils.equals(d.getUDN(), udn)) {
                removeDevice(d);
            }
        }
    }

    private void onRemoved(Device device) {
        if (mSelectedDevice == device) {
            mSelectedDevice = null;
        }
        for (DeviceChangeListener listener : mDeviceChangeListeners) {
            listener.onDeviceRemove(device);
        }
    }

    public void registDeviceChangeListener(DeviceChangeListener listener) {
        if (listener != null && !mDeviceChangeListeners.contains(listener)) {
            mDeviceChangeListeners.add(listener);
        }
    }

    public void unRegistDeviceChangeListener(DeviceChangeListener listener) {
        mDeviceChangeListeners.remove(listener);
    }

    public List<IMemoDeviceListener> getMemoDeviceListeners() {
        return mMemoDeviceListeners;
    }

    public interface DeviceChangeListener {
        void onDeviceAdd(Device device);

        void onDeviceRemove(Device device);
    }
}
