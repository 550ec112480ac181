package io.evercam.network.discovery;

/**
 * Stand-in for evercam network discovery's IpTranslator (not on Maven Central), in the form the
 * app calls it: the netmask of a prefix length as an int (most significant byte first).
 */
public class IpTranslator {
    public static int cidrToMask(int cidr) {
        if (cidr <= 0) {
            return 0;
        }
        return (int) (0xffffffffL << (32 - Math.min(cidr, 32)));
    }

    public static long ipToLong(String ip) {
        String[] parts = ip.split("\\.");
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Integer.parseInt(part) & 0xff);
        }
        return value;
    }

    public static String longToIp(long value) {
        return ((value >> 24) & 0xff) + "." + ((value >> 16) & 0xff) + "." + ((value >> 8) & 0xff) + "." + (value & 0xff);
    }
}
