/*
 * Failure screen with one button that restarts LoadingActivity and closes itself. Every finish
 * call here plays a slide animation.
 */
package com.qihoo.theten.enter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.theten.R;
import com.qihoo.theten.TTActivity;

public class LoadingFailActivity extends TTActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loadingfail);
		findViewById(R.id.fail_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoadingActivity.class));
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish so the slide applies to this screen's exit.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
