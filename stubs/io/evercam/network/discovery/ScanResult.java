package io.evercam.network.discovery;

/**
 * Stand-in for evercam network discovery's ScanResult (not on Maven Central): the callbacks of
 * an IP scan.
 */
public interface ScanResult {
    void onActiveIp(String ip);

    void onIpScanned(String ip);
}
