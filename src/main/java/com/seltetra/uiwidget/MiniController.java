/*
 * Drives a bottom bar that mirrors a remote cast session. A lazily created singleton holds the bar
 * and its parent views, and setUpVideoViewHolder attaches a BottomViewHolder to the bar as its
 * view tag so getViewHolder can fetch it later. Callers must call setViews before
 * setUpVideoViewHolder, and initView must run before any holder update method. The holder turns
 * media info, transport state strings and position strings into title, cover, progress and
 * play/pause button state. It uses the title view's tag as a flag: 0 means no content is shown and
 * 1 means content is loaded. Play and pause taps flip the buttons at once and call the
 * RemoteMediaClient on a worker thread.
 */
package com.seltetra.uiwidget;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltetra.CastMediaInfo;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cast.R;
import com.seltetra.remote.CastSessionManager;
import com.seltetra.remote.RemoteMediaClient;
import com.seltetra.utils.CastImageLoader;
import com.seltetra.utils.TestXlog;

/**
 * 多功能的底部工具栏类
 *
 */
public class MiniController {

    /**
     * Log tag used by the holder's log calls.
     */
    public static final String sTag = MiniController.class.getSimpleName();

    /**
     * Created lazily by getInstance.
     */
    static MiniController sCastBottomMediaBar;

    public FragmentActivity mActivity;

    public View mVideoBar;
    public View mVideoParent;

    /**
     * The null check and creation both happen under the class lock, so concurrent callers all get
     * the same instance.
     */
    public static MiniController getInstance() {
        synchronized (MiniController.class) {
            if (sCastBottomMediaBar == null) {
                sCastBottomMediaBar = new MiniController();
            }
            return sCastBottomMediaBar;
        }
    }

    /**
     * Only stores the references; setUpVideoViewHolder later reads mVideoBar and mVideoParent to
     * build the holder.
     */
    public void setViews(final View videoBar, final View videoParent) {
        mVideoBar = videoBar;
        mVideoParent = videoParent;
    }

    /**
     * Stores the activity reference even when it is null.
     */
    public void onCreate(FragmentActivity activity) {
        mActivity = activity;

        if (activity != null) {
            final View layoutBottomMedia = activity.findViewById(R.id.layout_bottom_media);
            if (layoutBottomMedia != null) {}
        }
    }

