/*
 * Downloads the queued "nomal" tasks of one DownloadCore, one task after another, on this worker
 * thread. Each task gets a ranged HTTP GET and its bytes go into a temporary file, which is
 * renamed to a cleaned filename once it is complete. A companion HttpReadDaemon thread reads the
 * response stream into pooled 32 KB buffers and queues them, and run drains that queue into a
 * BufferRandomAccessFile. The core is fetched again by CORE_HASHCODE at each point of use and set
 * back to null afterwards. When it is gone, the thread unregisters its connectivity listener and
 * ends the daemon. Network switches reported through onConnectChange stop retries, and failures
 * are stored in the database and in the core's download data.
 */
package com.seltetra.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.seltetra.config.Constant;
import com.seltetra.databases.DownloadDBUtils;
import com.seltetra.http.CustomerHttpClient;
import com.seltetra.reciver.ConnectChangeReceiver;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

@SuppressLint("NewApi")
class NomalOneTask extends Thread implements ConnectChangeReceiver.OnConnectChangedListener {
    /**
     * Key for DownloadCore.get. The thread keeps only this int, so once the core leaves that
     * registry, the next lookup returns null and the thread winds down.
     */
    private final int CORE_HASHCODE;
    /**
     * With the loop condition retryTimes <= retry, a task gets up to ten attempts, numbered 0 to
     * 9.
     */
    private final int RETRY = 9;
    /**
     * Compared against sums of System.nanoTime differences, so progress is saved and announced
     * after roughly 0.9 s of accumulated write time.
     */
    private static final long NOTIFY_TIME_LEVEL = 899999999;
    private Context mContext;
    private HttpReadDaemon mHttpReadDaemon;
    /**
     * Network type seen when run began, or wifi once onConnectChange reports it. It is volatile
     * because the receiver callback writes it from another thread. If this is wifi and the current
     * type is mobile, the task fails without retry.
     */
    private volatile int mNetType = Integer.MIN_VALUE;

    /**
     * Holds the core only between a lookup and the following reset to null, so no reference is
     * kept during the long transfer.
     */
    private DownloadCore mCoreCache;

    /**
     * Only stores the key and context; no thread runs until start is called.
     */
    public NomalOneTask(int coreInt, Context c) {
        this.CORE_HASHCODE = coreInt;
        mContext = c;
    }

    /**
     * If the core is already gone, neither thread is started.
     */
    public synchronized void start() {
        mCoreCache = DownloadCore.get(CORE_HASHCODE);
        if (mCoreCache == null) {
            return;
        }
        // The daemon takes its buffers from the core's element factory, so buffers returned by
        // this task go back to that shared pool.
        mHttpReadDaemon = new HttpReadDaemon(mCoreCache.mElementfactory);
        // The daemon runs first. It polls every 500 ms for a stream, so it is running before run
        // can hand it one.
        mHttpReadDaemon.start();

        super.start();

    }

