/*
 * Subclasses implement onHandleMessage, which the final handleMessage calls only while the weakly
 * held host is still reachable. Messages that arrive after the host has been collected are dropped
 * without any callback, and handleMessage cannot be overridden to skip this check.
 */
package com.seltetra.interfaces;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程Handler
 * 弱引用持有宿主的Handler，宿主被回收后不再分发消息
 */
public abstract class AbsMainHandler<T> extends Handler {
    private WeakReference<T> mHost = null;

    public AbsMainHandler(T host){
        mHost = new WeakReference<T>(host);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (mHost == null){
            return;
        }

        T host = mHost.get();
        if (host == null){
            return;
        }

        onHandleMessage(msg,host);
    }

    public abstract void onHandleMessage(Message msg , T host);
}
