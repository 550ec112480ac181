package org.cybergarage.upnp;

import com.seltetra.cable.MediaInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for CyberLink UPnP's Device (not on Maven Central), in the modified form the app
 * calls: a renderer read from its UPnP device description (friendly name, UDN, chip id, device
 * type code, service control URLs), plus the play state and media info the app caches on it.
 */
public class Device {

    private String mURLBase;
    private String mFriendlyName;
    private String mUDN;
    private String mChipId;
    private int mDeviceType86 = -1;
    private final Map<String, String> mControlURLs = new HashMap<String, String>();
    private final Map<String, String> mSCPDURLs = new HashMap<String, String>();

    private volatile String mPlayState;
    private volatile MediaInfo mCurrentMediaInfo;

    /**
     * @param location    the URL the description was read from
     * @param description the description XML
     */
    public Device(String location, String description) {
        mURLBase = tag(description, "URLBase");
        if (mURLBase == null || mURLBase.length() == 0) {
            int slash = location.indexOf('/', location.indexOf("//") + 2);
            mURLBase = slash > 0 ? location.substring(0, slash + 1) : location;
        }
        mFriendlyName = tag(description, "friendlyName");
        mUDN = tag(description, "UDN");
        mChipId = tag(description, "chipId");
        String type = tag(description, "deviceType86");
        if (type != null) {
            try {
                mDeviceType86 = Integer.parseInt(type.trim());
            } catch (NumberFormatException e) {
                mDeviceType86 = -1;
            }
        }
        Matcher m = Pattern.compile("<service>(.*?)</service>", Pattern.DOTALL).matcher(description);
        while (m.find()) {
            String serviceType = tag(m.group(1), "serviceType");
            if (serviceType != null) {
                mControlURLs.put(serviceType, tag(m.group(1), "controlURL"));
                mSCPDURLs.put(serviceType, tag(m.group(1), "SCPDURL"));
            }
        }
    }

    /** Returns the text of the first element with this name, or null (XML entities decoded). */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim();
    }

    public String getURLBase() {
        return mURLBase;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String name) {
        mFriendlyName = name;
    }

    public String getUDN() {
        return mUDN;
    }

    public String getChipId() {
        return mChipId;
    }

    /** The vendor's device type code, -1 when the description has none. */
    public int getDeviceType86() {
        return mDeviceType86;
    }

    /** Absolute control URL of the service of this type, or null if the device has none. */
    public String getControlURL(String serviceType) {
        return getAbsoluteURL(mControlURLs.get(serviceType));
    }

    /** Absolute service description (SCPD) URL of the service of this type, or null. */
    public String getSCPDURL(String serviceType) {
        return getAbsoluteURL(mSCPDURLs.get(serviceType));
    }

    private String getAbsoluteURL(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = mURLBase.endsWith("/") ? mURLBase.substring(0, mURLBase.length() - 1) : mURLBase;
        return base + (url.startsWith("/") ? url : "/" + url);
    }

    public String getPlayState() {
        return mPlayState;
    }

    public void setPlayState(String playState) {
        mPlayState = playState;
    }

    /** A new media item was cast: the state is set (the controller's play has recorded its media info). */
    public void setNewPlayingState(String playState) {
        mPlayState = playState;
    }

    public MediaInfo getCurrentMediaInfo() {
        return mCurrentMediaInfo;
    }

    public void setCurrentMediaInfo(MediaInfo mediaInfo) {
        mCurrentMediaInfo = mediaInfo;
    }
}
