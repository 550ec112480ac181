/*
 * Hosts four local-media tabs in a ViewPager and builds the picture data for two of them. A
 * background thread reads camera-folder images from MediaStore, newest first, and keeps only files
 * that exist and are not empty. It groups them by bucket name into albums, taking each album's
 * first image as its cover. It then replaces the three collections and posts a message.
 * MainHandler turns that message into showContent, which passes the album data to the children
 * while this fragment is visible.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.adapter.LocalImageFragmentAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.seltetra.interfaces.AbsMainHandler;
import com.tubicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.chromium.chrome.browser.ChromeApplication;

public class LocalPictureFragment extends Fragment{
    private ViewPager mViewPager;
    private LocalImageFragmentAdapter mAdapter;

    /**
     * Children are created once per fragment instance in onCreate, so a view made again reuses the
     * same four objects.
     */
    private LocalPhotoFragment mPhotoFragment;
    private LocalAlbumFragment mAlbumFragment;
    private LocalVideoFragment mVideoFragment;
    private LocalMusicFragment mMusicFragment;

    private MainHandler mMainHandler;
    private static final int MSG_LOCAL_IMAGE_COMPLETE = 0x10001;

    /**
     * Album name to its images, in newest-first order; loadData replaces this map as a whole and
     * never edits it in place.
     */
    private Map<String, ArrayList<LocalImage>> imageInfos = new HashMap<String, ArrayList<LocalImage>>();
    /**
     * Every kept image, including those without a bucket name; loadData fills it but nothing here
     * reads it.
     */
    private ArrayList<LocalImage> allImageInfos = new ArrayList<LocalImage>();
    /**
     * One entry per album, in the order each album's newest image was found.
     */
    private ArrayList<LocalImageGallery> galleryInfos = new ArrayList<LocalImageGallery>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhotoFragment = new LocalPhotoFragment();
        mAlbumFragment = new LocalAlbumFragment();
        mVideoFragment = new LocalVideoFragment();
        mMusicFragment = new LocalMusicFragment();



        // Created before onCreateView, so the handler exists before any load thread can post to
        // it.
        mMainHandler = new MainHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_image, container, false);
        mViewPager = rootView.findViewById(R.id.pager);

        final TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        tabLayout.setupWithViewPager(mViewPager);

        // 让Viewpager预加载3个Fragment
        mViewPager.setOffscreenPageLimit(3);
        // With four pages and an off-screen limit of 3, every tab stays alive from any position.
        mAdapter = new LocalImageFragmentAdapter(getActivity().getSupportFragmentManager());
        mAdapter.addFragment(mPhotoFragment, getString(R.string.photos));
        mAdapter.addFragment(mAlbumFragment, "Albums");
        mAdapter.addFragment(mVideoFragment, getString(R.string.videos));
        mAdapter.addFragment(mMusicFragment, "Music");
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(mAdapter);

        // Each view creation starts a new load, and loadData publishes its result through
        // mMainHandler.
        new Thread() {
            public void run() {
                loadData();
            };
        }.start();

        return rootView;
    }

    public void showContent() {
        // When the fragment is hidden, this call does not update the children; the loaded data
        // stays in the fields.
        if (isVisible()) {
            mPhotoFragment.showContent();
            mAlbumFragment.showContent(imageInfos, galleryInfos);
        }
    }

    /**
     * Lower-cases the path and turns its String hash code into decimal text, which loadData
     * compares with BUCKET_ID.
     */
    static private String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }

    public static String getScreenshotsPath() {
        String screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Screenshots";
        // Falls back to the Pictures path whenever the DCIM folder is missing, even if that path
        // does not exist either.
        if (!new File(screenshotsPath).exists()) {
            screenshotsPath = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
        }
        return screenshotsPath;
    }

    private void loadData() {
            // Each load fills new collections and hands them over when done, so a second load
            // (a view made again) adds nothing twice and changes no map a child already holds.
            Map<String, ArrayList<LocalImage>> imageInfos = new HashMap<String, ArrayList<LocalImage>>();
            ArrayList<LocalImage> allImageInfos = new ArrayList<LocalImage>();
            ArrayList<LocalImageGallery> galleryInfos = new ArrayList<LocalImageGallery>();
            String bucketCamera = getBucketId(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");

            Uri uri = MediaStore.Images.Media.getContentUri("external");
            String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
            String[] args = new String[] {
                    bucketCamera
            };
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";

            // A null cursor loads nothing, but the completion message is still sent. The
            // application's resolver serves even after this fragment has been detached.
            Cursor cursor = ChromeApplication.getInstance().getContentResolver().query(uri, null, selection, args, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalImage info = new LocalImage();

                    int thumbIdColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    int dataColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int nameColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    int modifyDateColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                    int bucketNameColIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

                    // If the stored path is missing on disk, its prefix is swapped once. The row
                    // is kept only if the resulting path exists.
                    if (dataColIndex != -1) {
                        info.filePath = cursor.getString(dataColIndex);
                        File file = new File(info.filePath);
                        if (!file.exists()) {
                            info.filePath = info.filePath.replace("/storage/emulated/0", "/storage/emulated/legacy");
                        }
                    }

                    if (nameColIndex != -1) {
                        info.fileName = cursor.getString(nameColIndex);
                    }

                    if (modifyDateColIndex != -1) {
                        info.modifyDate = cursor.getLong(modifyDateColIndex);
                        // seconds-based timestamps are converted to milliseconds
                        if (String.valueOf(info.modifyDate).length() == 10) {
                            info.modifyDate *= 1000;
                        }
                    }

                    if (thumbIdColIndex != -1) {
                        info.dbId = cursor.getLong(thumbIdColIndex);
                    }
                    info.thumnailPath = info.filePath;

                    String bucketName = null;
                    if (bucketNameColIndex != -1) {
                        bucketName = cursor.getString(bucketNameColIndex);
                    }

                    File file = new File(info.filePath);
                    // This check runs after the prefix swap, so rows whose file is still missing
                    // or empty are dropped from all three collections.
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }

                    if (bucketName != null) {
                        ArrayList<LocalImage> infos;
                        if (imageInfos.containsKey(bucketName)) {
                            infos = imageInfos.get(bucketName);
                        } else {
                            // Rows arrive newest first, so the gallery cover and dbId come from
                            // each album's newest kept image.
                            LocalImageGallery gallery = new LocalImageGallery();
                            gallery.galleryName = bucketName;
                            gallery.filePath = info.filePath;
                            gallery.dbId = info.dbId;
                            galleryInfos.add(gallery);

                            infos = new ArrayList<LocalImage>();
                            imageInfos.put(bucketName, infos);
                        }
                        infos.add(info);
                    }

                    // Rows with a null bucket name skip the album grouping and are added only
                    // here.
                    allImageInfos.add(info);
                }
                cursor.close();
            }

            // With fewer than 50 images the thread waits one second before publishing; with 50 or
            // more it publishes at once.
            if (allImageInfos.size() < 50) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The fields are replaced before the message is sent, so showContent on the main
            // thread sees the finished collections.
            this.imageInfos = imageInfos;
            this.allImageInfos = allImageInfos;
            this.galleryInfos = galleryInfos;
            mMainHandler.sendEmptyMessage(MSG_LOCAL_IMAGE_COMPLETE);
    }

    private static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
    }

    public static String queryImageThumbnailByPath(Context context, long image_id) {
        String image_thumbnail_path = null;
        // Looks up the thumbnail file by the image's MediaStore id and returns null when no row
        // matches.
        Cursor cursor = query(context, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA}, "image_id = ? ", new String[]{String.valueOf(image_id)});
        if (cursor.moveToFirst()) {
            int image_thumbnail_path_index = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            image_thumbnail_path = cursor.getString(image_thumbnail_path_index);
        }
        cursor.close();
        return image_thumbnail_path;
    }

    /**
     * Turns MSG_LOCAL_IMAGE_COMPLETE into a showContent call on the host and ignores every other
     * message code.
     */
    static class MainHandler extends AbsMainHandler<LocalPictureFragment> {

        public MainHandler(LocalPictureFragment handlerHost) {
            super(handlerHost);
        }

        @Override
        public void onHandleMessage(Message msg, LocalPictureFragment handlerHost) {
            switch (msg.what) {
                case MSG_LOCAL_IMAGE_COMPLETE:
                    handlerHost.showContent();
                    break;
            }
        }

    }
}
