package com.seltetra.util;

import android.content.Context;
import android.util.Patterns;

public class HostUtil {
    /** The vendor's update server, which serves the upgrade paths of Configuration. */
    private static final String SERVER_HOST = "http://api.updates.example";

    public static String getServerHost(Context context) {
        return SERVER_HOST;
    }

    /**
     * True for text that is a web address ("example.com", "https://example.com/a"), false for
     * search words.
     */
    public static boolean isWebSite(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
