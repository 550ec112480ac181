// Stand-in for Chromium's org.chromium.base.Log (a browser engine, not served): the tagged
// logging calls the app makes, written to android.util.Log.
package org.chromium.base;

public class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
