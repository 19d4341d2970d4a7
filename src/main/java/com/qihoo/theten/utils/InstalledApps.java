/*
 * Lists the package names of the installed apps that are not marked as system apps, using the
 * application context and the PackageManager.
 */
package com.qihoo.theten.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.theten.TheTenApplication;

import java.util.ArrayList;
import java.util.List;

public final class InstalledApps {

    public static List<String> getNonSystemPackages() {
        Context context = TheTenApplication.getInstance();

        List<PackageInfo> installedPackages = context.getPackageManager()
                .getInstalledPackages(0);
        List<String> normalPackages = new ArrayList<String>(installedPackages.size());
        for (PackageInfo packageInfo : installedPackages) {
            // A clear FLAG_SYSTEM bit in the application flags means the package is not a system
            // app.
            if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
                normalPackages.add(packageInfo.packageName);
            }
        }
        return normalPackages;
    }

}
