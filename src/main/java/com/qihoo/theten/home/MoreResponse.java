/*
 * Gson target for the more-news response. MoreNewsLoader uses it only when errno is 0. In data,
 * count is the total available and list is one page of items with source, tag flag, time, url,
 * title and pictures.
 */
package com.qihoo.theten.home;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreResponse implements Serializable
{
    public int errno;
    public MoreData data;

    public static final class MoreData implements Serializable
    {
        public int count;
        public ArrayList<MoreItem> list;

        @Override
        public String toString()
        {
            return "MoreModel{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static final class MoreItem implements Serializable
    {
        public String source;
        public TagFlag flag;
        public String md5;
        public String tag;
        public String ptime;
        public String url;
        public String title;
        public ArrayList<String> pics;
    }

    public static final class TagFlag implements Serializable
    {
        public String color;
        public String name;
    }
}
