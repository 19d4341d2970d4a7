/*
 * Holds a decoded response made of an errno code and a list of items, each carrying title,
 * homeImage, period, num, date and type; both types implement Serializable, and each toString
 * prints every field.
 */
package com.qihoo.theten.missed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MissedBean implements Serializable {

    public int errno;
    /**
     * Starts as an empty list with capacity zero, so a newly built bean can be iterated without a
     * null check.
     */
    public List<MissedItem> data = new ArrayList<MissedItem>(0);

    @Override
    public String toString() {
        return "MissedBean{" +
            "errno=" + errno +
            ", data=" + data +
            '}';
    }

    public static class MissedItem implements Serializable {
        public String title;
        public String homeImage;
        public long   period;
        public int    num;
        public String date;
        public int    type;

        @Override
        public String toString() {
            return "MissedItem{" +
                "title='" + title + '\'' +
                ", homeImage='" + homeImage + '\'' +
                ", period=" + period +
                ", num=" + num +
                ", date='" + date + '\'' +
                ", type=" + type +
                '}';
        }
    }
}
