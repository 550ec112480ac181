package com.seltetra.mytube.activity.event;

import org.cybergarage.upnp.Device;

public class EventDeviceState {
    public static final String sStatePlaying = "PLAYING";
    public static final String sStateStop = "STOPPED";
    public static final String sStateMediaNotPresent = "NO_MEDIA_PRESENT";
    public String state;
    public Device device;

    /**
     * @param device the selected device
     * @param state  STOPPED or NO_MEDIA_PRESENT = stopped; PLAYING = playing
     */
    public EventDeviceState(Device device, String state) {
        this.state = state;
        this.device = device;
    }
}
