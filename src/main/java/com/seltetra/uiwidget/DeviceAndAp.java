/*
 * Holds a UPnP device and an access point together, stored by the constructor as given.
 */
package com.seltetra.uiwidget;

import com.seltetra.connection.AccessPoint;

import org.cybergarage.upnp.Device;

public class DeviceAndAp{
    public DeviceAndAp(Device device, AccessPoint ap){
        this.device=device;
        this.ap=ap;
    }
    public Device device;
    public AccessPoint ap;
}
