/*
 * Presenter behind a device media info bar. It subscribes to EventBus for video and device events
 * and hands them to VideoBarEventHandler together with the bar views cached by registerEvent. On
 * request it reads the selected device's play state and current media on a background thread and
 * reports the result to the view. It also picks the selected device in DeviceContainer from a
 * stored chip id when none is selected yet. init and registerEvent must both run before events
 * arrive, since the handlers use the view and the cached bar views.
 */
package com.seltetra.presenters;

import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.mytube.activity.event.VideoBarEventHandler;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.LogUtil;

import java.util.List;

import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

public class DeviceMediaInfoPresenter implements IDeviceMediaInfoContract.IDeviceMediaInfoPresenter {

    private IDeviceMediaInfoContract.IDeviceMediaInfoView mView;
    private String homeDeviceId; // 将要自动缓冲的homeDeviceId
    private LinearLayout mMediaInfoLl;
    private TextView mMediaNameTv, mMediaDurationTv;
    // 媒体播放控制命令接口
    private IController mMediaControler;

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        this.mView = null;
        // The getMediaInfo thread checks mView for null before each callback, which lets a request
        // still in flight finish after destroy without a view.
        unregisterEvent();
    }

    @Override
    public void init(IDeviceMediaInfoContract.IDeviceMediaInfoView view) {
        this.mView = view;
        this.mMediaControler = new MemoTVCastController();
    }

    /**
     * 注册事件及缓存要显示TextView，供事件处理使用
     */
    public void registerEvent(LinearLayout mediaInfo, TextView name,
                              TextView duration) {
        // EventBus finds the onEventMainThread methods by name and delivers those events on the
        // main thread, where the cached views may be touched.
        EventBus.getDefault().register(this);
        this.mMediaInfoLl = mediaInfo;
        this.mMediaNameTv = name;
        this.mMediaDurationTv = duration;
    }

    /**
     * 界面存动时解除事件的绑定
     */
    public void unregisterEvent() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void getMediaInfo() {
        // The device queries run off the main thread, and getMediaInfoComplete is called on this
        // worker thread, so the view must switch threads before it updates UI.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Device device = DeviceContainer.getInstance().getSelectedDevice();
                if (device != null) {
                    String playState = device.getPlayState();
                    // A stopped or no-media state reports null, and so do a missing device and
                    // media without a name.
                    if (TextUtils.equals(playState, EventDeviceState.sStateStop)
                            || TextUtils.equals(playState, EventDeviceState.sStateMediaNotPresent)) {
                        if (mView != null) {
                            mView.getMediaInfoComplete(null);
                        }
                    } else {
                        MediaInfo mediaInfo = device.getCurrentMediaInfo();
                        if (mediaInfo == null || TextUtils.isEmpty(mediaInfo.name)) {
                            if (mView != null) {
                                mView.getMediaInfoComplete(null);
                            }
                        } else {
                            // A name ending in .jpg produces no callback at all, unlike the null
                            // sent in the other cases, so the view keeps its previous state; for
                            // example, photo.jpg is ignored.
                            if (!mediaInfo.name.endsWith(".jpg")
                                    && !TextUtils.isEmpty(mediaInfo.name)) {
                                if (mView != null) {
                                    mView.getMediaInfoComplete(mediaInfo);
                                }
                            }
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.getMediaInfoComplete(null);
                    }
                }
            }
        }).start();
    }

    /**
     * 设置已选中设备ID，并立刻进行缓冲
     */
    public void setSelectedHomeDeviceId(String homeDeviceId) {
        // The id is stored before matching, so later device events can retry the selection if that
        // device has not been discovered yet.
        this.homeDeviceId = homeDeviceId;
        initSelectDevice();
    }

    /**
     * barBar的回调处理
     *
     * @param event
     */
    public void onEventMainThread(EventVideoBean event) {
        LogUtil.d("onEventMainThread", "video callback from BrowserActivity");
        VideoBarEventHandler.onVideoEvent(event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, this);
    }

    /**
     * 设备信息回调处理
     *
     * @param event
     */
    public void onEventMainThread(EventDeviceState event) {
        // The view sees the raw event first. The selection retry then runs before the bar handler,
        // so a device discovered with this event can already count as selected.
        this.mView.deviceEvent(event);
        initSelectDevice();
        LogUtil.d("onEventMainThread", "device callback from MainActivity");
        // The bar's own Context is passed because this presenter keeps none.
        VideoBarEventHandler.onDeviceEvent(mMediaInfoLl.getContext(), event, mMediaInfoLl, mMediaNameTv, mMediaDurationTv, this);
    }

    /**
     * Only fills an empty selection. With a stored id and no device selected, the first device
     * whose chip id equals the id becomes selected; an existing selection is never replaced.
     */
    private void initSelectDevice() {
        if (!TextUtils.isEmpty(homeDeviceId)) {
            if (DeviceContainer.getInstance().getSelectedDevice() == null) {
                List<Device> devices = DeviceContainer.getInstance().getDevices();
                if (devices != null && devices.size() != 0) {
                    for (Device device : devices) {
                        if (TextUtils.equals(device.getChipId(), homeDeviceId)) {
                            DeviceContainer.getInstance().setSelectedDevice(device);
                            break;
                        }
                    }
                }
            }
        }
    }
}
