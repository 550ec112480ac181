/*
 * Contract for a device remote-control component that builds its own view, handles keys, clicks
 * and dialog dismissal, starts, replaces or syncs playback, and follows host lifecycle calls.
 */
package com.seltetra.uiwidget;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IDeviceRemoteProxy {

    View onCreateView(LayoutInflater inflater, ViewGroup container);

    boolean onKeyDown(int keyCode);

    void onClick(View v);

    boolean startPlay(int from);
    void onDismiss(DialogInterface dialogInterface);

    public void release();
    /**
     * 打开新的视频播放
     */
    void playNew(String src, String title);
    void synControl();

    String getPlayingUrl();
    void onDestroy();
    void onResume();
    void onPause();
}
