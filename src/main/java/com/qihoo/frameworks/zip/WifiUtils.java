/*
 * Queries the Wi-Fi service for the SSID, the on/off state and the current IPv4 address as dotted
 * text.
 */
package com.qihoo.frameworks.zip;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiUtils {

    private static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        return ssid;
    }

    private static boolean isWifiOn(Context context) {
        boolean wifiOn = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiOn = wifiManager.isWifiEnabled();
        return wifiOn;
    }


    /**
     * Returns empty when Wi-Fi is disabled. The int holds the address lowest byte first, so
     * 0x04030201 becomes 1.2.3.4. Masking each shifted value with 0xff strips the sign bits that
     * the arithmetic shift brings in.
     */
    private static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = "";

        if (!wifiManager.isWifiEnabled()) {
            ip = "";
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            ip =
                new StringBuilder(String.valueOf(ipAddress & 0xff)).append(".").append((ipAddress >> 8) & 0xff).append(".").append((ipAddress >> 16) & 0xff).append(".")
                    .append((ipAddress >> 24) & 0xff).toString();
        }

        return ip;

    }

    /**
     * Uses the same byte order and masking as getIpAddress, for any address int.
     */
    private static String intToIp(int i) {
        return new StringBuilder(String.valueOf(i & 0xff)).append(".").append((i >> 8) & 0xff).append(".").append((i >> 16) & 0xff).append(".")
            .append((i >> 24) & 0xff).toString();
    }

}
