package com.seltetra.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes settings in a named SharedPreferences file (the callers use "SETTING_PRE").
 */
public class SharePreferenceDataManager {

    /**
     * A setting's key with its default value. The default is an Integer for some settings and a
     * Boolean for others, so each entry carries its own value type.
     */
    public static final class SettingsXml<T> {
        /** Mobile-data download limit in units of 5 MiB; above 120 means no limit. */
        public static final SettingsXml<Integer> KEY_SETTING_MOBILE_LIMIT = new SettingsXml<>("setting_mobile_limit", 20);
        /** Traffic saving: 2 means no downloads over mobile data. */
        public static final SettingsXml<Integer> KEY_TRAFFICE_SAVING_TYPE = new SettingsXml<>("traffice_saving_type", 0);
        /** Number of downloads that run at the same time. */
        public static final SettingsXml<Integer> KEY_SETTING_TASK_NUM = new SettingsXml<>("setting_task_num", 3);
        /** Version of the new-tab ad-block list last fetched from the server. */
        public static final SettingsXml<Integer> KEY_NEW_TAB_AD_BLOCK_VERSION = new SettingsXml<>("new_tab_ad_block_version", 0);
        /** Whether adult sites are locked. */
        public static final SettingsXml<Boolean> KEY_SETTING_ADULT_LOCK = new SettingsXml<>("setting_adult_lock", Boolean.FALSE);

        public final String key;
        public final T defaultValue;

        private SettingsXml(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue) {
        return getPreferences(context, fileName).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue) {
        return getPreferences(context, fileName).getBoolean(key, defaultValue);
    }

    /**
     * The state of a lock setting (such as the adult lock); the same stored value as getBoolean.
     */
    public static boolean getLockCon(Context context, String fileName, String key, boolean defaultValue) {
        return getBoolean(context, fileName, key, defaultValue);
    }

    public static void setLockCon(Context context, String fileName, String key, boolean value) {
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }
}
