/*
 * Looks up the installed package's version afresh on every call, through the Context held by
 * FrameworkManager. A failed lookup gives an empty name and code 0, so getVersion then yields
 * "_0".
 */
package com.qihoo.frameworks.zip;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.frameworks.log.FrameworkManager;

/**
 * The installed package's version, read from the package manager.
 */
public final class AppVersion {

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Name and code together, e.g. "1.0.0_1", so a new build under the same name counts as a new
     * version too.
     */
    public static String getVersion() {
        return getVersionName() + "_" + getVersionCode();
    }

    private static PackageInfo getPackageInfo() {
        // Needs FrameworkManager.init to have run first; with no context this line throws a
        // NullPointerException, which nothing here catches.
        Context context = FrameworkManager.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
