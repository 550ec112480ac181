package com.seltetra.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads cover pictures into views with Glide.
 */
public class CastImageLoader {
    private static final CastImageLoader sInstance = new CastImageLoader();

    public static CastImageLoader getInstance() {
        return sInstance;
    }

    /**
     * Shows defaultResId while loading and when the picture cannot be loaded.
     */
    public void showImage(ImageView imageView, String url, int defaultResId) {
        Glide.with(imageView.getContext()).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }
}
