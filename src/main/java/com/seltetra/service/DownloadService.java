/*
 * Downloads a package file from a URL passed in the start intent, shows its progress in a
 * notification and opens the package installer when it finishes. onStartCommand first tries to
 * install a file already recorded as downloaded; otherwise it starts an HttpDownloader unless one
 * is already running. The downloader reports through the four callbacks, which post messages to a
 * main-looper Handler that builds, updates and finishes a single notification. The handler cases
 * share mUrlStr and the builder map, and the progress, complete and error cases read the builder
 * that the start case stores.
 */
package com.seltetra.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.config.UIConfigManager;
import com.seltetra.http.HttpDownloader;
import com.seltetra.util.AppUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.UIUtil;
import com.tubicast.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.chromium.chrome.browser.ChromeApplication;

public class DownloadService extends Service implements HttpDownloader.DownloadCallBack {

    /**
     * One ID is used for every download, so at most one entry ever sits in mNotifications and each
     * new notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 200;
    public static final String EXTRA_URL = "extra_url";

    private final IBinder mBinder = new LocalBinder();

    private static final int MSG_START = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_COMPLETE = 3;
    private static final int MSG_ERROR = 4;
    private NotificationManager manager;
    /**
     * Filled by addNotification and read by the progress, complete and error cases; the service
     * stops itself once completion empties it.
     */
    Map<Integer, NotificationCompat.Builder> mNotifications;

    /**
     * The handler derives the notification title and file paths from this URL, so it must hold the
     * running download's URL.
     */
    private String mUrlStr;

