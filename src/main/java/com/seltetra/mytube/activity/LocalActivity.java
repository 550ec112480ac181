/*
 * Hosts the local-media screen: LocalPictureFragment fills the content area above a bar with the
 * name and duration of the media on the selected cast device. onCreate registers with EventBus,
 * asks the presenter for media info when a device is already selected, and starts PlayListService
 * if it is not running. onResume starts the device search. Presenter results travel through
 * MainHandler to refreshMediaInfo, while EventBus device and video events go to
 * VideoBarEventHandler with the bar's views and the presenter. The EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.mytube.activity.event.VideoBarEventHandler;
import com.seltetra.presenters.DeviceMediaInfoPresenter;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import de.greenrobot.event.EventBus;

public class LocalActivity extends AppCompatActivity implements View.OnClickListener, IDeviceMediaInfoContract.IDeviceMediaInfoView {
    private LocalPictureFragment mPictureFragment;
    private TextView mMediaNameTv;
    private TextView mMediaDurationTv;
    private LinearLayout mMediaInfoLl;
    /**
     * Created with the activity and tied to it by init(this) in onCreate, before any getMediaInfo
     * request.
     */
    private IDeviceMediaInfoContract.IDeviceMediaInfoPresenter mMediaInfoPresenter = new DeviceMediaInfoPresenter();
    /**
     * Message code (1 << 16) + 4 = 65540, handled by MainHandler.
     */
    private static final int GET_MEDIAINFO = (1 << 16) + 4;
    private MainHandler mMainHandler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        mMainHandler = new MainHandler(this);
        // With this greenrobot EventBus, the onEventMainThread methods below receive posted events
        // on the main thread.
        EventBus.getDefault().register(this);
        mMediaNameTv = findViewById(R.id.media_name);
        mMediaDurationTv = findViewById(R.id.media_duration);
        mMediaInfoLl = findViewById(R.id.mediainfo_ll);
        mMediaInfoLl.setOnClickListener(this);
        mMediaInfoPresenter.init(this);
        // Media info is requested only when a device is already selected.
        if (DeviceContainer.getInstance().getSelectedDevice() != null) {
            mMediaInfoPresenter.getMediaInfo();
        }


        mPictureFragment = new LocalPictureFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in content_fl with a new LocalPictureFragment.
        transaction.replace(R.id.content_fl, mPictureFragment);
        transaction.commit();

        // Runs before PlayListService may be started below.
        MemoDeviceService.initIp(getApplicationContext());

        // PlayListService is started only when it is not already running.
        boolean isDaemonServiceRunning = IOUtil.isServiceRunning(this, "com.seltetra.service.PlayListService");
        if (!isDaemonServiceRunning) {
            Intent sintent = new Intent(this, PlayListService.class);
            startService(sintent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The live-device search restarts on every resume; onPause does not stop it.
        MemoTVCastSDK.startSearchLiveDevice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the presenter after leaving EventBus, so no more events reach it from here.
        mMediaInfoPresenter.onDestroy();
    }

    @Override
    public void getMediaInfoComplete(MediaInfo mediaInfo) {
        // The result is wrapped in a Message so that refreshMediaInfo runs when MainHandler
        // handles it.
        Message msg = new Message();
        msg.obj = mediaInfo;
        msg.what = GET_MEDIAINFO;
        mMainHandler.sendMessage(msg);
    }

    static class MainHandler extends AbsMainHandler<LocalActivity> {

        public MainHandler(LocalActivity localActivity) {
            super(localActivity);
        }


        @Override
        public void onHandleMessage(Message msg, LocalActivity activity) {
            switch (msg.what) {
                case GET_MEDIAINFO:
                    MediaInfo mediaInfo = (MediaInfo) msg.obj;
                    activity.refreshMediaInfo(mediaInfo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void deviceEvent(EventDeviceState stateEvent) {

    }

    /**
     * A null result or empty name hides the bar. Otherwise the name is set, and the duration only
     * when present, so an older duration can remain. The bar is shown only when the trimmed name
     * is non-empty, so a name of spaces leaves the visibility as it was.
     */
    private void refreshMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.name)) {
            mMediaInfoLl.setVisibility(View.GONE);
        } else {
            mMediaNameTv.setText(mediaInfo.name);
            if (!TextUtils.isEmpty(mediaInfo.duration)) {
                mMediaDurationTv.setText(mediaInfo.duration);
            }

            if (!TextUtils.isEmpty(mediaInfo.name.trim())) {
                mMediaInfoLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediainfo_ll:
                // Opens the shared remote dialog for the media shown in the bar.
                TubiRemoteDialogFragment.getInstance().show(getSupportFragmentManager(), "");
                break;
            default:
                break;
        }
    }
    public void onEventMainThread(EventDeviceState stateEvent) {
        LogUtil.d("onEventMainThread", "device callback from MainActivity");
        // Device events are handled by VideoBarEventHandler, which gets the bar's views and the
        // presenter.
        VideoBarEventHandler.onDeviceEvent(this, stateEvent, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, mMediaInfoPresenter);

    }

    public void onEventMainThread(EventVideoBean bean) {
        LogUtil.d("onEventMainThread", "video callback from MainActivity");
        VideoBarEventHandler.onVideoEvent(bean, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, mMediaInfoPresenter);
    }
}
