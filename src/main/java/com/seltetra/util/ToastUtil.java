package com.seltetra.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.chromium.chrome.browser.ChromeApplication;

/**
 * Toasts shown with the application context, so callers need no Context of their own.
 */
public class ToastUtil {

    public static void showToast(int resId, boolean isShort) {
        showToast(ChromeApplication.getInstance().getString(resId), isShort);
    }

    public static void showToast(String msg, boolean isShort) {
        Toast.makeText(ChromeApplication.getInstance(), msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * A long toast in the middle of the screen with large text.
     */
    public static void showBigToast(Context context, String msg) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundColor(0xcc000000);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
