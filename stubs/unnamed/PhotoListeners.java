// Stand-in (PhotoView is not served): the photo-tap callback type of uk.co.senab.photoview.PhotoView,
// under the name the app's code imports.
package unnamed;

import android.view.View;

public final class PhotoListeners {

    private PhotoListeners() {
    }

    public interface TapListener {
        /**
         * @param x where the photo was tapped, as a fraction (0..1) of the photo's width
         * @param y where the photo was tapped, as a fraction (0..1) of the photo's height
         */
        void onPhotoTap(View view, float x, float y);
    }
}
