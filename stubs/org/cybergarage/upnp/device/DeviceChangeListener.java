package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

/**
 * Stand-in for CyberLink UPnP's device change listener (not on Maven Central): told of each
 * device the control point reads.
 */
public interface DeviceChangeListener {
    void deviceAdded(Device dev);
}
