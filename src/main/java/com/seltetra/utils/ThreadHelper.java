package com.seltetra.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the cast SDK's device calls off the main thread.
 */
public class ThreadHelper {
    private static final ThreadHelper sInstance = new ThreadHelper();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static ThreadHelper getInstance() {
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
