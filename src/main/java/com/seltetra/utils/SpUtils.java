package com.seltetra.utils;

import android.content.Context;

/**
 * String settings of the cast SDK, in their own preferences file.
 */
public class SpUtils {
    private static final String FILE_NAME = "cast_sdk_sp";
    /** The device-limit answer last received from the server. */
    public static final String sKeyDeviceLimit = "key_device_limit";

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
