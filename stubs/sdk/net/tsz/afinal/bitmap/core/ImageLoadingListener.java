/*
 * Stand-in for the outside image loader's listener (net.tsz.afinal): FinalBitmap.loadImage calls
 * these on the main looper.
 */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap bitmap);

    void onLoadingCancelled(String imageUri, View view);
}
