/*
 * Shows the device's camera and DCIM photos in a three-column grid. After the view is inflated, a
 * background task queries MediaStore for images in a fixed set of folder buckets and collects
 * them, newest first, into allImageInfos. It then attaches thumbnail paths and posts two messages
 * to MainHandler: the first builds the RecyclerView, and the second, 500 ms later, hides the
 * progress bar and the host's loading indicator. mContext is set between onAttach and onDetach,
 * and it gates both the query and every UI step. showContent is a separate path that sorts the
 * same list into five-day windows and posts one message per non-empty window.
 */
package com.seltetra.mytube.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seltetra.adapter.LocalPhotoAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.seltetra.http.MyTask;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.TestXlog;
import com.seltetra.view.GridSpaceItemDecoration;
import com.seltetra.view.ShowImagesDialog;
import com.tubicast.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chromium.base.Log;

public class LocalPhotoFragment extends Fragment{
    private Context mContext;

    private String sTag = LocalPhotoFragment.class.getSimpleName();

    /**
     * Width of one showContent window: 5 × 24 × 3600 × 1000 = 432,000,000 ms, or five days. The
     * trailing L makes the final multiplication long.
     */
    private long mWindowMillis = 5 * 24 * 3600 * 1000L;

    /**
     * Every image that fell inside some showContent window, in window order. Unlike the per-window
     * lists, it has no 150 cap.
     */
    private ArrayList<LocalImage> mAllImageList = new ArrayList<LocalImage>();
    /**
     * showContent's windows, keyed by their "MM/dd/yyyy - MM/dd/yyyy" label. Each list holds at
     * most 150 images.
     */
    private Map<String, ArrayList<LocalImage>> mSortoutImageList = new HashMap();

    private MainHandler mMainHandler;
    // 所有图片
    private Map<String, ArrayList<LocalImage>> imageInfos = new HashMap<String, ArrayList<LocalImage>>();
    /**
     * Flat result of loadData in DATE_ADDED descending order. The grid adapter, the image dialog
     * and showContent all read this list.
     */
    private ArrayList<LocalImage> allImageInfos = new ArrayList<>();
    /**
     * One entry per distinct bucket name, recording the first image seen for it. Given the query's
     * sort order, that image is the newest in the bucket.
     */
    private ArrayList<LocalImageGallery> galleryInfos = new ArrayList<LocalImageGallery>();

    private LayoutInflater mInflater;
    private LinearLayout mContentFl;

    private ProgressBar mWaitPb;

    /**
     * Posted when allImageInfos is ready; the handler rebuilds the grid from it.
     */
    private static final int MSAG_DATA_COMPLETE = 1;
    /**
     * Posted after the grid message to end the loading state.
     */
    private static final int MSG_ALL_DATA_COMPLETE = 2;
    /**
     * Labels showContent windows. DateFormat.format(Object) also accepts the raw millisecond long
     * that is passed for the window end.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView starts the loader that posts to it.
        mMainHandler = new MainHandler(this);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_photo, container, false);

        this.mInflater = inflater;
        mContentFl = rootView.findViewById(R.id.content);
        mWaitPb = rootView.findViewById(R.id.wait_pb);

        // The MediaStore query and the file checks run off the calling thread. Their results reach
        // the UI only through mMainHandler.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, true);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so a load that runs later skips the query and late messages skip UI
        // work.
        mContext = null;
    }

    /**
     * Receives the owning fragment with each message. Each case re-checks mContext because the
     * fragment may have detached while loading.
     */
    static class MainHandler extends AbsMainHandler<LocalPhotoFragment> {
        public MainHandler(LocalPhotoFragment owner) {
            super(owner);
        }

