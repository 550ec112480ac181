/*
 * Progress bar that slides a drawable left to right across the filled part of the bar in repeating
 * sweeps. onLayout sizes the drawable and the sweep duration once, a linear Scroller drives the
 * offset through computeScroll, and onDraw draws the drawable clipped at the progress edge. Hiding
 * or detaching the view stops the Scroller.
 */
package com.seltetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.tubicast.R;

public class DownProgressBar extends ProgressBar {
    private Drawable topDrawable;
    private float topDrawableScale = 25.4f;
    private int drawableWidth, viewWidth, allTime;
    /**
     * Milliseconds of sweep per pixel travelled.
     */
    private final int MILL_PX = 13;
    /**
     * Integer.MAX_VALUE means no sweep is running; onDraw treats it as past the edge.
     */
    private int offset = Integer.MAX_VALUE;
    private Scroller scr;

    private int drawableHeight;

    public DownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        scr = new Scroller(getContext(), new LinearInterpolator());
        topDrawable = getResources().getDrawable(R.drawable.ic_downloading);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == GONE || visibility == INVISIBLE) {
            if (scr != null) {
                scr.abortAnimation();
            }
        } else {
            resetAni();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void computeScroll() {
        if (scr.computeScrollOffset()) {
            offset = scr.getCurrX();
            postInvalidate();
        } else {
            // When the sweep ends, this marker makes the next onDraw call resetAni and start a new
            // pass.
            offset = Integer.MAX_VALUE;
        }
        super.computeScroll();
    }

    private void resetAni() {
        if (scr != null) {
            scr.abortAnimation();
            if (allTime > 0 && getVisibility() == VISIBLE) {
                // Starts just off the left edge at -drawableWidth and travels one pixel past the
                // right edge over allTime ms.
                scr.startScroll(-drawableWidth, 0, viewWidth + drawableWidth + 1, 0, allTime);
                postInvalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scr != null) {
            scr.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs only on the first layout, since drawableHeight stays nonzero afterwards. The cast
        // truncates the scale to 25, so a bar 4 px tall and 400 px wide gets a 100 px drawable and
        // allTime of (400 + 100) * 13 = 6500 ms.
        if (topDrawable != null && drawableHeight == 0) {
            drawableHeight = bottom - top;
            drawableWidth = (int) topDrawableScale * drawableHeight;
            viewWidth = right - left;
            topDrawable.setBounds(0, 0, drawableWidth, drawableHeight);
            allTime = (viewWidth + drawableWidth) * MILL_PX;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth > 0 && getProgress() > 0 && getVisibility() == VISIBLE) {
            // Example: 400 px wide at progress 50 of 100 gives clipRight 200; at offset 120 the
            // drawable is clipped to 81 px, so it stops at the filled edge.
            int clipRight = (int) (viewWidth * (getProgress() * 1.0f / getMax()));
            if (offset < clipRight) {
                canvas.save();
                canvas.translate(offset, 0);
                canvas.clipRect(0, 0, clipRight - offset + 1, drawableHeight);
                topDrawable.draw(canvas);
                canvas.restore();
            } else {
                resetAni();
            }
        } else {
            // With no progress, or while hidden, the sweep is stopped and marked idle.
            scr.abortAnimation();
            offset = Integer.MAX_VALUE;
        }
    }
}
