package com.seltetra.uiwidget;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quavavo.vg.interfaces.IVideoGetter;
import com.quavavo.vg.model.GLVideoModel;
import com.seltetra.CastMediaInfo;
import com.seltetra.CastMediaInfoConstract;
import com.seltetra.cast.R;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.videoGetter.VideoGetterProxy;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Supplies the media of a page being played to the cast button and the device picker: the page
 * is handed to the video-getter plug-in, and its first video becomes the media (realUrl), the
 * page its rawUrl and the page title its name. A loading dialog shows while the plug-in works.
 * The answer is null when the page has no video. Each step is posted as an EventVideoBean for the
 * now-playing bars.
 */
public class PageCastMediaInfoCallback implements CastMediaInfoConstract.CastMediaInfoCallback {

    private final FragmentActivity mActivity;
    private final String mPageUrl;
    private final String mTitle;

    public PageCastMediaInfoCallback(FragmentActivity activity, String pageUrl, String title) {
        mActivity = activity;
        mPageUrl = pageUrl;
        mTitle = title;
    }

    @Override
    public CastMediaInfo getSyncCastMediaInfo() {
        return null;
    }

    @Override
    public boolean isSyncPlayingInfo() {
        return false;
    }

    @Override
    public void getASyncCastMediaInfo(final CastMediaInfoConstract.AyncMediaInfoCallback callback) {
        IVideoGetter getter = VideoGetterProxy.getVideoGetter(mActivity, "", "");
        if (getter == null) {
            callback.onResponseCastMediaInfo(null);
            return;
        }
        final CastLoadingDialog loading = CastLoadingDialog.startCastLoading(mActivity,
                mActivity.getString(R.string.cast_cast_to), mActivity.getString(R.string.cast_loading));
        loading.setBackPressListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.dismissAllowingStateLoss();
            }
        });
        EventBus.getDefault().post(new EventVideoBean(mPageUrl, EventVideoBean.sTypeWillPlaying, mTitle));
        getter.getVideoUrl(mPageUrl, new IVideoGetter.VideoGetterListener() {
            @Override
            public void videoUrlComplete(List<GLVideoModel> models) {
                EventBus.getDefault().post(new EventVideoBean(mPageUrl, EventVideoBean.sTypePlaying, mTitle));
                answer(loading, callback, new CastMediaInfo.Builder().setPlayUrl(models.get(0).realUrl)
                        .setRawUrl(mPageUrl).setVideoName(mTitle).build());
            }

            @Override
            public void videoUrlGetFaild(String videoId) {
                EventBus.getDefault().post(new EventVideoBean(mPageUrl, EventVideoBean.sTypeGetVideoFail, mTitle));
                answer(loading, callback, null);
            }
        }, mActivity);
    }

    /** The plug-in answers on its own thread; the dialog is closed and the answer given on the main thread. */
    private void answer(final CastLoadingDialog loading, final CastMediaInfoConstract.AyncMediaInfoCallback callback,
                        final CastMediaInfo info) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismissAllowingStateLoss();
                callback.onResponseCastMediaInfo(info);
            }
        });
    }
}
