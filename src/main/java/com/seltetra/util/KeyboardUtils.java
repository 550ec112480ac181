/*
 * Shows or hides the soft keyboard for one input field through the system InputMethodManager; both
 * methods are static and keep no state.
 */
package com.seltetra.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘工具类
 */

public class KeyboardUtils {

    /**
     * 打开键盘
     *
     * @param context
     * @param editText 输入框
     */

    public static void openKeyboard(Context context, EditText editText) {

        // The keyboard is first requested for this field, then the shown state is toggled with the
        // forced-show flag.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 显示软键盘
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

        // 切换软键盘显示状态
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭键盘
     *
     * @param context
     * @param editText 输入框
     */
    public static void closeKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding uses the window token of the field; flag 0 puts no condition on how the keyboard
        // was shown.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
