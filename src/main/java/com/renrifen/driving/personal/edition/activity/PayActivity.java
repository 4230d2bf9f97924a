/*
 * Shows the current user's balance and promotion code from the application-wide user info, and
 * lets the user open the bill list or close the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;

public class PayActivity extends BaseActivity {
	private TextView mTxtMoney, mTxtFree;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_pay;
	}

	@Override
	public void initWeight() {
		mTxtMoney = (TextView) findViewById(R.id.pay_my_money);
		mTxtFree = (TextView) findViewById(R.id.pay_yh);
		// Concatenating "" turns the balance into text; mUserInfo is dereferenced directly, so it
		// must be set before this screen opens.
		mTxtMoney.setText(BaseApplication.mUserInfo.getBalance() + "");
		mTxtFree.setText(BaseApplication.mUserInfo.getPromotionCode());
	}

	public void rightClick(View view) {
		// Opens MyBillActivity without closing this screen.
		startActivity(new Intent(PayActivity.this, MyBillActivity.class));
	}

	public void toFinish(View view) {
		this.finish();
	}
}
