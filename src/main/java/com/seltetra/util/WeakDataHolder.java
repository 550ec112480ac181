package com.seltetra.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Passes large objects between screens by key without putting them in an Intent. Values are
 * held weakly, so a value nobody else holds any more may be gone.
 */
public class WeakDataHolder {
    private static final WeakDataHolder sInstance = new WeakDataHolder();
    private final Map<String, WeakReference<Object>> mData = new HashMap<>();

    public static WeakDataHolder getInstance() {
        return sInstance;
    }

    public synchronized void saveData(String key, Object value) {
        mData.put(key, new WeakReference<>(value));
    }

    public synchronized Object getData(String key) {
        WeakReference<Object> ref = mData.get(key);
        return ref == null ? null : ref.get();
    }
}
