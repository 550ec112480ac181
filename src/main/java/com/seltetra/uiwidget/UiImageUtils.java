/*
 * Loads the image at a path into an ImageView through the shared CastImageLoader, passing the
 * default resource id along; a null or empty path leaves the view as it was.
 */
package com.seltetra.uiwidget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.seltetra.utils.CastImageLoader;

public class UiImageUtils {

    public static void loadImageView(Context context, ImageView imageView, String path,int defaultId){
        if (!TextUtils.isEmpty(path)) {

            CastImageLoader.getInstance().showImage(imageView,
                    path,defaultId);

        }
    }
}
