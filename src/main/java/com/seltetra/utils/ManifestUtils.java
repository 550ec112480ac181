/*
 * Gathers facts about the running app (Android ID, package name, version code and a
 * signing-certificate fingerprint), mostly by passing the call on to Utils and ManifestUtil.
 */
package com.seltetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;

/**
 * The app facts the cast SDK sends with its requests.
 */
public class ManifestUtils {

    /**
     * Utils reads Settings.Secure.ANDROID_ID for this.
     */
    public static String getAnAndroidIDdroidID(Context context) {
        return Utils.getAnAndroidIDdroidID(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        return ManifestUtil.getVersionCode(context);
    }

    /**
     * MD5 (hex) of the app's signing certificate, or "" if it cannot be read.
     */
    public static String getAppSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first certificate is hashed, giving 32 hex digits from Utils.encryptionMD5;
            // a null or empty signature array falls through to the empty string.
            if (info.signatures != null && info.signatures.length > 0) {
                return Utils.encryptionMD5(info.signatures[0].toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
        }
        return "";
    }
}
