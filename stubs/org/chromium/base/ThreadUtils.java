// Stand-in for Chromium's org.chromium.base.ThreadUtils (a browser engine, not served): the
// UI-thread assertion, checked when Java assertions are enabled.
package org.chromium.base;

import android.os.Looper;

public class ThreadUtils {

    private ThreadUtils() {
    }

    public static void assertOnUiThread() {
        assert Looper.myLooper() == Looper.getMainLooper() : "Must be called on the UI thread";
    }
}
