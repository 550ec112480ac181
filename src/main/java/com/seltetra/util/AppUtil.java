package com.seltetra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtil {

    /**
     * Opens the system installer for the APK at apkPath. Returns false if the file is missing or
     * the installer cannot be started.
     */
    public static boolean startInstall(Context context, String apkPath) {
        File apk = new File(apkPath);
        if (!apk.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