    /**
     * 把时间字符串转换成秒数
     *
     * @param length 传输过来的时间字符串，0:00:00 或 00:00 这种类型
     * @return 返回的时间秒数，解析失败时返回已算出的部分
     */
    public static int getIntLength(String length) {
        // For "1:02:03" the three-part branch gives 1*3600 + 2*60 + 3 = 3723, and "02:03" gives
        // 123. Any other part count, such as "45", leaves 0. If a later part fails to parse, the
        // sum built so far is returned, so "1:xx:03" yields 3600.
        int intPosition = 0;
        if (!TextUtils.isEmpty(length)) {
            String[] strArray = length.split(":");
            try {
                if (strArray.length == 3) {
                    intPosition = Integer.parseInt(strArray[0]);
                    intPosition *= 3600;
                    intPosition += Integer.parseInt(strArray[1]) * 60;
                    intPosition += Integer.parseInt(strArray[2]);
                } else if (strArray.length == 2) {
                    intPosition = Integer.parseInt(strArray[0]) * 60;
                    intPosition += Integer.parseInt(strArray[1]);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return intPosition;
    }

    /**
     * 初始化viewHolder
     */
    public void setUpVideoViewHolder(RemoteMediaClient remoteMediaClient) {
        // Without a bar view no holder is created, and getViewHolder keeps returning null. Each
        // call builds a new holder and replaces the bar's previous tag.
        if (mVideoBar != null) {
            final BottomViewHolder viewHolder = new BottomViewHolder(remoteMediaClient);
            viewHolder.initView(mVideoBar, mVideoParent);
            mVideoBar.setTag(viewHolder);
        }
    }

    /**
     * Returns the holder stored as the bar's tag by setUpVideoViewHolder; the cast expects that
     * tag to hold a BottomViewHolder.
     */
    public BottomViewHolder getViewHolder() {
        if (mVideoBar != null) {
            if (mVideoBar.getTag() != null) {
                return (BottomViewHolder) mVideoBar.getTag();
            }

        }
        return null;
    }


    /**
     * Holds the bar's child views and reflects remote playback in them. It is also the click
     * listener for both the play and pause buttons, and transportState decides which remote call a
     * tap runs.
     */
    public static class BottomViewHolder implements View.OnClickListener {

        public View mRootView;

        public View mViewParent;

        public ImageView mCover;

        public TextView mTvTitle;

        public TextView mTvAuthor;

        public View mBtnPlay;

        public View mBtnPause;

        public ProgressBar mProgressBar;

        public RemoteMediaClient mRemoteMediaClient;

        /**
         * Holds the last state from setUpTransportInfo, or the state set by a successful remote
         * call. It is volatile because worker threads in onClick write it while the main thread
         * reads it.
         */
        public volatile String transportState;

        public BottomViewHolder(RemoteMediaClient mediaClient) {
            mRemoteMediaClient = mediaClient;
        }

        /**
         * Every later method dereferences these views, so this must run first, and each id must
         * exist under rootView or the setScaleType call fails. The title tag starts at 0, which
         * marks that no content is shown yet.
         */
        public void initView(final View rootView, final View parentView) {
            mRootView = rootView;
            mViewParent = parentView;
            mTvAuthor = rootView.findViewById(R.id.media_author);
            mTvTitle = rootView.findViewById(R.id.media_name);
            mCover = rootView.findViewById(R.id.iv_video_cover);
            mCover.setScaleType(ImageView.ScaleType.FIT_XY);
            mBtnPlay = rootView.findViewById(R.id.btn_play);
            mBtnPause = rootView.findViewById(R.id.btn_pause);
            mProgressBar = rootView.findViewById(R.id.bottom_progressbar);
            mTvTitle.setTag(0);
        }

        /**
         * The parent and the bar are always toggled together.
         */
        public void setParentVisibility(int visibility) {

            mViewParent.setVisibility(visibility);
            mRootView.setVisibility(visibility);
        }

        /**
         * Returns the bar to its empty state. Tag 0 keeps later setUpTransportInfo calls from
         * showing the bar until new content sets the tag to 1.
         */
        public void clearView() {
            mTvAuthor.setText("");
            mTvTitle.setText("");
            mTvTitle.setTag(0);
            mProgressBar.setProgress(0);
            mCover.setImageResource(R.drawable.cast_bg_avater);
            mBtnPlay.setVisibility(View.VISIBLE);
            mBtnPause.setVisibility(View.GONE);
            TestXlog.i(sTag, "clear view set parent gone");
            setParentVisibility(View.GONE);
        }

        public void setUpMediaInfo(MediaInfo mediaInfo) {
            // An item counts as having a position only when its duration parses to more than zero.
            // "NOT_IMPLEMENTED" or an empty string gives 0 and falls to the branch that has no
            // duration.
            boolean hasPosition = false;
            int mediaDuration = 0; //时间总长
            if (mediaInfo != null) {
                mediaDuration = getIntLength(mediaInfo.duration);
            }
            if (mediaInfo != null && (mediaDuration > 0) && !TextUtils.isEmpty(mediaInfo.duration) &&
                    !"NOT_IMPLEMENTED".equals(mediaInfo.duration)) {
                hasPosition = true;
            }
            if (hasPosition) {
                mRootView.setOnClickListener(mRootClickListener);
                if (mediaInfo != null) {

                    int duration = getIntLength(mediaInfo.duration);

                    // Keeps the current progress unless it exceeds the new maximum. With progress
                    // 500 and a duration of 300 seconds it resets to 0; with progress 120 it stays
                    // at 120.
                    int progress = mProgressBar.getProgress();
                    if (progress > duration) {
                        progress = 0;
                    } else {
                        progress = mProgressBar.getProgress();
                    }

                    mProgressBar.setMax(duration);
                    mProgressBar.setProgress(progress);
                    String videoName = mediaInfo.name;
                    if (!TextUtils.isEmpty(videoName)) {
                        mTvTitle.setText(videoName);
                    } else {
                        mTvTitle.setText(R.string.cast_video_playing);
                    }
                    mTvTitle.setTag(1);

                    //更新作者头像
                    CastMediaInfo castMediaInfo = CastSessionManager.getInstance().getCurrentCastSession().getCastMediaInfo();
                    boolean isEqualName = false;
                    if (castMediaInfo != null) {
                        isEqualName = TextUtils.equals(videoName, castMediaInfo.name);
                    }
                    // The session's avatar is used only when its name matches this item's name and
                    // it has a URL; otherwise the default drawable is shown.
                    if (castMediaInfo != null && isEqualName && !TextUtils.isEmpty(castMediaInfo
                            .authorAvater)) {
                        CastImageLoader.getInstance().showImage(mCover, castMediaInfo.authorAvater, R.drawable.cast_bg_avater);
                    } else {
                        mCover.setImageResource(R.drawable.cast_bg_avater);
                    }
                    setParentVisibility(View.VISIBLE);
                } else {
                    setParentVisibility(View.GONE);
                }

                // The buttons reach onClick only after one of the setUpMediaInfo branches has
                // attached this holder as their listener.
                mBtnPlay.setOnClickListener(BottomViewHolder.this);
                mBtnPause.setOnClickListener(BottomViewHolder.this);
            } else {
                // With no usable duration, the bar is still shown if the session device reports
                // PLAYING and the item has a name. In that case the progress bar gets max 1001 and
                // progress 0, and the method returns early.
                boolean isPlaying = mRemoteMediaClient != null && mRemoteMediaClient.getSessionDevice() != null && TextUtils.equals("PLAYING",
                        mRemoteMediaClient.getSessionDevice().getPlayState());
                //当前设备正在播放
                if (isPlaying) {
                    if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.name)) {
                        mTvAuthor.setText("");
                        mTvTitle.setText(mediaInfo.name);
                        mCover.setImageResource(R.drawable.cast_bg_avater);
                        mBtnPlay.setVisibility(View.GONE);
                        mBtnPause.setVisibility(View.VISIBLE);
                        mProgressBar.setProgress(0);
                        mProgressBar.setMax(1001);
                        mTvTitle.setTag(1);
                        setParentVisibility(View.VISIBLE);
                        mBtnPlay.setOnClickListener(BottomViewHolder.this);
                        mBtnPause.setOnClickListener(BottomViewHolder.this);

                        mRootView.setOnClickListener(mRootClickListener);
                        return;
                    }
                    // Otherwise a visible bar is cleared and set to tag 0 before it is hidden
                    // below, while a hidden bar keeps its old content.
                    if (mRootView.getVisibility() == View.VISIBLE) {
                        mTvAuthor.setText("");
                        mTvTitle.setText("");
                        mProgressBar.setProgress(0);
                        mProgressBar.setMax(100);
                        mCover.setImageResource(R.drawable.cast_bg_avater);
                        mBtnPlay.setVisibility(View.VISIBLE);
                        mBtnPause.setVisibility(View.GONE);
                        mTvTitle.setTag(0);
                    }

                }
                setParentVisibility(View.GONE);

                TestXlog.i(sTag, "mediaInfo is exception from callback");
            }
        }

        /**
         * Opens the remote control dialog from the bar, but only in portrait; in landscape the tap
         * is ignored. The cast needs the root view's context to be a FragmentActivity. An already
         * added fragment is detached before show is called again with an empty tag.
         */
        public View.OnClickListener mRootClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment.getInstance();
                if (mRootView != null) {
                    FragmentActivity activity = (FragmentActivity) mRootView.getContext();
                    if (activity.getResources().getConfiguration().orientation == Configuration
                            .ORIENTATION_LANDSCAPE) {
                        return;
                    }
                    if (fragment.isAdded()) {
                        fragment.detach();
                    }
                    fragment.show(activity.getSupportFragmentManager(), "");
                }
            }
        };

