package com.seltetra.sdk;

/**
 * Told when a found device may not be shown (its type is limited, or code 101 for a cheating
 * device).
 */
public interface IMemoDeviceListener {
    void onDeviceLimit(String friendlyName, String chipId, int deviceType);
}
