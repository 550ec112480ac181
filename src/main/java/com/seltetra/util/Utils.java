package com.seltetra.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.seltetra.CastContext;
import com.seltetra.uiwidget.DipUtil;
import com.seltetra.utils.ManifestUtils;

import org.apache.http.message.BasicNameValuePair;
import org.chromium.chrome.browser.ChromeApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

public class Utils {

    /** The app's one OkHttp client; callers derive others from it with newBuilder(). */
    public static OkHttpClient sOkHttpClient = new OkHttpClient();

    public static int dip2px(Context context, float dipValue) {
        return DipUtil.dip2px(context, dipValue);
    }

    public static int getScreenWidth() {
        return DipUtil.getScreenWidth(ChromeApplication.getInstance());
    }

    public static int getScreenHeight() {
        return DipUtil.getScreenHeight(ChromeApplication.getInstance());
    }

    public static boolean isLocationEnabled(Context context) {
        return new CastContext().isLocationEnabled(context);
    }

    /**
     * URL-encodes the whole string (UTF-8), slashes included.
     */
    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * MD5 of the bytes as 32 lower-case hex digits.
     */
    public static String encryptionMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
            return "";
        }
    }

    /**
     * Runs a shell command and waits for it to end.
     */
    public static void excuteCommand(String command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public static String getAnAndroidIDdroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLaunguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * MD5 of the app's signing certificate, or "" if it cannot be read.
     */
    public static String getSignMd5Str() {
        return ManifestUtils.getAppSignature(ChromeApplication.getInstance());
    }

    public static int getVersionCode(Context context) {
        return ManifestUtil.getVersionCode(context);
    }

    /**
     * Opens the system's tethering (hotspot) settings, or the wireless settings if that screen
     * does not exist.
     */
    public static void gotoTetherSetting(Activity activity) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Tells the media scanner about a new or changed file.
     */
    public static void notifyFileSystemChanged(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Opens the app's page in Google Play, or in the browser without the store.
     */
    public static void openGp(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    /**
     * Adds each map entry to the list as a name-value pair and returns the list.
     */
    public static List<BasicNameValuePair> convertMap2NameValuePair(Map<String, String> map,
            ArrayList<BasicNameValuePair> list) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
