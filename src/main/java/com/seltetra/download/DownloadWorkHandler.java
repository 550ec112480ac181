/*
 * Runs download commands one at a time on a given looper. Each message code updates the in-memory
 * task pool held by DownloadCore, the database rows through DownloadDBUtils and the files on disk,
 * then queues a change notice. Notices go through prepareNotifyDscIs. It keeps the latest copy of
 * each changed bean in a shared list and posts one batched flush to a separate notify thread,
 * spaced about 800 ms apart. Starting paths mostly end in downloadNomalTask, which saves the row,
 * enqueues the bean and may start a worker thread. The constructor starts the notify thread, and
 * quit stops both loopers.
 */
package com.seltetra.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.seltetra.databases.DownloadDBUtils;
import com.seltetra.reciver.ConnectChangeReceiver;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.SharePreferenceDataManager.SettingsXml;

import java.util.ArrayList;
import java.util.List;

/**
 * handleMessage runs on the looper passed in, and mNotifyRunnable runs on NotifyThread. For that
 * reason notifyBeans and notifyPrepare are only touched while holding the notifyBeans lock.
 */
class DownloadWorkHandler extends Handler {
	/**
	 * Message codes read in handleMessage. PAUSES, STARTS and DELETES carry a MulitDownloadBean
	 * array, and WIFI_STARTS carries a list. PAUSEALL, WIFI_STOP and DOWNING_TASK_SIZE_CHANGE
	 * ignore obj, and the rest expect a single bean.
	 */
	public static final int WHAT_NOTIFY = 1;

	public static final int WHAT_RESTART = 2;

	public static final int WHAT_START = 3;

	public static final int WHAT_DELETE = 4;

	public static final int WHAT_PAUSE = 5;

	public static final int WHAT_PAUSEALL = 6;

	public static final int WHAT_WIFI_STARTS = 7;

	public static final int WHAT_WIFI_PAUSE = 8;

	public static final int WHAT_WIFI_STOP = 9;

	public static final int WHAT_WIFI_START = 10;

	public static final int WHAT_DOWNING_TASK_SIZE_CHANGE = 11;
	
	public static final int WHAT_CONTINUE = 12;

	public static final int WHAT_PAUSES = 13;
	
	public static final int WHAT_STARTS = 14;
	
	public static final int WHAT_DELETES = 15;
	
	public static final int WHAT_RESET = 16;

	/**
	 * Pending notices hold at most one copy per bean, as judged by equals. prepareNotifyDscIs
	 * fills the list and mNotifyRunnable reads it.
	 */
	private List<MulitDownloadBean> notifyBeans; // notify

	/**
	 * True from the moment a flush is posted until mNotifyRunnable starts. Changes arriving in
	 * that window only join the list instead of posting again.
	 */
	private boolean notifyPrepare;

	private Handler mNotifyHandler;

	/**
	 * System.nanoTime value taken when the last flush was scheduled. It is used to space flushes
	 * NOTIFY_TIME_LEVEL apart.
	 */
	private long lastNotifyTime;

	/**
	 * 800 ms written in nanoseconds, to match System.nanoTime.
	 */
	private static final long NOTIFY_TIME_LEVEL = 800 * 1000 * 1000;

	private Context mContext;

	private DownloadCore mCore;

