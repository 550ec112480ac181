/*
 * Hands a MulitDownloadBean to an implementation, either to download it or to play it.
 */
package com.seltetra.interfaces;

import com.seltetra.download.MulitDownloadBean;

public interface IDownloadProxy {
    /**
     * 下载
     */
    void downloadYoutube(MulitDownloadBean videoInfo);
    /**
     * 播放
     */
    void playYoutube(MulitDownloadBean videoInfo);
}
