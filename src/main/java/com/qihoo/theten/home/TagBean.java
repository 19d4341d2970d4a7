/*
 * Serializable holders for a tag and its news entries: a tag has an id, name, color, two read
 * flags and a list of HomeItem, and each item nests a status, module entries and editor details.
 * The classes only store values, and their toString labels differ from the class names.
 */
package com.qihoo.theten.home;

import java.io.Serializable;
import java.util.List;

public final class TagBean implements Serializable
{

    public boolean isRead = false;
    /**
     * Set while the header still shows this tag's read marker.
     */
    public boolean isShowRead = false;
    /**
     * Kept as a long here, while the push path carries tag ids as int.
     */
    public long tid;
    public String name;
    public String color;
    public List<HomeItem> news;

    @Override
    public String toString()
    {
        return "TagBeanII{" +
                "tid=" + tid +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", news=" + news +
                '}';
    }

    public static final class HomeItem implements Serializable
    {

        public long id;
        public String ver;
        public String title;
        public String sub_title;
        public String image;
        public HotStatus status;
        /**
         * Each entry pairs a module name with its content.
         */
        public List<ModuleInfo> modules;
        public EditorInfo editor;
        public int rcount;
        /**
         * A numeric time, unlike the string ptime in MoreItem and PushNews.
         */
        public long ptime;
        /**
         * Defaults to false when absent, and toString leaves it out along with sub_title.
         */
        public boolean showTitle;

        @Override
        public String toString()
        {
            return "HomeItemBean{" +
                    "id=" + id +
                    ", ver='" + ver + '\'' +
                    ", title='" + title + '\'' +
                    ", image='" + image + '\'' +
                    ", status=" + status +
                    ", modules=" + modules +
                    ", editor=" + editor +
                    ", rcount=" + rcount +
                    ", ptime=" + ptime +
                    '}';
        }
    }

    public static final class HotStatus implements Serializable
    {

        public String title;
        public String color;
        public String image;

        @Override
        public String toString()
        {
            return "HotBean{" +
                    "title='" + title + '\'' +
                    ", color='" + color + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
    }

    public static final class ModuleInfo implements Serializable
    {

        public String name;
        public String content;

        @Override
        public String toString()
        {
            return "ModeBean{" +
                    "name='" + name + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    public static final class EditorInfo implements Serializable
    {

        public String image;
        public String name;
        public String comment;

        @Override
        public String toString()
        {
            return "EditorBean{" +
                    "name='" + name + '\'' +
                    ", image='" + image + '\'' +
                    ", comment='" + comment + '\'' +
                    '}';
        }
    }
}
