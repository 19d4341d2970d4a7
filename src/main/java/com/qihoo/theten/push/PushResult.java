/*
 * Gson target for the topic detail response fetched by CheckPushService. errno must be 0. data
 * holds the tag that colors the notification and sets what it opens. It also holds the news whose
 * title, status title and time fill the notification.
 */
package com.qihoo.theten.push;

import java.io.Serializable;
import java.util.ArrayList;

public class PushResult implements Serializable
{

    public int errno;
    public PushData data;

    @Override
    public String toString()
    {
        return "PushResult{" +
                "errno=" + errno +
                ", data=" + data +
                '}';
    }

    public final class PushData implements Serializable
    {
        public String error;
        public PushTag tag;
        public PushNews news;

        @Override
        public final String toString()
        {
            return "Data{" +
                    "error='" + error + '\'' +
                    ", tag=" + tag +
                    ", news=" + news +
                    '}';
        }
    }

    public final class PushTag implements Serializable
    {

        /**
         * Sent to TagDetailActivity as the int extra tagid.
         */
        public int tid;
        public String name;
        /**
         * Shown in place of name whenever it is not empty.
         */
        public String alias;
        /**
         * Passed to Color.parseColor, so it must be in a form that method accepts, such as
         * #RRGGBB.
         */
        public String color;

        @Override
        public final String toString()
        {
            return "Tag{" +
                    "tid=" + tid +
                    ", name='" + name + '\'' +
                    ", alias='" + alias + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }
    }

    public final class PushNews implements Serializable
    {

        public String title;
        public PushStatus status;
        public ArrayList<String> modules;
        /**
         * Shown unchanged in the notification's time field.
         */
        public String ptime;

        @Override
        public final String toString()
        {
            return "News{" +
                    "title='" + title + '\'' +
                    ", status=" + status +
                    ", modules=" + modules +
                    ", ptime='" + ptime + '\'' +
                    '}';
        }
    }

    public final class PushStatus implements Serializable
    {
        /**
         * Fills the notification's hot text.
         */
        public String title;
        public String color;
        public String image;

        @Override
        public final String toString()
        {
            return "Status{" +
                    "title='" + title + '\'' +
                    ", color='" + color + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
    }

}
