/*
 * Controls playback and volume on one receiver through a MemoTVCastController and passes the
 * answers to RemoteMediaListener observers and the MiniController bottom bar. Each remote command
 * runs on a ThreadHelper worker and calls the listeners on that worker thread. The update methods
 * call listeners on the caller's thread, then post the view change to the main looper.
 * startBottomWork creates a DeviceMediaInfoPresenter bound to this client, and stopVideoBar or
 * close release it.
 */
package com.seltetra.remote;

import android.os.Handler;
import android.os.Looper;

import com.seltetra.CastMediaInfo;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.uiwidget.MiniController;
import com.seltetra.utils.TestXlog;
import com.seltetra.utils.ThreadHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Device;

public class RemoteMediaClient {

    private List<RemoteMediaListener> mListeners = new CopyOnWriteArrayList<RemoteMediaListener>();
    /**
     * Main-looper handler through which every MiniController view change is posted.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    Device mDevice;

    /**
     * The controller is nulled here, but checkController builds a new one on the next command, so
     * the client keeps working on commands after close.
     */
    public void close() {
        mDevice = null;
        mController = null;
        if(mDeviceMediaInfoPresenter!=null){
            TestXlog.i(MiniController.sTag, "clear view =====remoteclient close");
            mDeviceMediaInfoPresenter.release();
        }
    }



    public void setDevice(Device device) {
        mDevice = device;
    }

    public RemoteMediaClient(Device device) {
        mDevice = device;
    }

    /**
     * -1 means the level has not been read from the receiver yet; after the first read, only
     * voiceUp and voiceDown change the value, without asking the receiver again.
     */
    private int mCurrentVolume = -1;

    /**
     * Static, so all clients share it; 0 means unknown, and the first volume change on any client
     * reads it from the receiver.
     */
    public static int sMaxVolume;

    MemoTVCastController mController = new MemoTVCastController();

    /**
     * Duplicates are ignored. The list is iterated on worker threads; each loop walks a snapshot,
     * so adding or removing a listener meanwhile is safe.
     */
    public void addRemoteMediaListener(RemoteMediaListener listener) {
        if (mListeners != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }

    }

    public void removeRemoteMediaListener(RemoteMediaListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    public interface SessionManagerListener {

        void onSessionEnded(CastSession castSession, int error);

        void onSessionResumed(CastSession castSession, boolean wasSuspended);

        void onSessionStarted(CastSession castSession, String sessionId);


    }

    /**
     * Command results arrive on a worker thread, while update-method calls arrive on whichever
     * thread called them, so UI work inside a listener must be posted.
     */
    public interface RemoteMediaListener {


        void onRespPositionInfo(String positon);

        void onRespTransportState(String state);

        void seekResult(boolean success);

        void onRespMediainfo(MediaInfo info);

        void onRespMediaduration(String duration);

        void castResult(boolean success);

    }

    /**
     * 获取到controller
     */
    public MemoTVCastController getCastController() {
        return mController;
    }

    /**
     * drm 视频投屏
     *
     * @param videoInfo
     * @param userName
     * @param userPsw
     */
    public void castDrm(final CastMediaInfo videoInfo, final String userName,final String userPsw) {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                // Targets the device selected in DeviceContainer, not mDevice: it switches to
                // playback mode, then stops current playback, and sends the DRM content only if
                // the stop succeeded; otherwise listeners receive false.
                mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), "option:goto_av_play");
                boolean success = mController.stop(DeviceContainer.getInstance().getSelectedDevice(),true);