	/**
	 * Flush step run on the notify thread. It clears notifyPrepare first, so a change arriving
	 * during the hand-off schedules a new flush. It then passes the whole pending list to
	 * DownloadCore.notifyAllDscIs while still holding the lock.
	 */
	private Runnable mNotifyRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (notifyBeans) {
				notifyPrepare = false;
				if (notifyBeans.size() > 0) {
					LogUtil.d("zyc.down", "WHAT_NOTIFYS :" + notifyBeans.size());
					DownloadCore.notifyAllDscIs(notifyBeans);
				}
			}
		}
	};

	/**
	 * Starting NotifyThread here sets mNotifyHandler before any message can reach
	 * prepareNotifyDscIs.
	 */
	public DownloadWorkHandler(Looper looper, Context context,DownloadCore core) {
		super(looper);
		mContext = context;
		mCore = core;
		notifyBeans = new ArrayList<MulitDownloadBean>();
		new NotifyThread("notifyThread").start();
	}


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case WHAT_NOTIFY:
			MulitDownloadBean bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				DownloadState state = bean.getDownloadState();
				if (state == DownloadState.STATE_WAITING || state == DownloadState.STATE_INIT || state == DownloadState.STATE_FINISH || state == DownloadState.STATE_FAILED) {
					// 等待态、初始态、完成或失败态的消息立刻通知 绕过预先准备工作。
					prepareNotifyDscIs(bean);
				} else {
					// Running or paused progress for a bean no longer in the normal pool belongs
					// to a removed task, so it is dropped.
					if (mCore.getDownloadData().nomalTasksContains(bean.getUUID())) {
						prepareNotifyDscIs(bean);
					} else {
						LogUtil.d("zyc.MulitDownloadService", "handleMessage task has deleted,donot notify.");
					}
				}
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_RESTART:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				// The message bean carries start flags: 1 queues it paused, 2 skips the
				// mobile-data size limit. queuePosition == -1 puts it at the head of the queue.
				int startState = (int) bean.getStartState();
				boolean addHead = bean.getQueuePosition() == -1;
				// The flags above are read from the sender's bean before switching to a copy, so
				// the sender's object is never changed.
				bean = bean.getCopy();
				MulitDownloadBean oldBean = DownloadDBUtils.getDownloadBean(mContext, bean.getFileUID(), bean.getFiletype());
				// An existing row means a redownload. The row's known size is kept, then the row
				// and file are deleted and the pool entry is marked deleted. An INIT redownload
				// state is announced before the bean is queued again from zero.
				if (oldBean != null) {
					bean.setContentLength(oldBean.getContentLength());
					DownloadDBUtils.delete(mContext, bean.getFileUID(), bean.getFiletype());
					DownloadCore.deleteFile(oldBean);
					bean.setCurrentLength(0);
					bean.setCreateTime(System.currentTimeMillis());
					mCore.getDownloadData().changeState(DownloadType.nomal, bean.getUUID(), DownloadState.STATE_INIT, ChildState.CHILD_INIT_DELETE_FILE.id);
					bean.setDownloadState(DownloadState.STATE_INIT, ChildState.CHILD_INIT_REDOWNLOAD.id);
					prepareNotifyDscIs(bean);
				} else {
					bean.setCurrentLength(0);
					bean.setCreateTime(System.currentTimeMillis());
				}
				int mobileData = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_SETTING_MOBILE_LIMIT.key,
						SettingsXml.KEY_SETTING_MOBILE_LIMIT.defaultValue);
				// Worked number: a setting of 4 gives 4 * 5 MiB = 20971520 bytes. On mobile data a
				// larger file is parked with CHILD_PAUSE_WAIT_WIFI, unless startState is 2 or the
				// setting exceeds 120.
				int mobileLimitBytes = mobileData * 5 * 1024 * 1024;
				if (startState == 1) {
					bean.setDownloadState(DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
					DownloadDBUtils.insertOrUpdate(mContext, bean, false);
					prepareNotifyDscIs(bean);
				} else if (startState != 2 && (ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE) && (mobileData <= 120) && bean.getContentLength() > mobileLimitBytes) {

					bean.setDownloadState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
					DownloadDBUtils.insertOrUpdate(mContext, bean, false);
					prepareNotifyDscIs(bean);
				} else {
					downloadNomalTask(mCore, bean, addHead);
				}
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_START:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				int startState = (int) bean.getStartState();
				boolean addHead = bean.getQueuePosition() == -1;
				bean = bean.getCopy();
				// 如果数据在当前下载中。不做响应
				if (!mCore.getDownloadData().nomalTasksContains(bean.getUUID())) {
					bean.setDownloadState(DownloadState.STATE_WAITING);
					// 读取数据库，查看是否存在数据。
					MulitDownloadBean oldBean = DownloadDBUtils.getDownloadBean(mContext, bean.getFileUID(), bean.getFiletype());
					// 数据库存在历史数据。 根据数据库中的数据开始。 可能是暂停下载的数据。可能是全部暂停下载的数据。
					if (oldBean != null) {
						// A finished row is left alone: nothing is queued or announced.
						if (oldBean.getDownloadState() != DownloadState.STATE_FINISH) {
							// Saved progress, size and file name are reused only when the stored
							// path equals the requested one. Otherwise the download starts over
							// from zero.
							if (TextUtils.equals(oldBean.getPath(), bean.getPath())) {
								bean.setCurrentLength(oldBean.getCurrentLength());
								bean.setContentLength(oldBean.getContentLength());
								bean.setFilename(oldBean.getFilename());
							} else {
								bean.setCurrentLength(0);
							}
							downloadNomalTask(mCore, bean, addHead);
						}
					} else {
						// 数据库不存在历史数据，增加新的下载数据。
						bean.setCurrentLength(0);
						int mobileData = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_SETTING_MOBILE_LIMIT.key,
								SettingsXml.KEY_SETTING_MOBILE_LIMIT.defaultValue);
						int mobileLimitBytes = mobileData * 5 * 1024 * 1024;
						int saveTrafficType = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_TRAFFICE_SAVING_TYPE.key,
								SettingsXml.KEY_TRAFFICE_SAVING_TYPE.defaultValue);
						// && binds tighter than ||, so mobile network with saving type 2 pauses
						// for Wi-Fi even when startState is 2. startState 1 is tested first and
						// takes priority over both.
						if (startState == 1) {
							bean.setDownloadState(DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
							DownloadDBUtils.insertOrUpdate(mContext, bean, false);
							prepareNotifyDscIs(bean);
						} else if (startState != 2 && (ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE) && (mobileData <= 120) && bean.getContentLength() > mobileLimitBytes
								|| ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE && saveTrafficType == 2) {
							bean.setDownloadState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
							DownloadDBUtils.insertOrUpdate(mContext, bean, false);
							prepareNotifyDscIs(bean);
						} else {
							downloadNomalTask(mCore, bean, addHead);
						}
					}
				}
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_DELETE:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				int childState = bean.getChildStateInt(); // 子状态。用于标记是否要删除文件。
				// The pool entry moves to INIT with the caller's child state. The file is removed
				// only when that child state includes CHILD_INIT_DELETE_FILE.
				mCore.getDownloadData().changeState(DownloadType.nomal, bean.getUUID(), DownloadState.STATE_INIT, childState);
				if (ChildState.isChildState(childState, ChildState.CHILD_INIT_DELETE_FILE)) {
					DownloadCore.deleteFile(bean); // 删除文件。
				}
				this.prepareNotifyDscIs(bean);
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_PAUSE:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				mCore.getDownloadData().changeState(DownloadType.nomal, bean.getUUID(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
				// Pause paths write the row with the flag true, while start and restart paths pass
				// false.
				DownloadDBUtils.insertOrUpdate(mContext, bean, true);
				this.prepareNotifyDscIs(bean);
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_PAUSEALL:
			// Every normal task in the pool is paused, saved and announced. A null or empty pool
			// does nothing.
			MulitDownloadBean[] nomalTasks = mCore.getDownloadData().getAllNomalTasks();
			if (nomalTasks != null && nomalTasks.length > 0) {
				for (MulitDownloadBean nomalTask : nomalTasks) {
					mCore.getDownloadData().changeState(DownloadType.nomal, nomalTask.getUUID(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
					DownloadDBUtils.insertOrUpdate(mContext, nomalTask, true);
					this.prepareNotifyDscIs(nomalTask);
				}
			}
			break;
		case WHAT_WIFI_STARTS:
			List<MulitDownloadBean> beans = (List<MulitDownloadBean>) msg.obj;
			if (beans != null && beans.size() > 0) {
				// 1.如果已经在队列中，不进行任何操作。
				// 2.如果未在队列中，查找数据库：是未完成的wifi任务则填充进度后加入队列；数据库中没有的直接加入队列。
				List<MulitDownloadBean> nullWifiTasks = new ArrayList<MulitDownloadBean>();
				List<MulitDownloadBean> resumeWifiTasks = new ArrayList<MulitDownloadBean>();
				for (MulitDownloadBean item : beans) {
					// 如果已经存在数据中。不做操作
					if (mCore.getDownloadData().getWifiTask(item.getUUID()) != null || mCore.getDownloadData().getNomalTask(item.getUUID()) != null)
						continue;
					// Copies are stored so that filling in progress later does not touch the
					// caller's beans.
					nullWifiTasks.add(item.getCopy());
				}
				// After this loop, nullWifiTasks holds only beans with no database row.
				// resumeWifiTasks holds unfinished wifi rows with their saved progress. Rows that
				// are finished or of normal type are dropped from both.
				for (int i = 0; i < nullWifiTasks.size(); i++) {
					MulitDownloadBean copy = DownloadDBUtils.getDownloadBean(mContext, nullWifiTasks.get(i).getFileUID(), nullWifiTasks.get(i).getFiletype());
					if (copy != null) {
						// 此处需要根据是否是wifi类型填充相应的内容。
						if (copy.getDownloadType() == DownloadType.wifi && copy.getDownloadState() != DownloadState.STATE_FINISH) {
							nullWifiTasks.get(i).setCurrentLength(copy.getCurrentLength());
							nullWifiTasks.get(i).setContentLength(copy.getContentLength());
							resumeWifiTasks.add(nullWifiTasks.get(i));
						}
						// Removing an item shifts later items down, so i-- makes the next pass
						// test the item now at slot i. For example, with [A, B] where A has a row,
						// A is removed and B is then checked at index 0.
						nullWifiTasks.remove(i);
						i--;
					}
				}
				// Both lists go to the pool in one call, and the call is skipped when both are
				// empty.
				if (nullWifiTasks.size() > 0 || resumeWifiTasks.size() > 0) {
					mCore.getDownloadData().addWifiTasks2WaitQueue(resumeWifiTasks, nullWifiTasks);
				}
				// 将在数据库中是wifi类型且正在下载中的任务检查，在队列中则保留。否则删除以重新下载。
				List<MulitDownloadBean> downingTasks = DownloadDBUtils.getWifiDowningBeans(mContext);
				if (downingTasks != null) {
					for (MulitDownloadBean downing : downingTasks) {
						// Wifi rows still marked as downloading but not in the pool are deleted
						// with their files, except those with the package name checked below, which
						// are put back at the queue head.
						if (!mCore.getDownloadData().wifiTasksContains(downing.getUUID())) {
							// 特殊处理:如果是CCC的视频下载。则继续放入下载队列。
							if ("com.ccc.videodownload".equalsIgnoreCase(downing.getPackageName())) {
								mCore.getDownloadData().addWifiTask2WaitQueueHead(downing);
								continue;
							}
							DownloadDBUtils.delete(mContext, downing.getFileUID(), downing.getFiletype());
							DownloadCore.deleteFile(downing); // 删除文件。
						}
					}
				}
			}
			// Wi-Fi downloading is switched on even when the message carried no beans.
			mCore.getDownloadData().setWifiDown(true);
			break;
		case WHAT_WIFI_PAUSE:
			mCore.getDownloadData().pauseWifiDown((MulitDownloadBean) msg.obj);
			break;
		case WHAT_WIFI_STOP:
			// Wi-Fi downloading is turned off before its tasks are cleared from the pool.
			mCore.getDownloadData().setWifiDown(false);
			mCore.getDownloadData().clearWifiTasks();
			break;
		case WHAT_WIFI_START:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				bean = bean.getCopy();
				// Unlike WHAT_START, there is no database lookup or mobile-data check. The copy
				// goes straight to the head of the Wi-Fi queue.
				mCore.getDownloadData().addWifiTask2WaitQueueHead(bean);
			}
			mCore.getDownloadData().setWifiDown(true);
			break;
		case WHAT_DOWNING_TASK_SIZE_CHANGE:
			// 重新设定下载线程的数量。同时新启动的线程都必须尝试一直启动到最大线程数量。
			int maxTaskNum = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_SETTING_TASK_NUM.key, SettingsXml.KEY_SETTING_TASK_NUM.defaultValue);
			mCore.getDownloadData().setMaxNomalRunningQueueSize(maxTaskNum);
			// The pool reports how many worker threads to add for the new limit. One thread is
			// started per unit, and zero or less starts none.
			int grow = mCore.getDownloadData().downingTaskThreads();// 需要增长的线程的数量。
			for (int i = 0; i < grow; ++i) {
				mCore.startNomalTaskThread();
			}
			break;
		case WHAT_CONTINUE:
			bean = (MulitDownloadBean) msg.obj;
			if (bean != null) {
				bean = bean.getCopy();
				// The task resumes from the database row itself, not the message copy, and only
				// when that row exists and is unfinished. Otherwise nothing happens.
				if (!mCore.getDownloadData().nomalTasksContains(bean.getUUID())) {
					// 数据在数据库中存在。
					MulitDownloadBean dbBean = DownloadDBUtils.getDownloadBean(mContext, bean.getFileUID(), bean.getFiletype());
					if (dbBean != null && dbBean.getDownloadState() != DownloadState.STATE_FINISH) {
						downloadNomalTask(mCore, dbBean, false);
					}
				}
			} else {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			}
			break;
		case WHAT_PAUSES:
			MulitDownloadBean[] beanArr = (MulitDownloadBean[]) msg.obj;
			if (beanArr == null) {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage beans is null,ignore msg");
			} else {
				for (int i = 0; i < beanArr.length; ++i) {
					MulitDownloadBean item = beanArr[i];
					if (item != null) {
						// The pool's own instance replaces the message item, so the saved row
						// carries the pool's state. Items not in the pool are skipped.
						item = mCore.getDownloadData().getNomalTask(item.getUUID());
						if (item != null) {
							mCore.getDownloadData().changeState(DownloadType.nomal, item.getUUID(), DownloadState.STATE_PAUSE, ChildState.CHILD_EMPTY.id);
							DownloadDBUtils.insertOrUpdate(mContext, item, true);
							prepareNotifyDscIs(item);
						}
					}
				}
			}
			break;
		case WHAT_STARTS:
			beanArr = (MulitDownloadBean[]) msg.obj;
			// There is no startState flag here, and tasks always go to the queue tail. Beans
			// already in the pool, or finished in the database, are skipped.
			if (beanArr == null || beanArr.length <= 0) {
				LogUtil.d("zyc.MulitDownloadService", "handleMessage bean is null,ignore msg");
			} else {
				for (MulitDownloadBean item : beanArr) {
					if (item == null)
						continue;
					// 如果数据在当前下载中。不做响应
					if (mCore.getDownloadData().nomalTasksContains(item.getUUID()))
						continue;
					bean = item.getCopy();
					bean.setDownloadState(DownloadState.STATE_WAITING);
					// 读取数据库，查看是否存在数据。
					MulitDownloadBean oldBean = DownloadDBUtils.getDownloadBean(mContext, bean.getFileUID(), bean.getFiletype());
					// 数据库存在历史数据。 根据数据库中的数据开始。 可能是暂停下载的数据。可能是全部暂停下载的数据。
					if (oldBean != null) {
						if (oldBean.getDownloadState() == DownloadState.STATE_FINISH) {
							// 下载完成的，不需要处理直接跳过。
						} else {
							if (TextUtils.equals(oldBean.getPath(), bean.getPath())) {
								bean.setCurrentLength(oldBean.getCurrentLength());
								bean.setContentLength(oldBean.getContentLength());
								bean.setFilename(oldBean.getFilename());
							} else {
								bean.setCurrentLength(0);
							}
							downloadNomalTask(mCore, bean, false);
						}
					} else {
						// 数据库不存在历史数据，增加新的下载数据。
						bean.setCurrentLength(0);
						int mobileData = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_SETTING_MOBILE_LIMIT.key,
								SettingsXml.KEY_SETTING_MOBILE_LIMIT.defaultValue);
						int mobileLimitBytes = mobileData * 5 * 1024 * 1024;
						int saveTrafficType = SharePreferenceDataManager.getInt(mContext, "SETTING_PRE", SettingsXml.KEY_TRAFFICE_SAVING_TYPE.key,
								SettingsXml.KEY_TRAFFICE_SAVING_TYPE.defaultValue);
						// This is the WHAT_START mobile rule without the startState test. On
						// mobile, a file above the size limit (setting at most 120) or saving type
						// 2 parks the task to wait for Wi-Fi.
						if (((ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE)) && ((mobileData <= 120) && bean.getContentLength() > mobileLimitBytes) || ConnectChangeReceiver.getType() == ConnectivityManager.TYPE_MOBILE && saveTrafficType == 2) {
							bean.setDownloadState(DownloadState.STATE_PAUSE, ChildState.CHILD_PAUSE_WAIT_WIFI.id);
							DownloadDBUtils.insertOrUpdate(mContext, bean, false);
							prepareNotifyDscIs(bean);
						} else {
							downloadNomalTask(mCore, bean, false);
						}
					}
				}
			}
			break;
		case WHAT_DELETES:
			beanArr = (MulitDownloadBean[]) msg.obj;
			if (beanArr != null && beanArr.length > 0) {
				// Same per-bean steps as WHAT_DELETE, with null entries skipped.
				for (MulitDownloadBean item : beanArr) {
					if (item == null)
						continue;
					int childState = item.getChildStateInt(); // 子状态。用于标记是否要删除文件。
					mCore.getDownloadData().changeState(DownloadType.nomal, item.getUUID(), DownloadState.STATE_INIT, childState);
					if (ChildState.isChildState(childState, ChildState.CHILD_INIT_DELETE_FILE)) {
						DownloadCore.deleteFile(item); // 删除文件。
					}
					this.prepareNotifyDscIs(item);
				}
			}
			break;
		case WHAT_RESET:
			bean = (MulitDownloadBean) msg.obj;
			if(bean != null) {
				// The creation time is reset to now before both the pool and the row are updated.
				bean.setCreateTime(System.currentTimeMillis());
				// 先更改数据池
				mCore.getDownloadData().changeState(bean.getDownloadType(), bean.getUUID(), bean.getDownloadState(), bean.getChildStateInt());
				// 更改数据库
				DownloadDBUtils.insertOrUpdate(mContext, bean, false);
				// 通知刷新
				DownloadWorkHandler.this.prepareNotifyDscIs(bean);
			}
			break;
		}
	}

	/**
	 * Each bean replaces any equal pending entry with a fresh copy, so a flush sees only its
	 * latest state. Only the first call after a flush posts the runnable.
	 */
	private void prepareNotifyDscIs(MulitDownloadBean... beans) {
		if (beans == null || beans.length <= 0)
			return;
		synchronized (notifyBeans) {
			for (MulitDownloadBean b : beans) {
				if (b != null) {
					if (notifyBeans.contains(b)) {
						notifyBeans.remove(b);
					}
					notifyBeans.add(b.getCopy());
				}
			}
			// Worked example: if the last flush was scheduled 300 ms ago, the delay is -300 + 800
			// = 500 ms. After more than 800 ms the value is negative, which Handler treats as no
			// delay.
			if (!notifyPrepare) {
				notifyPrepare = true;
				// 距上次通知不足NOTIFY_TIME_LEVEL纳秒时延迟剩余的毫秒数。
				mNotifyHandler.postDelayed(mNotifyRunnable, (lastNotifyTime - System.nanoTime() + NOTIFY_TIME_LEVEL) / (1000 * 1000));
				// The schedule time is recorded, not the run time, so spacing counts from when the
				// flush was posted.
				lastNotifyTime = System.nanoTime();
			}

		}
	}

	/**
	 * The row is saved before queueing, so a queued task already has a database row. A failed add
	 * is announced as FAILED. A successful add is announced and starts a worker thread only when
	 * canStartNomalTask allows.
	 */
	public void downloadNomalTask(DownloadCore core, MulitDownloadBean data, boolean addHead) {
		DownloadDBUtils.insertOrUpdate(core.mContext, data, false); // 向队列中插入数据的时候就插入到数据库。
		boolean result = core.mData.addNomalTask2WaitQueue(data, addHead);
		if (!result) {
			// 加入队列失败时通知失败状态。
			data.setDownloadState(DownloadState.STATE_FAILED);
			this.prepareNotifyDscIs(data);
			LogUtil.d("zyc.DownloadCore", "onStartCommand:加入准备队列失败!");
		} else {
			this.prepareNotifyDscIs(data);
			if (core.mData.canStartNomalTask()) {
				core.startNomalTaskThread();
			}
		}
	}

	/**
	 * getLooper waits until the new thread has prepared its looper. So mNotifyHandler is ready by
	 * the time start returns.
	 */
	class NotifyThread extends HandlerThread {

		public NotifyThread(String name) {
			super(name);
		}

		@Override
		public synchronized void start() {
			super.start();
			mNotifyHandler = new Handler(getLooper()) {

			};
		}

	}

	/**
	 * Quitting a looper drops its queued messages, so a flush that is still pending is not run.
	 */
	public void quit() {
		this.getLooper().quit();
		mNotifyHandler.getLooper().quit();
	}
}
