/*
 * Shows the about-us layout as a static screen whose one action, toFinish, closes the activity.
 */
package com.renrifen.driving.personal.edition;

import android.view.View;

public class AboutActivity extends BaseActivity {

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_about_us;
	}

	@Override
	public void initWeight() {
	}

	public void toFinish(View v) {
		this.finish();
	}
}
