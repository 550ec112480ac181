/*
 * Implemented by pages of a pager, so the host can notify them of page changes and forward key
 * presses.
 */
package com.seltetra.interfaces;

import android.view.KeyEvent;

public interface IFragmentPager {

    /**
     * PageChangeListener
     */
    void pageChanged();

    boolean onKeyDown(int keyCode , KeyEvent event);
}
