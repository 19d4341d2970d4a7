/*
 * Holds process-wide push settings in static fields and applies them through configure. configure
 * also switches the Intervals timings and, when offline, moves ServerList to its backup host.
 * PushService calls configure for each start intent that is not null, and TheTenApplication calls
 * it at launch. Readers use isEnabled and isOnline to copy the current flags into service intents.
 */
package com.qihoo.push.service;

import com.qihoo.push.config.Intervals;
import com.qihoo.push.config.ServerList;

/**
 * PushConfig
 */
public final class PushConfig {

    /**
     * TAG
     */
    public static final String APP_TAG = "qhpush";
    /**
     * PUSH SDK VERSION
     */
    public static final String VERSION = "1.2.0";
    /**
     * Mirrors the mode argument of the last configure call and stays false until configure first
     * runs.
     */
    public static boolean enabled = false;
    public static boolean online = true;
    public static char[] keyChars = null;
    public static String keyString = "";
    private static final char[] obfuscatedKey = {'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r'};
    /**
     * 1 second(milliseconds)
     */
    public static final int DEFAULT_TIMEOUT = 1 * 1000;
    /**
     * 1 minute(milliseconds)
     */
    public static final int ONE_MINUTE_MS = 60 * 1000;
    /**
     * 1 hour(milliseconds)
     */
    public static final int ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    /**
     * 1 day(milliseconds)
     */
    public static final long ONE_DAY_MS = ONE_HOUR_MS * 24L;
    /**
     * 5 minutes(milliseconds)
     */
    public static final long FIVE_MINUTES_MS = 5L * ONE_MINUTE_MS;
    /**
     * 3 minutes(milliseconds)
     */
    public static final long THREE_MINUTES_MS = 3L * ONE_MINUTE_MS;
    /**
     * 1 minute(milliseconds)
     */
    public static final long ONE_MINUTE_LONG_MS = ONE_MINUTE_MS;

    public PushConfig() {
        super();
    }

    /**
     * Sets the flags and timings together. retryDelay is 30000 ms either way, while
     * heartbeatInterval becomes 60000 ms when mode is true and 300000 ms when it is false.
     */
    public static void configure(boolean mode, boolean online) {
        if (mode) {
            enabled = true;
            Intervals.retryDelay = 30 * 1000;
            Intervals.heartbeatInterval = 1 * 60 * 1000;
        } else {
            enabled = false;
            Intervals.retryDelay = 30 * 1000;
            Intervals.heartbeatInterval = 5 * 60 * 1000;
        }
        PushConfig.online = online;
        // Only the offline case touches ServerList, so a later call with online true does not
        // switch the backup host off here.
        if (!online)
            ServerList.useBackupHost(true);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isOnline() {
        return online;
    }

}
