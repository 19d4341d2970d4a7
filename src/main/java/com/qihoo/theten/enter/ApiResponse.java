/*
 * Serializable holder for a service reply: an error code plus image data made of an image string
 * and its MD5 value.
 */
package com.qihoo.theten.enter;

import java.io.Serializable;

public final class ApiResponse implements Serializable {

    /**
     * 服务返回的错误代码
     */
    public int errno;
    /**
     * 返回的数据
     */
    public ImageInfo data;

    public static final class ImageInfo implements Serializable {
        public String image;
        public String imageMd5;
    }
}
