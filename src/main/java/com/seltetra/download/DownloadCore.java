/*
 * Singleton front end for downloads: nearly every operation packs its request into a Message and
 * posts it to a DownloadWorkHandler on a private HandlerThread, so queue changes run on that one
 * thread. Queue state lives in a DownloadData shared with that handler and with the NomalOneTask
 * threads started by startNomalTaskThread. Those threads find the core again through
 * get(hashCode). Listeners in a static list receive filtered batches of beans, and registration
 * can replay tasks from the database and the live queues. create() must run before any send
 * method, since they all use mWorkHandler.
 */
package com.seltetra.download;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.seltetra.databases.DownloadDBUtils;
import com.seltetra.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 此类操作需要线程同步。
 */
public class DownloadCore {

	/**
	 * 文件后缀名
	 */
	public static final String FILE_SUFFIX = ".tmp";
	
	/**
	 * 铃声下载后缀名
	 */
	public static final String RINGTONE_SUFFIX = ".mp3";

	/**
	 * Set by create() and cleared by destory(); every read and write goes through a static
	 * synchronized method.
	 */
	private static DownloadCore sCore;

	public NomalOneTask.DownloadBufferElementFactory mElementfactory;

	/**
	 * Newest listener first, because registerDSCInterface inserts at index 0; guarded by locking
	 * the list itself.
	 */
	private static ArrayList<DownloadStateChangeI> dscIs = new ArrayList<DownloadStateChangeI>();
	DownloadWorkHandler mWorkHandler;
	Context mContext;
	DownloadData mData;

	private DownloadCore(Context context) {
		isWait = false;
		mElementfactory = NomalOneTask.DownloadBufferElementFactory.getFactory();
		mContext = context;
		mData = new DownloadData();
		ww = new WaitWatcher();
		// HandlerThread.getLooper() blocks until the looper exists, so WorkThread.start() has
		// assigned mWorkHandler before this constructor returns.
		new WorkThread("WorkThread").start();

		mData.setMaxNomalRunningQueueSize(4);
	}

	void pauseAllNomalTasks() {
		Message msg = Message.obtain();
		msg.what = DownloadWorkHandler.WHAT_PAUSEALL;
		mWorkHandler.sendMessage(msg);
	}

	/**
	 * Unknown uuids send nothing; a known task is posted as the bean DownloadData holds, not a
	 * caller copy.
	 */
	void pauseNomalTask(String uuid) {
		MulitDownloadBean task = mData.getNomalTask(uuid);
		if (task != null) {
			Message msg = Message.obtain();
			msg.obj = task;
			msg.what = DownloadWorkHandler.WHAT_PAUSE;
			mWorkHandler.sendMessage(msg);
		}
	}

	void pauseNomalTasks(MulitDownloadBean[] obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_PAUSES;
		mWorkHandler.sendMessage(msg);
	}

	void deleteNomalTask(Context context, MulitDownloadBean obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_DELETE;
		mWorkHandler.sendMessage(msg);
	}
	
	public void resetDownloadState(Context context, MulitDownloadBean obj){
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_RESET;
		mWorkHandler.sendMessage(msg);
	}

	void deleteNomalTasks(Context context, MulitDownloadBean[] obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_DELETES;
		mWorkHandler.sendMessage(msg);
	}

	void startNomalTask(Context context, MulitDownloadBean obj,
			boolean autoStartNow,boolean recover) {
		Message msg = Message.obtain();
		msg.obj = obj;
		if (autoStartNow) {
			msg.what = DownloadWorkHandler.WHAT_RESTART;
		} else {
			msg.what = DownloadWorkHandler.WHAT_START;
		}
		// queuePosition is set before sending, so the work thread sees -1 for recover and 0 otherwise.
		if(recover){
			obj.setQueuePosition(-1);
		}else{ 
			obj.setQueuePosition(0);
		}
		mWorkHandler.sendMessage(msg);
	}

	void startNomalTasks(Context context, MulitDownloadBean[] obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_STARTS;
		mWorkHandler.sendMessage(msg);
	}

	void continueNomalTask(Context context, MulitDownloadBean obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_CONTINUE;
		mWorkHandler.sendMessage(msg);
	}

