/*
 * RecyclerView whose touch input can be switched off and on at runtime.
 */
package com.seltetra.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableRecyclerView extends RecyclerView {

    private boolean mEnableScroll = true;

    public DisableRecyclerView(Context context) {
        super(context);
    }

    public DisableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DisableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, every event is reported as handled without reaching super, so neither
        // scrolling nor child views receive touches.
        if (!mEnableScroll) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts enabled; a change applies from the next dispatched event.
     */
    public void setEnableScroll(boolean enableScroll) {
        mEnableScroll = enableScroll;
    }
}
