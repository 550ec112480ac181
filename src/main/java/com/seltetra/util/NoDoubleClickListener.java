/*
 * Forwards a click to onNoDoubleClick only when it comes more than MIN_CLICK_DELAY_TIME ms after
 * the last forwarded click.
 */
package com.seltetra.util;

import android.view.View;

import java.util.Calendar;

/** * 防止快速点击 */
public abstract class NoDoubleClickListener implements View.OnClickListener {
    /** * 两次点击按钮之间的点击间隔不能少于1000毫秒 */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Dropped clicks don't move the window: accepted at 0, a click at 600 is dropped, at 1001
        // accepted, and exactly 1000 is dropped. lastClickTime starts at 0, so the first click
        // goes through.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(view);
        }
    }

    /**
     * 防止重复点击回掉方法
     */
    public abstract void onNoDoubleClick(View v);
}
