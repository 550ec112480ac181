/*
 * Offers static entry points for the download module, forwarding to the shared DownloadCore and,
 * for deletes and counts, to DownloadDBUtils. Most calls that start, delete or pause tasks obtain
 * the core through DownloadCore.create. Queries and control calls use DownloadCore.get and do
 * nothing, or return false or 0, when it yields null. Deletes first remove the database row, then
 * hand the core a bean marked STATE_INIT whose child state reflects deletefile. The three STATE_
 * constants are type values for listener registration, with STATE_ALLTASK equal to the other two
 * ORed together.
 */
package com.seltetra.download;

import android.content.Context;

import com.seltetra.databases.DownloadDBUtils;

import java.util.List;

public class DownloadUtils {


    /**
     * Ignores enable and always registers with STATE_RUNNINGTASK.
     */
    @Deprecated
    public static void registerDSCInterface(Context context, DownloadStateChangeI downloadStateChangeI,boolean enable) {
        registerDSCInterface(context, downloadStateChangeI, STATE_RUNNINGTASK);
    }

    public static void registerDSCInterface(Context context, DownloadStateChangeI downloadStateChangeI, int type) {
        DownloadCore.registerDSCInterface(context, downloadStateChangeI, type);
    }

    public static void unregisterDSCInterface(DownloadStateChangeI downloadStateChangeI) {
        DownloadCore.unregisterDSCInterface(downloadStateChangeI);
    }


    /**
     * Returns false without touching the bean when no core exists.
     */
    public static boolean copyDownloadDataTo(MulitDownloadBean bean) {
        DownloadCore core = DownloadCore.get();
        if (core != null) {
            return core.copyDownloadDataTo(bean);
        }
        return false;

    }

    public final static int STATE_RUNNINGTASK = 0x1;
    public final static int STATE_DBTASK = 0x2;
    public final static int STATE_ALLTASK = 0x3;

