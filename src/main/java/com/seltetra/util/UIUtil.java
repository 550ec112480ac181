package com.seltetra.util;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

public class UIUtil {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * {width, height} of the screen.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return new int[]{manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight()};
    }
}
