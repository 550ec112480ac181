/*
 * Polls a cast device on a Timer thread for its transport state, media info and playback position,
 * and passes each result to its RemoteMediaClient. Each tick of the task that startWork schedules
 * first releases the presenter if the selected device no longer matches the client's device. It
 * then reads transport state when the position looks stuck, and media info when that is missing,
 * stale or the position has jumped. On other ticks it reads the position, and counters decide the
 * next tick's requests. release cancels the timer and detaches from the client, after which the
 * getters return empty results; stopPlay resets the counters as if a stop had been seen.
 */
package com.seltetra.remote;

import android.text.TextUtils;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MediaInfo;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.uiwidget.MiniController;
import com.seltetra.utils.TestXlog;

import java.util.Timer;
import java.util.TimerTask;

import org.cybergarage.upnp.Device;

public class DeviceMediaInfoPresenter {
    /**
     * Milliseconds between polls; the first poll runs 2000 ms after startWork.
     */
    private static final int sPeriod = 4000;
    /**
     * Zero while media is present. After a stop it counts ticks, and only values that are
     * multiples of 3 reach the checks: values 1 and 2 are skipped, 3 checks again.
     */
    public  int stopFlag=0;
    private Timer timer;
    public static final String sTag="DeviceMediaInfoPresenter";

    private RemoteMediaClient mRemoteMediaClient;
    private TimerTask timerTask;
    public static final String sStatePlaying = "PLAYING";
    public static final String sStateMediaNotPresent = "NO_MEDIA_PRESENT";
    public static final String sStatePaused = "PAUSED_PLAYBACK";
    public static final String sStateStop = "STOPPED";
    /**
     * Wall-clock time of the last media-info request; a refetch is triggered once 60000 ms have
     * passed since then.
     */
    public long lastScanMediaTime=0;
    public static final String ZEROTIME="00:00:00";

    /**
     * Last position read, as converted by MiniController.getIntLength.
     */
    public int position;
    public int duration;
    /**
     * Consecutive ticks with an unchanged position; above 1 the transport state is read again.
     */
    public int stayTime;
    /**
     * Last media info accepted; null forces a fetch on the next tick that gets that far.
     */
    MediaInfo mDeviceMediaInfo;
    /**
     * Change between the last two positions; below zero or above 12000 it forces fresh media info
     * and a position read.
     */
    public int posDx;

    public DeviceMediaInfoPresenter(RemoteMediaClient client) {
        mRemoteMediaClient = client;
    }


