/*
 * Holds the image list and start index from its constructor; onCreate builds the
 * ShowImagesViewPager, a title list parallel to the images and the adapter, then moves to the
 * start page.
 */
package com.seltetra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.seltetra.adapter.ShowImagesAdapter;
import com.seltetra.entity.LocalImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer that pages through local photos, opened at the tapped one; each page is
 * titled with the photo's file name.
 */
public class ShowImagesDialog extends Dialog {
    private List<LocalImage> mImages;
    private int mPosition;
    private ShowImagesViewPager mViewPager;

    public ShowImagesDialog(Context context, List<LocalImage> images, int position) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.mImages = images;
        this.mPosition = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = new ShowImagesViewPager(getContext());
        setContentView(mViewPager);
        // The titles stay index-aligned with mImages, so page i shows image i's file name.
        List<String> titles = new ArrayList<>();
        for (LocalImage image : mImages) {
            titles.add(image.fileName);
        }
        mViewPager.setAdapter(new ShowImagesAdapter(mViewPager, mImages, titles));
        // This follows setAdapter because the pager ignores a current-item request while it has no
        // adapter.
        mViewPager.setCurrentItem(mPosition);
    }
}
