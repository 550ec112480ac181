package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for CyberLink UPnP's ControlPoint (not on Maven Central), in the modified form the app
 * calls: with no SSDP (no multicast), a device is added from a bare IP by reading its UPnP
 * description from the renderer's fixed HTTP port, with short time-outs.
 */
public class ControlPoint {

    /** The HTTP port a renderer serves its description and control URLs on. */
    public static final int DEVICE_PORT = 39520;
    /** The description path on that port. */
    public static final String DESCRIPTION_PATH = "/description.xml";
    /** Only renderers are controlled. */
    public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private static final int TIMEOUT_MS = 1500;

    private final Map<String, Device> mDevices = new LinkedHashMap<String, Device>();
    private final List<DeviceChangeListener> mListeners = new CopyOnWriteArrayList<DeviceChangeListener>();

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Reads the description at http://ip:DEVICE_PORT/description.xml. A media renderer with a UDN
     * is kept (replacing an older entry with the same UDN) and every listener is told.
     *
     * @return true if a renderer answered at this IP
     */
    public boolean addDevice(String ip) {
        String location = "http://" + ip + ":" + DEVICE_PORT + DESCRIPTION_PATH;
        String xml = httpGet(location);
        if (xml == null || !xml.contains(MEDIA_RENDERER)) {
            return false;
        }
        Device device = new Device(location, xml);
        if (device.getUDN() == null || device.getUDN().length() == 0) {
            return false;
        }
        synchronized (mDevices) {
            mDevices.put(device.getUDN(), device);
        }
        for (DeviceChangeListener listener : mListeners) {
            listener.deviceAdded(device);
        }
        return true;
    }

    private static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