    public void release() {
        TestXlog.i(sTag, "release");
        if (timer != null) {
            timer.cancel();
            // Timer and task are cancelled and cleared together; only timer is checked because
            // startWork sets both.
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        if(mRemoteMediaClient!=null){
            mRemoteMediaClient.clearMediaView();
        }
        // A run already in progress on the timer thread then finds null at its later checks and
        // stops pushing updates.
        mRemoteMediaClient=null;
    }



    public void startWork() {
        TestXlog.i(sTag, "startwork");
        // Each call makes a new Timer, and the fields keep only the latest, so release cancels
        // only that one.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                TestXlog.i(sTag, "time task run");
                if (mRemoteMediaClient == null) {
                    TestXlog.i(sTag, "mRemoteMediaClient == null");
                    return;
                }

                Device selectedDevice = DeviceContainer.getInstance().getSelectedDevice();

                // A different instance with the same chip id is tolerated; a different chip id, or
                // no selection, releases the presenter and ends the tick.
                if (selectedDevice != mRemoteMediaClient.getSessionDevice()) {
                    if (selectedDevice != null && !TextUtils.equals(selectedDevice.getChipId(), mRemoteMediaClient.getSessionDevice().getChipId())) {
                        TestXlog.i(MiniController.sTag, "clear view =====in presenter device is not same");
                        TestXlog.i(sTag, String.format("d:%s, " +
                                "remoteclient :%s,hash code :%d,%d"
                                , selectedDevice.getChipId(), mRemoteMediaClient.getSessionDevice().getChipId(), selectedDevice.hashCode(), mRemoteMediaClient.getSessionDevice().hashCode()));

                        release();
                        return;
                    }
                    if (selectedDevice == null) {
                        TestXlog.i(MiniController.sTag, "clear view =====presenter select device is null");
                        TestXlog.i(sTag, "release but select device is null");
                        release();
                        return;
                    }
                }

                // After a stop, two ticks out of three do nothing but advance the counter.
                if (stopFlag != 0 && stopFlag % 3 != 0) {
                    stopFlag++;
                } else {
                    boolean fetchedInfo = false;
                    // Transport state is read only at the start (position 0) or once the position
                    // has stayed still for at least two ticks, so fewer requests go out while
                    // playback advances.
                    if (position == 0 || stayTime > 1) {
                        String transportState = getTransportState();
                        TestXlog.i(sTag, "getTransportState：" + transportState);
                        if (mRemoteMediaClient != null) {
                            mRemoteMediaClient.updateTransportInfo(transportState);
                        }


                        // STOPPED or NO_MEDIA_PRESENT resets all tracking and starts the stop
                        // counter.
                        if (TextUtils.equals(transportState, sStateStop) || TextUtils.equals(transportState, sStateMediaNotPresent)) {
                            stayTime = 0;
                            posDx = 0;
                            mDeviceMediaInfo = null;
                            position = 0;
                            duration = 0;
                            stopFlag++;
                            return;
                        } else {
                            // Any other state, including null, clears the stop counter.
                            stopFlag = 0;
                        }
                    }

                    long mediaDistance = System.currentTimeMillis() - lastScanMediaTime;
                    mediaDistance = Math.abs(mediaDistance);
                    // 一分钟时间
                    TestXlog.i(DeviceMediaInfoPresenter.sTag, "mediaDistance is " + mediaDistance);
                    // For example, posDx of 15000, or 61000 ms since the last request, triggers a
                    // new media-info request.
                    if (mDeviceMediaInfo == null || posDx < 0  || posDx > 12*1000 || mediaDistance > 1 * 60 * 1000) {
                        // No media info is requested while a stop is still being counted.
                        if (stopFlag > 0) {
                            TestXlog.i(DeviceMediaInfoPresenter.sTag, "stopFlag>0");
                            return;
                        }

                        TestXlog.i(DeviceMediaInfoPresenter.sTag, String.format("getMediaInfo() mdeviceMediaInfo is %s, posDx is %d", mDeviceMediaInfo == null ? "null" : "not null", posDx));
                        // The field is updated only when the result has a name or a positive
                        // duration.
                        MediaInfo mediaInfo = getMediaInfo();
                        TestXlog.i(MiniController.sTag, "getMediaInfo is " + (mediaInfo == null ? "null" : "not null"));
                        if (mRemoteMediaClient != null) {
                            TestXlog.i(sTag, "updateMediaInfoComplete()");
                            // The client gets the raw result, even null, before the check below.
                            mRemoteMediaClient.updateMediaInfoComplete(mediaInfo);
                        }
                        if (mediaInfo != null) {
                            // A result with an empty name and a non-positive duration is dropped,
                            // so mDeviceMediaInfo keeps its previous value.
                            if (!(TextUtils.isEmpty(mediaInfo.name) && MiniController.getIntLength(mediaInfo.duration) <= 0)) {
                                duration = MiniController.getIntLength(mediaInfo.duration);
                                mDeviceMediaInfo = mediaInfo;


                            }

                        }

                        // This is set even when the result was dropped, so the position is read
                        // this tick only if posDx is out of range.
                        fetchedInfo = true;

                    }
                    // The position is read on ticks without a media fetch, or alongside one after
                    // an out-of-range jump.
                    if (!fetchedInfo ||  posDx < 0 || posDx > 12*1000) {
                        TestXlog.i(sTag, "getPosition()");
                        String positionInfo = getPosition();

                        if (mRemoteMediaClient != null) {
                            TestXlog.i(sTag, "updateVideoProgressInfo()");

                            mRemoteMediaClient.updateVideoProgressInfo(positionInfo);
                        }


                        // An empty position reply leaves all counters unchanged.
                        if (!TextUtils.isEmpty(positionInfo)) {
                            final int tempPos = MiniController.getIntLength(positionInfo);
                            // For example, after the position first becomes 30, two more readings
                            // of 30 give stayTime 2, so the next tick reads the transport state
                            // again.
                            if (tempPos == position) {
                                stayTime++;
                                posDx = 0;
                            } else {
                                stayTime = 0;
                                posDx = tempPos - position;

                                // Forward movement is reported as playing without a transport
                                // request.
                                if (posDx > 0) {

                                    if (mRemoteMediaClient != null) {
                                        TestXlog.i(sTag, "update transport info()");
                                        mRemoteMediaClient.updateTransportInfo(sStatePlaying);
                                    }

                                }
                            }
                            position = tempPos;
                        }

                    }
                }

            }
        };


        // Runs on the Timer's own thread, so the client updates above arrive off the main thread.
        timer.schedule(timerTask, 2000, sPeriod);
    }


    /**
     * Returns an empty string after release.
     */
    public String getPosition() {
        String position = "";
        if (mRemoteMediaClient != null) {

            MemoTVCastController castController = mRemoteMediaClient.getCastController();
            position = castController.getPositionInfo(mRemoteMediaClient.getSessionDevice());
        }
        return position;

    }

    public MediaInfo getMediaInfo() {
        MediaInfo mediaInfo = null;
        if (mRemoteMediaClient != null) {
            MemoTVCastController castController = mRemoteMediaClient.getCastController();
            if (castController != null) {
                Device device = mRemoteMediaClient.getSessionDevice();

                // The time is taken before the request, so the one-minute refresh counts from the
                // attempt even if the result is null.
                lastScanMediaTime = System.currentTimeMillis();
                mediaInfo = castController.getMediaInfo(device);
            }

        }

        return mediaInfo;
    }


    /**
     * The state read is stored on the Device before it is returned; after release this returns
     * null.
     */
    public String getTransportState() {
        String playState = null;
        if (mRemoteMediaClient != null) {
            MemoTVCastController castController = mRemoteMediaClient.getCastController();
            Device remoteDevice = mRemoteMediaClient.getSessionDevice();
            remoteDevice.setPlayState(castController.getTransportState(remoteDevice));
            playState = remoteDevice.getPlayState();
        }
        return playState;
    }


    // 重置播放进度状态，并通知为已停止
    public void stopPlay() {
        // Setting position to 0 makes the transport state be read when the stop cycle next reaches
        // a checking tick.
        stayTime = 0;
        posDx = 0;
        mDeviceMediaInfo = null;
        position = 0;
        duration = 0;
        stopFlag++;
        mRemoteMediaClient.updateTransportInfo(sStateStop);

    }


}
