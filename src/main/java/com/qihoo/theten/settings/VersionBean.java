/*
 * Holds a version response: errno plus one data object with bgn, end, targetVer, log, uptype and a
 * nested package description carrying downloadurl, psize, pname, md5 and more. The three classes
 * nest bean, data, package, and each implements Serializable.
 */
package com.qihoo.theten.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionBean implements Serializable {

    public int         errno;
    public VersionData data;

    @Override
    public String toString() {
        // Log output uses the labels UpgradeBean, UpgradeData and UpgradePackage, so search logs
        // for those rather than the class names.
        return "UpgradeBean{" +
            "errno=" + errno +
            ", data=" + data +
            '}';
    }

    public static class VersionData implements Serializable {
        public int            bgn;
        public int            end;
        public int            targetVer;
        public String         log;
        public int            uptype;
        /**
         * The JSON key is package, a reserved word in Java, so Gson maps it onto packageInfo
         * through this annotation.
         */
        @SerializedName("package")
        public VersionPackage packageInfo;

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

    public static class VersionPackage implements Serializable {
        public String v;
        public int    vc;
        public String ch;
        public int    chc;
        public String downloadurl;
        public long   psize;
        public String pname;
        public String md5;

        @Override
        public String toString() {
            return "UpgradePackage{" +
                "v='" + v + '\'' +
                ", vc=" + vc +
                ", ch='" + ch + '\'' +
                ", chc=" + chc +
                ", downloadurl='" + downloadurl + '\'' +
                ", psize=" + psize +
                ", pname='" + pname + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
        }
    }
}
