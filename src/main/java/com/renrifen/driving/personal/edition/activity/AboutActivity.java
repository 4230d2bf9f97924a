/*
 * Screen that shows the about-us layout with no further setup; toFinish(View) closes it when wired
 * to a click.
 */
package com.renrifen.driving.personal.edition.activity;

import android.view.View;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_about_us;
	}

	@Override
	public void initWeight() {

	}

	public void toFinish(View view) {
		finish();
	}
}
