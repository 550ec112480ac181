/*
 * Converts dip to pixels and reports screen width, height and status bar height. Screen size is
 * read once from the default display into static fields, where -1 means not yet read. Either
 * getter fills both fields, and later calls return the cached values without reading the display
 * again.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Dip => Px 转换及屏幕尺寸
 *
 */
public class DipUtil {

    private static int sScreenWidth = -1;
    private static int sScreenHeight = -1;

    public static int dip2px(Context context, float dipValue) {

        // A null context gives 0 rather than failing.
        if (context == null) {
            return 0;
        }

        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before truncation rounds to the nearest pixel: 7 dip at density 1.5 gives
        // 10.5 + 0.5 = 11.0, so 11.
        return (int) (dipValue * scale + 0.5f);

    }

    public static int getScreenWidth(Context context) {
        if (-1 == sScreenWidth) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            sScreenWidth = dm.widthPixels;
            sScreenHeight = dm.heightPixels;
        }
        return sScreenWidth;
    }


    public static int getScreenHeight(Context context) {
        if (-1 == sScreenHeight) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            sScreenWidth = dm.widthPixels;
            sScreenHeight = dm.heightPixels;
        }
        return sScreenHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Looks up the platform's status_bar_height dimension by name; the result stays 0 when
            // it is missing or the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

}
