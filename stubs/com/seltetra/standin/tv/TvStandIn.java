/*
 * Acts as a UPnP media renderer over HTTP only. Unlike a real UPnP device, it sends no SSDP
 * announcements and answers no search requests, so a control point must be given the description
 * URL directly. One HTTP server listens on the home address and a second on the derived hotspot
 * address, and handle() refuses requests on whichever one does not fit the current mode. Media and
 * picture URLs are actually downloaded, but playback is only a clock driven by wall time, and
 * nothing is decoded or shown.
 */
package com.seltetra.standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TV stand-in: a plain stand-in for the cast dongle (a device). A UPnP AV renderer over HTTP on
 * 127.0.0.1 (port 39520 unless told otherwise), plain JDK only:
 * GET /description.xml (friendly name, UDN, chip id, device type, services), SCPDs, and SOAP
 * POSTs to /AVTransport/control, /RenderingControl/control and /WifiControl/control (the vendor
 * service: SetWifi/GetWifi carry the option and command strings, GetApState the Wi-Fi status).
 * It keeps real state (transport state, position advancing while playing, media, volume, mute,
 * name, Wi-Fi and mode) and fetches each media URL and wifi_name_pic URL it is given, failing
 * the command when the fetch fails. In hotspot mode (after option:goto_ap) it is off the home
 * network and answers only on its hotspot address, 127.0.43.N for home address a.b.c.N (the
 * hotspot's gateway, which a phone that joined the hotspot reaches); after a changewifi it is
 * back on the home address under the name it was given.
 * Start: java -cp target/classes com.seltetra.standin.tv.TvStandIn [name] [port] [host]
 */
public class TvStandIn {

    /** The port the phone's control point probes. */
    public static final int DEFAULT_PORT = org.cybergarage.upnp.ControlPoint.DEVICE_PORT;

    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    static final String WIFI = "urn:schemas-seltetra-com:service:WifiControl:1";

    private final HttpServer mServer;
    private final HttpServer mApServer;
    private final String mApHost;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final int mPort;
    private final String mUdn = "uuid:" + UUID.randomUUID();
    private final String mChipId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    private String mFriendlyName;
    private String mState = "NO_MEDIA_PRESENT";
    private String mUri = "";
    private String mMetaData = "";
    private long mDurationMs = -1;
    private long mPositionMs;
    private long mPlayingSince;
    private int mVolume = 50;
    private boolean mMute;
    private String mMode = "wifi";
    private int mPicWidth;
    private int mPicHeight;
    private String mWifiSsid = "HomeWifi";
    private String mWifiKey;
    private final List<String> mFetched = new ArrayList<String>();

    public TvStandIn(String name, String host, int port) throws IOException {
        mFriendlyName = name;
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mPort = mServer.getAddress().getPort();
        mApHost = "127.0.43." + host.substring(host.lastIndexOf('.') + 1);
        mApServer = HttpServer.create(new InetSocketAddress(mApHost, mPort), 0);
        for (HttpServer server : new HttpServer[]{mServer, mApServer}) {
            server.setExecutor(mExecutor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    TvStandIn.this.handle(exchange);
                }
            });
        }
    }

    private void startServers() {
        mServer.start();
        mApServer.start();
    }

    /** Starts a stand-in on 127.0.0.1 at the default port. */
    public static TvStandIn start(String name) throws IOException {
        TvStandIn tv = new TvStandIn(name, "127.0.0.1", DEFAULT_PORT);
        tv.startServers();
        return tv;
    }

    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "Stand-in TV";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        String host = args.length > 2 ? args[2] : "127.0.0.1";
        TvStandIn tv = new TvStandIn(name, host, port);
        tv.startServers();
        System.out.println("TV stand-in \"" + name + "\" on http://" + host + ":" + tv.mPort
                + "/description.xml (in hotspot mode on " + tv.mApHost + ")");
    }

    public void stop() {
        mServer.stop(0);
        mApServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized String getTransportState() {
        advance();
        return mState;
    }

    public synchronized String getFriendlyName() {
        return mFriendlyName;
    }

    public synchronized int getVolume() {
        return mVolume;
    }

    public synchronized String getMode() {
        return mMode;
    }

    public synchronized String getWifiSsid() {
        return mWifiSsid;
    }

    public synchronized String getWifiKey() {
        return mWifiKey;
    }

    /** The URLs this TV fetched, in order. */
    public List<String> getFetchedUrls() {
        synchronized (mFetched) {
            return new ArrayList<String>(mFetched);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String local = ex.getLocalAddress().getAddress().getHostAddress();
        // A request on the address that does not fit the mode gets an HTTP 404 with a text body. A
        // device that had really left that network would give no answer at all.
        if (local.equals(mApHost) != "ap".equals(getMode())) {
            reply(ex, 404, local.equals(mApHost) ? "hotspot off" : "off the home network");
            return;
        }
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                if ("/description.xml".equals(path)) {
                    reply(ex, 200, description(local));
                } else if (path.endsWith("/scpd.xml")) {
                    reply(ex, 200, scpd(path));
                } else {
                    reply(ex, 404, "not found");
                }
                return;
            }
            String soapAction = ex.getRequestHeaders().getFirst("SOAPACTION");
            if (soapAction == null || !soapAction.contains("#")) {
                reply(ex, 400, "no SOAPACTION");
                return;
            }
            soapAction = soapAction.replace("\"", "");
            String service = soapAction.substring(0, soapAction.indexOf('#'));
            String action = soapAction.substring(soapAction.indexOf('#') + 1);
            // The InstanceID and Channel arguments of AVTransport and RenderingControl actions
            // land in this map but are never checked, so any instance or channel is accepted. The
            // UPnP services define an invalid-InstanceID error for that case.
            Map<String, String> in = args(new String(readAll(ex.getRequestBody(), -1), "UTF-8"), action);
            Map<String, String> out = new java.util.LinkedHashMap<String, String>();
            int error;
            if (AVT.equals(service) && path.equals("/AVTransport/control")) {
                error = avTransport(action, in, out);
            } else if (RC.equals(service) && path.equals("/RenderingControl/control")) {
                error = renderingControl(action, in, out);
            } else if (WIFI.equals(service) && path.equals("/WifiControl/control")) {
                error = wifiControl(action, in, out);
            } else {
                error = 401;
            }
            if (error != 0) {
                reply(ex, 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                        + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + error
                        + "</errorCode></UPnPError></detail></s:Fault></s:Body></s:Envelope>");
                return;
            }
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + "Response xmlns:u=\"" + service + "\">");
            for (Map.Entry<String, String> e : out.entrySet()) {
                sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
            }
            sb.append("</u:").append(action).append("Response></s:Body></s:Envelope>");
            reply(ex, 200, sb.toString());
        } catch (RuntimeException e) {
            reply(ex, 500, "error " + e);
        }
    }

    /** 0, or the UPnP error code (701 transition not available, 711 illegal seek target, 716 resource not found, 402 invalid args, 401 invalid action). */
    private int avTransport(String action, Map<String, String> in, Map<String, String> out) {
        if ("SetAVTransportURI".equals(action)) {
            String uri = in.get("CurrentURI");
            if (uri == null || uri.length() == 0) {
                return 402;
            }
            byte[] media = fetch(uri);
            if (media == null) {
                return 716;
            }
            synchronized (this) {
                mUri = uri;
                mMetaData = in.get("CurrentURIMetaData") == null ? "" : in.get("CurrentURIMetaData");
                mDurationMs = "pic".equals(mMode) ? 0 : mp4DurationMs(media);
                mPositionMs = 0;
                mState = "STOPPED";
            }
            return 0;
        }
        synchronized (this) {
            advance();
            if ("Play".equals(action)) {
                if (mUri.length() == 0) {
                    return 701;
                }
                // The Speed argument of the AVTransport Play action is ignored, and the position
                // always advances at normal rate.
                if (!"PLAYING".equals(mState)) {
                    mState = "PLAYING";
                    mPlayingSince = System.currentTimeMillis();
                }
            } else if ("Pause".equals(action)) {
                if (!"PLAYING".equals(mState)) {
                    return 701;
                }
                mState = "PAUSED_PLAYBACK";
            } else if ("Stop".equals(action)) {
                if (mUri.length() > 0) {
                    mState = "STOPPED";
                    mPositionMs = 0;
                }
            } else if ("Seek".equals(action)) {
                if (mUri.length() == 0) {
                    return 701;
                }
                long target = parseTime(in.get("Target"));
                // Only the REL_TIME unit is accepted, and parseTime drops any fractional seconds
                // in Target. Any other unit gets 711, whereas the AVTransport Seek action also
                // defines units such as ABS_TIME and TRACK_NR.
                if (!"REL_TIME".equals(in.get("Unit")) || target < 0 || mDurationMs >= 0 && target > mDurationMs) {
                    return 711;
                }
                mPositionMs = target;
                mPlayingSince = System.currentTimeMillis();
            } else if ("GetTransportInfo".equals(action)) {
                out.put("CurrentTransportState", mState);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", "1");
            } else if ("GetPositionInfo".equals(action)) {
                out.put("Track", mUri.length() == 0 ? "0" : "1");
                out.put("TrackDuration", formatTime(mDurationMs));
                out.put("TrackMetaData", mMetaData);
                out.put("TrackURI", mUri);
                out.put("RelTime", mUri.length() == 0 ? "NOT_IMPLEMENTED" : formatTime(mPositionMs));
                out.put("AbsTime", "NOT_IMPLEMENTED");
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
            } else if ("GetMediaInfo".equals(action)) {
                out.put("NrTracks", mUri.length() == 0 ? "0" : "1");
                out.put("MediaDuration", formatTime(mDurationMs));
                out.put("CurrentURI", mUri);
                out.put("CurrentURIMetaData", mMetaData);
                out.put("NextURI", "");
                out.put("NextURIMetaData", "");
                out.put("PlayMedium", "NETWORK");
                out.put("RecordMedium", "NOT_IMPLEMENTED");
                out.put("WriteStatus", "NOT_IMPLEMENTED");
            } else {
                return 401;
            }
        }
        return 0;
    }

    private synchronized int renderingControl(String action, Map<String, String> in, Map<String, String> out) {
        if ("GetVolume".equals(action)) {
            out.put("CurrentVolume", String.valueOf(mVolume));
        } else if ("SetVolume".equals(action)) {
            int volume;
            try {
                volume = Integer.parseInt(in.get("DesiredVolume"));
            } catch (RuntimeException e) {
                return 402;
            }
            if (volume < 0 || volume > 100) {
                return 402;
            }
            mVolume = volume;
        } else if ("GetMute".equals(action)) {
            out.put("CurrentMute", mMute ? "1" : "0");
        } else if ("SetMute".equals(action)) {
            String mute = in.get("DesiredMute");
            if ("1".equals(mute) || "true".equalsIgnoreCase(mute)) {
                mMute = true;
            } else if ("0".equals(mute) || "false".equalsIgnoreCase(mute)) {
                mMute = false;
            } else {
                return 402;
            }
        } else {
            return 401;
        }
        return 0;
    }

    private int wifiControl(String action, Map<String, String> in, Map<String, String> out) {
        String command = in.get("Command") == null ? "" : in.get("Command");
        if ("GetApState".equals(action)) {
            synchronized (this) {
                out.put("Status", "ap".equals(mMode) || mWifiSsid == null ? "1" : "3");
                out.put("SSID", mWifiSsid == null ? "" : mWifiSsid);
                out.put("ApName", "tubicast_" + mChipId.substring(0, 4));
            }
        } else if ("SetWifi".equals(action)) {
            out.put("Result", setWifi(command) ? "1" : "0");
        } else if ("GetWifi".equals(action)) {
            out.put("Result", getWifi(command));
        } else {
            return 401;
        }
        return 0;
    }

    private synchronized boolean setWifi(String option) {
        if ("option:goto_av_play".equals(option)) {
            mMode = "av";
            return true;
        }
        Matcher pic = Pattern.compile("^option:goto_pic_play#width:(\\d+)#height:(\\d+)$").matcher(option);
        if (pic.find()) {
            mMode = "pic";
            mPicWidth = Integer.parseInt(pic.group(1));
            mPicHeight = Integer.parseInt(pic.group(2));
            return true;
        }
        if ("option:goto_ap".equals(option)) {
            advance();
            mMode = "ap";
            mWifiSsid = null;
            mState = mUri.length() > 0 ? "STOPPED" : "NO_MEDIA_PRESENT";
            return true;
        }
        return false;
    }

    private String getWifi(String command) {
        if ("resume".equals(command)) {
            synchronized (this) {
                advance();
                if (!"PAUSED_PLAYBACK".equals(mState)) {
                    return "faild";
                }
                mState = "PLAYING";
                mPlayingSince = System.currentTimeMillis();
                return "1";
            }
        }
        if (command.startsWith("resetname:")) {
            String name = command.substring("resetname:".length()).trim();
            if (name.length() == 0) {
                return "0";
            }
            synchronized (this) {
                mFriendlyName = name;
            }
            return "1";
        }
        if (command.startsWith("changewifi:")) {
            String json;
            try {
                json = URLDecoder.decode(command.substring("changewifi:".length()), "UTF-8");
            } catch (Exception e) {
                return "faild";
            }
            String ssid = jsonString(json, "ssid");
            String key = jsonString(json, "key");
            String pic = jsonString(json, "wifi_name_pic");
            if (ssid == null || ssid.length() == 0 || pic == null || fetch(pic) == null) {
                return "faild";
            }
            synchronized (this) {
                mWifiSsid = ssid;
                mWifiKey = key;
                mMode = "wifi";
            }
            return "1";
        }
        return "faild";
    }

    /** Moves the position on by the time spent playing; at the end of a known duration the TV stops. */
    private void advance() {
        if ("PLAYING".equals(mState)) {
            long now = System.currentTimeMillis();
            mPositionMs += now - mPlayingSince;
            mPlayingSince = now;
            if (mDurationMs > 0 && mPositionMs >= mDurationMs) {
                mPositionMs = 0;
                mState = "STOPPED";
            }
        }
    }

    private byte[] fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            byte[] data = readAll(conn.getInputStream(), 4 << 20);
            synchronized (mFetched) {
                mFetched.add(url);
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The duration in an MP4's movie header (mvhd), or -1 when there is none. */
    static long mp4DurationMs(byte[] data) {
        for (int i = 4; i + 32 <= data.length; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                boolean v1 = data[i + 4] == 1;
                long timescale = readUInt(data, i + (v1 ? 24 : 16), 4);
                long duration = readUInt(data, i + (v1 ? 28 : 20), v1 ? 8 : 4);
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
        }
        return -1;
    }

    private static long readUInt(byte[] data, int off, int len) {
        long value = 0;
        for (int i = 0; i < len && off + i < data.length; i++) {
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    /** "H+:MM:SS[.F]" in ms, -1 when malformed. */
    static long parseTime(String time) {
        if (time == null) {
            return -1;
        }
        Matcher m = Pattern.compile("^(\\d+):([0-5]?\\d):([0-5]?\\d)(\\.\\d+)?$").matcher(time.trim());
        if (!m.find()) {
            return -1;
        }
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
    }

    static String formatTime(long ms) {
        if (ms < 0) {
            return "NOT_IMPLEMENTED";
        }
        long seconds = ms / 1000;
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        String raw = m.group(1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                char escaped = raw.charAt(++i);
                if (escaped == 'u' && i + 4 < raw.length()) {
                    sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private synchronized String description(String host) {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>http://" + host + ":" + mPort + "/</URLBase><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + escape(mFriendlyName) + "</friendlyName>"
                + "<manufacturer>stand-in</manufacturer><modelName>TV stand-in</modelName>"
                + "<UDN>" + mUdn + "</UDN><chipId>" + mChipId + "</chipId><serviceList>"
                + service(AVT, "AVTransport") + service(RC, "RenderingControl") + service(WIFI, "WifiControl")
                + "</serviceList></device></root>";
    }

    /**
     * An eventSubURL is advertised for each service, but nothing serves it. A GENA SUBSCRIBE falls
     * into handle()'s SOAP branch and gets 400 for lacking SOAPACTION, whereas a UPnP device
     * accepts subscriptions and sends state-change events.
     */
    private static String service(String type, String name) {
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                + "</serviceId><SCPDURL>/" + name + "/scpd.xml</SCPDURL><controlURL>/" + name
                + "/control</controlURL><eventSubURL>/" + name + "/event</eventSubURL></service>";
    }

    private static String scpd(String path) {
        // These SCPDs carry no actionList, and only RenderingControl lists state variables (Mute
        // and Volume). A control point that reads the available actions from the SCPD, where UPnP
        // service descriptions list them, finds none.
        String vars = path.startsWith("/RenderingControl/")
                ? "<stateVariable sendEvents=\"no\"><name>Mute</name><dataType>boolean</dataType></stateVariable>"
                + "<stateVariable sendEvents=\"no\"><name>Volume</name><dataType>ui2</dataType>"
                + "<allowedValueRange><minimum>0</minimum><maximum>100</maximum><step>1</step></allowedValueRange></stateVariable>"
                : "";
        return "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><serviceStateTable>" + vars
                + "</serviceStateTable></scpd>";
    }

    private static Map<String, String> args(String body, String action) {
        Map<String, String> in = new HashMap<String, String>();
        Matcher m = Pattern.compile("<u:" + action + "[^>]*>(.*?)</u:" + action + ">", Pattern.DOTALL).matcher(body);
        if (m.find()) {
            Matcher arg = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(m.group(1));
            while (arg.find()) {
                in.put(arg.group(1), arg.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&apos;", "'").replace("&amp;", "&"));
            }
        }
        return in;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            if (limit < 0 || out.size() < limit) {
                out.write(buf, 0, n);
            }
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
