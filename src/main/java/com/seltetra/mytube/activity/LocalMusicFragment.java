/*
 * Lists the device's music in a vertical list, read from the MediaStore audio table on a
 * background thread. onCreate makes the handler first, then onCreateView shows the progress bar
 * and starts loadData. loadData fills a new MusicInfo list and posts MSG_COMPLETE. MainHandler
 * then binds a fresh LocalMusicAdapter on the main thread, hides the progress bar and tells a
 * LocalResActivity host to hide its loading state. refresh reruns the same query and handler
 * cycle. A one-time hint toast about skipped short or small tracks is also scheduled on first
 * display.
 */
package com.seltetra.mytube.activity;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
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

import com.seltetra.adapter.LocalMusicAdapter;
import com.seltetra.entity.MusicInfo;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.util.ToastUtil;
import com.seltetra.utils.SpUtils;
import com.seltetra.utils.TestXlog;
import com.seltetra.view.DividerItemDecoration;
import com.tubicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class LocalMusicFragment extends Fragment
{
    public static String sTag = LocalMusicFragment.class.getSimpleName();
    /**
     * MediaStore column names to fetch; the loop below looks each one up by name with
     * getColumnIndex, so the order here does not matter.
     */
    private static String proj_music[] = {"_id", "title", "_data", "album_id", "album", "artist", "artist_id",
            "duration", MediaStore.Audio.AudioColumns.SIZE};

    private RecyclerView mContentRv;
    private ProgressBar mWaitPb;//等待加载数据
    private LocalMusicAdapter mAdapter;
    private List<MusicInfo> mDataList = new ArrayList<>();
    private static final int MSG_COMPLETE = 0x02;
    /**
     * Thresholds for the query: 1 * 1024 * 1024 = 1,048,576 bytes and 1 * 60 * 1000 = 60,000 ms.
     * Both are strict lower bounds, so a track of exactly one minute is left out.
     */
    public static final int FILTER_SIZE = 1 * 1024 * 1024;
    public static final int FILTER_DURATION = 1 * 60 * 1000;
    /**
     * Created in onCreate, which must happen before loadData, since the worker thread always posts
     * its result through this handler.
     */
    private MainHandler mMainHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMainHandler = new MainHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_video, container, false);
        mContentRv = view.findViewById(R.id.content_rv);
        mWaitPb = view.findViewById(R.id.wait_pb);
        mWaitPb.setVisibility(View.VISIBLE);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mContentRv.setLayoutManager(mLayoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                0, 3, Color.parseColor("#444444"));
        mContentRv.addItemDecoration(itemDecoration);

        loadData();
        final FragmentActivity activity = this.getActivity();
        if (activity != null)
        {
            // One-time hint. The flag is written at once, not when the toast shows, so it is tried
            // only once even if the view goes away within the 500 ms delay; the toast then shows
            // only if the fragment is still attached.
            String shown = SpUtils.getString(activity, "flag_local_music_filter", "");
            if (TextUtils.isEmpty(shown))
            {
                mMainHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() != null)
                        {
                            ToastUtil.showBigToast(getActivity(), getActivity().getString(R.string.label_music_small));
                        }
                    }
                }, 500);
                SpUtils.putString(activity, "flag_local_music_filter", "yes");
            }
        }
        return view;
    }

    private void loadData()
    {
        // The application's resolver is used on this worker thread, so the query runs even if the
        // fragment has been detached meanwhile.
        new Thread()
        {
            @Override
            public void run()
            {
                Uri music_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mResolver = ChromeApplication.getInstance().getContentResolver();
                // The selection is built by concatenation. For example it becomes " 1=1 and title
                // != '' and _size > 1048576 and duration > 60000", with the column names taken
                // from MediaStore. Rows with an empty title, too small a file or too short a
                // length are dropped by the provider before the loop sees them.
                StringBuilder builder = new StringBuilder(" 1=1 and title != ''");
                // 过滤体积过小或时长过短的音频
                builder.append(" and " + MediaStore.Audio.Media.SIZE + " > " + FILTER_SIZE);
                builder.append(" and " + MediaStore.Audio.Media.DURATION + " > " + FILTER_DURATION);
                Cursor mCursor = mResolver.query(music_uri, proj_music, builder.toString(), null, null);
                if (mCursor != null)
                {
                    // A new list is built here and replaces mDataList only when a cursor comes
                    // back; on a null cursor the previous results stay. The list an adapter already
                    // shows is never changed.
                    List<MusicInfo> list = new ArrayList<>();
                    while (mCursor.moveToNext())
                    {
                        MusicInfo musicData = new MusicInfo();
                        musicData.songId = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));

                        musicData.albumId = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));

                        musicData.albumName = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));

                        musicData.data = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.MediaColumns.DATA));

                        musicData.duration = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));

                        musicData.musicName = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

                        musicData.artist = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

                        musicData.artistId = mCursor.getLong(mCursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));

                        // The folder is the path up to its last separator, for example
                        // "/storage/Music/a.mp3" gives "/storage/Music".
                        musicData.folder = musicData.data.substring(0, musicData.data.lastIndexOf(File.separator));
                        musicData.size = mCursor.getInt(mCursor
                                .getColumnIndex(MediaStore.Audio.Media.SIZE));

                        musicData.islocal = true;
                        TestXlog.i(sTag, "music name is " + musicData.musicName + ",duration is "
                                + musicData.duration + ",file path is " + musicData.data);
                        // A second pass on each row keeps tracks of at least one minute. It also
                        // leaves out any file whose type LocalMusicAdapter maps to the FLAC icon,
                        // so FLAC files never reach the list.
                        if (musicData.duration >= FILTER_DURATION)
                        {
                            int fileType = LocalMusicAdapter.getFileType(musicData.data);
                            if (fileType != R.drawable.ic_audio_flac)
                            {
                                list.add(musicData);
                            }
                        }
                    }
                    mCursor.close();
                    mDataList = list;
                }
                // Sent even when the query returns null, so the progress bar is still hidden and
                // the adapter is rebuilt over whatever mDataList held before.
                mMainHandler.sendEmptyMessage(MSG_COMPLETE);
            }
        }.start();
    }

    /**
     * Each call starts another worker thread. Overlapping calls each replace mDataList and each
     * post their own completion.
     */
    public void refresh()
    {
        loadData();
    }

    /**
     * Runs on the thread that created it in onCreate. onHandleMessage receives the fragment as
     * outter, so adapter swaps happen off the worker thread.
     */
    static class MainHandler extends AbsMainHandler<LocalMusicFragment>
    {

        public MainHandler(LocalMusicFragment musicFragment)
        {
            super(musicFragment);
        }

        @Override
        public void onHandleMessage(Message msg, LocalMusicFragment outter)
        {
            switch (msg.what)
            {
                case MSG_COMPLETE:
                    // The list is bound only while the fragment is attached; every completion
                    // creates a new adapter over the latest mDataList.
                    final AppCompatActivity activity = (AppCompatActivity) outter.getActivity();
                    if (activity != null)
                    {
                        // The previous adapter is dropped and a new one wraps the list just
                        // assigned by the worker. That list is never changed again after it is
                        // handed over.
                        outter.mAdapter = new LocalMusicAdapter(activity,
                                outter.mDataList);
                        outter.mContentRv.setAdapter(outter.mAdapter);
                        outter.mWaitPb.setVisibility(View.GONE);
                        // Only a LocalResActivity host has a refresh dialog to hide.
                        if (outter.getActivity() instanceof LocalResActivity)
                        {
                            ((LocalResActivity) outter.getActivity()).hideLoading();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
