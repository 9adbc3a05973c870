/*
 * Finds the device's IPv4 address and the Wi-Fi network name through the system Wi-Fi service.
 * When Wi-Fi reports no address, it falls back to scanning every network interface.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtils {

    /** The device's LAN address: the Wi-Fi one, else the first site-local IPv4 address; "" when none. */
    public static String getIpAddress(Context context) {
        WifiInfo info = wifiInfo(context);
        // A missing Wi-Fi service or connection counts as address 0, which sends the lookup to the
        // interface scan.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only IPv4 private-range addresses qualify, so loopback and IPv6 addresses
                    // are skipped. The first match in enumeration order wins.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when enumerating the interfaces throws.
        return "";
    }

    /** The SSID as the system reports it, possibly in quotes; null when not on Wi-Fi. */
    public static String getWifiName(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // A placeholder SSID containing "unknown ssid" is reported as null, the same as having no
        // connection.
        return ssid == null || ssid.contains("unknown ssid") ? null : ssid;
    }

    private static WifiInfo wifiInfo(Context context) {
        // Going through the application context keeps the service from holding on to an Activity.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }
}
