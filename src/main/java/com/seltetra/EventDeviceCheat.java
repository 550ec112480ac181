/*
 * Event carrying a device name and chip id; throwOut reports it to every memo-device listener held
 * by DeviceContainer as a device limit with code 101.
 */
package com.seltetra;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.sdk.IMemoDeviceListener;

public class EventDeviceCheat
{
    public String deviceName;
    public String deviceChipId;
    public EventDeviceCheat(String deviceName,String deviceChipId)
    {
        this.deviceName = deviceName;
        this.deviceChipId = deviceChipId;
    }
    public void throwOut()
    {
        //通知所有监听者设备受限
        for (IMemoDeviceListener listener : DeviceContainer.getInstance().getMemoDeviceListeners())
        {
            listener.onDeviceLimit(deviceName,deviceChipId , 101);
        }

    }
}
