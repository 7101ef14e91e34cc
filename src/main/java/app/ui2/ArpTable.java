/*
 * Scans /proc/net/arp line by line and returns the fourth column of the first row whose first
 * column equals ip.
 */
package app.ui2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import logging.ErrorLogger;

/**
 * Finds the hardware address of a LAN host in the kernel's ARP table.
 */
public final class ArpTable {
    /**
     * Returns the "HW address" column of the /proc/net/arp row whose "IP address" column is ip, or
     * null when there is no such row.
     */
    public static String lookupMacAddress(String ip) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // The first line holds the column titles.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 3 && columns[0].equals(ip)) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
            // A read failure is logged and then ends like a missing row, with null returned.
            ErrorLogger.logError(e.getMessage(), "ArpTable", "lookupMacAddress", -1);
        }
        return null;
    }
}