        /**
         * 提前设置标题和作者头像
         */
        public void setUpPlayAction(String name, String authorImageUrl) {
            // Does nothing until initView has run. Setting the tag to 1 here lets the next
            // transport update show the bar before any media info arrives. The cover stays as it
            // is when no avatar URL is given.
            if (mTvTitle != null) {
                setParentVisibility(View.VISIBLE);
                mTvTitle.setTag(1);
                mProgressBar.setMax(100);
                mProgressBar.setProgress(0);
                if (!TextUtils.isEmpty(name)) {
                    mTvTitle.setText(name);
                } else {
                    mTvTitle.setText(R.string.cast_video_playing);
                }
                mTvAuthor.setText("");
                if (!TextUtils.isEmpty(authorImageUrl)) {
                    CastImageLoader.getInstance().showImage(mCover, authorImageUrl, R.drawable.cast_bg_avater);
                }
            }
        }

        /**
         * The bar is shown only when the state is non-empty and the title tag is not 0, or is
         * missing. In that case STOPPED resets the tag to 0 and hides the bar, NO_MEDIA_PRESENT
         * hides it while showing pause, and any unknown state shows the play button.
         */
        public void setUpTransportInfo(String state) {

            //设置状态
            TestXlog.i(sTag, "setup state is " + state);
            //先判断是否有播放内容
            if (!TextUtils.isEmpty(state) && (mTvTitle.getTag() == null || (Integer) mTvTitle.getTag() != 0)) {
                transportState = state;
                setParentVisibility(View.VISIBLE);
                TestXlog.i(sTag, "setUpTransportInfo set visible,transportstate is " + state);
                if (TextUtils.equals("PLAYING", state)) {
                    mBtnPlay.setVisibility(View.GONE);
                    mBtnPause.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals("STOPPED", state)) {
                    mBtnPlay.setVisibility(View.VISIBLE);
                    mBtnPause.setVisibility(View.GONE);
                    mTvTitle.setTag(0);
                    setParentVisibility(View.GONE);
                } else if (TextUtils.equals("NO_MEDIA_PRESENT", state)) {
                    mBtnPlay.setVisibility(View.GONE);
                    mBtnPause.setVisibility(View.VISIBLE);
                    setParentVisibility(View.GONE);
                } else { // 其他状态按暂停处理
                    mBtnPlay.setVisibility(View.VISIBLE);
                    mBtnPause.setVisibility(View.GONE);
                }

            } else {
                // Here the bar stays hidden whatever the state, but the buttons and transportState
                // still follow it so that onClick acts on the latest state.
                transportState = state;
                setParentVisibility(View.GONE);
                if (!TextUtils.isEmpty(state)) {
                    if (TextUtils.equals("PLAYING", state)) {
                        mBtnPlay.setVisibility(View.GONE);
                        mBtnPause.setVisibility(View.VISIBLE);
                    } else if (TextUtils.equals("STOPPED", state)) {
                        mBtnPlay.setVisibility(View.VISIBLE);
                        mBtnPause.setVisibility(View.GONE);
                        setParentVisibility(View.GONE);
                    } else if (TextUtils.equals("NO_MEDIA_PRESENT", state)) {
                        mBtnPlay.setVisibility(View.GONE);
                        mBtnPause.setVisibility(View.VISIBLE);
                    } else { // 其他状态按暂停处理
                        mBtnPlay.setVisibility(View.VISIBLE);
                        mBtnPause.setVisibility(View.GONE);
                    }
                }

                TestXlog.i(sTag, "setUpTransportInfo state is null,or tvtitle is 0");
            }
        }

