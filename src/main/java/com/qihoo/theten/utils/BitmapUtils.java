/*
 * Crops a bitmap to a centred region whose width is 0.8 of its height, cutting equally from both
 * ends of whichever side is too long.
 */
package com.qihoo.theten.utils;

import android.graphics.Bitmap;

public final class BitmapUtils {

    // The crop always uses a fixed width/height ratio of 0.8.
    public static Bitmap cropToAspect(Bitmap source, float aspect) {
        // Null input or a zero width or height gives null instead of a bitmap.
        if (source == null || source.getWidth() * source.getHeight() == 0) {
            return null;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int newX = 0;
        int newY = 0;
        int newWidth = sourceWidth;
        int newHeight = sourceHeight;
        // For example, 100x200 makes 160 > 100, so the height becomes 125 and newY is 37. For
        // 200x100, 80 is not above 200, so the width becomes 80 and newX is 60.
        if (sourceHeight * 0.8F > sourceWidth) {
            newHeight = (int) (sourceWidth / 0.8F);
            newY = (sourceHeight - newHeight) / 2;
        } else {
            newWidth = (int) (sourceHeight * 0.8F);
            newX = (sourceWidth - newWidth) / 2;
        }
        Bitmap result = Bitmap.createBitmap(source, newX, newY, newWidth, newHeight);
        return result;
    }
}
