package io.evercam.network.discovery;

/**
 * Stand-in for evercam network discovery's ScanRange (not on Maven Central): the host addresses
 * of the subnet of an IP and netmask, kept to at most the /24 around the IP so a scan stays
 * bounded.
 */
public class ScanRange {
    private final long first;
    private final long last;

    public ScanRange(String ip, int mask) {
        long address = IpTranslator.ipToLong(ip);
        long netmask = mask & 0xffffffffL;
        if (netmask < 0xffffff00L) {
            netmask = 0xffffff00L;
        }
        long network = address & netmask;
        long broadcast = network | (~netmask & 0xffffffffL);
        first = broadcast - network > 1 ? network + 1 : network;
        last = broadcast - network > 1 ? broadcast - 1 : broadcast;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }
}
