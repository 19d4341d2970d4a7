/*
 * Colour and general helpers. The colour methods blend two ARGB colours channel by channel.
 * getFileSize adds up file lengths, going into folders recursively. getTodayStartMillis gives
 * local midnight of the current day.
 */
package com.qihoo.theten.utils;

import android.graphics.Color;

import java.io.File;
import java.util.Calendar;

public final class MiscUtils {
    private static final float MIX_ALPHA = 0.26666668f;

    /**
     * Returns an opaque colour, mostly packageColor, with userexistColor given MIX_ALPHA weight in
     * each of red, green and blue.
     */
    public static int mixColors(int packageColor, int userexistColor, int defaultColor) {
        return Color.argb(
                0xFF,
                blendChannel(Color.red(packageColor),
                        Color.red(userexistColor), MIX_ALPHA),
                blendChannel(Color.green(packageColor),
                        Color.green(userexistColor), MIX_ALPHA),
                blendChannel(Color.blue(packageColor),
                        Color.blue(userexistColor), MIX_ALPHA));
    }

    /**
     * Linear blend where weight is the share given to channel2. The result is truncated, not
     * rounded.
     */
    private static int blendChannel(int channel1, int channel2, float weight) {
        float inv_weight = 1.0f - weight;
        return (int) (channel1 * inv_weight + channel2 * weight);
    }

    /**
     * Blends all four channels, alpha too. For example, an alpha of 0.5 turns a red channel of 200
     * and one of 100 into 100 + 50 = 150.
     */
    public static int fadeColor(int color1, int color2, float alpha) {
        return Color.argb(blendChannel(Color.alpha(color1), Color.alpha(color2), alpha),
                blendChannel(Color.red(color1), Color.red(color2), alpha),
                blendChannel(Color.green(color1), Color.green(color2), alpha),
                blendChannel(Color.blue(color1), Color.blue(color2), alpha));
    }

    /**
     * get file size
     */
    private static long getFileSizeByPath(String path) throws Exception {
        File file = null;
        // A null or blank path gives 0 without touching the file system.
        if ((path != null) && (path.trim().length() > 0)) {
            file = new File(path);
            return getFileSize(file);
        }
        return 0;
    }

    /**
     * 获取指定文件大小
     */
    public static long getFileSize(File file) {
        long size = 0;
        // A missing file or null gives 0. A folder whose list cannot be read (listFiles returns
        // null) also counts as 0.
        if (file != null && file.exists()) {
            if (file.isDirectory()) { // 如果下面还有文件
                File[] files = file.listFiles();
                if (files != null) {
                    for (File file1 : files)
                        size = size + getFileSize(file1);
                }
            } else {
                size = size + file.length();
            }
        }
        return size;
    }

    public static long getTodayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default time zone, so the result is midnight where the device is.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

}
