/*
 * Keeps two sets of download queues, normal and wifi, each made of a FIFO wait queue, a running
 * list capped at a limit, and a UUID map of every task in either. Each map doubles as the lock for
 * its own queues, so methods that touch normal or wifi queues synchronize on mNomalBeansMap or
 * mWifiBeansMap. Tasks enter through the add methods, move from wait to running through
 * moveTask2Running, and leave all three structures when changeState reaches failed, finish, pause
 * or init. Normal running size is capped by mMaxNomalRunningQueueSize, wifi by one.
 */
package com.seltetra.download;

import com.seltetra.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 保存普通 和 wifi下载任务的对象的类
 */
class DownloadData {
	/**
	 * volatile so a new limit from setMaxNomalRunningQueueSize is seen by other threads; lowering
	 * it evicts no running task and only blocks further moves.
	 */
	private volatile int mMaxNomalRunningQueueSize = 4;
	private LinkedList<MulitDownloadBean> mNomalWaitQueue = new LinkedList<MulitDownloadBean>();
	private ArrayList<MulitDownloadBean> mNomalRunningQueue = new ArrayList<MulitDownloadBean>(
			mMaxNomalRunningQueueSize);
	/**
	 * Holds every normal task, waiting or running; a UUID already present is not queued again.
	 */
	private HashMap<String, MulitDownloadBean> mNomalBeansMap = new HashMap<String, MulitDownloadBean>();

	/**
	 * At most one wifi task runs at a time.
	 */
	private final int WIFI_RUNNING_QUEUE_SIZE = 1;
	private LinkedList<MulitDownloadBean> mWifiWaitQueue = new LinkedList<MulitDownloadBean>();
	private ArrayList<MulitDownloadBean> mWifiRunningQueue = new ArrayList<MulitDownloadBean>(
			mMaxNomalRunningQueueSize);
	private HashMap<String, MulitDownloadBean> mWifiBeansMap = new HashMap<String, MulitDownloadBean>();
	/**下载时断网**/
	private boolean wifiDown = false;
	public DownloadData() {

	}

	public int getMaxNomalRunningQueueSize() {
		return mMaxNomalRunningQueueSize;
	}

	public void setMaxNomalRunningQueueSize(int size) {
		this.mMaxNomalRunningQueueSize = size;
	}

	public MulitDownloadBean getNomalTask(String uuid) {
		synchronized (mNomalBeansMap) {
			return mNomalBeansMap.get(uuid);
		}
	}

	public MulitDownloadBean getWifiTask(String uuid) {
		synchronized (mWifiBeansMap) {
			return mWifiBeansMap.get(uuid);
		}
	}

