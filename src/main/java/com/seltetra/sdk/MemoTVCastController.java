/*
 * Builds SOAP envelopes by hand for UPnP actions and posts them with HttpURLConnection to the
 * control URL the Device lists for a service. The out arguments are pulled from the reply with
 * regular expressions rather than an XML parser. Each public operation is a call to invoke whose
 * null result is mapped to false, "", -1, 0, null or the failure string. play also stores the new
 * play state on the device and posts it on the EventBus, and getMediaInfo stores what it reads on
 * the device.
 */
package com.seltetra.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;
import com.seltetra.mytube.activity.event.EventDeviceState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

/**
 * Talks to a device as a UPnP AV renderer: AVTransport and RenderingControl actions posted to
 * the device's control URLs, and the vendor service whose SetWifi/GetWifi actions carry the
 * option and command strings. Every call blocks; a device that does not answer gives the failure
 * value of the call.
 */
public class MemoTVCastController implements IController {

    private static final String sTag = "MemoTVCastController";

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /**
     * This vendor service's SetWifi and GetWifi actions each take one Command argument and answer
     * with a Result out argument.
     */
    public static final String WIFI_CONTROL = "urn:schemas-seltetra-com:service:WifiControl:1";

    public static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";
    /**
     * getWifi returns this when the action fails or its reply has no Result.
     */
    private static final String FAILED = "faild";

    /**
     * Control actions may wait up to 15 s for a reply, while httpGet uses the 3 s value for both
     * connecting and reading.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final int READ_TIMEOUT_MS = 15000;

    @Override
    public boolean play(Device device, String url, String title) {
        // Playing takes two actions: SetAVTransportURI with DIDL-Lite metadata, then Play at speed
        // 1. Because of the short-circuit, Play is sent only if the URI was accepted, and a null
        // from either action makes played false.
        boolean played = invoke(device, AV_TRANSPORT, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", url,
                "CurrentURIMetaData", didl(url, title)) != null
                && invoke(device, AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1") != null;
        if (played) {
            // The device then knows what plays, for the now-playing bar (the state last, as the bar
            // reads it first); the posted state has the bars read it.
            device.setCurrentMediaInfo(getMediaInfo(device));
            device.setPlayState(EventDeviceState.sStatePlaying);
            EventBus.getDefault().post(new EventDeviceState(device, EventDeviceState.sStatePlaying));
        } else if (device != null) {
            // A failed play leaves what the TV then reports, so the bars do not show an old media.
            String state = getTransportState(device);
            // The failure state is whatever GetTransportInfo reports, which is "" if the TV does
            // not answer that either. With a null device nothing is stored or posted.
            device.setPlayState(state);
            EventBus.getDefault().post(new EventDeviceState(device, state));
        }
        return played;
    }

    /** The renderer takes the same URI and title; the account fields have no UPnP argument. */
    @Override
    public boolean playDrmContent(Device device, String url, String name, String userName, String userPsw,
                                  String fbToken, String contentID, String contentType) {
        return play(device, url, name);
    }

    @Override
    public boolean stop(Device device, boolean beforePlay) {
        boolean success = invoke(device, AV_TRANSPORT, "Stop", "InstanceID", "0") != null;
        // When beforePlay is set, a successful Stop leaves the device's state and the EventBus
        // untouched. Otherwise the stop state is stored and posted.
        if (success && !beforePlay) {
            device.setPlayState(EventDeviceState.sStateStop);
            EventBus.getDefault().post(new EventDeviceState(device, EventDeviceState.sStateStop));
        }
        return success;
    }

    public boolean pause(Device device) {
        return invoke(device, AV_TRANSPORT, "Pause", "InstanceID", "0") != null;
    }