    /**
     * Loads the nomal downloading beans from the database on a new thread, so the query runs off
     * the caller's thread. A null or empty result returns before any core is created, and beans
     * whose UUID the core's data already lists are skipped.
     */
    public static void startAllNomalTasks(final Context applicationContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<MulitDownloadBean> list = DownloadDBUtils.getNomalDownloadingBeans(applicationContext);
                if (list == null || list.size() == 0) {
                    return;
                }
                DownloadCore core = DownloadCore.create(applicationContext);
                for (MulitDownloadBean bean : list) {
                    if (!core.getDownloadData().nomalTasksContains(bean.getUUID())) {
                        core.startNomalTask(applicationContext, bean, false, false);
                    }
                }
            }
        }).start();
    }

    /**
     * 删除下载
     */
    public static void deleteNomalTask(Context context, int filetype, String uuid, boolean deletefile) {
        DownloadCore core = DownloadCore.create(context);
        MulitDownloadBean bean = DownloadDBUtils.delete(context, uuid, filetype);
        // When the database returns no bean for the UUID, a bean carrying just the file type and
        // UUID is built so the core still receives the task. Either way the state becomes
        // STATE_INIT, with CHILD_INIT_DELETE_FILE when deletefile is true and CHILD_EMPTY
        // otherwise.
        if (bean != null) {
            bean.setDownloadState(DownloadState.STATE_INIT,
                    deletefile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
        } else {
            bean = new MulitDownloadBean();
            bean.setFiletype(filetype);
            bean.setFileUID(uuid);
            bean.setDownloadState(DownloadState.STATE_INIT,
                    deletefile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
        }
        core.deleteNomalTask(context, bean);
    }

    public static void resetDownloadState(Context context, MulitDownloadBean bean){
        DownloadCore.create(context).resetDownloadState(context, bean);
    }
    /**
     * @param dbeans
     *            一般只用 uuid 和 filetype 即可
     */
    public static void deleteNomalTasks(Context context, final MulitDownloadBean[] dbeans, boolean deletefile) {
        // A null or empty array returns before any core or database work.
        if (dbeans == null || dbeans.length <= 0) {
            return;
        }
        // Calling hashCode makes a null context fail here with NullPointerException before the
        // core is created.
        context.hashCode();
        DownloadCore core = DownloadCore.create(context);
        for (int i = 0; i < dbeans.length; i++) {
            if (dbeans[i] != null) {
                MulitDownloadBean bean = DownloadDBUtils.delete(context, dbeans[i].getFileUID(), dbeans[i].getFiletype());
                if (bean == null) {
                    bean = new MulitDownloadBean();
                    bean.setFiletype(dbeans[i].getFiletype());
                    bean.setFileUID(dbeans[i].getFileUID());
                }
                bean.setDownloadState(DownloadState.STATE_INIT,
                        deletefile ? ChildState.CHILD_INIT_DELETE_FILE.id : ChildState.CHILD_EMPTY.id);
                // Writes the database bean, or the minimal one, back into the caller's array, so
                // the caller sees the replaced elements. Null entries stay null and are passed on
                // to the core as they are.
                dbeans[i] = bean;
            }
        }

        core.deleteNomalTasks(context, dbeans);
    }

    public static void batchPauseNomalTasks(Context context, MulitDownloadBean[] list) {
        // Same null-context check as in deleteNomalTasks, made before the core is created.
        context.hashCode();
        DownloadCore.create(context).pauseNomalTasks(list);
    }

    public static void pauseNomalTask(Context context, String uuid) {
        context.hashCode();
        DownloadCore.create(context).pauseNomalTask(uuid);
    }

    /**
     * 批量开始wifi任务
     */
    public static boolean batchStartWifiTasks(Context context, List<? extends MulitDownloadBean> list) {
        // A null list uses only an existing core, so with none the call returns false. A non-null
        // list creates the core from the application context. Either way the list, even null, is
        // passed to startWifiTasks.
        DownloadCore core;
        if (list == null) {
            core = DownloadCore.get();
        } else {
            core = DownloadCore.create(context.getApplicationContext());
        }
        if (core != null) {
            core.startWifiTasks(list);
            return true;
        }
        return false;

    }

    public static void insertNomalTaskToFirst(Context context, MulitDownloadBean bean, boolean autoStartNow) {
        // Passes the given context, not the application context, as the first argument, and true
        // as the last.
        DownloadCore.create(context.getApplicationContext()).startNomalTask(context, bean, autoStartNow, true);
    }

    /**
     * 停止全部的wifi下载的东西
     */
    public static void stopWifiTasks(Context context) {
        DownloadCore.create(context.getApplicationContext()).stopWifiTasks();
    }

    /**
     * Does nothing when no core exists.
     */
    public static void setWait(boolean wait) {
        DownloadCore core = DownloadCore.get();
        if (core != null) {
            core.setWait(wait);
        }
    }

    /**
     * A null or empty array returns false without creating a core. Otherwise the core is created,
     * the tasks are handed over and true is returned.
     */
    public static boolean batchStartNomalTasks(Context context, final MulitDownloadBean[] list) {
        if (list != null && list.length > 0) {
            DownloadCore core = DownloadCore.create(context.getApplicationContext());
            core.startNomalTasks(context, list);
            return true;
        }
        return false;

    }

    public static boolean startNomalTask(Context context, MulitDownloadBean bean, boolean autoStartNow) {
        return startNomalTask(context, bean, autoStartNow, true);
    }

    public static boolean startNomalTask(Context context, MulitDownloadBean bean, boolean autoStartNow, boolean updatedb) {
        // Returns true in every case.
        DownloadCore.create(context.getApplicationContext()).startNomalTask(context, bean, autoStartNow, false);
        return true;
    }

    /**
     * 继续下载
     */
    public static void continueNomalTask(Context context, MulitDownloadBean bean) {
        DownloadCore.create(context.getApplicationContext()).continueNomalTask(context, bean);
    }


    /**
     * 获取正在下载的个数
     */
    public static int getNomalDownloadingTasksSize() {
        // Returns 0 when no core exists, otherwise the core's count of all nomal tasks.
        DownloadCore core = DownloadCore.get();
        if (core != null) {
            return core.getDownloadData().getAllNomalTasksSize();
        }
        return 0;
    }

    /**
     * 获取正在下载的个数，不计文件类型为 113 和 112 的任务
     */
    public static int getNomalAPPVideoDownloadingTasksSize() {
        // Stays 0 when no core exists or the core returns a null array.
        int size = 0;
        DownloadCore core = DownloadCore.get();
        if (core != null) {
            MulitDownloadBean[] listData = core.getDownloadData().getAllNomalTasks();
            if (null != listData) {
                for (MulitDownloadBean dbean : listData) {
                    if (dbean.getFiletype() != 113 && dbean.getFiletype() != 112) {
                        size++;
                    }
                }
            }
        }
        return size;
    }

    /**
     * 获取失败的个数（减去正在下载的个数）
     */
    public static int getFailedAppBeansSize(Context ctx) {
        // Subtracts the running count from the database failed count and floors the result at 0: 5
        // failed and 2 running give 3, while 5 failed and 7 running give 0.
        int size = DownloadDBUtils.getFailedAppBeansSize(ctx);
        size = size - DownloadUtils.getNomalDownloadingTasksSize();
        if (size <= 0) {
            size = 0;
        }
        return size;
    }

    /**
     * 退出
     *
     * @param forceStopApk
     *            是否暂停全部任务
     */
    public static void quit(boolean forceStopApk) {
        // Pauses all nomal tasks only when forceStopApk is true and a core already exists; it
        // never creates one.
        DownloadCore core = DownloadCore.get();
        if (forceStopApk && core != null) {
            core.pauseAllNomalTasks();
        }

    }

    public static void changeDowningTaskSize() {
        DownloadCore core = DownloadCore.get();
        if (core != null) {
            core.changeDowningTaskSize();
        }
    }

    /**
     * The context is not read; any existing core stops its wifi tasks.
     */
    public static void wifiDownSwitchChange(Context context) {
        DownloadCore core = DownloadCore.get();
        if (null != core) {
            core.stopWifiTasks();
        }
    }

    public static boolean isDownloading(String uuid){
        DownloadCore core = DownloadCore.get();
        // Returns false when no core exists.
        if(core!=null){
            return core.isDownloading(uuid);
        }
        return false;
    }

    public static void waitAllNomalThread(){
        DownloadCore core = DownloadCore.get();
        // Does nothing when no core exists.
        if (core != null) {
           core.waitAllNomalThread();
        }
    }

    public static boolean checkThreadWait(){
        DownloadCore core = DownloadCore.get();
        // Returns false when no core exists.
        if (core != null) {
           return core.checkThreadWait();
        }

        return false;
    }

    public static void notifyAllNomalThread(){
        DownloadCore core = DownloadCore.get();
        // Does nothing when no core exists.
        if (core != null) {
            core.notifyAllNomalThread();
        }
    }
}
