/*
 * Plain serializable holders for a list response: errno, then data with a count and a list of
 * MoreItem entries, each with title, from, image URL, detail URL and news id.
 */
package com.qihoo.theten.home;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreBean implements Serializable {
    public int errno;
    public MoreData data;

    public static class MoreData implements Serializable {
        public int count;
        public ArrayList<MoreItem> list;

        @Override
        public String toString() {
            return "MoreModel{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class MoreItem implements Serializable {
        public String title;
        public String from;
        public String imgUrl;
        public String detailUrl;
        public String newsId;
        /**
         * Prints title, from, imgUrl and detailUrl; newsId is left out of the output.
         */
        @Override
        public String toString() {
            return "MoreItem{" +
                    "title='" + title + '\'' +
                    ", from='" + from + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", detailUrl='" + detailUrl + '\'' +
                    '}';
        }
    }
}
