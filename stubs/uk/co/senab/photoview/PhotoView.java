// Small replacement for the PhotoView library (uk.co.senab.photoview, not served): an ImageView
// that shows the whole photo centred and reports a single tap on the photo to its
// PhotoViewAttacher.OnPhotoTapListener, with the tap's place as fractions of the photo's size.
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the photo fit-centred and reports single taps inside it as fractions of its width and
 * height; unlike the PhotoView library, this stub has no pinch or double-tap zoom and no panning.
 */
public class PhotoView extends ImageView {

    private final GestureDetector mGestureDetector;
    private PhotoViewAttacher.OnPhotoTapListener mTapListener;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Drawable d = getDrawable();
                if (mTapListener == null || d == null) {
                    return false;
                }
                RectF shown = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                getImageMatrix().mapRect(shown);
                shown.offset(getPaddingLeft(), getPaddingTop());
                if (!shown.contains(e.getX(), e.getY())) {
                    return false;
                }
                mTapListener.onPhotoTap(PhotoView.this, (e.getX() - shown.left) / shown.width(),
                        (e.getY() - shown.top) / shown.height());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
