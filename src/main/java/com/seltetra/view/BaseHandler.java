/*
 * Handler base that holds its target only through a WeakReference, so queued messages do not keep
 * the target reachable. Messages that arrive after the target is collected are dropped, and
 * subclasses get the live target in onHandleMessage.
 */
package com.seltetra.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class BaseHandler<T> extends Handler {

    private WeakReference<T> ref;

    public BaseHandler(T object) {
        ref = new WeakReference<>(object);
        
    }

    public BaseHandler(Looper looper, T object) {
        super(looper);
        ref = new WeakReference<>(object);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (ref != null) {
            T t = ref.get();
            if (t != null) {
                onHandleMessage(msg, t);
            }
        }
    }

    public abstract void onHandleMessage(Message msg, T ref);
}
