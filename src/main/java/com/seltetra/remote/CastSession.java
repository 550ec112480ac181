/*
 * Ties one UPnP device to a lazily created RemoteMediaClient and to the media info last set for
 * it. CastSessionManager keeps one of these per chip id. The client is built from whatever device
 * is held when getRemoteMediaClient is first called, and setDevice later pushes a new device into
 * it. close and stopPlay both clear the media info, and close also drops the device.
 */
package com.seltetra.remote;

import android.text.TextUtils;

import com.seltetra.CastMediaInfo;
import com.seltetra.cable.DeviceContainer;

import org.cybergarage.upnp.Device;

public class CastSession {
    Device mDevice;
    private RemoteMediaClient mRemoteMediaClient;
    private String mDeviceId;
    private CastMediaInfo mCastMediaInfo;

    public CastMediaInfo getCastMediaInfo() {
        return mCastMediaInfo;
    }

    /**
     * Later device changes reach an existing client only through setDevice.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        if (mRemoteMediaClient == null) {
            create();
        }
        return mRemoteMediaClient;
    }

    /**
     * If no device in the container has this chip id, mDevice stays null.
     */
    public CastSession(String deviceId) {
        mDeviceId = deviceId;
        for (Device device : DeviceContainer.getInstance().getDevices()) {
            if (TextUtils.equals(deviceId, device.getChipId())) {
                mDevice = device;
                break;
            }
        }
    }

    public CastSession(Device device) {
        mDevice = device;
    }

    public void setDevice(Device device) {
        mDevice = device;
        // This call also forces the client to be created; the client is updated only when it
        // reports a different device instance, compared by reference.
        if (getRemoteMediaClient().getSessionDevice() != device) {
            getRemoteMediaClient().setDevice(device);
        }
    }

    public void create() {
        mRemoteMediaClient = new RemoteMediaClient(mDevice);
    }

    public void close() {
        // The client reference is kept after close, so a later getRemoteMediaClient returns this
        // same instance.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.close();
        }
        mDevice = null;
        mCastMediaInfo = null;
    }

    public void setCastMediaInfo(CastMediaInfo castMediaInfo) {
        mCastMediaInfo = castMediaInfo;

    }

    public void stopPlay() {
        // The media info is cleared only when a client exists to send the stop through.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.stop();
            mCastMediaInfo = null;
        }
    }
}