    /**
     * Bound to the main looper, so notification and installer work runs on the main thread
     * whichever thread makes the callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    UIUtil.showMessage(DownloadService.this, R.string.manageapp_appdownload_start_download);
                    addNotification(getFileName(mUrlStr));
                    break;
                case MSG_PROGRESS:
                    updateNotification(NOTIFICATION_ID, msg.arg1);
                    break;
                case MSG_COMPLETE:
                    NotificationCompat.Builder builder = mNotifications.get(NOTIFICATION_ID);
                    builder.setTicker(getString(R.string.notify_download_completed));
                    builder.setContentText(getString(R.string.notify_click_to_install));
                    // The same prefix and file name that onStartCommand used for localPath, so
                    // this is where the downloader wrote the file.
                    String path = Constant.TUBEMATE_PATH + getFileName(mUrlStr);
                    File file = new File(path);
                    // Recording the path lets a later start request for the same URL install this
                    // file instead of downloading it again.
                    UIConfigManager.getInstance().setDownloadFilePath(path);
                    Uri uri = Uri.fromFile(file);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    PendingIntent contentIntent = PendingIntent.getActivity(DownloadService.this, 0, installIntent, 0);
                    builder.setContentIntent(contentIntent);
                    manager.notify(NOTIFICATION_ID, builder.build());
                    // Starts the installer right away as well as offering it through the
                    // notification tap.
                    ChromeApplication.getInstance().startActivity(installIntent);

                    mNotifications.remove(NOTIFICATION_ID);
                    if (mNotifications.isEmpty()) {
                        stopSelf();
                    }
                    break;
                case MSG_ERROR:
                    NotificationCompat.Builder errorBuilder = mNotifications.get(NOTIFICATION_ID);
                    errorBuilder.setContentTitle(getString(R.string.manageapp_downloadstate_failed_default));
                    errorBuilder.setContentText(getString(R.string.connect_error_text));
                    manager.notify(NOTIFICATION_ID, errorBuilder.build());
                    // Remove the partially downloaded file
                    String tempPath = Constant.TUBEMATE_PATH+getFileName(mUrlStr)+HttpDownloader.FILE_NAME_TEMP;
                    // The temp path is the final path with HttpDownloader.FILE_NAME_TEMP appended
                    // to it.
                    File tempFile = new File(tempPath);
                    tempFile.delete();
                    break;
            }
        };
    };

    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        mNotifications = new HashMap();
    }

    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * Lets clients in the same process bind and call the service instance directly.
     */
    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stays 0 (START_STICKY_COMPATIBILITY) when the intent is null, when an install was
        // started, or when a download is already running.
        int result = 0;
        if (intent != null) {
            LogUtil.d("UpdateManager", "【onStartCommand】 service onStartCommand");
            String urlStr = intent.getStringExtra(EXTRA_URL);
            String fileName = getFileName(urlStr);
            // For a URL such as a/b/app.apk this is the folder constant followed by "app.apk".
            String localPath = Constant.TUBEMATE_PATH+fileName;
            // If this file was already downloaded, try installing it instead of downloading again
            boolean installed = false;
            if (!TextUtils.isEmpty(localPath) && TextUtils.equals(localPath, UIConfigManager.getInstance().getDownloadFilePath())) {
                installed = AppUtil.startInstall(this, localPath);
            }

            // HttpDownloader.isDownloading is static, so only one download runs at a time across
            // all requests.
            if (!installed && !HttpDownloader.isDownloading) {
                // Set only for the download that starts, so a request turned away while one runs
                // leaves the running one's name in place.
                mUrlStr = urlStr;
                HttpDownloader httpDownloader = new HttpDownloader(mUrlStr, localPath, this);
                httpDownloader.start();
                result = super.onStartCommand(intent, flags, startId);
            }
        }
        return result;
    }

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1, so the whole
     * string is returned; with a trailing slash the result is empty.
     */
    private String getFileName(String url){
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts at 0% on a 0–100 scale, which matches the percentages later passed to
     * updateNotification.
     */
    private void addNotification(String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(getString(R.string.downloading) + "0%");
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        Intent notifyIntent = new Intent();
        Random random = new Random();
        random.setSeed(System.currentTimeMillis());
        // Seeding with the current time gives a varying request code, so FLAG_UPDATE_CURRENT does
        // not reuse an earlier PendingIntent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, random.nextInt(), notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setProgress(100, 0, false);
        builder.setAutoCancel(true);
        builder.setTicker(getString(R.string.downloading));
        mNotifications.put(NOTIFICATION_ID, builder);
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Expects the builder added by MSG_START; progress is shown as a percentage out of 100.
     */
    private void updateNotification(int notificationId, int progress) {
        NotificationCompat.Builder builder = this.mNotifications.get(notificationId);
        builder.setContentText(getString(R.string.downloading) + progress + "%");
        builder.setProgress(100, progress, false);
        manager.notify(notificationId, builder.build());
    }

    /**
     * Posts MSG_START and sets the shared downloading flag; like the other callbacks, it always
     * returns 0.
     */
    public int onStart() {
        LogUtil.d("UpdateManager", "【onStart】 callback onStart");
        mHandler.sendEmptyMessage(MSG_START);
        UIConfigManager.getInstance().setDownloadingUpdate(true);
        return 0;
    }

    public int onProgress(int progress) {
        // obtainMessage reuses a pooled Message, and the percentage travels in arg1.
        Message message = this.mHandler.obtainMessage();
        message.arg1 = progress;
        message.what = MSG_PROGRESS;
        mHandler.sendMessage(message);
        return 0;
    }

    public int onComplete() {
        LogUtil.d("UpdateManager", "【onStart】 callback onComplete");
        this.mHandler.sendEmptyMessage(MSG_COMPLETE);
        // The flag is cleared here, before the handler has processed MSG_COMPLETE.
        UIConfigManager.getInstance().setDownloadingUpdate(false);
        return 0;
    }

    public int onError() {
        LogUtil.d("UpdateManager", "【onStart】 callback onError");
        this.mHandler.sendEmptyMessage(MSG_ERROR);
        // The error notification keeps its map entry, so the service does not stop itself on this
        // path.
        UIConfigManager.getInstance().setDownloadingUpdate(false);
        return 0;
    }
}
