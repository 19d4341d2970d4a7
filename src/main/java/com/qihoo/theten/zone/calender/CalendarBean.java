/*
 * Serializable holder for a calendar response: an error number plus a data object with counts, a
 * timestamp and a list of dated history entries.
 */
package com.qihoo.theten.zone.calender;

import java.io.Serializable;
import java.util.ArrayList;

public class CalendarBean implements Serializable {


    public int errno;
    public Calendar data;

    public static class Calendar implements Serializable {
        public int already;
        public int interval;
        public long timestamp;
        public ArrayList<HistoryItem> calendar;
    }

    public static class HistoryItem implements Serializable {
        public String date;
        public int num;
    }
}
