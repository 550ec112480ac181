/*
 * Pings every address that shares the given IP's part up to its last dot, from the same prefix
 * plus 0 through plus 255. A producer task queues each address that answers and notifies a
 * consumer task waiting on the shared lock; the consumer drains the queue with a 300 ms pause per
 * pass. The producer ends by calling shutdownNow, which interrupts the consumer and ends both
 * tasks. The call returns at once, and the work runs on the pool.
 */
package com.seltetra.cable;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceFullSearch {

    /**
     * Two threads let the single consumer and the producer run at the same time.
     */
    private static int count = 2;// 线程数

    /**
     * Static, so calls that overlap share one monitor.
     */
    private static Object lock = new Object();
    public static void forceSearchDLNADevice(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        final ExecutorService pingThreadPool = Executors.newFixedThreadPool(count);
        final LinkedBlockingQueue<String> pingIps = new LinkedBlockingQueue<>();
        final String prefix = ip.substring(0, ip.lastIndexOf(".") + 1);
        for (int i = 0; i < 1; i++) {
            pingThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (pingIps.isEmpty()) {
                            try {
                                synchronized (lock) {
                                    lock.wait();
                                }
                            } catch (InterruptedException e) {
                                // The scan has ended and shut the pool down.
                                return;
                            }
                        } else {
                            String ip = pingIps.poll();
                            if (TextUtils.isEmpty(ip)) {
                                continue;
                            }
                        }
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                }
            });
        }
        pingThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // only digits and dots may reach the shell command
                if (!prefix.matches("[0-9.]*")) {
                    pingThreadPool.shutdownNow();
                    return;
                }
                for (int j = 0; j < 256; j++) {
                    // -c 2 sends two probes and -w 6 caps each ping at six seconds, so a full
                    // sweep can take about 256 × 6 seconds.
                    String cmd = "ping -c 2 -w 6 " + prefix + j;
                    final ShellUtils.CommandResult commandResult = ShellUtils.execCmd(cmd, false);
                    // A result of 0 is taken as the host having replied.
                    if (commandResult.result == 0) {
                        // 将device加入到queue中，并且notify通知取数据
                        pingIps.offer(prefix + j);
                        // notify must hold the monitor, or it throws IllegalMonitorStateException.
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
                // Stops the consumer, so the pool's threads end with this scan.
                pingThreadPool.shutdownNow();
            }
        });
    }
}
