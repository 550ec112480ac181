package io.evercam.connect.net;

/**
 * Stand-in for evercam connect's Host (not on Maven Central): an IP and its hardware address.
 */
public class Host {
    private String ipAddress;
    private String hardwareAddress;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setHardwareAddress(String hardwareAddress) {
        this.hardwareAddress = hardwareAddress;
    }

    public String getHardwareAddress() {
        return hardwareAddress;
    }
}
