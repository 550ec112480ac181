/*
 * Shows each LocalImage's file as a zoomable PhotoView page in a ShowImagesViewPager.
 * instantiateItem returns the page view itself as its key, so isViewFromObject compares identity
 * and destroyItem removes that same view. Each page's bitmap load is deferred on a main-thread
 * Handler and skipped if the page has left the pager by then. Page titles come from a parallel
 * list indexed by position.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seltetra.entity.LocalImage;
import com.seltetra.utils.TestXlog;
import com.seltetra.view.ShowImagesViewPager;
import com.tubicast.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 浏览图片adatper
 *
 */
public class ShowImagesAdapter extends PagerAdapter {
    /**
     * Supplies both the page count and each page's file path, so every position the pager asks for
     * indexes into this list.
     */
    private List<LocalImage> mImages;
    /**
     * May be null; otherwise it needs an entry for every position the pager asks a title for.
     */
    private List<String> titles;
    /**
     * Bound to the main looper so the deferred Glide load and setTag run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    ShowImagesViewPager mShowImagesViewPager;

    public ShowImagesAdapter(ShowImagesViewPager mShowImagesViewPager, List<LocalImage> mImages, List<String> titles) {
        this.mShowImagesViewPager = mShowImagesViewPager;
        this.mImages = mImages;
        this.titles = titles;
    }

    /**
     * One instance is shared by every page created.
     */
    PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View ptv, float x, float y) {
        }
    };

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        TestXlog.i("black_screen","instantiateItem index is "+position);
        final Context context = container.getContext();
        final PhotoView photoView = new PhotoView(container.getContext());

        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setOnPhotoTapListener(listener);
        // For example, page 3 of a pager whose canScroll is false waits 350 ms, while page 0 waits
        // only 50 ms in either case.
        int delayDraw = (mShowImagesViewPager.canScroll || position == 0) ?50:350;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A page destroyed before its delay is over is no longer in the pager: no load.
                if (photoView.getParent() == null) {
                    return;
                }
                // Uses the application context, skips disk caching, and shows a half-size
                // thumbnail and a placeholder before the full bitmap arrives.
                Glide.with(context.getApplicationContext()).load(mImages.get(position).filePath).asBitmap().placeholder(R.drawable.webview_loadfaild).priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.5f).into(photoView);
                // Tags the page with its position once its load has started.
                photoView.setTag(position);
            }
        }, delayDraw);
        // The view is added before the delayed runnable can run, so a null parent there means
        // destroyItem has removed it.
        container.addView(photoView);
        return photoView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles.get(position);
    }
}
