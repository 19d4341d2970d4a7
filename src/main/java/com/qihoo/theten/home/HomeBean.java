/*
 * Gson-mapped holder for the home response; the same class serves as the outer envelope (errno
 * plus nested data) and as the inner payload with its tags, regards text and surprise. The JSON
 * key period fills time.
 */
package com.qihoo.theten.home;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 主页信息
 */
public class HomeBean implements Serializable {

    /**
     * Only the envelope uses errno and data; HomeDataCallback keeps going only when errno is 0 and
     * then swaps the envelope for data.
     */
    public int errno;
    public HomeBean data;

    @SerializedName("period")
    public String time;
    public String image;
    public String week;

    public String regards;
    public ArrayList<TagBean> list;
    public HomeSurprise surprise;

    public long versionNum;

    /**
     * The older shape that HistoryActivity reads: the edition's time of day, weekday, its tags
     * and the surprise text.
     */
    public String type;
    public String weekOfDay;
    public ArrayList<com.qihoo.theten.tag.TagBean> tagList;
    public String caiDanTitle;
    public String caiDanContent;

    @Override
    public String toString() {
        return "HomeBean{" +
                "errno=" + errno +
                ", data=" + data +
                ", time='" + time + '\'' +
                ", week='" + week + '\'' +
                ", regards='" + regards + '\'' +
                ", list=" + list +
                '}';
    }
}
