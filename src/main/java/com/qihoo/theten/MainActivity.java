/*
 * Activity acting as a View click listener whose onClick does nothing.
 */
package com.qihoo.theten;

import android.view.View;

public class MainActivity extends TTActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }

}
