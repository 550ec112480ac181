/*
 * Lists the download states, each holding its code in the upper 16 bits of an int while the lower
 * 16 bits are zero.
 */
package com.seltetra.download;

/**
 * 下载状态
 */
public enum DownloadState {

	/**
	 * 无
	 */
	STATE_INIT(0x0000<<16),
	/**
	 * 等待下载
	 */
	STATE_WAITING(0x0001<<16),
	/**
	 * 准备下载中
	 */
	STATE_PREPARE(0x0002<<16),
	/**
	 * 下载中
	 */
	STATE_DOWNING(0x0003<<16),
	/**
	 * 暂停
	 */
	STATE_PAUSE(0x0004<<16),
	/**
	 * 下载失败
	 */
	STATE_FAILED(0x0005<<16),
	/**
	 * 下载完成
	 */
	STATE_FINISH(0x0006<<16);
	
	
	public final int id;
	private DownloadState(int id){
		this.id = id;
	}
	
	/**
	 * Masks off the lower 16 bits before matching, so 0x00030005 yields STATE_DOWNING. Any
	 * unmatched code, including 0, yields STATE_INIT.
	 */
	public static DownloadState getState(int state){
		state = 0xffff<<16 & state;
		if(state==STATE_WAITING.id){
			return STATE_WAITING;
		}else if(state==STATE_PREPARE.id){
			return STATE_PREPARE;
		}else if(state == STATE_DOWNING.id){
			return STATE_DOWNING;
		}else if(state == STATE_PAUSE.id){
			return STATE_PAUSE;
		}else if(state == STATE_FINISH.id){
			return STATE_FINISH;
		}else if(state == STATE_FAILED.id){
			return STATE_FAILED;
		}else{
			return STATE_INIT;
		}
	}
}
