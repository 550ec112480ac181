/*
 * Static handlers that turn video and device events into updates of a media bar: a name label, a
 * duration label and the bar's visibility. onVideoEvent reacts to EventVideoBean action types, and
 * onDeviceEvent reacts to the play state of the device selected in DeviceContainer. Either may end
 * by asking the presenter for current media info, which the presenter reports to its view
 * asynchronously. Callers pass the views in, so the handlers hold no state of their own.
 */
package com.seltetra.mytube.activity.event;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.interfaces.contract.IDeviceMediaInfoContract;
import com.seltetra.util.LogUtil;

import org.cybergarage.upnp.Device;

/**
 * 声明
 * <p>
 * 此类封装了与对视频栏bar的事件处理，主要是接收到事件后，显示文字信息
 */
public class VideoBarEventHandler {

    public static void onVideoEvent(EventVideoBean event, View barView,
                                    TextView nameView, TextView durationView,
                                    IDeviceMediaInfoContract.IDeviceMediaInfoPresenter presenter) {
        LogUtil.d("onEventMainThread", String.format(
                "event name is %s,url is %s,event state is %s", event.name,
                event.rawUrl, event.actionType));
        // A failed URL lookup clears both labels and hides the bar; sTypeWillPlaying matches
        // neither branch and leaves the views untouched.
        if (event.actionType == EventVideoBean.sTypeGetVideoFail) {
            nameView.setText("");
            durationView.setText("");
            barView.setVisibility(View.GONE);
        } else if (event.actionType == EventVideoBean.sTypePlaying) {
            nameView.setText(event.name);
            durationView.setText("");
            barView.setVisibility(View.VISIBLE);
        }
        // Reached for every action type, including failure, so media info is requested again even
        // right after the bar was hidden.
        presenter.getMediaInfo();
    }

    public static void onDeviceEvent(Context context,
                                     EventDeviceState event, View barView, TextView nameView,
                                     TextView durationView, IDeviceMediaInfoContract.IDeviceMediaInfoPresenter presenter) {
        LogUtil.d("onEventMainThread", "onEventMainThread EventDeviceState is "
                + event.state);
        // 1. 若事件设备或已选择的设备为空，则不显示媒体信息
        if (event.device == null
                || DeviceContainer.getInstance().getSelectedDevice() == null) {
            barView.setVisibility(View.GONE);
            return;
        }
        // 2. 判断设备是否是同一个设备，若不是同一个设备，则不用重新加在数据
        Device selectedDevice = DeviceContainer.getInstance()
                .getSelectedDevice();
        // Devices are matched by friendly name only; an event from another device changes nothing,
        // not even the bar's visibility.
        if (!TextUtils.equals(selectedDevice.getFriendlyName(),
                event.device.getFriendlyName())) {
            return;
        }

        // STOPPED and NO_MEDIA_PRESENT both count as stopped and hide the bar without a media info
        // request; any other state, such as PLAYING, falls through to the request.
        if (TextUtils.equals(event.state, EventDeviceState.sStateStop)
                || TextUtils.equals(event.state,
                EventDeviceState.sStateMediaNotPresent)) {
            barView.setVisibility(View.GONE);
            return;
        }
        // 3. 选择的设备和缓存的设备是同一个设备，更新本次进度...
        presenter.getMediaInfo();
    }
}