	/**
	 * Returns true when the bean was queued now or its UUID was already present, and in both cases
	 * marks the passed bean waiting and normal; false only if the insertion threw.
	 */
	public boolean addNomalTask2WaitQueue(MulitDownloadBean bean, boolean first) {
		boolean flag = true;
		synchronized (mNomalBeansMap) {
			if (!mNomalBeansMap.containsKey(bean.getUUID())) {
				flag = false;
				try {
					if (first) {
						mNomalWaitQueue.addFirst(bean);
					} else {
						mNomalWaitQueue.addLast(bean);
					}
					flag = true;
					mNomalBeansMap.put(bean.getUUID(), bean);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
			if (flag) {
				bean.setDownloadState(DownloadState.STATE_WAITING);
				bean.setDownloadType(DownloadType.nomal);
			}
		}
		return flag;
	}

	/**
	 * addtaskstmp is walked backwards and each new entry pushed to the head, so it keeps its order
	 * at the front; tasks is appended. E.g. wait [x], addtaskstmp [a, b], tasks [c] gives [a, b,
	 * x, c]. Known UUIDs are skipped and their beans left unmarked.
	 */
	public void addWifiTasks2WaitQueue(List<MulitDownloadBean> addtaskstmp,
			List<MulitDownloadBean> tasks) {
		synchronized (mWifiBeansMap) {
			for (int i = addtaskstmp.size() - 1; i >= 0; i--) {
				if (!mWifiBeansMap.containsKey(addtaskstmp.get(i).getUUID())) {
					try {
						mWifiWaitQueue.add(0, addtaskstmp.get(i));
						mWifiBeansMap
								.put(addtaskstmp.get(i).getUUID(),
										addtaskstmp.get(i));
					} catch (Exception e) {
					}
					addtaskstmp.get(i).setDownloadState(
							DownloadState.STATE_WAITING);
					addtaskstmp.get(i).setDownloadType(DownloadType.wifi);
				}
			}
			for (MulitDownloadBean bean : tasks) {
				if (!mWifiBeansMap.containsKey(bean.getUUID())) {
					try {
						mWifiWaitQueue.add(bean);
						mWifiBeansMap.put(bean.getUUID(), bean);
					} catch (Exception e) {
					}
					bean.setDownloadState(DownloadState.STATE_WAITING);
					bean.setDownloadType(DownloadType.wifi);
				}
			}
		}
	}

	public void addWifiTask2WaitQueueHead(MulitDownloadBean bean) {
		synchronized (mWifiBeansMap) {
			if (!mWifiBeansMap.containsKey(bean.getUUID())) {
				try {
					mWifiWaitQueue.addFirst(bean);
					mWifiBeansMap.put(bean.getUUID(), bean);
				} catch (Exception e) {
				}
				bean.setDownloadState(DownloadState.STATE_WAITING);
				bean.setDownloadType(DownloadType.wifi);
			}
		}
	}

	/**
	 * Returns null when the chosen wait queue is empty or its running list is full.
	 */
	public MulitDownloadBean moveTask2Running(DownloadType queuetype) {
		MulitDownloadBean task = null;
		switch (queuetype) {
		case wifi:
			task = wifiTask2Running();
			if (task != null) {
				task.setDownloadType(DownloadType.wifi);
				return task;
			}
			break;
		case nomal:
			task = nomalTask2Running();
			if (task != null) {
				task.setDownloadType(DownloadType.nomal);
				return task;
			}
			break;
		default:
			break;
		}
		return null;
	}

	private MulitDownloadBean wifiTask2Running() {
		synchronized (mWifiBeansMap) {
			if (mWifiWaitQueue.size() > 0
					&& mWifiRunningQueue.size() < WIFI_RUNNING_QUEUE_SIZE) {
				MulitDownloadBean task = mWifiWaitQueue.poll();
				mWifiRunningQueue.add(task);
				task.setDownloadState(DownloadState.STATE_PREPARE);
				return task;
			}
			return null;
		}
	}

	/**
	 * E.g. with limit 4 and four running, returns null even while tasks wait.
	 */
	private MulitDownloadBean nomalTask2Running() {
		synchronized (mNomalBeansMap) {
			if (mNomalWaitQueue.size() > 0
					&& mNomalRunningQueue.size() < mMaxNomalRunningQueueSize) {
				MulitDownloadBean task = mNomalWaitQueue.poll();
				mNomalRunningQueue.add(task);
				task.setDownloadState(DownloadState.STATE_PREPARE);
				return task;
			}
			return null;
		}
	}

	public MulitDownloadBean[] getAllNomalTasks() {
		synchronized (mNomalBeansMap) {
			Collection<MulitDownloadBean> values = mNomalBeansMap.values();
			return values.toArray(new MulitDownloadBean[values.size()]);
		}
	}

	public int getAllNomalTasksSize() {
		synchronized (mNomalBeansMap) {
			return mNomalBeansMap.size();
		}
	}

	public int getWaitWifiTasksSize() {
		synchronized (mWifiBeansMap) {
			return mWifiWaitQueue.size();
		}
	}

	public MulitDownloadBean changeState(DownloadType downloadType, String key,
			DownloadState state, int childState) {
		MulitDownloadBean result = null;
		switch (downloadType) {
		case nomal:
			result = changeNomalTaskState(key, state, childState);
			break;
		case wifi:
			result = changeWifiTaskState(key, state, childState);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Failed, finish, pause and init drop the task from the map and both queues, freeing its
	 * running slot; other states only update the bean. An unknown key returns null, so a repeated
	 * pause for the same key returns null.
	 */
	public MulitDownloadBean changeNomalTaskState(String key,
			DownloadState state, int childState) {
		MulitDownloadBean result = null;
		synchronized (mNomalBeansMap) {
			result = mNomalBeansMap.get(key);
			if (result == null)
				return null;
			switch (state) {
			case STATE_FAILED:
			case STATE_FINISH:
			case STATE_PAUSE:
			case STATE_INIT:
				mNomalBeansMap.remove(key);
				mNomalRunningQueue.remove(result);
				mNomalWaitQueue.remove(result);
				break;
			default:
				break;
			}
			result.setDownloadState(state, childState);
		}
		return result;
	}

	public MulitDownloadBean changeWifiTaskState(String key,
			DownloadState state, int childState) {
		MulitDownloadBean result = null;
		synchronized (mWifiBeansMap) {
			result = mWifiBeansMap.get(key);
			if (result == null)
				return null;
			switch (state) {
			case STATE_FAILED:
			case STATE_FINISH:
			case STATE_PAUSE:
			case STATE_INIT:
				mWifiBeansMap.remove(key);
				mWifiRunningQueue.remove(result);
				mWifiWaitQueue.remove(result);
				break;
			default:
				break;
			}
			result.setDownloadState(state, childState);
		}
		return result;
	}

	public boolean canStartNomalTask() {
		synchronized (mNomalBeansMap) {
			return mNomalRunningQueue.size() < mMaxNomalRunningQueueSize;
		}
	}

	public boolean isNomalDowning() {
		synchronized (mNomalBeansMap) {
			return mNomalRunningQueue.size() > 0;
		}
	}

	/**
	 * Number of waiting tasks that could start now: free slots capped by the wait length; e.g.
	 * limit 4, one running, five waiting gives min(3, 5) = 3.
	 */
	public int downingTaskThreads() {
		synchronized (mNomalBeansMap) {
			return Math
					.min(mMaxNomalRunningQueueSize - mNomalRunningQueue.size(),
							mNomalWaitQueue.size());
		}
	}

	public boolean canStartWifiTask() {
		synchronized (mWifiBeansMap) {
			return mWifiRunningQueue.size() < WIFI_RUNNING_QUEUE_SIZE;
		}
	}

	public boolean nomalTasksContains(String uuid) {
		synchronized (mNomalBeansMap) {
			return mNomalBeansMap.containsKey(uuid);
		}
	}

	boolean wifiTasksContains(String uuid) {
		synchronized (mWifiBeansMap) {
			return mWifiBeansMap.containsKey(uuid);
		}
	}

	public boolean isWifiDown() {
		return wifiDown;
	}

	public void setWifiDown(boolean wifiDown) {
		this.wifiDown = wifiDown;
	}

	/**
	 * Drops every wifi task without changing the beans' states.
	 */
	public void clearWifiTasks() {
		synchronized (mWifiBeansMap) {
			mWifiBeansMap.clear();
			mWifiWaitQueue.clear();
			mWifiRunningQueue.clear();
		}
	}
	
	/**
	 * Running wifi tasks go back to the head of the wait queue so they start first; task then
	 * leaves only the wait queue and map. E.g. running [a], wait [b, c], task b gives wait [a, c].
	 */
	public void pauseWifiDown(MulitDownloadBean task){
		synchronized (mWifiBeansMap) {
			mWifiWaitQueue.addAll(0, mWifiRunningQueue);
			mWifiRunningQueue.clear();
			if(task!=null){
				if(mWifiWaitQueue.remove(task)){
				}
				mWifiBeansMap.remove(task.getUUID());
			}
			setWifiDown(false);
		}
	}
}
