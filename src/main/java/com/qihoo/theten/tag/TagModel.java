/*
 * Serializable data model for one tag card and its detail page. It holds the tag's id, name and
 * color, like and praise state, topic text, and lists of related news, videos, images, weibo
 * posts, one baike entry and more-news items. Each kind of item sits in its own nested
 * Serializable class, so a whole model can be passed as one Serializable value. The flag_
 * constants are fixed strings naming the module kinds. Every class here overrides toString to
 * print most of its fields for logging; none of them defines other behavior.
 */
package com.qihoo.theten.tag;

import java.io.Serializable;
import java.util.ArrayList;

public final class TagModel implements Serializable {

    // 模块标签
    public static final String flag_aboutnews = "tagnews";
    /**
     * Module kind strings for the video, image, weibo, baike and topic sections, next to the news
     * one above.
     */
    public static final String flag_aboutvideo = "tagvideo";
    public static final String flag_aboutimg = "tagimg";
    public static final String flag_aboutweibo = "tagweibo";
    public static final String flag_aboutbaike = "tagbaike";
    public static final String flag_topic = "tagtopic";

    /**
     * 角标
     */
    public int index;

    public int itemUrl;

    public int hasRead;

    public int tagId;
    /**
     * Defaults to black, "#000000", until a value is assigned.
     */
    public String tagColor = "#000000";

    /**
     * 标签名
     */
    public String tagName;

    /**
     * 是否点赞过
     */
    public boolean hasFav;

    /**
     * 点赞url
     */
    public String favUrl;

    /**
     * 详情页图标url
     */
    public String topicImgUrl;

    /**
     * 详情页标题
     */
    public String topicTitle;

    /**
     * 详情页内容
     */
    public String topicContent;

    /**
     * 赞数
     */
    public String sayGoodNum = "10000";

    public boolean hasSayGood;// 是否点赞过

    public String displayUrl;

    public String detailUrl;


    public int display;



    /**
     * 关于新闻
     */
    public ArrayList<AboutNews> tagNews;

    /**
     * 关于视屏
     */
    public ArrayList<AboutVideo> tagVideos;


    /**
     * 关于图片
     */
    public ArrayList<AboutImg> tagImgs;

    /**
     * 关于微博
     */
    public ArrayList<AboutWeibo> tagWeibos;

    /**
     * 关于百科
     */
    public AboutBaike tagBaike;

    /**
     * 详情页底部更多热点标题
     */
    public String moreNewsTitle;

    /**
     * 详情页底部更多热点的新闻
     */
    public ArrayList<MoreTagNews> moreNews;


    /**
     * 新闻详情页面的地址
     */
    public String newsDetail;

    /**
     * 分享url
     */
    public String shareUrl;



    @Override
    public final String toString() {
        // Prints tagId labelled "tid" and tagColor labelled "color". It leaves out displayUrl,
        // display, newsDetail and shareUrl. The lists print through each element's own toString.
        return "TagModel{" + "index=" + index + ", itemUrl=" + itemUrl + ", hasRead=" + hasRead + ", tid=" + tagId + ", color=" + tagColor + ", name='"
                + tagName + '\'' + ", hasFav=" + hasFav + ", favUrl='" + favUrl + '\'' + ", topicImgUrl='" + topicImgUrl + '\'' + ", topicTitle='"
                + topicTitle + '\'' + ", topicContent='" + topicContent + '\'' + ", sayGoodNum='" + sayGoodNum + '\'' + ", hasSayGood=" + hasSayGood
                + ", detailUrl='" + detailUrl + '\'' + ", tagNews=" + tagNews + ", tagImgs=" + tagImgs + ", tagVideos=" + tagVideos + ", tagBaike="
                + tagBaike + ", weibos=" + tagWeibos + ", moreNewsTitle='" + moreNewsTitle + '\'' + ", moreNews=" + moreNews + '}';
    }

    /**
     * 标签百科model
     */
    public final static class AboutBaike implements Serializable {

        /**
         * 百科名称
         */
        public String baikeTitle;

        /**
         * 百科详情
         */
        public String baikeContent;

        public String baikeUrl;

        /**
         * 更多百科 相关
         */
        public String moreTitle;

        public String moreProvider;

        public String moreItemUrl;

        @Override
        public final String toString() {
            // Prints all six baike fields, each in single quotes.
            return "AboutBaike{" + "baikeTitle='" + baikeTitle + '\'' + ", baikeContent='" + baikeContent + '\'' + ", baikeUrl='" + baikeUrl + '\''
                    + ", moreTitle='" + moreTitle + '\'' + ", moreProvider='" + moreProvider + '\'' + ", moreItemUrl='" + moreItemUrl + '\'' + '}';
        }
    }

    /**
     * 标签新闻model
     */
    public final static class AboutNews implements Serializable {

        /**
         * Not included in the toString below.
         */
        public String newsId;

        public String imgUrl;

        public String title;

        public String from;

        public String detailUrl;

        @Override
        public final String toString() {
            // Prints every field except newsId.
            return "AboutNews{" + "imgUrl='" + imgUrl + '\'' + ", title='" + title + '\'' + ", from='" + from + '\'' + ", detailUrl='" + detailUrl
                    + '\'' + '}';
        }
    }


    /**
     * 标签关于微博 model
     */
    public final static class AboutWeibo implements Serializable {

        public String iconUrl;

        public String speakName;

        public String content;

        public String itemUrl;

        @Override
        public final String toString() {
            // speakName is printed under the label speakerName.
            return "AboutWeibo{" + "iconUrl='" + iconUrl + '\'' + ", speakerName='" + speakName + '\'' + ", content='" + content + '\'' + ", itemUrl='"
                    + itemUrl + '\'' + '}';
        }
    }

    /**
     * 标签关于视屏
     */
    public final static class AboutVideo implements Serializable {

        public String videoUrl;
        public String videoTitle;
        public String videoImgUrl;

        @Override
        public final String toString() {
            // videoTitle is printed under the label videotitle.
            return "AboutVideo{" + "videoUrl='" + videoUrl + '\'' + ", videotitle='" + videoTitle + '\'' + ", videoImgUrl='" + videoImgUrl + '\'' + '}';
        }
    }

    /**
     * 标签关于图片
     */
    public final static class AboutImg implements Serializable {

        public String imgUrl;

        public String imgTxt;// 图片介绍说明

        @Override
        public final String toString() {
            // Prints only imgUrl; the caption imgTxt is left out.
            return "AboutImg{" + "imgUrl='" + imgUrl + '\'' + '}';
        }
    }


    /**
     * 标签底部更多新闻热点新闻model
     */
    public final static class MoreTagNews implements Serializable {

        public String imgUrl;

        public String title;

        public String from;

        public String itemUrl;

        @Override
        public final String toString() {
            // Prints all four fields, each in single quotes.
            return "MoreTagNews{" + "imgUrl='" + imgUrl + '\'' + ", title='" + title + '\'' + ", from='" + from + '\'' + ", itemUrl='" + itemUrl + '\''
                    + '}';
        }
    }


}
