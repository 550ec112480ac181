package com.seltetra.cable;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Finds devices on the phone's own Wi-Fi network: every address of the /24 around the phone's
 * Wi-Fi address is probed once on the renderer port (short time-outs, a bounded pool), and each
 * renderer found enters DeviceContainer (unless DeviceLimiter limits its type). At the end of a
 * search, devices that did not answer it, or that DeviceLimiter now limits, leave DeviceContainer.
 * A new search replaces one still running.
 */
public class MemoDeviceServiceHelper implements DeviceChangeListener {

    private static final String sTag = "MemoDeviceServiceHelper";
    private static final int PROBE_THREADS = 32;

    private static MemoDeviceServiceHelper sInstance;

    private volatile ControlPoint mControlPoint;
    private final AtomicInteger mSearchId = new AtomicInteger();
    /** UDNs of the devices that answered since the current search started. */
    private final Set<String> mAnswered = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static synchronized MemoDeviceServiceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MemoDeviceServiceHelper();
        }
        return sInstance;
    }

    /** The control point, or null before the first search. */
    public ControlPoint getControlPoint() {
        return mControlPoint;
    }

    private synchronized ControlPoint controlPoint() {
        if (mControlPoint == null) {
            ControlPoint controlPoint = new ControlPoint();
            controlPoint.addDeviceChangeListener(this);
            mControlPoint = controlPoint;
        }
        return mControlPoint;
    }

    /** Starts a search of the phone's network in the background. */
    public void startFindDevice(Context context) {
        MemoDeviceService.initIp(context);
        final String ip = MemoDeviceService.mIp;
        final ControlPoint controlPoint = controlPoint();
        final int searchId = mSearchId.incrementAndGet();
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(controlPoint, ip, searchId);
            }
        }, "MemoDeviceSearch").start();
    }

    /** Stops a running search. */
    public void stopFindDevice() {
        mSearchId.incrementAndGet();
    }

    private void search(final ControlPoint controlPoint, String ip, final int searchId) {
        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
        mAnswered.clear();
        ExecutorService pool = Executors.newFixedThreadPool(PROBE_THREADS);
        for (int i = 1; i < 255; i++) {
            final String host = prefix + i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    if (mSearchId.get() == searchId) {
                        controlPoint.addDevice(host);
                    }
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            pool.shutdownNow();
        }
        if (mSearchId.get() == searchId) {
            for (Device device : getDevices()) {
                if (!mAnswered.contains(device.getUDN()) || DeviceLimiter.getInstace().isDeviceLimit(device)) {
                    DeviceContainer.getInstance().removeDevice(device);
                }
            }
        }
        Log.i(sTag, "search of " + prefix + "0/24 done, devices: " + getDevices().size());
    }

    /** Looks for a device at one typed IP; blocks. True if a renderer answered there. */
    public boolean searchIp(Context context, String ip) {
        if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
            MemoDeviceService.initIp(context);
        }
        return controlPoint().addDevice(ip);
    }

    /** The same list, in the same order, as DeviceContainer's. */
    public List<Device> getDevices() {
        return DeviceContainer.getInstance().getDevices();
    }

    public void selectDevice(int index) {
        List<Device> devices = getDevices();
        if (index >= 0 && index < devices.size()) {
            DeviceContainer.getInstance().setSelectedDevice(devices.get(index));
        }
    }

    /** A found device enters DeviceContainer unless its type may not be shown. */
    @Override
    public void deviceAdded(Device dev) {
        mAnswered.add(dev.getUDN());
        if (!DeviceLimiter.getInstace().isDeviceLimit(dev)) {
            DeviceContainer.getInstance().addDevice(dev);
        }
    }
}
