/*
 * Hosts a single local-media list fragment and, above it, a bar describing the media on the
 * selected cast device. onCreate builds the fragment by reflection from the "class_name" entry of
 * the intent's "local_category" bundle and chooses the toolbar title from the fragment's type.
 * Media info arrives through the presenter callback getMediaInfoComplete, which hands it to
 * MainHandler; the handler then calls refreshMediaInfo to update the bar. Device and video events
 * from EventBus go to VideoBarEventHandler with the same bar views and presenter. The refresh menu
 * item shows a loading dialog and calls the fragment's refresh; the fragment later calls
 * hideLoading to close it.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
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

public class LocalResActivity extends AppCompatActivity implements View.OnClickListener, IDeviceMediaInfoContract.IDeviceMediaInfoView {
    private TextView mMediaNameTv;
    private TextView mMediaDurationTv;
    private LinearLayout mMediaInfoLl;
    /**
     * Created with the activity; it is bound to this view in onCreate and released in onDestroy.
     */
    private IDeviceMediaInfoContract.IDeviceMediaInfoPresenter mMediaInfoPresenter = new DeviceMediaInfoPresenter();
    private MainHandler mMainHandler;
    protected TextView mTitleLabelView;
    public MemoLoadingSimpleDialog mMemoLoadingSimpleDialog;
    /**
     * Can stay null if reflection fails. The refresh menu checks for null, then picks the refresh
     * method by concrete type.
     */
    private Fragment mSingleFragment;

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            mTitleLabelView = toolbar.findViewById(R.id.tv_title_toolbar);
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Call this only after initToolbar, because it configures the support action bar that
     * initToolbar installed. The built-in title is blanked so that only the toolbar's own label
     * shows the text.
     */
    protected void setTitleText(String title) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.cast_ic_back);
        getSupportActionBar().setTitle("");
        getSupportActionBar().show();
        if (mTitleLabelView != null) {
            mTitleLabelView.setVisibility(View.VISIBLE);
            mTitleLabelView.setText(title);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);

        // Created before EventBus registration and before the presenter starts, so it exists when
        // the first media-info callback or event arrives.
        mMainHandler = new MainHandler(this);
        EventBus.getDefault().register(this);

        initToolbar();

        mMediaNameTv = findViewById(R.id.media_name);
        mMediaDurationTv = findViewById(R.id.media_duration);
        mMediaInfoLl = findViewById(R.id.mediainfo_ll);
        mMediaInfoLl.setOnClickListener(this);

        mMediaInfoPresenter.init(this);
        // Media info is only requested when a device is already selected. Otherwise the bar waits
        // for device events.
        if(DeviceContainer.getInstance().getSelectedDevice() != null)
            mMediaInfoPresenter.getMediaInfo();
        Bundle bundle = this.getIntent().getBundleExtra("local_category");
        String classname = bundle.getString("class_name");
        try {
            // Reflection needs a public no-argument constructor on the named class, which
            // LocalVideoFragment provides.
            mSingleFragment = (Fragment) (Class.forName(classname).newInstance());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // Any fragment that is neither video nor music falls through to the image title, and so
        // does a null fragment.
        if (mSingleFragment instanceof LocalVideoFragment)
            setTitleText(getString(R.string.home_item_local_content_video));
        else if (mSingleFragment instanceof LocalMusicFragment)
            setTitleText(getString(R.string.home_item_local_content_audio));
        else
            setTitleText(getString(R.string.home_item_local_content_image));
        FragmentManager fmManager = getSupportFragmentManager();
        FragmentTransaction ft = fmManager.beginTransaction();
        ft.replace(R.id.content_fl, mSingleFragment);
        ft.commit();

        MemoDeviceService.initIp(getApplicationContext());
        // The check uses the service's full class name as a string, so this text must match
        // PlayListService's real name or a second start is attempted.
        if (!IOUtil.isServiceRunning(this, "com.seltetra.service.PlayListService"))
            startService(new Intent(this, PlayListService.class));
    }

    private void initToolBar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device search restarts each time the activity comes back to the foreground.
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
        // Unregistering first stops device and video events from reaching the bar while the
        // presenter shuts down.
        mMediaInfoPresenter.onDestroy();
    }

    @Override
    public void getMediaInfoComplete(MediaInfo info) {
        // The result is not applied here: it is queued to MainHandler as GET_MEDIAINFO, and
        // refreshMediaInfo then updates the views.
        Message msg = new Message();
        msg.obj = info;
        msg.what = GET_MEDIAINFO;
        mMainHandler.sendMessage(msg);
    }

    @Override
    public void deviceEvent(EventDeviceState event) {

    }

    private void refreshMediaInfo(MediaInfo mediaInfo) {
        // A null info or an empty name hides the whole bar.
        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.name)) {
            mMediaInfoLl.setVisibility(View.GONE);
        } else {
            mMediaNameTv.setText(mediaInfo.name);

            // An empty duration leaves the previous duration text in place.
            if (!TextUtils.isEmpty(mediaInfo.duration)) {
                mMediaDurationTv.setText(mediaInfo.duration);
            }

            // A name made only of spaces still sets the text but leaves the bar's visibility
            // unchanged. A name such as " Song " shows the bar.
            if (!TextUtils.isEmpty(mediaInfo.name.trim())) {
                mMediaInfoLl.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mediainfo_ll:
                // Clicking the media bar opens the remote-control dialog with an empty tag.
                TubiRemoteDialogFragment.getInstance().show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Receives device events posted on EventBus's default bus; only delivered after the register call
     * in onCreate.
     */
    public void onEventMainThread(EventDeviceState event) {
        LogUtil.d("onEventMainThread", "device callback from MainActivity");
        VideoBarEventHandler.onDeviceEvent(this, event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, mMediaInfoPresenter);
    }

    public void onEventMainThread(EventVideoBean event) {
        LogUtil.d("onEventMainThread", "video callback from MainActivity");
        VideoBarEventHandler.onVideoEvent(event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, mMediaInfoPresenter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                if(mSingleFragment != null){
                    // The dialog stays up until the fragment calls hideLoading when its reload
                    // finishes or it declines to reload.
                    showLoading();
                    if(mSingleFragment instanceof LocalPhotoFragment){
                        ((LocalPhotoFragment)mSingleFragment).refresh();
                    }else if(mSingleFragment instanceof LocalVideoFragment){
                        ((LocalVideoFragment)mSingleFragment).refresh();
                    }else if(mSingleFragment instanceof LocalMusicFragment){
                        ((LocalMusicFragment)mSingleFragment).refresh();
                    }
                }
                // After break, refresh falls through to the superclass result. The home button
                // returns true directly.
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showLoading(){
        // Created once on first use and reused on later refreshes.
        if (mMemoLoadingSimpleDialog == null) {
            mMemoLoadingSimpleDialog = new MemoLoadingSimpleDialog(this, "Refreshing");
        }
        mMemoLoadingSimpleDialog.show();
    }

    public void hideLoading(){
        // Dismissal waits 500 ms, so a fast reload still shows the dialog briefly. The isShowing
        // check makes a second call harmless.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( mMemoLoadingSimpleDialog != null && mMemoLoadingSimpleDialog.isShowing() ){
                    mMemoLoadingSimpleDialog.dismiss();
                }
            }
        }, 500);
    }

    private static final int GET_MEDIAINFO = 0x00010004;

    /**
     * Runs refreshMediaInfo for GET_MEDIAINFO messages and ignores all other message codes.
     */
    static class MainHandler extends AbsMainHandler<LocalResActivity> {
        public MainHandler(LocalResActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, LocalResActivity activity) {
            switch (msg.what) {
                case GET_MEDIAINFO:
                    activity.refreshMediaInfo((MediaInfo) msg.obj);
                    break;
            }
        }
    }
}
