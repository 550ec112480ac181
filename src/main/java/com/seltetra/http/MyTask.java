package com.seltetra.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread. Callers pass true for short jobs tied to the screen (suggestion
 * queries, small reads) and false for network and file jobs; each kind has its own pool so one
 * kind cannot hold up the other.
 */
public class MyTask {

    private static final ExecutorService sQuickPool = Executors.newCachedThreadPool();

    private static final ExecutorService sPool = Executors.newFixedThreadPool(4);

    public static void runInBackground(Runnable task, boolean quick) {
        if (quick) {
            sQuickPool.execute(task);
        } else {
            sPool.execute(task);
        }
    }
}
