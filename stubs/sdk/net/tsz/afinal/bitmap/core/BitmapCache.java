/*
 * Stand-in for the outside image loader's cache settings (net.tsz.afinal): where FinalBitmap keeps
 * the downloaded images on disk and how many bytes it may keep there.
 */
package net.tsz.afinal.bitmap.core;

import android.content.Context;

import java.io.File;

public final class BitmapCache {

    public static final class BitmapCacheConfig {
        private String diskCacheDir;
        private long maxDiskCacheSize = 10 * 1024 * 1024;

        public BitmapCacheConfig(Context context) {
            diskCacheDir = new File(context.getCacheDir(), "img").getAbsolutePath();
        }

        public void setDiskCacheDir(String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }

        public void setMaxDiskCacheSize(int maxDiskCacheSize) {
            this.maxDiskCacheSize = maxDiskCacheSize;
        }

        public String getDiskCacheDir() {
            return diskCacheDir;
        }

        public long getMaxDiskCacheSize() {
            return maxDiskCacheSize;
        }
    }
}
