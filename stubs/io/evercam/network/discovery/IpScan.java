package io.evercam.network.discovery;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for evercam network discovery's IpScan (not on Maven Central): checks each address of
 * a range for reachability (short time-out, a small pool) and reports it.
 */
public class IpScan {
    private static final int TIMEOUT_MS = 500;
    private final ScanResult mScanResult;

    public IpScan(ScanResult scanResult) {
        mScanResult = scanResult;
    }

    public void scanAll(ScanRange range) throws InterruptedException {
        ExecutorService pool = Executors.newFixedThreadPool(16);
        for (long address = range.getFirst(); address <= range.getLast(); address++) {
            final String ip = IpTranslator.longToIp(address);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (InetAddress.getByName(ip).isReachable(TIMEOUT_MS)) {
                            mScanResult.onActiveIp(ip);
                        }
                    } catch (Exception e) {
                        // unreachable
                    }
                    mScanResult.onIpScanned(ip);
                }
            });
        }
        pool.shutdown();
        pool.awaitTermination(1, TimeUnit.MINUTES);
    }
}
