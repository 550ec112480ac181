/*
 * Mixed helpers for the cast code: checking whether a service class is among the running services,
 * drawing a line of text into a bitmap, and URL-encoding through Utils.encodeUrl.
 */
package com.seltetra.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.seltetra.util.Utils;

import java.util.List;

public class IOUtil {

    /**
     * Whether a service with this class name is running in the app.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service; on newer Android versions this call
        // returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matching is by the fully qualified class name, so a short name alone finds nothing.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text drawn in white, textSize pixels high, on a transparent width x height picture,
     * vertically centred.
     */
    public static Bitmap getTextBitmap(String text, int textSize, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the box from fm.top to fm.bottom; fm.top is negative, so with height 100, top
        // -40 and bottom 10 the baseline is (100 - 10 + 40) / 2 = 65, leaving 25 px above and
        // below.
        float baseline = (height - fm.bottom - fm.top) / 2f;
        // Text starts at x = 0 and is neither wrapped nor scaled to fit width.
        canvas.drawText(text, 0, baseline, paint);
        return bitmap;
    }

    public static String encodeUrl(String url) {
        return Utils.encodeUrl(url);
    }
}