        /**
         * Last position string from setUpProgressInfo, sent back to the device when playback
         * resumes.
         */
        public String position = "00:00:00";

        public void setUpProgressInfo(String progressInfo) {

            // Progress is measured in seconds, which matches the maximum set from the duration in
            // setUpMediaInfo, so "00:01:30" sets progress 90. The raw string is kept for resuming.
            int progress = getIntLength(progressInfo);
            mProgressBar.setProgress(progress);
            position = progressInfo;
        }

        /**
         * Only PAUSED_PLAYBACK and PLAYING trigger a remote call; an empty or other state makes a
         * tap do nothing. The blocking remote call runs on a new thread, and transportState
         * changes only when it succeeds. On failure, a post to the main looper restores the
         * previous buttons, because views may only be touched on the main thread.
         */
        @Override
        public void onClick(View v) {
            TestXlog.i("DeviceMediaInfoPresenter", "onClick state is " + transportState);
            if (!TextUtils.isEmpty(transportState)) {
                if (TextUtils.equals(transportState, "PAUSED_PLAYBACK")) {
                    //继续播放
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Resumes playback on the session device from the last reported
                            // position string.
                            boolean isSuc = mRemoteMediaClient.goon(mRemoteMediaClient.getSessionDevice(), position);
                            if (isSuc) {
                                transportState = "PLAYING";
                            } else {
                                //失败时还原按钮
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBtnPlay.setVisibility(View.VISIBLE);
                                        mBtnPause.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }).start();

                    // Runs right after start, so the buttons flip before the remote call finishes.
                    mBtnPlay.setVisibility(View.GONE);
                    mBtnPause.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(transportState, "PLAYING")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSuc = mRemoteMediaClient.pauseSync();
                            // Set to the target state only when pauseSync succeeded.
                            if (isSuc) {
                                transportState = "PAUSED_PLAYBACK";
                            } else {
                                //失败时还原按钮
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mBtnPlay.setVisibility(View.GONE);
                                        mBtnPause.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    }).start();

                    // Shows play at once, before pauseSync returns on the worker thread.
                    mBtnPlay.setVisibility(View.VISIBLE);
                    mBtnPause.setVisibility(View.GONE);
                }
            }

        }

    }
}