	public void startWifiTasks(List<? extends MulitDownloadBean> obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = DownloadWorkHandler.WHAT_WIFI_STARTS;
		mWorkHandler.sendMessage(msg);
	}

	void notifyDscIListStateInThread(MulitDownloadBean bean) {
		Message msg = Message.obtain();
		msg.obj = bean.getCopy();
		msg.what = DownloadWorkHandler.WHAT_NOTIFY;
		mWorkHandler.sendMessage(msg);
	}

	void startNomalTaskThread() {
		// The thread gets this core's hashCode, so get(int) returns null to it once the core is
		// destroyed or replaced by a new one.
		new NomalOneTask(hashCode(), mContext).start();
	}

	/**
	 * Listeners are snapshotted under the lock and called outside it, so a callback may register
	 * or unregister without a ConcurrentModificationException; the passed list is emptied
	 * afterwards whether or not any listener took items.
	 */
	static final void notifyAllDscIs(List<MulitDownloadBean> list) {
		DownloadStateChangeI[] array;
		synchronized (dscIs) {
			array = new DownloadStateChangeI[dscIs.size()];
			dscIs.toArray(array);
		}
		for (DownloadStateChangeI listener : array) {
			if (listener != null) {
				notifyDscI(listener, list);
			}
		}
		list.clear();
	}

	/**
	 * Walks the list from the end, dropping nulls and beans for which filter() returns true; e.g.
	 * [a, null, b] with a filtered gives [b]. An empty result skips the callback, so
	 * newDownloadState never gets an empty list.
	 */
	static final void notifyDscI(DownloadStateChangeI listener,
			List<MulitDownloadBean> list) {
		if (list != null && list.size() > 0) {
			List<MulitDownloadBean> temp = new ArrayList<MulitDownloadBean>(
					list.size());
			for (int j = list.size() - 1; j >= 0; j--) {
				if (list.get(j) != null) {
					if (!listener.filter(list.get(j))) {
						temp.add(list.get(j));
					}
				}
			}
			if (temp.size() > 0) {
				listener.newDownloadState(temp);
			}
		}
	}

	static void registerDSCInterface(Context context, DownloadStateChangeI listener,
			int type) {
		synchronized (dscIs) {
			if (!dscIs.contains(listener)) {
				dscIs.add(0, listener);
			}
		}
		// type is a bit mask; zero or negative only registers and replays nothing.
		if (type > 0) {
			// Keyed by UUID, so a task both stored and running appears once, and the core's bean,
			// put second, replaces the database bean.
			HashMap<String, MulitDownloadBean> temp = new HashMap<String, MulitDownloadBean>();
			// bit 2: tasks stored in the database
			if ((type & DownloadUtils.STATE_DBTASK) > 0) {
				List<MulitDownloadBean> dbTasks = DownloadDBUtils
						.getDownloadPageBeans(context);
				if (dbTasks != null && !dbTasks.isEmpty()) {
					for (MulitDownloadBean b : dbTasks) {
						temp.put(b.getUUID(), b);
					}
				}
			}
			// bit 1: tasks currently held by the download core
			if ((type & DownloadUtils.STATE_RUNNINGTASK) > 0) {
				DownloadCore core = DownloadCore.get();
				if (core != null) {
					MulitDownloadBean[] nomalTasks = core.getDownloadData()
							.getAllNomalTasks();
					if (nomalTasks.length > 0) {
						for (int j = nomalTasks.length - 1; j >= 0; j--) {
							temp.put(nomalTasks[j].getUUID(), nomalTasks[j]);
						}
					}
				}
			}
			if (!temp.isEmpty()) {
				List<MulitDownloadBean> list = new ArrayList<MulitDownloadBean>();
				for (MulitDownloadBean b : temp.values()) {
					if (!listener.filter(b)) {
						list.add(b);
					}
				}
				if (!list.isEmpty()) {
					notifyDscI(listener, list);
				}
			}
		}

	}

	static void unregisterDSCInterface(DownloadStateChangeI listener) {
		synchronized (dscIs) {
			dscIs.remove(listener);
		}
	}

	DownloadData getDownloadData() {
		return mData;
	}

	/**
	 * First call wins; later calls return the same core and ignore their context.
	 */
	public static synchronized DownloadCore create(Context context) {
		if (sCore == null) {
			sCore = new DownloadCore(context);
		}
		return sCore;
	}

