/*
 * Holds a parsed response: an errno field and a Data object carrying an image string and its
 * imageMd5.
 */
package com.qihoo.theten.enter;

import java.io.Serializable;

public class LoadImgBean implements Serializable{
    public int errno;
    public Data data;


    public static class Data implements Serializable{
        public String image;
        public String imageMd5;

    }
}