        @Override
        public void onHandleMessage(Message msg, LocalPhotoFragment localPhotoFragment) {
            switch (msg.what) {
                case MSAG_DATA_COMPLETE:
                    if(localPhotoFragment.mContext !=null){
                        ArrayList<LocalImage> list = localPhotoFragment.allImageInfos;
                        // The adapter is built over the shared allImageInfos list itself, so the
                        // grid shows whatever loadData left there.
                        LocalPhotoAdapter adapter = new LocalPhotoAdapter(localPhotoFragment.mContext,"", list, localPhotoFragment);
                        GridLayoutManager layoutManager = new GridLayoutManager(localPhotoFragment.mContext, 3);

                        // Drops earlier content, such as the grid from a previous load, before
                        // adding the new one.
                        localPhotoFragment.mContentFl.removeAllViews();
                        View rootview = localPhotoFragment.mInflater.inflate(R.layout.recycleview, localPhotoFragment.mContentFl, false);
                        RecyclerView contentRV = rootview.findViewById(R.id.content_rv);
                        contentRV.setHasFixedSize(true);
                        // 1 dp of spacing between cells, converted to pixels for the current
                        // screen density.
                        contentRV.addItemDecoration(new GridSpaceItemDecoration(Utils.dip2px(localPhotoFragment.getActivity(), 1.0F)));
                        contentRV.setNestedScrollingEnabled(false);
                        contentRV.setLayoutManager(layoutManager);
                        contentRV.setAdapter(adapter);
                        localPhotoFragment.mContentFl.addView(rootview);

                    }
                    break;

                case MSG_ALL_DATA_COMPLETE:
                    if(localPhotoFragment.mContext !=null) {
                        localPhotoFragment.mWaitPb.setVisibility(View.GONE);
                        // Only a LocalResActivity host has a refresh dialog to hide.
                        LocalResActivity activity = localPhotoFragment.mContext instanceof LocalResActivity ? (LocalResActivity) localPhotoFragment.mContext : null;
                        if (activity != null) {
                            activity.hideLoading();
                        }
                    }
                    break;
            }

        }
    }

