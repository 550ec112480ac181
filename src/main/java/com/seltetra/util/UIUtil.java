/*
 * Thin UI helpers: a short toast of a string resource, shown with the application context, and the
 * screen size, taken from BaseCastDialogFragment.
 */
package com.seltetra.util;

import android.content.Context;
import android.widget.Toast;

import com.seltetra.uiwidget.BaseCastDialogFragment;

public class UIUtil {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * {width, height} of the screen.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        return BaseCastDialogFragment.getScreenWidthAndHeight(context);
    }
}
