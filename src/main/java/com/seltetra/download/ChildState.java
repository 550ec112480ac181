/*
 * Bit flags for a download's sub-state, in init, failure and pause groups; the groups reuse the
 * same bits (1<<0, 1<<1), so a flag word is read only against one group's constants.
 */
package com.seltetra.download;

/**
 * 支持子类多种状态标记
 */
public enum ChildState {
	/**
	 * 初始值 , 所有bit均为零，无任何标记
	 */
	CHILD_EMPTY(0),

	/**
	 * 初始状态删除旧文件
	 */
	CHILD_INIT_DELETE_FILE(1 << 0),
	
	/**
	 * 初始状态下要先删除文件 , 然后重新下载
	 */
	CHILD_INIT_REDOWNLOAD(1 << 1),

	/**
	 * 网络错误
	 */
	CHILD_FAILED_NET_ERR(1 << 0),

	/**
	 * 没有 sd卡
	 */
	CHILD_FAILED_NO_SPACE(1 << 1),

	/**
	 * 写文件出错
	 */
	CHILD_FAILED_WRITE_FILE(1 << 2),
	
	
	/**
	 * 暂停并等待 wifi
	 */
	CHILD_PAUSE_WAIT_WIFI(1<<0);
	
	public final int id;
	private ChildState(int id){
		this.id = id;
	}
	
	public static int getChildStateInt(int cid){
		return cid & 0x0000ffff;
	}
	
	/**
	 * True when any bit of cs.id is set in state, so CHILD_EMPTY (id 0) never matches.
	 */
	public static boolean isChildState(int state , ChildState cs){
		return (cs.id & state)>0;
	}

}