    @Override
    public void run() {
        // The initial type is stored before the listener is registered, because onConnectChange
        // only updates mNetType once it is no longer Integer.MIN_VALUE.
        mNetType = ConnectChangeReceiver.getType();
        ConnectChangeReceiver.registerListener(this);
        // Each pass handles one task. The loop ends by break when no task is left, or by return
        // when the core disappears.
        while (true) {
            mCoreCache = DownloadCore.get(CORE_HASHCODE);
            if (mCoreCache == null) {
                ConnectChangeReceiver.unregisterListener(this);
                mHttpReadDaemon.terminateTask(1);
                return;
            }
            // A null result means the queue is empty; control then goes to the wifi-task check
            // after the loop.
            final MulitDownloadBean taskBean = mCoreCache.getDownloadData().moveTask2Running(DownloadType.nomal);
            if (taskBean == null) {
                break;
            }
            mCoreCache.pauseWifiDownload(taskBean);
            mCoreCache.notifyDscIListStateInThread(taskBean);

            // 读取数据库包下载状态和字节数，同步
            MulitDownloadBean tempQueryBean = DownloadDBUtils.getDownloadBean(mContext,
                    taskBean.getFileUID(), taskBean.getFiletype());
            // The stored lengths and filename are used only when the database record points to the
            // same directory path; a record under another path is ignored.
            if (tempQueryBean != null && TextUtils.equals(tempQueryBean.getPath(), taskBean.getPath())) {
                taskBean.setContentLength(tempQueryBean.getContentLength());
                taskBean.setCurrentLength(tempQueryBean.getCurrentLength());
                taskBean.setFilename(tempQueryBean.getFilename());
            }

            // Resume check. If the partial file named UUID plus FILE_SUFFIX is missing or shorter
            // than the recorded length (for example 3000 bytes on disk against 5000 recorded), it
            // is deleted and the download restarts at byte 0.
            if (taskBean.getCurrentLength() > 0) {
                // 对比文件大小和数据库信息,如果文件异常,清0重新下载
                File file = new File(taskBean.getPath(), taskBean.getUUID()
                        + DownloadCore.FILE_SUFFIX);
                if (!file.exists() || file.length() < taskBean.getCurrentLength()) {
                    file.delete();
                    taskBean.setCurrentLength(0);
                }
            }

            mCoreCache = null;

            // Declared outside the retry loop, so write time since the last save carries over from
            // one attempt to the next of the same task.
            long writeTimeSinceNotify = 0;

            // 重试次数
            final int retry = RETRY;
            // Code that sets retryTimes to retry before throwing NetErrException makes the catch
            // block's retryTimes < retry test fail. The error is then recorded at once instead of
            // being retried.
            for (int retryTimes = 0; retryTimes <= retry; retryTimes++) {
                // The speed estimate starts over on every attempt.
                speedCalculate.clear();

                // If another thread paused or reset the task, its attempts end without any failure
                // being recorded.
                if (taskBean.getDownloadState() == DownloadState.STATE_INIT
                        || taskBean.getDownloadState() == DownloadState.STATE_PAUSE) {
                    break;
                }

                // Declared outside the try so that finally can close the file and drain the entity
                // whatever happens.
                BufferRandomAccessFile raf = null;
                HttpEntity he = null;
                try {

                    // A type of -1 means no network. A switch from wifi to mobile since the task
                    // started also ends retrying.
                    final int netType = ConnectChangeReceiver.getType();
                    if ((mNetType == ConnectivityManager.TYPE_WIFI && netType == ConnectivityManager.TYPE_MOBILE)
                            || (netType == -1)) {
                        // 网络不可用时不再重试
                        retryTimes = retry;
                        throw new NetErrException("netType" + netType);
                    }
                    // Waits 2 s between attempts but not before the first one. An interrupt is
                    // ignored.
                    if (retryTimes != 0) {
                        try {
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }

                    }

                    try {
                        // Up to three requests per attempt; a response whose length is not usable
                        // sends the loop round again. If all three fall through, he still holds
                        // the last entity and its stream is handed to the daemon.
                        for (int i = 0; i < 3; i++) {

                            final int currentNetType = ConnectChangeReceiver.getType();
                            final int tfSaveType = SharePreferenceDataManager.getInt(mContext,
                                    "SETTING_PRE",
                                    SharePreferenceDataManager.SettingsXml.KEY_TRAFFICE_SAVING_TYPE.key,
                                    SharePreferenceDataManager.SettingsXml.KEY_TRAFFICE_SAVING_TYPE.defaultValue);
                            // Besides the wifi-to-mobile switch, a mobile connection with
                            // traffic-saving type 2 in the stored settings stops the task without
                            // retry.
                            if ((mNetType == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE)
                                    || (ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE && tfSaveType == 2)) {
                                retryTimes = retry;
                                throw new NetErrException("netType" + currentNetType);
                            }

                            // A recorded length equal to the total is pulled back one byte so that
                            // the Range header stays inside the file. For example, 1000 of 1000
                            // requests "bytes=999-".
                            if (taskBean.getContentLength() != 0
                                    && taskBean.getCurrentLength() == taskBean.getContentLength()) {
                                taskBean.setCurrentLength(taskBean.getContentLength() - 1);
                            }
                            // 发起请求,获取文件大小
                            HttpClient httpClient = CustomerHttpClient
                                    .newDownHttpClient(mContext);
                            HttpGet get = new HttpGet(taskBean.getDownloadUrl());
                            // An empty Accept-Encoding asks for the body without content coding,
                            // so the count of bytes written matches the file offsets.
                            get.setHeader("Accept-Encoding", "");
                            get.setHeader(
                                    "User-Agent",
                                    "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Mobile Safari/537.36"
                            );
                            // Open-ended range from the current length; a fresh download sends
                            // "bytes=0-".
                            get.setHeader("Range",
                                    "bytes=" + taskBean.getCurrentLength() + "-");

                            HttpResponse response = httpClient.execute(get);
                            int code = response.getStatusLine().getStatusCode();
                            // SC_SEE_OTHER is 303, so any status of 303 or above, 4xx and 5xx
                            // included, becomes a network error. Codes 200 to 302 go on.
                            if (code >= HttpStatus.SC_SEE_OTHER) {
                                throw new NetErrException("statusCode"
                                        + response.getStatusLine().getStatusCode());
                            }
                            // A 200 reply to a request with a nonzero range start means the whole
                            // file is coming. The length is reset to 0 so writing starts at offset
                            // 0.
                            if (taskBean.getCurrentLength() > 0 && code == HttpStatus.SC_OK) {
                                taskBean.setCurrentLength(0);
                            }
                            he = response.getEntity();

                            // When resuming, the total kept from the database stays in force and
                            // the reply is accepted only if the entity reports a length; -1
                            // (unknown) repeats the request. On a fresh start, the entity length
                            // becomes the total, and zero or -1 repeats the request.
                            if (taskBean.getCurrentLength() > 0) {
                                if (he.getContentLength() == -1) {
                                    continue;
                                }
                                break;
                            } else {
                                taskBean.setContentLength((int) he
                                        .getContentLength());
                                if (taskBean.getContentLength() <= 0) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }

                        // The daemon clears any buffers left from an earlier stream and wakes up
                        // to read this one.
                        mHttpReadDaemon.setDownloadStream(he.getContent());
                    } catch (NetErrException e) {
                        throw e;
                    } catch (Exception e) {
                        // 请求阶段的其他异常按网络错误处理
                        LogUtil.e(e);
                        throw new NetErrException(e.toString());
                    }

                    // The state is checked again after the request; a pause that came in meanwhile
                    // detaches the stream from the daemon.
                    if (taskBean.getDownloadState() == DownloadState.STATE_INIT
                            || taskBean.getDownloadState() == DownloadState.STATE_PAUSE) {
                        mHttpReadDaemon.endThisTask();
                        break;
                    }
                    // Only the first attempt moves the task to STATE_DOWNING and notifies
                    // listeners; later attempts keep that state.
                    if (retryTimes == 0) {
                        mCoreCache = DownloadCore.get(CORE_HASHCODE);
                        if (mCoreCache == null) {
                            mHttpReadDaemon.terminateTask(2);
                            ConnectChangeReceiver.unregisterListener(this);
                            return;
                        }
                        mCoreCache.getDownloadData().changeState(
                                DownloadType.nomal, taskBean.getUUID(),
                                DownloadState.STATE_DOWNING, ChildState.CHILD_EMPTY.id);
                        mCoreCache.notifyDscIListStateInThread(taskBean);
                        mCoreCache = null;
                    }

                    // 创建文件
                    File f = new File(taskBean.getPath());
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    final File tmpFile = new File(f, taskBean.getUUID()
                            + DownloadCore.FILE_SUFFIX);
                    if (!tmpFile.exists()) {
                        tmpFile.createNewFile();
                    }
                    // Opened with mode "rwd" and positioned at the current length, so new bytes
                    // continue the partial file.
                    raf = new BufferRandomAccessFile(tmpFile, "rwd");

                    int[] result;
                    long writeTime = 0;
                    raf.seek(taskBean.getCurrentLength());

                    // Runs until the total is reached or the state leaves STATE_DOWNING, for
                    // example on pause.
                    long writeStartTime = System.nanoTime();
                    while (taskBean.getCurrentLength() < taskBean
                            .getContentLength()
                            && taskBean.getDownloadState() == DownloadState.STATE_DOWNING) {
                        final int currentNetType = ConnectChangeReceiver.getType();
                        final int tfSaveType = SharePreferenceDataManager.getInt(mContext,
                                "SETTING_PRE",
                                SharePreferenceDataManager.SettingsXml.KEY_TRAFFICE_SAVING_TYPE.key,
                                SharePreferenceDataManager.SettingsXml.KEY_TRAFFICE_SAVING_TYPE.defaultValue);
                        if ((mNetType == ConnectivityManager.TYPE_WIFI && currentNetType == ConnectivityManager.TYPE_MOBILE)
                                || (ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE && tfSaveType == 2)) {
                            retryTimes = retry;
                            throw new NetErrException("netType" + currentNetType);
                        }
                        try {
                            // result[0] is a status: 1 is normal, -1 is end of stream, and -2
                            // means a read error or no stream with an empty queue. result[1] is
                            // the number of bytes written. An exception whose message contains "No
                            // space" becomes NoSpaceException and any other becomes
                            // WriteFileException; neither is retried.
                            result = mHttpReadDaemon.writeToFile(raf);
                        } catch (Exception e) {
                            LogUtil.e(e);
                            if (e.getMessage() != null && e.getMessage().contains("No space"))
                                throw new NoSpaceException(e.toString());
                            else
                                throw new WriteFileException(e.toString());
                        }

                        // 保证至少下载下来100字节才yield
                        if (result[0] > 0 && result[1] <= 100) {
                            // If a drain wrote 100 bytes or fewer, the 80 ms sleep lets the daemon
                            // fill buffers instead of the loop spinning on a near-empty queue.
                            Thread.sleep(80);
                        }

                        taskBean.setCurrentLength(taskBean.getCurrentLength() + result[1]);
                        long endtime = System.nanoTime();
                        writeTime = endtime - writeStartTime;
                        // The elapsed time includes the sleep above, because writeStartTime moves
                        // forward only after each drain.
                        taskBean.setSpeed(speedCalculate.calculateNewSpeed(writeTime, result[1]));

                        writeStartTime = endtime;


                        writeTimeSinceNotify += writeTime;

                        // About every 0.9 s of write time, progress is saved to the database and
                        // listeners are notified.
                        if (writeTimeSinceNotify > NOTIFY_TIME_LEVEL) {
                            writeTimeSinceNotify = 0;

                            DownloadDBUtils.insertOrUpdate(mContext,
                                    taskBean, true);

                            mCoreCache = DownloadCore.get(CORE_HASHCODE);
                            if (mCoreCache == null) {
                                mHttpReadDaemon.terminateTask(3);
                                ConnectChangeReceiver.unregisterListener(this);
                                return;
                            }

                            // While the core's ww flag isWait is set, this thread blocks on ww
                            // until another thread notifies it. The daemon checks the same flag,
                            // so both threads pause.
                            if (mCoreCache.ww.isWait) {
                                synchronized (mCoreCache.ww) {
                                    mCoreCache.ww.wait();
                                }
                            }
                            mCoreCache.notifyDscIListStateInThread(taskBean);
                            mCoreCache = null;
                        }

                        // Checked after the length update so the bytes of the final drain still
                        // count. On -1 the loop ends and the completion check decides the outcome;
                        // -2 is retried as a network error.
                        if (result[0] == -1) {
                            break;// 连接中断
                        } else if (result[0] == -2) {
                            throw new NetErrException("input io err");
                        }

                    }
                    // The daemon drops the stream and its queued buffers before the completion
                    // check.
                    mHttpReadDaemon.endThisTask();

                    // The download counts as complete only if every byte is present, the task is
                    // not paused or reset, and the core still exists.
                    if (taskBean.getCurrentLength() == taskBean
                            .getContentLength()
                            && taskBean.getDownloadState() != DownloadState.STATE_PAUSE
                            && taskBean.getDownloadState() != DownloadState.STATE_INIT
                            && DownloadCore.get(CORE_HASHCODE) != null) {
                        taskBean.setCreateTime(System.currentTimeMillis());

                        // 重命名
                        String filename = taskBean.getFilename();

                        // The characters ? \ / : | < > * become spaces, then runs of whitespace
                        // become one space. For example, "a: b?.mp3" becomes "a  b .mp3" and then
                        // "a b .mp3".
                        String newName = filename.replaceAll("[\\?\\\\/:|<>\\*]", " ");
                        newName = newName.replaceAll("\\s+", " ");
                        filename = newName;
                        File renameFile = new File(taskBean.getPath(), newName);
                        Random r = new Random();
                        int rid = r.nextInt();
                        // On a name clash, a random number in parentheses goes before the first
                        // dot of the cleaned filename, e.g. "song.mp3" becomes "song(123).mp3". A
                        // name without a dot gets it appended. A new number is drawn until the
                        // name is free.
                        while (renameFile.exists()) {
                            newName = filename.replaceFirst("\\.", "("
                                    + rid + ").");
                            if (newName.equals(filename)) {
                                newName = filename + "(" + rid + ")";
                            }
                            renameFile = new File(taskBean.getPath(), newName);
                            rid = r.nextInt();
                        }
                        // If the rename fails, the task fails as a write error without retry, and
                        // the temporary file stays where it is.
                        if (!tmpFile.renameTo(renameFile)) {
                            throw new WriteFileException("rename to " + renameFile);
                        }
                        Utils.notifyFileSystemChanged(mContext, renameFile.getAbsolutePath());
                        // For filetype 111 without a package name, the package name, versionCode
                        // and versionName are read from the archive into the bean. Any failure
                        // leaves them unset.
                        if (taskBean.getFiletype() == 111 && TextUtils.isEmpty(taskBean.getPackageName())) {
                            try {
                                PackageManager pm = mContext.getPackageManager();
                                PackageInfo info = pm.getPackageArchiveInfo(renameFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                                taskBean.setPackageName(info.packageName);
                                taskBean.setVersionCode(info.versionCode);
                                taskBean.setVersionName(info.versionName);
                            } catch (Exception e) {
                            }
                        }
                        // 增加文件读取权限
                        if (tmpFile.getAbsolutePath().contains(Constant.TUBEMATE_PATH)) {

                            // Applies to files under Constant.TUBEMATE_PATH. The parent directory
                            // is made readable and executable for all users, and the file
                            // readable, writable and executable for all. Below GINGERBREAD, where
                            // the File permission setters are missing, shell chmod is used, and
                            // any Throwable also falls back to chmod.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                                    renameFile.getParentFile().setReadable(true, false);
                                    renameFile.getParentFile().setExecutable(true, false);
                                    renameFile.setExecutable(true, false);
                                    renameFile.setReadable(true,false);
                                    renameFile.setWritable(true,false);
                                } else {
                                    Utils.excuteCommand("chmod 705 " + renameFile.getParentFile().getAbsolutePath());
                                    Utils.excuteCommand("chmod 777 " + renameFile.getAbsolutePath());
                                }

                            } catch (Throwable localThrowable) {
                                Utils.excuteCommand("chmod 705 " + renameFile.getParentFile().getAbsolutePath());
                                Utils.excuteCommand("chmod 777 " + renameFile.getAbsolutePath());
                            }
                        }


                        // The bean keeps the final name, including any random suffix, so the
                        // database row and the old-version cleanup below use the name that is on
                        // disk.
                        taskBean.setFilename(newName);
                        // 修改数据库
                        taskBean.setDownloadState(DownloadState.STATE_FINISH);

                        DownloadDBUtils.insertOrUpdate(mContext, taskBean, true);

                        mCoreCache = DownloadCore.get(CORE_HASHCODE);
                        if (mCoreCache == null) {
                            mHttpReadDaemon.terminateTask(4);
                            ConnectChangeReceiver.unregisterListener(this);
                            return;
                        }
                        mCoreCache.getDownloadData().changeState(
                                DownloadType.nomal, taskBean.getUUID(),
                                DownloadState.STATE_FINISH, ChildState.CHILD_EMPTY.id);

                        mCoreCache.notifyDscIListStateInThread(taskBean);
                        mCoreCache = null;

                        // 是应用且不是覆盖下载的,要把老版本删除
                        if (taskBean.getFiletype() == 111) {
                            final String packageName = taskBean.getPackageName();
                            List<MulitDownloadBean> beansByPackage = DownloadDBUtils
                                    .getFinishAppBeans(mContext, packageName);
                            if (beansByPackage != null) {
                                for (MulitDownloadBean bean : beansByPackage) {
                                    if (!TextUtils.equals(bean.getUUID(), taskBean.getUUID())
                                            && !(TextUtils.equals(bean.getPath(), taskBean.getPath()) &&
                                            TextUtils.equals(bean.getFilename(), taskBean.getFilename()))
                                            && bean.getVersionCode() <= taskBean.getVersionCode()) {
                                        try {
                                            File deleteOldAppFile = new File(bean.getPath(), bean.getFilename());
                                            if (deleteOldAppFile.exists())
                                                deleteOldAppFile.delete();
                                        } catch (Exception e) {

                                        }
                                    }

                                }
                            }

                        }

                        // Leaves the retry loop; the outer loop then takes the next task.
                        break;
                    }

                    // Getting here while still downloading means the stream ended early, as when
                    // -1 arrived before the total. The RuntimeException reaches the catch block's
                    // last branch and is retried, with a message such as "下载到500/1000中断".
                    if (taskBean.getDownloadState() != DownloadState.STATE_PAUSE
                            && taskBean.getDownloadState() != DownloadState.STATE_INIT
                            && DownloadCore.get(CORE_HASHCODE) != null) {
                        throw new RuntimeException("下载到"
                                + taskBean.getCurrentLength() + "/"
                                + taskBean.getContentLength() + "中断");
                    }

                    // A paused or reset task stops here without any error being recorded.
                    if (taskBean.getDownloadState() == DownloadState.STATE_PAUSE
                            || taskBean.getDownloadState() == DownloadState.STATE_INIT) {
                        break;
                    }
                    // Reached only when the task is neither paused nor reset and DownloadCore.get
                    // returned null in the check above. The loop then goes on to the next attempt.
                    LogUtil.d("demo.MulitDownloadService", "不可能的逻辑,出现该状况重试下载");
                } catch (Exception e) {
                    LogUtil.e(e);


                    // The daemon is detached first so it stops reading from the failed stream.
                    mHttpReadDaemon.endThisTask();

                    // The failure id is STATE_FAILED combined by bitwise OR with an optional child
                    // reason. It is stored with setDownloadStateInt and read back through
                    // getDownloadState and getChildStateInt.
                    int errId = DownloadState.STATE_FAILED.id;

                    // No-space and write-file errors fail at once. Network and other errors retry
                    // while retryTimes < retry. Other errors on the last attempt fail with no
                    // child reason added.
                    if (e instanceof NoSpaceException) {
                        errId |= ChildState.CHILD_FAILED_NO_SPACE.id;
                    } else if (e instanceof NetErrException) {
                        if (retryTimes < retry) {
                            continue;
                        }
                        errId |= ChildState.CHILD_FAILED_NET_ERR.id;
                    } else if (e instanceof WriteFileException) {
                        errId |= ChildState.CHILD_FAILED_WRITE_FILE.id;
                    } else {
                        if (retryTimes < retry) {
                            continue;
                        }
                    }

                    // The failure is recorded only if the task was not paused or reset meanwhile;
                    // in every case the retry loop ends.
                    if (taskBean.getDownloadState() != DownloadState.STATE_INIT
                            && taskBean.getDownloadState() != DownloadState.STATE_PAUSE) {

                        taskBean.setDownloadStateInt(errId);
                        mCoreCache = DownloadCore.get(CORE_HASHCODE);
                        if (mCoreCache == null) {
                            mHttpReadDaemon.terminateTask(5);
                            ConnectChangeReceiver.unregisterListener(this);
                            return;
                        }

                        mCoreCache.getDownloadData().changeState(
                                DownloadType.nomal, taskBean.getUUID(),
                                taskBean.getDownloadState(),
                                taskBean.getChildStateInt());
                        DownloadDBUtils.insertOrUpdate(mContext, taskBean,
                                true);

                        mCoreCache.notifyDscIListStateInThread(taskBean);
                        mCoreCache = null;
                    }
                    break;
                } finally {
                    // Runs after every attempt. The file is closed, and the entity is drained on a
                    // separate thread because consumeContent may read the rest of the body, which
                    // would otherwise hold up the next attempt.
                    try {
                        if (raf != null) {
                            raf.close();
                        }
                        if (he != null) {
                            final HttpEntity fe = he;
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        fe.consumeContent();
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

        }
        // Reached when no task is left in the queue.
        ConnectChangeReceiver.unregisterListener(this);

        mCoreCache = DownloadCore.get(CORE_HASHCODE);
        if (mCoreCache == null) {
            mHttpReadDaemon.terminateTask(6);
            return;
        }

        // When no nomal tasks remain, at least one task is waiting for wifi, and the current
        // connection is wifi, the wifi tasks are started before the daemon is ended.
        if (mCoreCache.getDownloadData().getAllNomalTasksSize() == 0
                && mCoreCache.getDownloadData().getWaitWifiTasksSize() > 0
                && ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_WIFI) {
            mCoreCache.startWifiTasks(null);
        }
        mHttpReadDaemon.terminateTask(7);
    }

    /**
     * Records only a change to wifi, and only after run has stored the starting type; a change to
     * mobile is never written. Example: a task starts on mobile and wifi appears, so mNetType
     * becomes wifi. A later fall back to mobile then fails the running task without retry.
     */
    @Override
    public void onConnectChange(int type, String typeName, String subType) {
        if (type == ConnectivityManager.TYPE_WIFI
                && mNetType != Integer.MIN_VALUE) {
            mNetType = type;
        }
    }

    /**
     * Filetype 111 and unlisted types use commonInt3; the others map to fixed codes.
     */
    private int getMTypeCode(MulitDownloadBean bean) {
        int mTypeCode = bean.getCommonInt3();
        switch (bean.getFiletype()) {
            case 111:
                mTypeCode = bean.getCommonInt3();
                break;
            case 112:
                mTypeCode = 3;
                break;
            case 113:
                mTypeCode = 7;
                break;
            case 115:
                mTypeCode = 5;
                break;
        }
        return mTypeCode;
    }

    /**
     * Holds one 32 KB buffer. mOffset counts the valid bytes from the start: 0 means empty, and a
     * negative value carries a status to writeToFile (-1 for end of stream, -2 for a read error).
     */
    static class DownloadBufferElement {
        private DownloadBufferElement() {
        }

        public byte[] mBuffer = new byte[BUFFER_SIZE];
        public int mOffset = 0;

        private static final int BUFFER_SIZE = 32 * 1024;
    }

    /**
     * Pools buffer elements behind a static weak reference, so the factory and its pool can be
     * collected when no one holds them; getFactory then creates a new one.
     */
    public static class DownloadBufferElementFactory {
        private DownloadBufferElementFactory() {
        }

        private LinkedList<DownloadBufferElement> mElementPool = new LinkedList<DownloadBufferElement>();
        private static WeakReference<DownloadBufferElementFactory> wr;

        public static synchronized DownloadBufferElementFactory getFactory() {
            if (wr == null) {
                wr = new WeakReference<DownloadBufferElementFactory>(
                        new DownloadBufferElementFactory());
            }
            DownloadBufferElementFactory f = wr.get();
            if (f == null) {
                f = new DownloadBufferElementFactory();
                wr = new WeakReference<DownloadBufferElementFactory>(f);
            }
            return f;
        }

        public void abandon(DownloadBufferElement element) {
            synchronized (this) {
                // At most four elements are kept; extras are dropped for the garbage collector.
                // The offset is reset so a reused element starts empty.
                if (mElementPool.size() < MAX_POOL_SIZE) {
                    element.mOffset = 0;
                    mElementPool.add(element);
                }
            }
        }

        /**
         * Polls the pool under the lock but allocates a new element outside it.
         */
        public DownloadBufferElement getElement() {
            DownloadBufferElement element = null;
            synchronized (this) {
                element = mElementPool.poll();
            }
            if (element == null) {
                element = new DownloadBufferElement();
            }
            return element;
        }

        private static final int MAX_POOL_SIZE = 4;
    }

    /**
     * Producer side of the transfer. The lock on this guards mDownloadIos and is held while a
     * buffer is being filled; the lock on mBufferQueue guards the queue. writeToFile is called
     * from the task thread.
     */
    class HttpReadDaemon extends Thread {
        /**
         * Set to false only by terminateTask, which ends the outer loop of run.
         */
        private volatile boolean isDownloadTask = true;
        private InputStream mDownloadIos;
        private ArrayList<DownloadBufferElement> mBufferQueue = new ArrayList<DownloadBufferElement>(
                6);
        /**
         * Used only inside writeToFile on the task thread, so it is read without a lock.
         */
        private ArrayList<DownloadBufferElement> temp = new ArrayList<DownloadBufferElement>(
                6);
        private DownloadBufferElementFactory mElementfactory;

        private static final int MAX_BUFFER_QUEUE_SIZE = 6;

        public HttpReadDaemon(DownloadBufferElementFactory f) {
            mElementfactory = f;
        }

        /**
         * Wakes the daemon from its 500 ms wait so it sees the cleared flag straight away.
         */
        public void terminateTask(int reason) {
            isDownloadTask = false;
            synchronized (this) {
                endThisTask();
                this.notifyAll();
            }
        }

        /**
         * Because filling a buffer holds the lock on this, this waits for the current fill to
         * finish. Nulling the stream makes the next read throw NullPointerException, which the
         * read loop takes as the stream being gone. notifyAll on the queue wakes a daemon waiting
         * on a full queue.
         */
        public void endThisTask() {
            synchronized (this) {
                synchronized (this) {
                    mDownloadIos = null;
                    synchronized (mBufferQueue) {
                        mBufferQueue.clear();
                        mBufferQueue.notifyAll();
                    }
                }
            }
        }

        /**
         * Leftover buffers from the previous stream are dropped before the new one is read.
         */
        public void setDownloadStream(InputStream ins) {
            synchronized (this) {
                mDownloadIos = ins;
                synchronized (mBufferQueue) {
                    mBufferQueue.clear();
                    mBufferQueue.notifyAll();
                }
                if (mDownloadIos != null) {
                    this.notifyAll();
                }
            }
        }

        /**
         * Moves the queue into temp under the queue lock, so file writes happen without holding
         * it, and notifyAll frees a daemon waiting on a full queue. For example, elements of
         * 32768, 32768 and 1000 bytes give {1, 66536}.
         */
        public int[] writeToFile(BufferRandomAccessFile bf) throws IOException {
            temp.clear();
            synchronized (mBufferQueue) {
                temp.addAll(mBufferQueue);
                mBufferQueue.clear();
                mBufferQueue.notifyAll();
            }
            // temp.size()个element，result[1]字节

            int[] result = {1, 0};
            if (temp.size() > 0) {
                for (int i = 0; i < temp.size(); i++) {
                    if (temp.get(i).mOffset > 0) {// 正常
                        bf.write(temp.get(i).mBuffer, temp.get(i).mOffset);
                        result[1] += temp.get(i).mOffset;
                    } else if (temp.get(i).mOffset < 0) {
                        // A negative offset overwrites the status, so if more than one is present
                        // the last one wins; the element is still recycled.
                        result[0] = temp.get(i).mOffset;
                    }
                    mElementfactory.abandon(temp.get(i));
                }
                temp.clear();
            }
            // Nothing written, no status, no stream and still an empty queue means no data can
            // arrive, so -2 is returned and the write loop does not wait forever.
            synchronized (this) {
                if (result[0] == 1 && result[1] == 0 && mDownloadIos == null) {
                    synchronized (mBufferQueue) {
                        if (mBufferQueue.size() <= 0) {
                            result[0] = -2;
                        }
                    }
                }
            }
            return result;
        }

        public void run() {
            while (isDownloadTask) {
                // 同步
                synchronized (this) {
                    // Waits in 500 ms slices so the isDownloadTask flag is checked again
                    // regularly.
                    if (mDownloadIos == null) {
                        try {
                            this.wait(500);
                        } catch (Exception e) {
                            // ignore
                        }
                        if (mDownloadIos == null) {
                            continue;
                        }
                    }
                }

                // One pass per buffer of the current stream. It ends when the stream is nulled
                // while the buffer is still empty, or after a status element has been queued.
                while (true) {
                    long read = 0;
                    long startTime = System.nanoTime();
                    DownloadBufferElement element = mElementfactory
                            .getElement();
                    try {
                        // 读http流
                        synchronized (this) {
                            // Fills one element until it is full or until read, the accumulated
                            // nanoseconds, reaches 100000000 (0.1 s); a partly filled buffer is
                            // then handed on.
                            while (read < 100000000 && element.mOffset < element.mBuffer.length) {
                                int length = mDownloadIos.read(
                                        element.mBuffer, element.mOffset,
                                        element.mBuffer.length - element.mOffset
                                );
                                // At end of stream an empty element gets offset -1. An element
                                // that already holds bytes is passed on as it is, and the next
                                // fill, reading from the same stream, produces the -1 element.
                                if (length < 0) {
                                    if (element.mOffset == 0) {
                                        element.mOffset = length;
                                    }
                                    break;
                                }
                                element.mOffset += length;

                                // While waiting on ww, the daemon keeps the lock on this, so
                                // endThisTask and setDownloadStream block until ww is notified.
                                DownloadCore downloadCore = DownloadCore.get(CORE_HASHCODE);
                                if (downloadCore != null && downloadCore.ww.isWait) {
                                    synchronized (downloadCore.ww) {
                                        downloadCore.ww.wait();
                                    }
                                }
                                read += (System.nanoTime() - startTime);
                                startTime = System.nanoTime();
                            }
                        }
                    } catch (NullPointerException e) {
                        LogUtil.e(e);
                        // 流已被置空
                        if (element.mOffset == 0) {
                            mElementfactory.abandon(element);
                            break;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                        element.mOffset = -2;
                    }
                    // A fill that produced no bytes is recycled and tried again.
                    if (element.mOffset == 0) {
                        mElementfactory.abandon(element);
                        continue;
                    }
                    // 合并到队列尾部元素,队列满时等待
                    synchronized (mBufferQueue) {
                        // read 可能超过 Byte[] buff的长度

                        if (!mBufferQueue.isEmpty()
                                && element.mOffset > 0
                                && mBufferQueue.get(mBufferQueue.size() - 1).mOffset > 0
                                && (mBufferQueue.get(mBufferQueue.size() - 1).mOffset + element.mOffset) <= mBufferQueue
                                .get(mBufferQueue.size() - 1).mBuffer.length) {
                            // If the new bytes fit in the free space of the last queued element,
                            // they are appended to it. For example, 30000 plus 2000 gives 32000,
                            // and the new element is recycled.
                            System.arraycopy(element.mBuffer, 0,
                                    mBufferQueue.get(mBufferQueue.size() - 1).mBuffer,
                                    mBufferQueue.get(mBufferQueue.size() - 1).mOffset,
                                    element.mOffset
                            );
                            mBufferQueue.get(mBufferQueue.size() - 1).mOffset += element.mOffset;
                            mElementfactory.abandon(element);
                            element = null;
                        } else if (!mBufferQueue.isEmpty()
                                && element.mOffset > 0
                                && mBufferQueue.get(mBufferQueue.size() - 1).mOffset > 0
                                && mBufferQueue.get(mBufferQueue.size() - 1).mOffset < mBufferQueue
                                .get(mBufferQueue.size() - 1).mBuffer.length) {
                            // Otherwise the last element is topped up. For example, last 30000 and
                            // new 5000 gives rl 2768: the last element fills to 32768, and the new
                            // one keeps 2232 bytes, moved to its start, and is queued.
                            final int rl = mBufferQueue.get(mBufferQueue.size() - 1).mBuffer.length
                                    - mBufferQueue.get(mBufferQueue.size() - 1).mOffset;
                            System.arraycopy(element.mBuffer, 0,
                                    mBufferQueue.get(mBufferQueue.size() - 1).mBuffer,
                                    mBufferQueue.get(mBufferQueue.size() - 1).mOffset,
                                    rl
                            );
                            mBufferQueue.get(mBufferQueue.size() - 1).mOffset += rl;
                            element.mOffset -= rl;

                            System.arraycopy(element.mBuffer, rl,
                                    element.mBuffer, 0, element.mOffset);
                            mBufferQueue.add(element);
                        } else {
                            // Empty queue, a status element, or a full last element: the element
                            // is queued unchanged.
                            mBufferQueue.add(element);
                        }
                        // At six or more elements it waits once, for at most 200 ms, for
                        // writeToFile to drain the queue, and then carries on reading.
                        if (mBufferQueue.size() >= MAX_BUFFER_QUEUE_SIZE) {
                            try {
                                mBufferQueue.wait(200);
                            } catch (InterruptedException e) {
                                // no op
                            }
                        }
                    }
                    // element is null after a full merge. A queued status element detaches the
                    // stream, and run goes back to waiting for the next one.
                    if (element != null && element.mOffset < 0) {
                        synchronized (this) {
                            mDownloadIos = null;
                            break;
                        }
                    }
                }
            }
        }

    }// httpreaddaemon
    /**
     * Shared by every task this thread runs and cleared at the start of each attempt.
     */
    private final DownloadSpeedCalculate speedCalculate = new DownloadSpeedCalculate();
}
