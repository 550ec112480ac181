/*
 * Vibrates for the given milliseconds through the system vibrator service, and does nothing when
 * that service is unavailable.
 */
package com.seltetra.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class CommonUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
