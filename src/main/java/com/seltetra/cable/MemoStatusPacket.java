package com.seltetra.cable;

/**
 * A device's Wi-Fi status report: status 1 = not connected, 2 = connecting, 3 = connected; the
 * SSID it joined and the name of its own hotspot.
 */
public class MemoStatusPacket {
    public String chipId;
    public int status = 1;
    public String reciveSSID;
    public String apName;
}
