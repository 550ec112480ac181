package com.seltetra;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有宿主的Handler，宿主被回收后不再分发消息
 */
public abstract class AbsMainHandler<T> extends Handler {

    private WeakReference<T> mHost = null;

    public AbsMainHandler(T host) {
        this.mHost = new WeakReference<T>(host);
    }

    /**
     * Messages arriving after the host has been garbage collected are dropped, so onHandleMessage
     * never receives a null host.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (null == mHost) {
            return;
        }
        T t = mHost.get();
        if (null == t) {
            return;
        }
        onHandleMessage(msg, t);
    }

    public abstract void onHandleMessage(Message msg, T t);


}
