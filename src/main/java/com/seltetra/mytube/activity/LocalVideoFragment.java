/*
 * Lists the device's videos from the MediaStore and fills in missing thumbnails on a background
 * thread. loadLocalVideos sets mWorkingForThumb and starts a thread that runs getVideoList: it
 * queries videos, skips unusable or high-bitrate files, looks up stored thumbnails, replaces
 * mVideoList, and posts MSG_LOCAL_VIDEO_COMPLETE so MainHandler builds the adapter. The same
 * thread then runs storeThumbPicture, which creates and saves JPEG thumbnails and posts
 * MSG_LOCAL_THUMB_COMPLETE to redraw the list. mWorkingForThumb is shared between the UI thread
 * and the loader and is guarded by the class lock. refresh and onDestroyView use it to decide
 * whether a load is still running.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.seltetra.adapter.LocalVideoAdapter;
import com.seltetra.config.Constant;
import com.seltetra.entity.LocalEntityVideo;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.util.ImageFactory;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ToastUtil;
import com.seltetra.utils.SpUtils;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class LocalVideoFragment extends Fragment {

    private MainHandler mMainHandler;
    private static final String sTag = LocalVideoFragment.class.getSimpleName();
    private RecyclerView mContentRv;
    private LocalVideoAdapter mAdapter;
    private ProgressBar mWaitPb;
    /**
     * Replaced as a whole by each load. The adapter built in showContent keeps a reference to the
     * list that was current when it was built.
     */
    private List<LocalEntityVideo> mVideoList = new ArrayList<>();
    /**
     * True from loadLocalVideos until the loader finishes or onDestroyView clears it. Writes hold
     * the LocalVideoFragment.class lock.
     */
    private boolean mWorkingForThumb = false;

    public LocalVideoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView starts the first load that posts to it.
        mMainHandler = new MainHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        synchronized (LocalVideoFragment.class) {
            // Reset when a new view is created, so the load started just below is the one that
            // sets the flag.
            mWorkingForThumb = false;
        }
        View v = inflater.inflate(R.layout.fragment_local_video, container, false);
        mContentRv = v.findViewById(R.id.content_rv);
        mWaitPb = v.findViewById(R.id.wait_pb);
        mWaitPb.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mContentRv.setLayoutManager(layoutManager);
        loadLocalVideos();

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The preference is empty only before its first write, so the large-video hint is
            // shown once. After that the key holds "yes".
            String videoUnsupported = SpUtils.getString(activity, "flag_local_video_filter", "");
            if (TextUtils.isEmpty(videoUnsupported)) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            // Rechecked after the 1 s delay because the fragment may have been
                            // detached in the meantime.
                            ToastUtil.showBigToast(getActivity(), getActivity().getString(R.string.label_video_large));
                        }
                    }
                }, 1000);
                SpUtils.putString(activity, "flag_local_video_filter", "yes");
            }
        }

        return v;
    }

    /**
     * Builds a new adapter over the shared mVideoList. A LocalResActivity host also gets its
     * refresh dialog hidden here.
     */
    private void showContent() {
        if (getActivity() != null) {
            mAdapter = new LocalVideoAdapter((AppCompatActivity) getActivity(), mVideoList);
            mContentRv.setAdapter(mAdapter);
            mWaitPb.setVisibility(View.GONE);
            if (getActivity() instanceof LocalResActivity) {
                ((LocalResActivity) getActivity()).hideLoading();
            }
        }
    }

    /**
     * Returns the text from the last dot onward, for example "/sdcard/a.rmvb" gives ".rmvb". A
     * path with no dot gives "", and an empty path gives ".jpg". The comparisons that use it are
     * case-sensitive.
     */
    public static String checkSuffix(String path) {
        if (TextUtils.isEmpty(path))
            return ".jpg";

        int dot = path.lastIndexOf(".");
        if (dot < 0)
            return "";

        return path.substring(dot, path.length());
    }

    /**
     * Each call starts a new thread that does both the query and the thumbnail pass. The flag is
     * set here, so refresh starts no second loader while this one is still querying.
     */
    private void loadLocalVideos() {
        synchronized (LocalVideoFragment.class) {
            mWorkingForThumb = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVideoList();
            }
        }).start();
    }

    /**
     * Runs on the loader thread over the list that thread built. The flag is checked before each
     * video so onDestroyView can stop the loop early.
     */
    private void storeThumbPicture(List<LocalEntityVideo> list) {
        Bitmap bitmap = null;
        // Thumbnails are created one at a time, so a long list fills in gradually through the
        // periodic redraw messages.
        for (int i = 0; i < list.size(); ++i) {
            if (!mWorkingForThumb) {
                return;
            }
            LocalEntityVideo bean = list.get(i);
            LogUtil.d(sTag, bean.path + "   " + bean.thumnailPath);
            // A thumbnail is made only when the MediaStore gave no path or the file at that path
            // is gone.
            if (TextUtils.isEmpty(bean.thumnailPath) || !new File(bean.thumnailPath).exists()) {
                final int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
                bitmap = ThumbnailUtils.createVideoThumbnail(bean.path, kind);
                // The frame is scaled to 200×300, and the OPTIONS_RECYCLE_INPUT flag recycles the
                // source frame. If the result is null, the entry keeps no thumbnail.
                bean.bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 300, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                if (bean.bitmap != null) {
                    //create thumbnail
                    final String suffix = ".jpg";
                    ImageFactory imageFactory = new ImageFactory();
                    try {
                        if (TextUtils.isEmpty(bean.thumnailPath)) {
                            // The cache name is the video's file name plus ".jpg", so "clip.mp4"
                            // becomes "clip.mp4.jpg" in the image cache directory.
                            bean.thumnailPath = Constant.IMAGECACHE_PATH + "/" + new File(bean.path).getName() + suffix;
                        }
                        imageFactory.storeImage(bean.bitmap, bean.thumnailPath);
                        // The bitmap is recycled once it is written, so later drawing reads
                        // thumnailPath rather than bean.bitmap.
                        bean.bitmap.recycle();
                        bean.bitmap = null;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // Clearing the path lets the next load try again to create this thumbnail.
                        bean.thumnailPath = "";

                        LogUtil.d(sTag, bean.path + "   create thumnail faild 1");
                    }
                }
            }

            // Redraws are sent every 8 items but never on the last one. With 20 videos, messages
            // go out at i = 8 and 16, and the final message after the loop covers the rest.
            if (i > 0 && i % 8 == 0 && i < list.size() - 1)
                mMainHandler.sendEmptyMessage(MSG_LOCAL_THUMB_COMPLETE);
        }

        synchronized (LocalVideoFragment.class) {
            // The flag is cleared before the final message, so a refresh that this message
            // triggers is free to reload.
            mWorkingForThumb = false;
        }
        mMainHandler.sendEmptyMessage(MSG_LOCAL_THUMB_COMPLETE);
    }

    public void getVideoList() {
        // The loader thread may start after the fragment has detached. In that case it stops
        // before querying.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        Cursor cursor, cursorThumbnail;
        String thumbnailProjection[] = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        String videoProperty[] = new String[]{MediaStore.Audio.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        final ContentResolver resolver = ChromeApplication.getInstance().getContentResolver();
        // Video rows come from external storage. The _ID column is read with the Audio constant,
        // which names the same "_id" column.
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProperty, null, null, null);
        if (cursor != null) {
            List<LocalEntityVideo> list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                cursorThumbnail = null;
                // A continue inside this do-while jumps to the moveToNext condition, so skipped
                // rows still advance the cursor.
                do {
                    LocalEntityVideo bean = new LocalEntityVideo();
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    bean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (TextUtils.isEmpty(bean.path)) {
                        continue;
                    }

                    String suffix = checkSuffix(bean.path);
                    if (TextUtils.equals(suffix, ".webm") || TextUtils.equals(suffix, ".rmvb"))
                        continue;

                    File file = new File(bean.path);
                    // Files that are missing or zero bytes long are dropped, even though the
                    // MediaStore lists them.
                    if (file.exists() && file.length() > 0) {
                        bean.name = file.getName();
                    } else {
                        continue;
                    }

                    String thumbnailHead = "video_id=";
                    // A separate thumbnail query runs for each video, filtered by "video_id=<id>".
                    // The cursor is closed right after its path is read.
                    cursorThumbnail = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnailProjection,
                            thumbnailHead + id, null, null);
                    if (cursorThumbnail != null && cursorThumbnail.moveToFirst()) {
                        bean.thumnailPath = cursorThumbnail.getString(cursorThumbnail.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    }
                    if (cursorThumbnail != null) {
                        cursorThumbnail.close();
                    }

                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(bean.path);
                        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        retriever.release();
                        // A missing bitrate makes Long.valueOf throw, so the catch keeps that
                        // video.
                        long bitRate = Long.valueOf(bitrate);
                        TestXlog.i(sTag, "bitrate video is :" + bitRate + ",name is " + bean.name);
                        // skip videos whose byte rate is too high
                        if ((bitRate / 8) > 409600L) {
                            continue;
                        }
                    } catch (Exception ex) {
                        // bitrate unavailable: keep the video
                    }

                    LogUtil.d("gggl", bean.path + "   " + bean.thumnailPath);
                    // MediaStore duration is in milliseconds.
                    bean.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
            cursor.close();

            // The new list replaces the field; the list an adapter already shows is never changed
            // on this thread.
            mVideoList = list;
            // The list is shown before thumbnails are built, and later thumbnail messages redraw
            // it as the paths fill in.
            mMainHandler.sendEmptyMessage(MSG_LOCAL_VIDEO_COMPLETE);
            //start to create the missing thumbnails
            storeThumbPicture(list);
        } else {
            // Without a cursor there is nothing to load, so the flag is cleared for the next
            // refresh.
            synchronized (LocalVideoFragment.class) {
                mWorkingForThumb = false;
            }
        }
    }

    /**
     * Stops the thumbnail loop and frees bitmaps still held by entries. While the loader runs it
     * owns the bitmaps (it recycles each one it stores), so they are left to it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        boolean working;
        synchronized (LocalVideoFragment.class) {
            working = mWorkingForThumb;
            mWorkingForThumb = false;
        }
        if (!working) {
            for (LocalEntityVideo bean : mVideoList) {
                if (bean.bitmap != null) {
                    bean.bitmap.recycle();
                }
            }
        }
    }

    /**
     * The video-list and thumbnail messages use these two codes. MainHandler ignores any other
     * code.
     */
    private static final int MSG_LOCAL_VIDEO_COMPLETE = 0x00010001;
    private static final int MSG_LOCAL_THUMB_COMPLETE = 0x00010002;

    /**
     * While a load runs (its query or its thumbnails), this only shows a wait toast and lets the
     * host's refresh dialog go. Otherwise it reloads, then shows the unsupported-format hint after
     * 1 s if still attached.
     */
    public void refresh() {
        Activity activity = getActivity();
        if (mWorkingForThumb) {
            if (activity != null) {
                ToastUtil.showToast(activity.getString(R.string.please_wait), true);
            }
            if (activity instanceof LocalResActivity) {
                ((LocalResActivity) activity).hideLoading();
            }
        } else {
            // The loader clears the flag when it finishes, so a refresh during that time takes the
            // wait branch above.
            loadLocalVideos();
            if (activity != null) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtil.showBigToast(getActivity(), getActivity().getString(R.string.label_video_unsupport));
                        }
                    }
                }, 1000);
            }
        }
    }

    /**
     * Applies loader results on the main thread: the list message builds the adapter, and the
     * thumbnail message redraws it.
     */
    static class MainHandler extends AbsMainHandler<LocalVideoFragment> {
        public MainHandler(LocalVideoFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, LocalVideoFragment fragment) {
            switch (msg.what) {
                case MSG_LOCAL_VIDEO_COMPLETE:
                    fragment.showContent();
                    break;
                case MSG_LOCAL_THUMB_COMPLETE:
                    // If showContent ran while the fragment had no activity, no adapter exists and
                    // the redraw is skipped.
                    if (fragment.mAdapter != null) {
                        fragment.mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }
}