    /** Resumes play; the name only goes to the log. */
    public boolean goon(Device device, String name) {
        Log.i(sTag, "goon " + name);
        return invoke(device, AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1") != null;
    }

    @Override
    public boolean seek(Device device, String targetPosition) {
        // targetPosition is sent unchanged as a REL_TIME target, so it must already be a renderer
        // time such as "00:01:30".
        return invoke(device, AV_TRANSPORT, "Seek", "InstanceID", "0", "Unit", "REL_TIME",
                "Target", targetPosition) != null;
    }

    @Override
    public String getPositionInfo(Device device) {
        Map<String, String> out = invoke(device, AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0");
        // RelTime is normalised by toHms, e.g. "0:01:05.000" becomes "00:01:05".
        return out == null ? "" : toHms(out.get("RelTime"));
    }

    public String getMediaDuration(Device device) {
        Map<String, String> out = invoke(device, AV_TRANSPORT, "GetMediaInfo", "InstanceID", "0");
        return out == null ? "" : toHms(out.get("MediaDuration"));
    }

    /** The media name (its title, else the file name of its URI) and duration; kept on the device too. */
    @Override
    public MediaInfo getMediaInfo(Device device) {
        Map<String, String> out = invoke(device, AV_TRANSPORT, "GetMediaInfo", "InstanceID", "0");
        if (out == null) {
            return null;
        }
        // The name comes from the first dc:title inside the unescaped metadata. tag gives null
        // when it is absent, and an empty or null name falls back to the URI's last path segment.
        String name = tag(nonNull(out.get("CurrentURIMetaData")), "dc:title");
        String uri = nonNull(out.get("CurrentURI"));
        if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(uri)) {
            try {
                name = URLDecoder.decode(uri.substring(uri.lastIndexOf('/') + 1), "UTF-8");
            } catch (Exception e) {
                name = uri.substring(uri.lastIndexOf('/') + 1);
            }
        }
        MediaInfo info = new MediaInfo(nonNull(name), toHms(out.get("MediaDuration")));
        device.setCurrentMediaInfo(info);
        return info;
    }

    @Override
    public String getTransportState(Device device) {
        Map<String, String> out = invoke(device, AV_TRANSPORT, "GetTransportInfo", "InstanceID", "0");
        return out == null ? "" : nonNull(out.get("CurrentTransportState"));
    }

    @Override
    public int getVoice(Device device) {
        Map<String, String> out = invoke(device, RENDERING_CONTROL, "GetVolume", "InstanceID", "0", "Channel", "Master");
        // -1 stands for no answer, or a CurrentVolume that does not parse as an integer.
        return out == null ? -1 : parseInt(out.get("CurrentVolume"), -1);
    }

    @Override
    public boolean setVoice(Device device, int volume) {
        return invoke(device, RENDERING_CONTROL, "SetVolume", "InstanceID", "0", "Channel", "Master",
                "DesiredVolume", String.valueOf(volume)) != null;
    }

    /** The maximum of the Volume variable's allowed range in the RenderingControl description. */
    @Override
    public int getMaxVolumeValue(Device device) {
        // The service description is fetched from the device's SCPD URL for RenderingControl; with
        // no device or no reply, the maximum is 0.
        String scpd = device == null ? null : httpGet(device.getSCPDURL(RENDERING_CONTROL));
        if (scpd == null) {
            return 0;
        }
        // Blocks are scanned in order, and the first whose name is Volume supplies the first
        // maximum inside it. For example, <maximum>100</maximum> gives 100, while a missing or
        // non-numeric maximum gives 0.
        Matcher m = Pattern.compile("<stateVariable[^>]*>(.*?)</stateVariable>", Pattern.DOTALL).matcher(scpd);
        while (m.find()) {
            if ("Volume".equals(tag(m.group(1), "name"))) {
                return parseInt(tag(m.group(1), "maximum"), 0);
            }
        }
        return 0;
    }

    @Override
    public String getMute(Device device) {
        Map<String, String> out = invoke(device, RENDERING_CONTROL, "GetMute", "InstanceID", "0", "Channel", "Master");
        if (out == null) {
            return null;
        }
        String mute = nonNull(out.get("CurrentMute"));
        // "1" and "true" in any case become "1"; every other value, including "", becomes "0".
        return "1".equals(mute) || "true".equalsIgnoreCase(mute) ? "1" : "0";
    }

    @Override
    public boolean setMute(Device device, String mute) {
        return invoke(device, RENDERING_CONTROL, "SetMute", "InstanceID", "0", "Channel", "Master",
                "DesiredMute", mute) != null;
    }

    @Override
    public boolean setWifi(Device device, String option) {
        Map<String, String> out = invoke(device, WIFI_CONTROL, "SetWifi", "Command", option);
        // Only a Result of exactly "1" counts as success; any other value, or no answer, gives
        // false.
        return out != null && "1".equals(out.get("Result"));
    }

    @Override
    public String getWifi(Device device, String command) {
        Map<String, String> out = invoke(device, WIFI_CONTROL, "GetWifi", "Command", command);
        return out == null || out.get("Result") == null ? FAILED : out.get("Result");
    }

    /**
     * A UPnP time ("H+:MM:SS" with an optional fraction) as "HH:MM:SS"; NOT_IMPLEMENTED and
     * anything else are returned as they are, null as "".
     */
    public static String toHms(String time) {
        if (time == null) {
            return "";
        }
        // Example: "1:2:3.5" matches and becomes "01:02:03". Longer hours stay as they are, e.g.
        // "123:00:00", since %02d only pads.
        Matcher m = Pattern.compile("^(\\d+):(\\d{1,2}):(\\d{1,2})(\\.\\d+)?$").matcher(time.trim());
        if (!m.find()) {
            return time;
        }
        return String.format("%02d:%02d:%02d", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                Integer.parseInt(m.group(3)));
    }

    /**
     * Posts one action to the device's service. The out arguments by name, or null when the
     * device has no such service, does not answer, or answers with an error.
     */
    public static Map<String, String> invoke(Device device, String serviceType, String action, String... args) {
        // Without a device, or without a control URL for this service type, nothing is sent and
        // the caller sees null.
        String controlUrl = device == null ? null : device.getControlURL(serviceType);
        if (controlUrl == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" ")
                .append("s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        // args alternate name and value, e.g. "InstanceID", "0" becomes
        // <InstanceID>0</InstanceID>. Values are XML-escaped, names are inserted as given, and a
        // trailing name without a value is skipped.
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1]))
                    .append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(controlUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            // The SOAPACTION header is the quoted service type and action joined by '#', as UPnP
            // control requires.
            conn.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            byte[] bytes = body.toString().getBytes("UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(bytes);
            os.close();
            // Any status other than 200, a SOAP fault included, counts as failure, and the body is
            // not read.
            if (conn.getResponseCode() != 200) {
                Log.i(sTag, action + " refused: " + conn.getResponseCode());
                return null;
            }
            String reply = read(conn.getInputStream());
            // Out arguments are taken only from inside a u:-prefixed ActionResponse element; a
            // reply without one gives null.
            Matcher m = Pattern.compile("<u:" + action + "Response[^>]*>(.*?)</u:" + action + "Response>",
                    Pattern.DOTALL).matcher(reply);
            if (!m.find()) {
                return null;
            }
            Map<String, String> out = new HashMap<String, String>();
            // Each simple child element becomes a map entry with its value unescaped. The
            // backreference makes the open and close tags match, e.g.
            // <CurrentVolume>30</CurrentVolume> gives CurrentVolume=30.
            Matcher arg = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
            while (arg.find()) {
                out.put(arg.group(1), unescape(arg.group(2)));
            }
            return out;
        } catch (Exception e) {
            Log.i(sTag, action + " failed: " + e);
            return null;
        } finally {
            // Disconnecting in finally releases the connection whether the action succeeded, was
            // refused or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String httpGet(String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(CONNECT_TIMEOUT_MS);
            return conn.getResponseCode() == 200 ? read(conn.getInputStream()) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // The whole body is buffered until read returns -1 (or 0), then decoded as UTF-8.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static String didl(String url, String title) {
        // The metadata is one video item with the escaped title and the URL as its res; a null
        // title or URL becomes empty. invoke escapes the whole string again when sending it as
        // CurrentURIMetaData, so it travels as text inside the SOAP argument.
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + escape(nonNull(title))
                + "</dc:title><upnp:class>object.item.videoItem</upnp:class>"
                + "<res protocolInfo=\"http-get:*:*:*\">" + escape(nonNull(url)) + "</res></item></DIDL-Lite>";
    }

    private static String tag(String xml, String name) {
        // Only the first match counts, and a tag written with attributes does not match. The
        // content is unescaped and trimmed.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1)).trim() : null;
    }

    private static String escape(String s) {
        // & is replaced first, so the ampersands of the entities added after it are not escaped
        // twice.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static int parseInt(String s, int failure) {
        try {
            // A null string throws inside the try, so null also yields the failure value.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return failure;
        }
    }
}
