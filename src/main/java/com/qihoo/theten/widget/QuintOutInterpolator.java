/*
 * Quintic ease-out 1 + (t - 1)^5: maps 0 to 0 and 1 to 1, rising fast, with 0.5 already giving
 * about 0.97.
 */
package com.qihoo.theten.widget;

import android.view.animation.Interpolator;

final class QuintOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(final float input) {
        return 1.0F + (input - 1.0F) * ((input - 1.0F) * (input - 1.0F) * (input - 1.0F) * (input - 1.0F));
    }
}
