package com.seltetra.download;

import java.util.List;

public interface DownloadStateChangeI {
	void newDownloadState(List<MulitDownloadBean> listData);
	/**
	 * 过滤无关的更新
	 * true drops the bean from this listener's updates; false keeps it.
	 * */
	boolean filter(MulitDownloadBean mulitDownloadBean);
}
