/*
 * Shows a registration record and lets the user go on to pay for it. initWeight binds the views
 * and posts a request that carries BaseApplication.TOKEN. The reply arrives on handler, which
 * dismisses the progress dialog. It then either parses the data field into mSignUpInfo and hands
 * it to initData to fill the screen, or swaps in the no-data view. toPay reads the same
 * mSignUpInfo, so it does nothing until a reply has been parsed.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.SignUpInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MySignUpActivity extends BaseActivity {

	private TextView mTxtRealName, mTxtGender, mTxtTel, mTxtAddress,
			mTxtIdCard, mTxtTime, mTxtStatus, mTxtPrice;
	/**
	 * Set only by handler from the server reply. It is null until then, which makes initData and
	 * toPay do nothing.
	 */
	private SignUpInfo mSignUpInfo;
	private Button mBtnPay;

	private MyProgressDialog mMyProgressDialog;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_sign_up;
	}

	@Override
	public void initWeight() {

		mTxtRealName = (TextView) findViewById(R.id.real_name);
		mTxtGender = (TextView) findViewById(R.id.gender);
		mTxtTel = (TextView) findViewById(R.id.telephone);
		mTxtAddress = (TextView) findViewById(R.id.address);
		mTxtIdCard = (TextView) findViewById(R.id.id_card);
		mTxtTime = (TextView) findViewById(R.id.time);
		mTxtStatus = (TextView) findViewById(R.id.status);
		mTxtPrice = (TextView) findViewById(R.id.price);
		mBtnPay = (Button) findViewById(R.id.pay_btn);
		// Drawable alpha runs from 0 to 255, so 100 leaves this background at about 39% opacity.
		findViewById(R.id.layout).getBackground().setAlpha(100);
		queryRegistrationByTrainee();
	}

	private void initData() {
		if (mSignUpInfo != null) {
			mTxtRealName.setText(mSignUpInfo.getRealName());
			// Gender 1 shows the male label. Any other value, including 0, shows the female label.
			mTxtGender.setText(mSignUpInfo.getGender() == 1 ? "男" : "女");
			mTxtTel.setText(mSignUpInfo.getTel());
			// City and district names are looked up by the ids stored in the record. They are
			// joined to the place with no separator: city A, district B and place C display as
			// ABC.
			CityInfo cityInfo = DaoSession.getInstance_2(this).query(
					"CityInfo", CityInfo.class,
					" id = " + mSignUpInfo.getDesiredTrainCity());
			DistrictInfo districtInfo = DaoSession.getInstance_2(this).query(
					"DistrictInfo", DistrictInfo.class,
					" id = " + mSignUpInfo.getDesiredTrainDistrict());
			mTxtAddress.setText(cityInfo.getName() + districtInfo.getName()
					+ mSignUpInfo.getDesiredTrainPlace());
			mTxtIdCard.setText(mSignUpInfo.getIdentity());
			mTxtTime.setText(mSignUpInfo.getCreatedTime());
			// The amount is shown after a yuan sign, so an amount of 300 displays as ￥300.
			mTxtPrice.setText("￥" + mSignUpInfo.getAmount());
			// Status 0 is unpaid and 1 is partly paid; only 2, fully paid, hides the pay button.
			// Any other value leaves the status text and the button as the layout has them.
			switch (mSignUpInfo.getStatus()) {
			case 0:
				mTxtStatus.setText("未缴费");
				break;
			case 1:
				mTxtStatus.setText("已交部分费用");
				break;
			case 2:
				mTxtStatus.setText("已缴费");
				mBtnPay.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Opens the payment screen with the registration's name, order number and amount. classId and
	 * the registration id are converted to strings before they are put on the intent, so the
	 * receiving screen must read them as strings.
	 */
	public void toPay(View v) {
		if (mSignUpInfo != null) {
			Intent mIntent = new Intent(this, SignUpPayActivity.class);
			mIntent.putExtra("name", mSignUpInfo.getRealName());
			mIntent.putExtra("classId", mSignUpInfo.getClassId() + "");
			mIntent.putExtra("orderNo", mSignUpInfo.getOrderNo());
			mIntent.putExtra("registrationId", mSignUpInfo.getId() + "");
			mIntent.putExtra("amount", mSignUpInfo.getAmount());
			startActivity(mIntent);
		}
	}

	/**
	 * Created with no Looper argument, so it handles messages on the thread that built the
	 * activity. An arg1 of 1 takes the success path. Any other value, or any exception thrown
	 * while parsing or inside initData, hides layout_parent and shows the no-data view.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Dismissed before anything else so the dialog closes whichever branch runs.
				mMyProgressDialog.dismiss();
				if (msg.arg1 == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mSignUpInfo = JSON.parseObject(jsonObject.getString("data"),
							SignUpInfo.class);
					initData();
				} else {
					findViewById(R.id.layout_parent).setVisibility(View.GONE);
					findViewById(R.id.activity_message_no_date).setVisibility(
							View.VISIBLE);
				}
			} catch (Exception e) {
				findViewById(R.id.layout_parent).setVisibility(View.GONE);
				findViewById(R.id.activity_message_no_date).setVisibility(
						View.VISIBLE);
				e.printStackTrace();
			}
		}
	};

	private void queryRegistrationByTrainee() {
		// The dialog is created before the request is posted because handler dismisses it without
		// a null check.
		mMyProgressDialog = new MyProgressDialog(this, "");
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);
		String url = new StringBuilder().append(getString(R.string.server_ip))
				.append(getString(R.string.queryRegistrationByTrainee))
				.toString();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.dopost(url, values, handler, 0);
	}

	public void toFinish(View v) {
		finish();
	}

}
