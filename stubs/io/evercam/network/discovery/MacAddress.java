package io.evercam.network.discovery;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Stand-in for evercam network discovery's MacAddress (not on Maven Central): the hardware
 * address of an IP from the Linux ARP table.
 */
public class MacAddress {
    public static final String EMPTY_MAC = "00:00:00:00:00:00";

    public static String getByIpLinux(String ip) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.trim().split("\\s+");
                    if (fields.length >= 4 && fields[0].equals(ip)) {
                        return fields[3].toLowerCase();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // no table
        }
        return EMPTY_MAC;
    }
}
