/*
 * Keeps the in-memory index of download beans for a list screen: each bean is stored by UUID and
 * also kept in one of two ordered lists, active or finished, chosen from its download state.
 * addBean places or replaces a bean, changeList moves the stored bean when its state changes, and
 * removeBean drops it from all three structures. getSize and getItem present the two lists as one
 * flat sequence with a header string before each non-empty list. Every public method except
 * toString and newInstance is synchronized on the instance, so they share one lock.
 */
package com.seltetra.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManagerData {
	/**
	 * Maps each UUID to its bean; its size is the bean count that getSize builds on.
	 */
	private HashMap<String, MulitDownloadBean> uuidMap = new HashMap<String, MulitDownloadBean>();
	private HashMap<String, MulitDownloadBean> pkgMap = new HashMap<String, MulitDownloadBean>();
	/**
	 * Active beans in insertion order: addBean appends here, while changeList inserts at the
	 * front.
	 */
	private ArrayList<MulitDownloadBean> downloading = new ArrayList<MulitDownloadBean>();
	/**
	 * Beans in every other state, newest first, since both addBean and changeList insert at index
	 * 0.
	 */
	private ArrayList<MulitDownloadBean> downloaded = new ArrayList<MulitDownloadBean>();
	/**
	 * Header rows handed out by getItem ahead of each non-empty list.
	 */
	public final String TITLE1 = "downloading";
	public final String TITLE2 = "downloaded";

	private DownloadManagerData(Context context, List<MulitDownloadBean> beans) {
		if (beans != null) {
			for (MulitDownloadBean bean : beans) {
				addBean(bean);
			}
		}
	}

	/**
	 * Counts rows for the flat view: one per stored bean plus one header per non-empty list, so 2
	 * active and 3 finished beans give 5 + 2 = 7.
	 */
	public synchronized int getSize() {
		int size = uuidMap.size();
		if (downloading.size() != 0) {
			size++;
		}
		if (downloaded.size() != 0) {
			size++;
		}
		return size;
	}

	@Override
	public String toString() {
		return downloading.size() + ":" + downloaded.size();
	}

	public synchronized int getDownloadingSize() {
		return downloading.size();
	}

	public synchronized int getDownloadedSize() {
		return downloaded.size();
	}

	public synchronized MulitDownloadBean[] getDownloadedBeans() {
		MulitDownloadBean[] list = new MulitDownloadBean[downloaded.size()];
		return downloaded.toArray(list);
	}

	public synchronized MulitDownloadBean[] getDownloadingBeans() {
		MulitDownloadBean[] list = new MulitDownloadBean[downloading.size()];
		return downloading.toArray(list);
	}

	/**
	 * Maps a flat row index to a header or a bean. With 2 active and 3 finished beans, 0 is
	 * TITLE1, 1 to 2 are downloading[index-1], 3 is TITLE2 and 4 to 6 are downloaded[index-4].
	 * With no active beans, 0 is TITLE2 and 1 to 3 are downloaded[index-1]. Indexes past the end
	 * give null.
	 */
	public synchronized Object getItem(int index) {
		if (downloading.size() > 0 && index <= downloading.size()) {
			if (index == 0) {
				return TITLE1;
			} else {
				return downloading.get(index - 1);
			}
		} else if (downloading.size() == 0 && downloaded.size() > 0 && index <= downloaded.size()) {
			if (index == 0) {
				return TITLE2;
			} else {
				return downloaded.get(index - 1);
			}
		} else if (downloading.size() > 0 && downloaded.size() > 0 && index <= (downloading.size() + 1 + downloaded.size())) {
			if (index == (downloading.size() + 1)) {
				return TITLE2;
			} else {
				return downloaded.get(index - downloading.size() - 2);
			}
		} else {
			return null;
		}
	}

	public synchronized MulitDownloadBean getDownloadTask(String uuid) {
		return uuidMap.get(uuid);
	}

	public static DownloadManagerData newInstance(Context context, List<MulitDownloadBean> beans) {
		return new DownloadManagerData(context, beans);
	}

	/**
	 * Returns the removed bean after taking it out of both lists, or null when the UUID is
	 * unknown.
	 */
	public synchronized MulitDownloadBean removeBean(String uuid) {
		MulitDownloadBean bean = uuidMap.remove(uuid);
		downloaded.remove(bean);
		downloading.remove(bean);
		return bean;
	}

	public synchronized boolean DownloadingContain(MulitDownloadBean bean) {
		return downloading.contains(bean);
	}

	public synchronized boolean contain(String uuid) {
		return uuidMap.containsKey(uuid);
	}

	public synchronized boolean DownloadedContain(MulitDownloadBean bean) {
		return downloaded.contains(bean);
	}

	/**
	 * Acts only when the UUID is already stored and the state differs. The stored bean moves to
	 * the front of the list its new state picks, and then the incoming fields are copied into it,
	 * so the stored object and its map entry stay the same.
	 */
	public synchronized void changeList(MulitDownloadBean bean) {
		MulitDownloadBean ubean = uuidMap.get(bean.getUUID());
		if (null != ubean && ubean.getDownloadState()!=bean.getDownloadState()) {
			switch (bean.getDownloadState()) {
			case STATE_DOWNING:
			case STATE_PAUSE:
			case STATE_PREPARE:
			case STATE_WAITING:
			case STATE_FAILED:
				downloaded.remove(ubean);
				downloading.remove(ubean);
				downloading.add(0, ubean);
				break;
			default:
				downloaded.remove(ubean);
				downloading.remove(ubean);
				downloaded.add(0, ubean);
			}
			bean.copyTo(ubean);
		}
	}

	/**
	 * Replaces any bean under the same UUID, first taking the old one out of both lists. Waiting,
	 * preparing, downloading, paused and failed beans are appended to downloading; every other
	 * state, such as STATE_INIT or STATE_FINISH, goes to the front of downloaded.
	 */
	public synchronized void addBean(MulitDownloadBean bean) {
		MulitDownloadBean ubean = uuidMap.get(bean.getUUID());
		if (ubean != null) {
			downloading.remove(ubean);
			downloaded.remove(ubean);
		}
		uuidMap.put(bean.getUUID(), bean);
		switch (bean.getDownloadState()) {
		case STATE_DOWNING:
		case STATE_PAUSE:
		case STATE_PREPARE:
		case STATE_WAITING:
		case STATE_FAILED:
			downloading.add(bean);
			break;
		default:
			downloaded.add(0, bean);
			break;
		}
	}
}