                if (success) {
                    success = mController.playDrmContent(DeviceContainer.getInstance().getSelectedDevice(),  videoInfo.realUrl,videoInfo.name,userName,userPsw,videoInfo.fbToken,videoInfo.contentID,videoInfo.contentType);
                }
                for(RemoteMediaListener l:mListeners){
                    l.castResult(success);
                }

            }

        });

    }

    /**
     * 普通视频投屏
     *
     * @param videoInfo
     */
    public void cast(final CastMediaInfo videoInfo) {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                // Same order as castDrm: playback mode, stop, then play only after a successful
                // stop, with one castResult per listener either way.
                mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), "option:goto_av_play");
                boolean success = mController.stop(DeviceContainer.getInstance().getSelectedDevice(),true);
                if(success){
                    success = mController.play(DeviceContainer.getInstance().getSelectedDevice(),
                            videoInfo.realUrl, videoInfo.name);

                }

                for(RemoteMediaListener l:mListeners){
                    l.castResult(success);
                }

            }


        });

    }

    /**
     * 手机遥控状态信息
     */
    public void getTransportState(){
        ThreadHelper.getInstance().execute(new Runnable(){
            @Override
            public void run() {
                checkController();
                // The state goes only to listeners; the bottom bar is updated only through
                // updateTransportInfo.
                String state = mController.getTransportState(mDevice);

                for(RemoteMediaListener l:mListeners){
                    l.onRespTransportState(state);
                }
            }

        });
    }
    /**
     * 遥控器调节声音
     */
    public void voiceDown() {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                if (mCurrentVolume == -1) {
                    mCurrentVolume = mController.getVoice(mDevice);
                }
                if (sMaxVolume == 0) {
                    sMaxVolume = mController.getMaxVolumeValue(mDevice);
                }
                // Steps down by 10 and clamps at 0, so a level of 5 becomes -5 and is then set to
                // 0.
                mCurrentVolume = mCurrentVolume - 10;
                if (mCurrentVolume <= 0) {
                    mCurrentVolume = 0;
                }
                mController.setVoice(mDevice, mCurrentVolume);
            }


        });

    }

    /**
     * Every command calls this first, because close sets the controller to null.
     */
    private void checkController(){
        if(mController==null){
            mController = new MemoTVCastController();
        }
    }

    /**
     * 遥控器调节声音
     */
    public void voiceUp() {


        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                if (mCurrentVolume == -1) {
                    mCurrentVolume = mController.getVoice(mDevice);
                }
                if (sMaxVolume == 0) {
                    sMaxVolume = mController.getMaxVolumeValue(mDevice);
                }
                // Steps up by 10 and clamps at sMaxVolume, so with level 35 and maximum 40 the 45
                // becomes 40.
                mCurrentVolume = mCurrentVolume + 10;
                if (mCurrentVolume > sMaxVolume) {
                    mCurrentVolume = sMaxVolume;
                }
                mController.setVoice(mDevice, mCurrentVolume);
            }


        });

    }

    /*
     * 定位视频
     */
    public void seek(final String targetPosition) {

        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                final boolean seek = mController.seek(mDevice,
                        targetPosition);


                for(RemoteMediaListener l:mListeners){
                    l.seekResult(seek);
                }

            }


        });
    }

    /**
     * 获取投屏当前播放的视频进度信息
     *
     */
    public void getPositionInfo() {

        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                String position = mController.getPositionInfo(mDevice);


                for(RemoteMediaListener l:mListeners){
                        l.onRespPositionInfo(position);
                }

            }


        });
    }

    /**
     * 获取在线视频的时长。
     */
    public void getMediaDuration() {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                final String duration = mController.getMediaDuration(mDevice);

                for(RemoteMediaListener l:mListeners){

                    l.onRespMediaduration(duration);
                }

            }

        });


    }

    /**
     * 获取在线视频的媒体信息。
     */
    public void getMediaInfo() {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                final MediaInfo info = mController.getMediaInfo(mDevice);

                for(RemoteMediaListener l:mListeners){

                    l.onRespMediainfo( info);
                }

            }

        });


    }

    /**
     * 停止媒体播放
     */
    public void stop() {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                checkController();
                // Passes false as the second argument, where cast passes true; on success a
                // running presenter is told playback stopped.
                boolean success = mController.stop(mDevice,false);
                if(success&&getMediaInfoPresenter()!=null){
                    getMediaInfoPresenter().stopPlay();
                }

            }

        });


    }

    /**
     * 暂停媒体播放
     */


    public boolean pauseSync() {
        // Blocks on the calling thread, and pauseASync runs it on a worker; on success the paused
        // state goes to listeners and to the bottom bar.
        checkController();
        boolean success =  mController.pause(mDevice);
        if(success){
            updateTransportInfo(DeviceMediaInfoPresenter.sStatePaused);
        }
        return success;
    }

    /**
     * 暂停媒体播放
     */
    public void pauseASync() {
        ThreadHelper.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                pauseSync();
            }

        });


    }

    /**
     * @return 继续播放媒体
     */
    public boolean goon(Device device, String name) {
        // Acts on the given device rather than mDevice, and creates the controller if close
        // cleared it.
        if(mController ==null){
            mController = new MemoTVCastController();
        }
        boolean success = mController.goon(device,name);
        if(success){
            updateTransportInfo(DeviceMediaInfoPresenter.sStatePlaying);
        }
        return success;
    }




    DeviceMediaInfoPresenter mDeviceMediaInfoPresenter;



    /**
     * 添加观察者，启动底部控制条获取信息
     */
    public void startBottomWork() {
        // Attaches this client to the MiniController view holder and replaces any earlier
        // presenter, releasing the old one before the new one starts.
        TestXlog.i(DeviceMediaInfoPresenter.sTag,"remotemediaclient initVideoBar");
        MiniController.getInstance().setUpVideoViewHolder(this);
        if(mDeviceMediaInfoPresenter!=null){
            TestXlog.i(MiniController.sTag, "clear view =====start bottom work");
            mDeviceMediaInfoPresenter.release();
        }
        mDeviceMediaInfoPresenter = new DeviceMediaInfoPresenter(this);
        mDeviceMediaInfoPresenter.startWork();

    }

    public void stopVideoBar(){
        TestXlog.i(MiniController.sTag, "clear view =====stop video bar");
        TestXlog.i(DeviceMediaInfoPresenter.sTag,"remotemediaclient stopVideoBar");
        // Nulling the field makes getMediaInfoPresenter return null, so stop() then skips
        // stopPlay.
        if(mDeviceMediaInfoPresenter!=null){
        mDeviceMediaInfoPresenter.release();
            mDeviceMediaInfoPresenter=null;
    }
    }

    public DeviceMediaInfoPresenter getMediaInfoPresenter(){
        return mDeviceMediaInfoPresenter;
    }

    public void updateMediaInfoComplete(final MediaInfo mediaInfo){
        // Listeners run on the caller's thread; the holder is fetched only when the post runs on
        // the main thread, and a bar removed by then is skipped by the null check.
        for (RemoteMediaListener l : mListeners) {
            l.onRespMediainfo(mediaInfo);
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MiniController.BottomViewHolder holder = MiniController
                        .getInstance().getViewHolder();
                if (holder != null) {
                    holder.setUpMediaInfo(mediaInfo);

                }
            }

        });



    }

    public void updateVideoProgressInfo(final String progressinfo) {
        for (RemoteMediaListener l : mListeners) {
            l.onRespPositionInfo(progressinfo);
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MiniController.BottomViewHolder holder = MiniController
                        .getInstance().getViewHolder();
                if (holder != null) {
                    holder.setUpProgressInfo(progressinfo);

                }
            }

        });

    }

    public void updateTransportInfo(final String state) {

        if (mListeners.size() > 0) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onRespTransportState(state);
            }
        }
        // pauseSync and goon call this with the presenter's state constants, so the bar shows the
        // state right after the command succeeds.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MiniController.BottomViewHolder holder = MiniController.getInstance().getViewHolder();
                if (holder != null) {
                    holder.setUpTransportInfo(state);

                }
            }

        });

    }

    public void setUpPlayAction(final String name, final String avaterUrl) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MiniController.BottomViewHolder holder = MiniController.getInstance().getViewHolder();
                if (holder != null) {
                    holder.setUpPlayAction(name,avaterUrl);

                }
            }

        });
    }


    public void clearMediaView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MiniController.BottomViewHolder holder = MiniController.getInstance().getViewHolder();
                if (holder != null) {
                    holder.clearView();

                }
            }

        });

    }


    public Device getSessionDevice(){
        return mDevice;
    }

    /**
     * Returns the state last given to the bottom bar, or null when no view holder exists.
     */
    public String getViewTransportState(){
        MiniController.BottomViewHolder viewHolder = MiniController.getInstance().getViewHolder();
        if(viewHolder!=null){
            return viewHolder.transportState;
        }
        return null;
    }


}
