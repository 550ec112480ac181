/*
 * Static helpers that read device and package facts from a Context and return them as strings,
 * with fallback strings where a lookup can fail.
 */
package com.seltetra.tats;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    public static String getDeviceId(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the sentinel "@null" is returned instead of an ID.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "@null";
        }
        String deviceId = tm.getDeviceId();
        return deviceId;
    }

    public static String getVersion(Context context) {
        int versionCode = -1;
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "-1" when the package lookup throws.
        return String.valueOf(versionCode);
    }

    public static String getLocalanguage(Context mContext){
        Locale locale = mContext.getResources().getConfiguration().locale;
        // Gives only the language code, for example "en" for an English locale, with no country
        // part.
        String language = locale.getLanguage();
        return language;
    }
}