    /**
     * Hashes the lowercased path with String.hashCode. loadData compares these strings against the
     * BUCKET_ID column, so paths that differ only in letter case give the same id.
     */
    private static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }
    /**
     * Prefers DCIM/Screenshots and falls back to Pictures/Screenshots when the first does not
     * exist. The fallback is returned without checking that it exists.
     */
    public static String getScreenshotsPath() {
        String path = Environment.getExternalStorageDirectory()
                .toString()
                + "/DCIM/Screenshots";
        File file = new File(path);
        if (!file.exists()) {
            path = Environment.getExternalStorageDirectory().toString()
                    + "/Pictures/Screenshots";
        }
        return path;
    }
    /**
     * Replaces each loaded image's thumnailPath with the thumbnail file MediaStore records for its
     * _ID. Images without a thumbnail keep their own file path, which loadData set. This method
     * must run after allImageInfos is filled.
     */
    private void loadThumbData() {
        if(mContext != null) {
            Map<String,String> map = new HashMap<>();
            ContentResolver cr = mContext.getContentResolver();
            String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};

            Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                    null, null);
            // Thumbnail rows are keyed by IMAGE_ID as a string, so they can be matched against
            // each image's dbId turned into a string.
            if (cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int imageidColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                do {
                    int index = cur.getInt(idColumn);
                    int image_id = cur.getInt(imageidColumn);
                    String path = cur.getString(dataColumn);
                    Log.i(sTag, index + " image_id:" + image_id + " path:" + path + "---");
                    // A later row for the same image id overwrites an earlier one.
                    map.put(image_id+"",path);
                } while (cur.moveToNext());
            }
            cur.close();
            if(map.size() > 0 && allImageInfos.size() > 0){
                for(int j = 0; j<(allImageInfos.size());j++) {
                    String key = allImageInfos.get(j).dbId + "";
                    if(map.get(key) != null){
                        allImageInfos.get(j).thumnailPath=map.get(key);
                    }
                }
            }
        }
    }
    /**
     * Parses the output of the mount command. Each line containing extSdCard is split on single
     * spaces, and its second token is kept if it names a directory. Any exception ends the scan
     * and returns what was collected so far, possibly an empty list.
     */
    public List<String> getExtSDCardPath()
    {
        List<String> lResult = new ArrayList<String>();
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String line;
            BufferedReader br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (line.contains("extSdCard"))
                {
                    String [] arr = line.split(" ");
                    String path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory())
                    {
                        lResult.add(path);
                    }
                }
            }
            isr.close();
        } catch (Exception e) {
        }
        return lResult;
    }


    /**
     * Fills allImageInfos, imageInfos and galleryInfos from MediaStore, then signals the handler.
     * It runs on the background task started in onCreateView and, through refresh, on the caller's
     * thread.
     */
    private void loadData(){
        allImageInfos.clear();
        // 过滤条件
        String camera = Environment.getExternalStorageDirectory().toString()
                + "/DCIM/Camera";
        String cameraOld =  Environment.getExternalStorageDirectory().toString()
                + "/相机";
        String dcimPath = Environment.getExternalStorageDirectory().toString()
                + "/DCIM";

        String screenshotsPath = getScreenshotsPath();
        String screenshotBucketId = getBucketId(screenshotsPath);

        // Only the first external card path found is added to the bucket filter.
        List<String> extPaths = getExtSDCardPath();
        List<String> bucketIdList = new ArrayList<String>();
        bucketIdList.add(getBucketId(camera));
        bucketIdList.add(getBucketId(cameraOld));
        bucketIdList.add(getBucketId(dcimPath));
        if(extPaths != null && extPaths.size() > 0) {
            String extPath = extPaths.get(0);
            TestXlog.i("load photo extpath is " +extPath);
            TestXlog.i(sTag, "extPaths is " + extPath);
            String extCamera = extPath + "/相机";
            String extDCIM = extPath + "/DCIM";
            bucketIdList.add(getBucketId(extPath + "/DCIM/Camera"));
            bucketIdList.add(getBucketId(extCamera));
            bucketIdList.add(getBucketId(extDCIM));
        }

        String[] bucketIds = new String[bucketIdList.size()];
        for(int j=0; j<bucketIdList.size(); j++){
            bucketIds[j] = bucketIdList.get(j);
        }

        Uri uri = MediaStore.Images.Media.getContentUri("external");

        StringBuilder whereBuffer = new StringBuilder();

        // Joins one BUCKET_ID = ? term per id with OR. The three internal ids give three terms,
        // and six when a card is found. bucketIds supplies the matching arguments in the same
        // order.
        for (int i = 0; i < bucketIds.length; i++) {
            if (i != 0) {
                whereBuffer.append(" OR ");
            }
            whereBuffer.append(MediaStore.Images.Media.BUCKET_ID + " = ?");
        }
        String whereStr = whereBuffer.toString();

        // Without a context the query is skipped, but both messages are still posted in the same
        // sequence as after a finished load.
        if(mContext == null){
            mMainHandler.sendEmptyMessage(MSAG_DATA_COMPLETE);
            mMainHandler.sendEmptyMessageDelayed(MSG_ALL_DATA_COMPLETE, 500);
            return;
        }

        // A null projection returns all columns. Sorting by DATE_ADDED descending fixes the
        // newest-first order of allImageInfos.
        Cursor cursor = mContext.getContentResolver().query(
                uri,
                null,
                whereStr,
                bucketIds,
                MediaStore.Images.Media.DATE_ADDED + " desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalImage image = new LocalImage();
                // Column indexes are looked up on every row. Where one is -1, the matching
                // LocalImage field keeps its default.
                int idColumn	= cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int sizeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int dataColumnIndex	= cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int filenameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int bucketNameColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                String bucketId = cursor.getString(bucketIdColumnIndex);

                if (dataColumnIndex != -1) {
                    image.filePath = cursor.getString(dataColumnIndex);
                    // When the recorded path is missing, the emulated/0 prefix is swapped for
                    // emulated/legacy. The existence check further down still decides whether the
                    // image is kept.
                    if(!(new File(image.filePath)).exists()){
                        image.filePath = image.filePath.replace("/storage/emulated/0", "/storage/emulated/legacy");
                    }
                }
                if (filenameColumnIndex != -1) {
                    image.fileName 		= cursor.getString(filenameColumnIndex);
                }
                if (dateColumnIndex != -1) {
                    image.modifyDate 	= cursor.getLong(dateColumnIndex);
                    // 秒转换为毫秒
                    if(String.valueOf(image.modifyDate).length() == 10){
                        image.modifyDate *= 1000;
                    }
                }
                if(idColumn != -1){
                    image.dbId = cursor.getLong(idColumn);
                }
                // Default thumbnail is the image itself, until loadThumbData finds a dedicated
                // one.
                image.thumnailPath = image.filePath;
                TestXlog.i(String.format("load photo### ,file path is %s,file bucket is %s",image.filePath,""+bucketId));
                String bucketName = null;
                if(bucketNameColumnIndex !=-1){
                    bucketName = cursor.getString(bucketNameColumnIndex);
                }
                String suffix = LocalVideoFragment.checkSuffix(image.filePath);

                // Files whose suffix is .webm or .gif are dropped before the existence and size
                // check.
                if(TextUtils.equals(suffix,".webm") || TextUtils.equals(suffix,".gif")){
                    continue;
                }
                File file = new File(image.filePath);
                // Only files that exist and are non-empty are kept. Those without a bucket name
                // still go into allImageInfos but into no gallery.
                if(file.exists() && file.length() > 0) {
                    if (bucketName != null) {
                        ArrayList<LocalImage> images;
                        if (imageInfos.containsKey(bucketName)) {
                            images = imageInfos.get(bucketName);
                        } else {
                            // The first image seen for a new bucket becomes that gallery's path
                            // and id.
                            LocalImageGallery gallery = new LocalImageGallery();
                            gallery.galleryName = bucketName;
                            gallery.filePath = image.filePath;
                            gallery.dbId = image.dbId;
                            galleryInfos.add(gallery);
                            images = new ArrayList<LocalImage>();
                            imageInfos.put(bucketName, images);
                        }
                        images.add(image);
                    }

                    allImageInfos.add(image);


                }
            }
            cursor.close();
            cursor = null;
        }
        // Thumbnails are attached before the grid message is sent, so the adapter sees the final
        // paths.
        loadThumbData();
        mMainHandler.sendEmptyMessage(MSAG_DATA_COMPLETE);
        // The 500 ms delay places the hide-loading step after the grid message.
        mMainHandler.sendEmptyMessageDelayed(MSG_ALL_DATA_COMPLETE, 500);
    }

    /**
     * On a new thread, splits allImageInfos into consecutive five-day windows going back from now.
     * For each window that got an image it posts MSAG_DATA_COMPLETE with the label under "key" and
     * the list under "list", then finishes with MSG_ALL_DATA_COMPLETE.
     */
    public void showContent() {

        new Thread() {

            @Override
            public void run() {

                long currentInterval = System.currentTimeMillis() ;

                long minInterval = currentInterval;

                // minInterval ends at the oldest modifyDate, or stays at now if the list is empty
                // or every date is in the future.
                for(LocalImage localImage : allImageInfos){
                    minInterval = (minInterval > localImage.modifyDate) ? localImage.modifyDate:minInterval;
                }

                // Enough windows to reach the oldest image. For an image 12 days old, 12 / 5 = 2
                // whole windows, plus 1, gives 3.
                int windowCount = (currentInterval-minInterval) <mWindowMillis ? 1 :
                        (int) ((currentInterval - minInterval) / mWindowMillis) + 1;


                long leftInterval = currentInterval - mWindowMillis;
                long rightInterval = currentInterval;

                int size = allImageInfos.size() ;
                for (int i = 0;i<windowCount ;i++){

                    long windowStart = leftInterval;
                    long windowEnd = rightInterval;

                    // From the second window on, both bounds step back five days. Window 0 is
                    // [now-5d, now], window 1 is [now-10d, now-5d], and window 2 is [now-15d,
                    // now-10d].
                    if(i != 0){
                        windowStart -= mWindowMillis;
                        windowEnd -= mWindowMillis;
                        rightInterval = leftInterval;
                        leftInterval = windowStart;
                    }

                    String keyString=  dateFormat.format(new Date(windowStart)) + " - " + dateFormat.format(windowEnd);

                    LogUtil.d("gggl",keyString);
                    for (int index = 0; index < size; index++) {

                        LocalImage localImage = allImageInfos.get(index);

                        // Strict comparisons leave an image dated exactly on a boundary out of
                        // both neighbouring windows.
                        if (windowStart < localImage.modifyDate && windowEnd > localImage.modifyDate) {

                            // 每个时间段的列表最多保留 150 张
                            if (mSortoutImageList.containsKey(keyString)) {
                                ArrayList<LocalImage> localImageList = mSortoutImageList.get(keyString);
                                if (localImageList.size() < 150) {
                                    localImageList.add(localImage);
                                }
                                mAllImageList.add(localImage);
                            } else {
                                ArrayList<LocalImage> locaImageList = new ArrayList<>();
                                locaImageList.add(localImage);
                                mSortoutImageList.put(keyString, locaImageList);
                                mAllImageList.add(localImage);
                            }
                        }

                    }

                    // Only windows that received at least one image produce a message.
                    if(mSortoutImageList.containsKey(keyString)){
                        ArrayList<LocalImage> locaImageList = mSortoutImageList.get(keyString);
                        Bundle bundle = new Bundle();
                        bundle.putString("key",keyString);
                        bundle.putParcelableArrayList("list",locaImageList);

                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what=MSAG_DATA_COMPLETE;
                        mMainHandler.sendMessage(msg);

                    }

                }

                mMainHandler.sendEmptyMessage(MSG_ALL_DATA_COMPLETE);
            }
        }.start();
    }

    ShowImagesDialog mShowImagesDialog;
    /**
     * Opens the image viewer over the whole allImageInfos list, starting at the clicked image's
     * index as found by indexOf.
     */
    public void onItemClick(LocalImage image) {
		int position = allImageInfos.indexOf(image);
		if(mContext != null) {
			mShowImagesDialog = new ShowImagesDialog(mContext, allImageInfos, position);
			mShowImagesDialog.show();
		}
	}
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh action to the host's options menu.
        inflater.inflate(R.menu.menu_refresh, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Reloads synchronously on the calling thread. allImageInfos is cleared first, and the grid
     * message that follows rebuilds the view from the new list.
     */
    public void refresh() {
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
