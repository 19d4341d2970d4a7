/*
 * Base activity that registers each screen with ActivityStack for its whole lifetime, so bulk
 * finishes reach every subclass.
 */
package com.qihoo.frameworks.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base screen: joins ActivityStack on create and leaves it on destroy, where destroyed turns true so
 * late callbacks can skip a closed screen.
 */
public class BasicActivity extends FragmentActivity {

    public boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        // Set before anything else in teardown, so code that checks it sees true from here on.
        destroyed = true;
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
