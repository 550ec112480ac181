package com.seltetra;

import com.seltetra.connection.AccessPoint;

import java.util.List;

/**
 * Told of each Wi-Fi scan: the devices' hotspots found, or that the scan failed.
 */
public interface OnScanResultListener {
    void onScanErrorOccurs();

    void onScanResultUpdateChanged(List<AccessPoint> accessPointsList);
}
