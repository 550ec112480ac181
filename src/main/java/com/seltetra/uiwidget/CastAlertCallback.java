/*
 * Reports a click on an alert button, whether left or not, with its dialog.
 */
package com.seltetra.uiwidget;

import android.app.DialogFragment;

public interface CastAlertCallback {
    void onClick(boolean isLeft, DialogFragment dialog);
}
