/*
 * Makes a text view visible and grows it downward from zero height over 400 ms, packaged as a
 * Runnable so it can be posted to run later.
 */
package com.qihoo.theten.tag;

import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

class DetailRevealTask implements Runnable {
    final NewsDetailListener outer;
    private final TextView newsDetailView;

    DetailRevealTask(NewsDetailListener outer, TextView view) {
        this.outer = outer;
        newsDetailView = view;
    }

    @Override public void run() {
        newsDetailView.setVisibility(View.VISIBLE);
        // Scales Y from 0 to 1 with X fixed at 1; the default pivot is the view's top-left, so the
        // text unfolds from its top edge.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
        scaleAnimation.setDuration(400);
        newsDetailView.startAnimation(scaleAnimation);
    }
}
