package com.seltetra.download;

import java.util.List;

public interface DownloadStateChangeI {
	void newDownloadState(List<MulitDownloadBean> listData);
	/**
	 * 过滤无关的更新
	 * true 为监听
	 * */
	boolean filter(MulitDownloadBean mulitDownloadBean);
}
