/*
 * Stand-in for the outside image loader's settings (net.tsz.afinal): holds the disk cache settings.
 */
package net.tsz.afinal;

import android.content.Context;

import net.tsz.afinal.bitmap.core.BitmapCache;

public final class FinalBitmapConfig {
    final BitmapCache.BitmapCacheConfig cacheConfig;

    private FinalBitmapConfig(BitmapCache.BitmapCacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public static final class Builder {
        private BitmapCache.BitmapCacheConfig cacheConfig;

        public Builder(Context context) {
            cacheConfig = new BitmapCache.BitmapCacheConfig(context);
        }

        public Builder cacheConfig(BitmapCache.BitmapCacheConfig config) {
            cacheConfig = config;
            return this;
        }

        public FinalBitmapConfig build() {
            return new FinalBitmapConfig(cacheConfig);
        }
    }
}
