/*
 * Gson target for the tag detail response: errno plus a data object holding the tag and its news,
 * with the news status nested as FlagInfo. @SerializedName maps the JSON keys ptime, status,
 * color, title and image onto differently named fields.
 */
package com.qihoo.theten.tag;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagResponse implements Serializable {

    public TagData data;
    /**
     * The detail callback treats 0 as success; any other value leads to the error screen.
     */
    public int errno;

    public final class TagData implements Serializable {

        public TagInfo tag;

        public NewsInfo news;
    }


    public final class NewsInfo implements Serializable{
        public String md5;
        public String title;
        public String sub_title;
        public String ver;
        public String image;
        public String share;

        /**
         * The JSON key ptime is read into this long.
         */
        @SerializedName("ptime")
        public long time;

        public int id;

        /**
         * status object
         */
        @SerializedName("status")
        public FlagInfo flag;
    }



    public final class FlagInfo implements Serializable{
        @SerializedName("color")
        public String flagColor;
        @SerializedName("title")
        public String flagTxt;
        @SerializedName("image")
        public String iconUrl;
    }
    public final class TagInfo implements Serializable{

        public int tid;
        public String name;
        public String color;
    }
}
