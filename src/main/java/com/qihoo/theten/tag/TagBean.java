/*
 * Describes one tag and what is shown for it: topic title, content and images, read, favourite and
 * like state, share and detail links, and related news, images, videos, weibo posts, one baike
 * entry and a batch of further news. Each nested class is a Serializable holder for one kind of
 * related item, and the flag_ constants name those sections by type.
 */
package com.qihoo.theten.tag;

import java.io.Serializable;
import java.util.ArrayList;

public class TagBean implements Serializable {

    public int index;
    public int itemUrl;
    // 标签是否已读
    public int hasRead;
    // 标签的ID
    public int tagId;
    // 标签的颜色
    public String tagColor = "#000000";
    // 标签的名称
    public String tagName;
    // 该标签是否已收藏
    public boolean hasFav;
    // 收藏url
    public String favUrl;
    // 标签对应图片Url
    public String topicImgUrl;
    // 标签对应的主标题
    public String topicTitle;
    // 标签对应的副标题
    public String topicContent;
    // 标签对应的赞数量
    public String sayGoodNum = "10000";
    // 是否已赞
    public boolean hasSayGood;
    // 标签的分享url
    public String shareUrl;

    public String displayUrl;

    public int display;

    public String topicId;

    public String detailUrl;
    public String topicHomeImg;

    public String newsDetail;

    /**
     * These related-content lists have no initializer and stay null until assigned, so check for
     * null before iterating.
     */
    public ArrayList<AboutNews> tagNews;
    public ArrayList<AboutImg> tagImgs;
    public ArrayList<AboutVideo> tagVideos;
    /**
     * A single object rather than a list, so a tag holds at most one baike entry.
     */
    public AboutBaike tagBaike;
    public ArrayList<AboutWeibo> tagWeibos;
    public String moreNewsTitle;
    public ArrayList<MoreTagNews> moreNews;

    @Override
    public String toString() {
        // Labelled TagModel in output, and leaves out shareUrl, displayUrl, display, topicId,
        // topicHomeImg and newsDetail.
        return "TagModel{" +
                "index=" + index +
                ", itemUrl=" + itemUrl +
                ", hasRead=" + hasRead +
                ", tagId=" + tagId +
                ", tagColor=" + tagColor +
                ", tagName='" + tagName + '\'' +
                ", hasFav=" + hasFav +
                ", favUrl='" + favUrl + '\'' +
                ", topicImgUrl='" + topicImgUrl + '\'' +
                ", topicTitle='" + topicTitle + '\'' +
                ", topicContent='" + topicContent + '\'' +
                ", sayGoodNum='" + sayGoodNum + '\'' +
                ", hasSayGood=" + hasSayGood +
                ", detailUrl='" + detailUrl + '\'' +
                ", tagNews=" + tagNews +
                ", tagImgs=" + tagImgs +
                ", tagVideos=" + tagVideos +
                ", tagBaike=" + tagBaike +
                ", weibos=" + tagWeibos +
                ", moreNewsTitle='" + moreNewsTitle + '\'' +
                ", moreNews=" + moreNews +
                '}';
    }

    /**
     * These six strings are the same literals RightFlagAnimationView uses as keys for its section
     * icons, so a new section type also needs an icon entry there.
     */
    public static final String flag_topic = "tagtopic";
    public static final String flag_aboutnews = "tagnews";
    public static final String flag_aboutimg = "tagimg";
    public static final String flag_aboutvideo = "tagvideo";
    public static final String flag_aboutbaike = "tagbaike";
    public static final String flag_aboutweibo = "tagweibo";

    /**
     * 关于新闻简要内容类
     */
    public static class AboutNews implements Serializable {
        public String imgUrl;
        public String title;
        public String from;
        public String detailUrl;
        public String newsId;

        @Override
        public String toString() {
            // Prints every field except newsId.
            return "AboutNews{" +
                    "imgUrl='" + imgUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", from='" + from + '\'' +
                    ", detailUrl='" + detailUrl + '\'' +
                    '}';
        }
    }

    /**
     * 关于图片内容类
     */
    public static class AboutImg implements Serializable {
        public String imgUrl;
        public String imgTxt;

        @Override
        public String toString() {
            // Prints only imgUrl; imgTxt is left out.
            return "AboutImg{" +
                    "imgUrl='" + imgUrl + '\'' +
                    '}';
        }
    }

    /**
     * 关于视频内容类
     */
    public static class AboutVideo implements Serializable {
        public String videoUrl;
        public String videoTitle;
        public String videoImgUrl;

        @Override
        public String toString() {
            return "AboutVideo{" +
                    "videoUrl='" + videoUrl + '\'' +
                    ", videotitle='" + videoTitle + '\'' +
                    ", videoImgUrl='" + videoImgUrl + '\'' +
                    '}';
        }
    }

    /**
     * 百科类
     */
    public static class AboutBaike implements Serializable {
        public String baikeTitle;
        public String baikeContent;
        public String baikeUrl;
        public String moreTitle;
        public String moreProvider;
        public String moreItemUrl;

        @Override
        public String toString() {
            return "AboutBaike{" +
                    "baikeTitle='" + baikeTitle + '\'' +
                    ", baikeContent='" + baikeContent + '\'' +
                    ", baikeUrl='" + baikeUrl + '\'' +
                    ", moreTitle='" + moreTitle + '\'' +
                    ", moreProvider='" + moreProvider + '\'' +
                    ", moreItemUrl='" + moreItemUrl + '\'' +
                    '}';
        }
    }

    /**
     * 微博类
     */
    public static class AboutWeibo implements Serializable {
        public String iconUrl;
        public String speakName;
        public String content;
        public String itemUrl;

        @Override
        public String toString() {
            // The field speakName appears as speakerName in the output.
            return "AboutWeibo{" +
                    "iconUrl='" + iconUrl + '\'' +
                    ", speakerName='" + speakName + '\'' +
                    ", content='" + content + '\'' +
                    ", itemUrl='" + itemUrl + '\'' +
                    '}';
        }
    }

    /**
     * 换一批新闻类
     */
    public static class MoreTagNews implements Serializable {
        /**
         * Same shape as AboutNews but with itemUrl in place of detailUrl and no newsId.
         */
        public String imgUrl;
        public String title;
        public String from;
        public String itemUrl;

        @Override
        public String toString() {
            return "MoreTagNews{" +
                    "imgUrl='" + imgUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", from='" + from + '\'' +
                    ", itemUrl='" + itemUrl + '\'' +
                    '}';
        }
    }

}
