/*
 * Gson model of the upgrade server's JSON reply: a top-level errno plus a data block holding the
 * target version, update type, log and a nested package description. UpdateResponseHandler reads
 * targetVer, uptype and log to decide on and describe an update, and openDownloadPage reads
 * packageInfo.downloadurl.
 */
package com.qihoo.theten.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradeBean implements Serializable {
    public int errno;
    public UpgradeData data;

    @Override
    public String toString() {
        return "UpgradeBean{errno=" + errno + ", data=" + data + '}';
    }

    /**
     * UpgradeData内部类
     *
     * @see UpgradeBean
     */
    static public final class UpgradeData implements Serializable {
        public int bgn;
        public int end;
        /**
         * Compared against the installed version code. When the JSON omits this field Gson leaves
         * it at 0, so no update is reported for any current version of 0 or more.
         */
        public int targetVer;
        /**
         * 更新的日志
         */
        public String log;
        /**
         * The value 1 turns an available update into a forced one; any other value, including an
         * absent field read as 0, means optional.
         */
        public int uptype;
        /**
         * 安装包
         */
        @SerializedName("package")
        public UpgradePackage packageInfo;

        @Override
        public String toString() {
            return "UpgradeData{" +
                    "bgn=" + bgn +
                    ", end=" + end +
                    ", targetVer=" + targetVer +
                    ", log='" + log + '\'' +
                    ", uptype=" + uptype +
                    ", packageInfo=" + packageInfo +
                    '}';
        }
    }

    /**
     * 安装包信息
     *
     * @see UpgradeBean
     * @see UpgradeData
     */
    public static final class UpgradePackage implements Serializable {
        /**
         * 版本信息
         */
        public String v;
        /**
         * 版本信息
         */
        public int vc;
        public String ch;
        public int chc;
        /**
         * 下载地址
         */
        public String downloadurl;
        /**
         * 安装包大小
         */
        public long psize;
        /**
         * package name
         */
        public String pname;
        /**
         * 安装包MD5
         */
        public String md5;

        @Override
        public String toString() {
            return "UpgradePackage{" +
                    "v='" + v +
                    vc +
                    ch +
                    chc +
                    ", downloadurl='" + downloadurl + '\'' +
                    ", psize=" + psize +
                    ", pname='" + pname +
                    md5 +
                    '\'' +
                    '}';
        }
    }
}
