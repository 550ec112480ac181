// Small replacement for the AVLoadingIndicatorView library (com.wang.avi, not served): an
// indeterminate loading indicator, drawn as a spinning arc in the indicator color. Its attrs
// (indicatorColor, min/max width and height) and styles are the app's (styleable AVLoadingIndicatorView).
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tubicast.R;

public class AVLoadingIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private final int mDefaultSize, mMinWidth, mMaxWidth, mMinHeight, mMaxHeight;
    private float mAngle;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AVLoadingIndicatorView,
                0, R.style.AVLoadingIndicatorView);
        mDefaultSize = (int) (48 * getResources().getDisplayMetrics().density);
        mMinWidth = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_minWidth, mDefaultSize);
        mMaxWidth = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_maxWidth, mDefaultSize);
        mMinHeight = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_minHeight, mDefaultSize);
        mMaxHeight = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_maxHeight, mDefaultSize);
        mPaint.setColor(a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, Color.WHITE));
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void show() {
        // Here the view becomes visible at once. The library's show() instead removes any pending
        // hide and posts the show after a short delay.
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = Math.max(mMinWidth, Math.min(mMaxWidth, mDefaultSize));
        int h = Math.max(mMinHeight, Math.min(mMaxHeight, mDefaultSize));
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        float stroke = size / 10f;
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (h - size) / 2f + stroke / 2f;
        mArcBounds.set(left, top, left + size - stroke, top + size - stroke);
        // This view always draws a single 270-degree spinning arc. The library draws the indicator
        // named by its indicatorName attribute, which by default is a row of pulsing balls.
        canvas.drawArc(mArcBounds, mAngle, 270f, false, mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Visibility can change while the super constructor runs, before the animator exists.
        if (mAnimator == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            if (!mAnimator.isStarted()) {
                mAnimator.start();
            }
        } else {
            mAnimator.cancel();
        }
    }
}
