/*
 * Messages pass through String.valueOf, so a null message logs as "null". A throwable is logged
 * under the fixed tag LogUtil with its stack trace.
 */
package com.seltetra.util;

import android.util.Log;

/**
 * The app's logcat logging.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
