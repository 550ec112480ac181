/*
 * Contract for a component that builds its own view in onCreateView and receives clicks and key
 * presses from its host. It follows the host's pause, resume and destroy steps and starts or
 * switches playback by id and type or by position. It reports the current URL through
 * getPlayingUrl.
 */
package com.seltetra.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDeviceRemoteProxy {

    void onClick(View view);

    void release();

    /**
     * 释放资源
     */
    void onDestroy();

    void onPause();

    void onResume();

    View onCreateView(final LayoutInflater inflater, ViewGroup container);

    void playNew(final String id, final String type);

    String getPlayingUrl();

    void synControl();

    /**
     * @param keyCode
     * @return
     */
    boolean onKeyDown(int keyCode);

    /**
     * 开始播放视频
     */
    void startPlay(int position);
}
