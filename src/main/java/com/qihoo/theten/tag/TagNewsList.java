/*
 * Serializable page of tag news: a count and a list of AboutNews items.
 */
package com.qihoo.theten.tag;

import com.qihoo.theten.tag.TagModel.AboutNews;

import java.io.Serializable;
import java.util.ArrayList;

public final class TagNewsList implements Serializable {
	public int count;

	public ArrayList<AboutNews> list;
}
