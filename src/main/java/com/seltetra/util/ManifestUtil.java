/*
 * Each lookup asks the PackageManager about this app's own package; if the package is not found,
 * it logs the error and falls back to 0 or an empty string. The two channel checks compare the
 * meta-data value ignoring case, so "Test" also matches. A missing channel compares as "" and
 * matches neither check.
 */
package com.seltetra.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Version and channel of the installed app, read from its manifest.
 */
public class ManifestUtil {
    /** The manifest meta-data that names the distribution channel. */
    private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return "";
        }
    }

    /**
     * The channel named by the manifest's UMENG_CHANNEL meta-data, or "" if there is none.
     */
    public static String getUMengChannelId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // The value is read with the Bundle's untyped get, so a channel written as a number in
            // the manifest still comes back, as its text form.
            if (metaData != null && metaData.get(CHANNEL_META_DATA) != null) {
                return String.valueOf(metaData.get(CHANNEL_META_DATA));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return "";
    }

    public static boolean isTestChannel(Context context) {
        return "test".equalsIgnoreCase(getUMengChannelId(context));
    }

    public static boolean isMoviCastChannel(Context context) {
        return "movicast".equalsIgnoreCase(getUMengChannelId(context));
    }
}
