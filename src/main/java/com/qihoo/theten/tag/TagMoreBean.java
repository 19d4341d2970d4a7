/*
 * Holds a count plus a list of TagBean.AboutNews items.
 */
package com.qihoo.theten.tag;

import java.io.Serializable;
import java.util.ArrayList;

public class TagMoreBean implements Serializable {
    public int count;
    public ArrayList<TagBean.AboutNews> list;
}
