// Stand-in (PhotoView is not served): the photo-tap callback type of uk.co.senab.photoview.PhotoView,
// which the library declares in PhotoViewAttacher.
package uk.co.senab.photoview;

import android.view.View;

public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    public interface OnPhotoTapListener {
        /**
         * @param x where the photo was tapped, as a fraction (0..1) of the photo's width
         * @param y where the photo was tapped, as a fraction (0..1) of the photo's height
         */
        void onPhotoTap(View view, float x, float y);
    }
}
