/*
 * Lazily created singleton that runs update checks on its own HandlerThread. putUpdateTask posts a
 * task right away when the period is zero or less. For a positive period it stores the task and,
 * if an AlarmManager is set, arms an RTC alarm whose broadcast TimeReveiver turns back into a post
 * of the stored task. RunUpdateCheck checks only on Wi-Fi, cancels the pending alarm and
 * reschedules itself six hours later.
 */
package com.seltetra.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.seltetra.util.IOUtil;
import com.seltetra.util.LogUtil;

import org.chromium.chrome.browser.ChromeApplication;

public class UpdateManager {
    public static final String TAG = "UpdateManager";
    private Context mContext;
    private static UpdateManager mUpdateManager;
    private AlarmManager mAlarmManager;
    PendingIntent mPendingIntent;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private static final String ACTION_TIMER = "com.oppoos.update.UpdateTimer";
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = SECOND_MILLIS * 60;
    /**
     * 3,600,000 ms; the six-hour period used by RunUpdateCheck is 21,600,000 ms, which fits in an
     * int.
     */
    private static final int HOUR_MILLIS = MINUTE_MILLIS * 60;
    private Runnable mTask;

    /**
     * Checks once without the lock and again inside it, so only callers racing on first use pay
     * for synchronization.
     */
    public static UpdateManager getInstance() {
        if (null == mUpdateManager) {
            synchronized (UpdateManager.class) {
                if (null == mUpdateManager) {
                    mUpdateManager = new UpdateManager();
                }
            }
        }
        return mUpdateManager;
    }

    private UpdateManager() {
        mContext = ChromeApplication.getInstance();
    }

    public void init() {
    }

    public void putUpdateTask(Runnable task, long period) {
        // The thread and its Handler are created on the first call and kept, so every posted task
        // runs one at a time on the update thread.
        if (null == mHandlerThread) {
            mHandlerThread = new HandlerThread("update");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        if (period > 0) {
            mTask = task;
            if (null != mAlarmManager) {
                // RTC uses wall-clock time and does not wake a sleeping device, so the alarm fires
                // once the device is next awake.
                mAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + period, mPendingIntent);
            }
        } else {
            mHandler.post(task);
        }
    }

    class RunUpdateCheck implements Runnable {

        @Override
        public void run() {
            LogUtil.d(UpdateManager.TAG, "【RunUpdateCheck.run()】" + "run============");
            if (needCheck()) {
                checkUpdate();
            }
            // Cancelling first leaves at most one alarm pending before the next one is set.
            removeTask();
            putUpdateTask(this, 6 * HOUR_MILLIS);
        }
    }

    public boolean needCheck() {
        return IOUtil.IsWifiNetworkAvailable(mContext);
    }

    public void checkUpdate() {
        LogUtil.d(TAG, "【checkUpdate】============start============");
        AutoUpdateCheck autoCheck = new AutoUpdateCheck();
        autoCheck.autoCheck(mContext);
    }

    public synchronized void removeTask() {
        if (null != mAlarmManager && null != mPendingIntent) {
            mAlarmManager.cancel(mPendingIntent);
        }
    }

    class TimeReveiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((null != intent) && (ACTION_TIMER.equals(intent.getAction()))) {
                // mTask is stored only on the positive-period path of putUpdateTask, so a timer
                // broadcast before any such call posts nothing.
                if (null != mHandler && null != mTask) {
                    mHandler.post(mTask);
                }
            }
        }
    }
}
