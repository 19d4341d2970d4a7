/*
 * Builds the whole content as a single skip label; its listener leads into the loading hand-off
 * inherited from TTActivity.
 */
package com.qihoo.theten.enter;

import android.os.Bundle;
import android.widget.TextView;

import com.qihoo.theten.TTActivity;

/**
 * Welcome screen: tapping skip goes on to loading.
 */
public class WelcomeActivity extends TTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView skipView = new TextView(this);
        skipView.setText("跳过");
        skipView.setOnClickListener(new SkipClickListener(this));
        setContentView(skipView);
    }

    /**
     * Package-private, so SkipClickListener in this package can reach it. gotoLoadingActivity also
     * finishes this screen.
     */
    final void skip() {
        gotoLoadingActivity();
    }
}
