package com.seltetra.cable;

import android.text.TextUtils;

import com.seltetra.utils.TestXlog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

public class CastParamsUtils {

    public static final int LOCAL_BITMASK = 0x100;
    public static final int IPV6_BITMASK = 0x10;
    public static final int IPV4_BITMASK = 0x1;

    public static String mOnlineIp = "";

    /** If true return loopback address. */
    public static boolean USE_LOOPBACK_ADDR = false;
    /** If true return only IPv4 address. */
    public static boolean USE_ONLY_IPV4_ADDR = true;
    /** If true return only IPv6 address. */
    public static boolean USE_ONLY_IPV6_ADDR = false;

    public static void onCastActivityCreate() {
        // The lookup runs on its own thread, so this returns at once and mOnlineIp may still be
        // empty afterwards.
        checkBasicParams();
    }

    public static String getOnlineIp() {
        // Until the background lookup has stored a value, this falls back to the first usable
        // local address.
        return TextUtils.isEmpty(mOnlineIp) ? getHostAddress(0) : mOnlineIp;
    }

    /**
     * Check if the given InetAddress is acceptable.
     * 
     * @return Return true if it is.
     */
    private static final boolean isUsableAddress(InetAddress addr) {
        // With the default flags only non-loopback IPv4 addresses pass. If both USE_ONLY flags are
        // true, every address is rejected and getHostAddress returns "".
        if (!USE_LOOPBACK_ADDR && addr.isLoopbackAddress()) {
            return false;
        }

        if (USE_ONLY_IPV4_ADDR && addr instanceof Inet6Address) {
            return false;
        }

        if (USE_ONLY_IPV6_ADDR && addr instanceof Inet4Address) {
            return false;
        }

        return true;
    }

    /**
     * Set a specific interface. Specify the interface by IP address.
     * 
     * @param addr
     *            Interface address(IP)
     */
    public static final void setInterface(String addr) {
        ifAddress = addr;
    }

    /**
     * Get the specific interface. The interface is set by setInterface().
     * 
     * @return Interface address(IP). return empty string , if setInterface is not
     *         called.
     */
    public static final String getInterface() {
        return ifAddress;
    }

    /** Interface address set by setInterface(); empty if none is set. */
    private static String ifAddress = "";

    /** @return true if setInterface is called. */
    private static final boolean hasAssignedInterface() {
        // ifAddress must not be null; setInterface(null) makes this call throw
        // NullPointerException.
        return (ifAddress.length() > 0);
    }

    /**
     * Get host address of this device from its network interfaces. If an
     * interface was set by setInterface(), that one is returned.
     * 
     * @param nth
     *            The index among the usable host-addresses. Normally, it is set
     *            by zero. Default setting is Loopback-address and IPV6 address are
     *            not retrieved. So, you can set USE_XXXX.
     * @return The host-address is returned. If no address is available, then
     *         "" is returned.
     */
    public static final String getHostAddress(int nth) {
        // An assigned interface always wins, and nth is then ignored.
        if (hasAssignedInterface()) {
            return getInterface();
        }

        try {
            // Counts the usable addresses skipped so far. With nth = 1 the first usable address is
            // skipped and the second is returned; nth of zero or below returns the first.
            int skipped = 0;
            Enumeration<NetworkInterface> interfaceEnume = NetworkInterface
                    .getNetworkInterfaces();

            while (interfaceEnume.hasMoreElements()) {

                Enumeration<InetAddress> addressEnume = interfaceEnume.nextElement()
                        .getInetAddresses();

                while (addressEnume.hasMoreElements()) {

                    InetAddress address = addressEnume.nextElement();
                    if (!isUsableAddress(address)) {
                        continue;
                    }

                    if (skipped < nth) {
                        skipped++;
                        continue;
                    }

                    return address.getHostAddress();
                }
            }
        } catch (Exception e) {
        }
        // Reached when fewer than nth + 1 usable addresses exist or when enumerating the
        // interfaces throws.
        return "";
    }

    public static void checkBasicParams() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int numTries = 0;
                // At most four attempts, run one after another without a pause; the loop stops at
                // the first non-empty answer.
                while (numTries++ < 4) {
                    // try to connect to the server
                    mOnlineIp = getOnlineIPAdrress();
                    TestXlog.iAction("ipaddress test mOnlineIp is " + mOnlineIp);
                    if (!TextUtils.isEmpty(mOnlineIp)) {
                        return;
                    }
                    TestXlog.iAction("ipaddress test mOnlineIp is fail : " + numTries);
                }
                TestXlog.iAction("ipaddress test mOnlineIp get over");
            }
        }).start();
    }

    public static String getOnlineIPAdrress() {
        String ip = "";
        try {
            String path = "http://api.ipservice.example/ipinfo";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Only a 200 response is read; any other status leaves the result "".
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                byte buffer[] = new byte[1024];
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                inputStream.close();
                String result = new String(bos.toByteArray(), "utf-8");
                JSONObject object = new JSONObject(result);
                // The body must be a JSON object. A missing "ip" key gives "", which
                // checkBasicParams treats as a failed attempt.
                ip = object.optString("ip");
            }
        } catch (Exception ex) {
            // Every failure yields "", which callers treat as no address.
            ;
        }
        return ip;
    }
}
