/*
 * Process-wide singleton that keys CastSession objects by device chip id and controls which
 * session's media polling runs. getDeviceSession and getCurrentCastSession fetch or create a
 * session for a given device or for the selected one, and the release methods close sessions and
 * remove them. changeSelectDevice first releases every session's media-info presenter, then starts
 * bottom work on the chosen device's client. It also holds a map of shown dialog fragments, a
 * media-info callback, a step configuration and a listener list. prepareCastWork starts device
 * search once per instance.
 */
package com.seltetra.remote;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.seltetra.CastMediaInfoConstract;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.uiwidget.MiniController;
import com.seltetra.utils.TestXlog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cybergarage.upnp.Device;

public class CastSessionManager {
    /**
     * Soft references let the garbage collector reclaim listed dialog fragments under memory
     * pressure; getFragmentRef hands out this live map.
     */
    private HashMap<String, SoftReference<DialogFragment>> mShowingFragments = new HashMap<>();
    static CastSessionManager sCastSessionManager;
    public StepConfig stepConfig = new StepConfig();
    private HashMap<String, CastSession> mSessions = new HashMap<String, CastSession>();
    private List<SessionManagerListener> mListeners = new ArrayList<>();
    public boolean inited=false;
    CastMediaInfoConstract.CastMediaInfoCallback mCastMediaInfoCallBack;


    public HashMap<String, SoftReference<DialogFragment>> getFragmentRef() {
        return mShowingFragments;
    }

    private CastSessionManager() {

    }

    /**
     * Created lazily under the class lock, so concurrent first callers share one instance; every
     * call takes the lock.
     */
    public static CastSessionManager getInstance() {
        synchronized (CastSessionManager.class) {
            if (sCastSessionManager == null) {
                sCastSessionManager = new CastSessionManager();
            }
            return sCastSessionManager;

        }
    }

    public void setCastMediaInfoCallBack(CastMediaInfoConstract.CastMediaInfoCallback callBak) {
        mCastMediaInfoCallBack = callBak;
    }

    public CastMediaInfoConstract.CastMediaInfoCallback getCastMediaInfoCallBack() {
        return mCastMediaInfoCallBack;
    }


    /**
     * An existing session has the passed device pushed into it, which also creates its client if
     * needed; a new session waits to build its client until first use.
     */
    public CastSession getDeviceSession(Device device) {
        String deviceId = device.getChipId();
        CastSession castSession = mSessions.get(deviceId);
        if (castSession == null) {
            castSession = new CastSession(device);
            mSessions.put(deviceId, castSession);

        } else {
            castSession.setDevice(device);
        }
        return castSession;

    }

    /**
     * Returns null when nothing is selected. A new session is built by chip id, so its device is
     * looked up again in DeviceContainer's list rather than taken from the selected instance.
     */
    public CastSession getCurrentCastSession() {
        DeviceContainer deviceContainer = DeviceContainer.getInstance();
        if (deviceContainer.getSelectedDevice() == null) {
            return null;
        }
        String deviceId = deviceContainer.getSelectedDevice().getChipId();

        CastSession castSession = mSessions.get(deviceId);
        if (castSession == null) {
            castSession = new CastSession(deviceId);
            mSessions.put(deviceId, castSession);

        }
        return castSession;

    }


    public void addSessionManagerListener(SessionManagerListener listener) {
        // Duplicates, judged by equals, are added only once.
        if (mListeners != null
                && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }

    }

    public void removeSessionManagerListener(SessionManagerListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Works through the currently selected device, so nothing happens when nothing is selected or
     * that device has no session.
     */
    public void releaseCurrentSession() {
        Device device = DeviceContainer.getInstance().getSelectedDevice();
        if (device == null) return;
        CastSession castSession = mSessions.get(device.getChipId());
        if(castSession!=null){
            // Closing clears the session's device and media info; removing it means the next
            // lookup for this chip id builds a fresh session and client.
            castSession.close();
            mSessions.remove(device.getChipId());

        }

    }

    public void releaseSession(String deviceId){
        CastSession castSession = mSessions.get(deviceId);
        if(castSession!=null){
            castSession.close();
            mSessions.remove(deviceId);
        }
    };

    /**
     * The inited flag makes this run once per instance; later calls do nothing, even with another
     * Context, and nothing in this class resets the flag.
     */
    public void prepareCastWork(Context ctx) {
        if (!inited) {
            MemoTVCastSDK.startSearchLiveDevice(ctx);
            RemoteDevice.getInstance().startScan();
            inited = true;
        }
    }

    public void changeSelectDevice(Device device) {
        TestXlog.i(DeviceMediaInfoPresenter.sTag, "changeSelectDevice");
        // Every existing session's presenter is released, which cancels its timer and clears its
        // media view. Note that getRemoteMediaClient creates a client for any session that lacked
        // one.
        if (mSessions != null && mSessions.size() > 0) {
            Set<Map.Entry<String, CastSession>> entrySet = mSessions.entrySet();
            for (Iterator<Map.Entry<String, CastSession>> it = entrySet.iterator(); it.hasNext(); ) {
                Map.Entry<String, CastSession> next = it.next();
                CastSession value = next.getValue();
                RemoteMediaClient remoteMediaClient = value.getRemoteMediaClient();
                DeviceMediaInfoPresenter presenter = remoteMediaClient.getMediaInfoPresenter();
                TestXlog.i(DeviceMediaInfoPresenter.sTag, "presenter is "+(presenter==null?"null":"not null"));
                TestXlog.i(MiniController.sTag, "clear view =====change select device");
                if(presenter!=null) {
                    presenter.release();
                }
            }

        }


        // This comes after the loop, so the chosen device's old presenter is released too before
        // its client starts work again with the device pushed into the session.
        CastSession session = getDeviceSession(device);
        RemoteMediaClient remoteMediaClient = session.getRemoteMediaClient();
        remoteMediaClient.startBottomWork();


    }

    /**
     * Session lifecycle callbacks, kept through addSessionManagerListener and
     * removeSessionManagerListener.
     */
    public interface SessionManagerListener {
        void onSessionStarted(CastSession cs, String deviceId);

        void onSessionResumed(CastSession cs, boolean wasSuspended);

        void onSessionEnded(CastSession cs, int error);
    }

}
