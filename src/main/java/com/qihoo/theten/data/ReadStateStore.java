/*
 * Answers read checks for single tags against the one edition stored in preferences through Prefs.
 */
package com.qihoo.theten.data;

import android.content.SharedPreferences;

import com.qihoo.theten.prefs.Prefs;

/**
 * Read state of a past edition's ten tags, kept in the default preferences: READ_PERIOD holds the
 * edition and READ_ARRAY one '1' or '0' per tag.
 */
public final class ReadStateStore {

    private static final ReadStateStore instance = new ReadStateStore();

    public static ReadStateStore getInstance() {
        return instance;
    }

    public final boolean isRead(long period, int index) {
        SharedPreferences preferences = Prefs.getPreferences();
        String reads = preferences.getString(Prefs.readArrayKey, "");
        // Any other edition, or an index past the end of the string, reads as unread. For example,
        // with period 5 and "1010", index 2 is read and index 1 is unread.
        return preferences.getLong(Prefs.readPeriodKey, -1) == period && index < reads.length()
                && reads.charAt(index) == '1';
    }
}