	static synchronized DownloadCore get() {
		return sCore;
	}

	static synchronized DownloadCore get(int hashcode) {
		if (sCore != null && sCore.hashCode() == hashcode) {
			return sCore;
		}
		return null;
	}

	/**
	 * Clearing sCore makes get() return null and get(int) fail for task threads started by this
	 * core; a later create() builds a new core.
	 */
	static synchronized void destory() {
		if (sCore != null && sCore.mWorkHandler != null) {
			sCore.mWorkHandler.quit();
		}
		sCore = null;
	}

	/**
	 * 删除临时文件；若未删除，且已下载完成，则删除下载好的文件
	 */
	static void deleteFile(MulitDownloadBean task) {
		// Tries path/uuid.tmp first; only if that was not deleted does it remove path/filename,
		// and only when currentLength >= contentLength, so a 300 of 1000 byte file is kept.
		// Exceptions are swallowed.
		boolean hasDelete = false;
		if (!TextUtils.isEmpty(task.getPath())
				&& !TextUtils.isEmpty(task.getUUID())) {
			try {
				File f = new File(task.getPath(), task.getUUID() + FILE_SUFFIX);
				if (f.exists()) {
					if (f.delete()) {
						hasDelete = true;
					}
				}
			} catch (Exception e) {
			}
		}
		if (!hasDelete && !TextUtils.isEmpty(task.getPath())
				&& !TextUtils.isEmpty(task.getFilename())) {
			if (task.getCurrentLength() >= task.getContentLength()) {
				try {
					File f = new File(task.getPath(), task.getFilename());
					if (f.exists()) {
						f.delete();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	void stopWifiTasks() {
		Message msg = Message.obtain();
		msg.what = DownloadWorkHandler.WHAT_WIFI_STOP;
		mWorkHandler.sendMessage(msg);
	}

	void pauseWifiDownload(MulitDownloadBean bean) {
		Message msg = Message.obtain();
		msg.what = DownloadWorkHandler.WHAT_WIFI_PAUSE;
		msg.obj = bean;
		mWorkHandler.sendMessage(msg);
	}

	void changeDowningTaskSize() {
		Message msg = Message.obtain();
		msg.what = DownloadWorkHandler.WHAT_DOWNING_TASK_SIZE_CHANGE;
		mWorkHandler.sendMessage(msg);
	}

	/**
	 * Mirrors the last setWait(); setWait() also raises or clears ww.isWait, on which the task
	 * threads block.
	 */
	private volatile boolean isWait = false;
	public WaitWatcher ww;

	/**
	 * Sets the flag without taking ww's monitor; only notifyAllNomalThread wakes threads.
	 */
	void waitAllNomalThread() {
		ww.isWait = true;
	}
	boolean checkThreadWait(){
		return ww.isWait;
	}
	
	/**
	 * Object.notifyAll must run while holding ww's monitor, so the flag is cleared and waiters
	 * woken inside one synchronized block.
	 */
	void notifyAllNomalThread() {
		synchronized (ww) {
			ww.isWait = false;
			try {
				ww.notifyAll();
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	class WorkThread extends HandlerThread {

		public WorkThread(String name) {
			super(name);
		}

		@Override
		public synchronized void start() {
			super.start();
			mWorkHandler = new DownloadWorkHandler(getLooper(), mContext,
					DownloadCore.this);
		}
	}
	
	/**
	 * 复制下载任务进度等信息
	 */
	public boolean copyDownloadDataTo(MulitDownloadBean task) {
		// Copies progress from the bean held in the normal map into the caller's bean; returns
		// false and leaves task untouched when the uuid is not held there.
		MulitDownloadBean mdb = mData.getNomalTask(task.getUUID());
		if (mdb != null) {
			mdb.copyDownloadDataTo(task);
			return true;
		}
		return false;
	}

	public boolean isDownloading(String uuid) {
		// True while the uuid is waiting or running in the normal queues; changeNomalTaskState
		// removes it on failed, finish, pause or init.
		return mData.nomalTasksContains(uuid);
	}

	public boolean isWait() {
		return isWait;
	}

	public void setWait(boolean isWait) {
		this.isWait = isWait;
		if (isWait) {
			waitAllNomalThread();
		} else {
			notifyAllNomalThread();
		}
	}
}
