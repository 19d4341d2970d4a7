/*
 * Plain serializable holder for a surprise's title, content and url, with an errno and a nested
 * instance of the same type in data.
 */
package com.qihoo.theten.home;

import java.io.Serializable;

/**
 * 首页中的惊喜
 */
public class HomeSurprise implements Serializable
{

    public int errno;
    public String title;
    public String content;
    public String url;
    public HomeSurprise data;

    @Override
    public String toString()
    {
        return "HomeSurprise{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
