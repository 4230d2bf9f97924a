/*
 * Shows a class's installment plan for a sign-up order and lets the user pick installments to pay.
 * Startup posts the class id to fetch the installments, sums their amounts, derives the
 * pay-in-full discount against the order amount, fills the list, then fetches what the
 * registration has already paid so the adapter can mark it. One progress dialog spans both
 * requests. Checkbox changes arrive as PayEventBus events that recompute the price from the
 * adapter's shared selection map, and toPay hands that price and an order number to
 * PayChooseActivity.
 */
package com.renrifen.driving.personal.edition;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.SignUpPayAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.PayEventBus;
import com.renrifen.driving.personal.edition.model.MortgageInfo;
import com.renrifen.driving.personal.edition.model.PaidFeeInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 支付分期
 */
public class SignUpPayActivity extends BaseActivity {
	
	private ListView mListView;
	private SignUpPayAdapter mSignUpPayAdapter;
	private TextView mTxtDes;
	/**
	 * Order total from the "amount" extra; compared with mAmountSum to get the discount.
	 */
	private double mAmount = 0;
	private List<MortgageInfo> mMortgageInfos;
	/**
	 * Sum of every installment amount, added to on each successful list response starting from 0.
	 */
	private double mAmountSum =0;
	/**
	 * Discount for paying everything at once: mAmountSum minus mAmount.
	 */
	private double mYouhu;
	private TextView mTxtPrice;
	private String mRealName;
	/**
	 * Static handle on the live instance, set in initWeight and cleared in onDestroy.
	 */
	public static Activity mActivity;
	private String mClassID;
	/**
	 * Price currently selected; toPay refuses to continue while it is 0 or less.
	 */
	private double mSum;
	/**
	 * Order value of the last selected installment, used as the suffix of the order number.
	 */
	private int mPosition;
	private String mOrderId;
	private MyProgressDialog mMyProgressDialog;
	private String mRegistrationId;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_sign_up_pay;
	}

	@Override
	public void initWeight() {
		mActivity = this;
		mListView = (ListView) findViewById(R.id.activity_sign_up_pay_list);
		mTxtPrice = (TextView) findViewById(R.id.price);
		mTxtDes = (TextView) findViewById(R.id.activity_sign_up_pay_txt);
		mAmount = getIntent().getExtras().getInt("amount");
		mRealName = getIntent().getExtras().getString("name");
		mClassID = getIntent().getExtras().getString("classId");
		mOrderId = getIntent().getExtras().getString("orderNo");
		mRegistrationId = getIntent().getExtras().getString("registrationId"); 
		// Registered here and unregistered in onDestroy so onEventMainThread receives PayEventBus
		// events while the screen exists.
		EventBus.getDefault().register(this);
		queryMortgageList();
	}
	
	public void toFinish(View view) {
		finish();
	}
	
	private void queryMortgageList() {
		// The dialog opened here stays up through the follow-up paid-fee query and is dismissed
		// only by queryPaidHandler or on a failure.
		mMyProgressDialog = new MyProgressDialog(this, "");
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);
		String url = new StringBuilder().append(getString(R.string.server_ip)).append(getString(R.string.queryMortgageList)).toString();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		nameValuePairs.add(new BasicNameValuePair("classId", new StringBuilder().append(mClassID).toString())); 
		VolleyService.dopost(url, nameValuePairs, handler, 0);
	}
	
	
	private void queryPaidFeeOfRegistration() {
		// GET request with the registration id appended to the path and the token in the query
		// string: server_ip + path + id + "?access_token=" + token.
		String url = new StringBuilder().append(getString(R.string.server_ip)).append(getString(R.string.queryPaidFeeOfRegistration))
				.append(mRegistrationId).append("?access_token=").append(BaseApplication.TOKEN).toString();
		VolleyService.doGet(url, queryPaidHandler, 0);
	}
	
	/**
	 * 查询报名订单已支付费用
	 */
	Handler queryPaidHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				mMyProgressDialog.dismiss();
				if(msg.arg1 == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					System.out.println(jsonObject.toString());
					List<PaidFeeInfo> list  = JSON.parseArray(jsonObject.getString("data"), PaidFeeInfo.class);
					// Any already-paid fee hides the pay-in-full discount text; an empty or
					// missing list shows it.
					if(list != null && list.size() > 0) {
						mTxtDes.setVisibility(View.GONE);
					}else {
						mTxtDes.setVisibility(View.VISIBLE);
					}
					// mSignUpPayAdapter exists here because the list handler creates it before
					// starting this query.
					mSignUpPayAdapter.setPaidFeeList(list);
				}else {
					mMyProgressDialog.dismiss();
					ToastUtils.centerToast(SignUpPayActivity.this, "更新分期信息失败");
				}
			} catch (Exception e) {
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		};
	};
	
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// arg1 of 1 marks success, with msg.obj holding the response as a JSONObject.
				if(msg.arg1 == 1) { 
					JSONObject jsonObject = (JSONObject) msg.obj;
					mMortgageInfos = JSON.parseArray(jsonObject.getString("data"), MortgageInfo.class);
					for (MortgageInfo mortgageInfo : mMortgageInfos) {
						mAmountSum = mAmountSum + mortgageInfo.getAmount();
					}
					// Example: installments of 1000, 1000 and 1000 give mAmountSum 3000; with
					// mAmount 2800 the discount is 200.
					mYouhu = mAmountSum - mAmount;
					mTxtDes.setText("一次性付清可优惠" + mYouhu + "元");
					mSignUpPayAdapter = new SignUpPayAdapter(SignUpPayActivity.this, mMortgageInfos, mRealName);
					mListView.setAdapter(mSignUpPayAdapter);
					// Started only after the adapter is set, since queryPaidHandler passes the
					// paid fees to it.
					queryPaidFeeOfRegistration();
				}else {
					mMyProgressDialog.dismiss();
					ToastUtils.centerToast(SignUpPayActivity.this, "查询分期信息失败");
				}
			} catch (Exception e) {
				mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		};
	};
	
	public void onEventMainThread(PayEventBus payEventBus) {
		switch (payEventBus.getOpType()) {
		case 1:
			double sum = 0;
			int i = 0;
			// Pairs the i-th map value with the i-th installment, so the map's iteration order is
			// taken to follow list positions; mPosition ends at the last selected one.
			for (Boolean b : SignUpPayAdapter.mIsSelectedMap.values()) {
				if (b) {
					sum = sum + mMortgageInfos.get(i).getAmount();
					mPosition = mMortgageInfos.get(i).getOrder();
				}
				i++;
			}
			mSum = sum;
			// Selecting every installment charges the discounted full price, e.g. 3000 selected of
			// 3000 becomes 3000 - 200 = 2800.
			if(mSum == mAmountSum) {
				mSum = mSum - mYouhu;
			}
			mTxtPrice.setText("￥" + mSum);
			break;
		default:
			break;
		}
	}
	
	public void toPay(View view) {
		if (mSum <= 0) {
			ToastUtils.centerToast(this, "请选择要支付的分期");
			return;
		}
		Intent  intent = new Intent(this, PayChooseActivity.class);
		intent.putExtra("isSignUp", true);
		intent.putExtra("money", mSum);
		// Order number is the order id, an underscore and mPosition, e.g. "A1" with installment 2
		// gives "A1_2".
		intent.putExtra("orderNo", new StringBuilder().append(mOrderId).append("_").append(mPosition).toString());
		System.out.println(new StringBuilder().append(mOrderId).append("_").append(mPosition).toString());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mActivity = null;
	}
}
