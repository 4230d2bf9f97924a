/*
 * Success screen for a completed sign-up; it only shows its layout and closes when toFinish is
 * called.
 */
package com.renrifen.driving.personal.edition;

import android.view.View;

/**
 * 报名成功界面
 */
public class SignUpSucessActivity extends BaseActivity {
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_sign_up_sucess;
	}

	@Override
	public void initWeight() {
		
	}
	
	public void toFinish(View view) {
		finish();
	}

}
