/*
 * Shows a registration's installment plan and lets the user pick installments to pay. Order
 * details come from intent extras when classId is present, or else from the prePayInstallment
 * request. Either path then loads the installment list, and that response starts the paid-fee
 * query, so the three requests run in that order through their handlers. Each PayEventBus event
 * with op type 1 recomputes the selected total, and toPay hands that total and a composite order
 * number to SignUpPayChooseActivity. The static mActivity reference lets that screen close this
 * one after payment.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.SignUpPayAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.PayEventBus;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.MortgageInfo;
import com.renrifen.driving.personal.edition.model.PaidFeeInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignUpPayActivity extends BaseActivity {
    private TextView mTxtPrice, mTxtDes;
    private List<MortgageInfo> mMortgageInfos;
    private ListView mListView;
    private SignUpPayAdapter mSignUpPayAdapter;
    /**
     * mOrderId is the base order number; mOrderIds holds the order values of the checked
     * installments joined with dashes.
     */
    private String mRegistrationId, mRealName, mClassID, mOrderId, mOrderIds;
    /**
     * mAmount is the price when paid at once, mAmountSum the sum of all installments, mYouhu their
     * difference, and mSum the total currently due for the selection.
     */
    private double mAmount, mYouhu, mSum, mAmountSum;
    private KProgressHUD mKProgressHUD;
    /**
     * Set in initWeight and cleared in onDestroy; SignUpPayChooseActivity reads it to finish this
     * screen once payment succeeds.
     */
    public static Activity mActivity;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_sign_up_pay;
    }

    @Override
    public void initWeight() {
        // Registration is what delivers PayEventBus events to onEventMainThread; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        mActivity = this;
        getView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the old intent and initData would reload
        // the previous order.
        setIntent(intent);
        initData();
    }

    private void getView() {
        mListView = (ListView) findViewById(R.id.activity_sign_up_pay_list);
        mTxtPrice = (TextView) findViewById(R.id.price);
        mTxtDes = (TextView) findViewById(R.id.activity_sign_up_pay_txt);
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        mRegistrationId = getIntent().getExtras().getString("registrationId");

        // With classId the caller already supplied the order details, so only the installment list
        // is fetched; otherwise the details are first requested by the user's phone number.
        if (bundle != null && bundle.containsKey("classId")) {
            // The amount extra is read as an int and widened to double.
            mAmount = getIntent().getExtras().getInt("amount");
            mRealName = getIntent().getExtras().getString("name");
            mClassID = getIntent().getExtras().getString("classId");
            mOrderId = getIntent().getExtras().getString("orderNo");
            queryMortgageList();
        } else {
            prePayInstallment();
        }
    }

    /**
     * Takes the prePayInstallment response, copies amount, name, class id and order number from
     * its "data" object, then chains the installment query. A missing field throws into the catch,
     * which shows the same failure toast as a failed request.
     */
    Handler prePayHandler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mAmount = jsonObject.getJSONObject("data").getDouble("amount");
                    mRealName = jsonObject.getJSONObject("data").getString("realName");
                    mClassID = jsonObject.getJSONObject("data").getString("classId");
                    mOrderId = jsonObject.getJSONObject("data").getString("orderNo");
                    queryMortgageList();
                } else {
                    ToastUtils.centerToast(SignUpPayActivity.this, "查询订单信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.centerToast(SignUpPayActivity.this, "查询订单信息失败");
            }
        }

    };

    public void toFinish(View view) {
        finish();
    }

    private void prePayInstallment() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        // Endpoints are built by appending a path string resource to the server base string.
        String queryMortgageList = getString(R.string.server_ip) + getString(R.string.prePayInstallment);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tel", BaseApplication.mUserInfo.getTel()));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(queryMortgageList, params, prePayHandler, 0);
    }

    private void queryMortgageList() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String queryMortgageList = getString(R.string.server_ip) + getString(R.string.queryMortgageList);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("classId", "" + mClassID));
        VolleyService.doPost(queryMortgageList, params, handler, 0);
    }

    /**
     * 界面刷新
     **/
    Handler handler = new Handler() {
        // Handles the installment list: it fills the adapter, computes the pay-in-full discount,
        // then starts the paid-fee query.
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mMortgageInfos = JSON.parseArray(jsonObject.getString("data"), MortgageInfo.class);
                    // Reset before summing so a reload from onNewIntent does not add onto the
                    // previous total.
                    mAmountSum = 0;
                    for (MortgageInfo mortgageInfo : mMortgageInfos) {
                        mAmountSum = mAmountSum + mortgageInfo.getAmount();
                    }
                    // Example: installments of 3000 and 2000 give mAmountSum 5000; with mAmount
                    // 4500 the discount shown is 500.0.
                    mYouhu = mAmountSum - mAmount;
                    mTxtDes.setText("一次性付清可优惠" + mYouhu + "元");
                    mSignUpPayAdapter = new SignUpPayAdapter(SignUpPayActivity.this, mMortgageInfos, mRealName);
                    mListView.setAdapter(mSignUpPayAdapter);
                    // The paid-fee query starts only here, so mSignUpPayAdapter already exists
                    // when its handler calls setPaidFeeList.
                    queryPaidFeeOfRegistration();
                } else {
                    ToastUtils.centerToast(SignUpPayActivity.this, "查询分期信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * 查询已支付成功列表
     */
    private void queryPaidFeeOfRegistration() {
        // This GET puts the registration id in the path and the token in the query string, unlike
        // the POST calls, which send the token as a form parameter.
        String queryPaid = getString(R.string.server_ip) + getString(R.string.queryPaidFeeOfRegistration) + mRegistrationId + "?access_token=" + BaseApplication.TOKEN;
        VolleyService.doGet(queryPaid, queryPaidHandler, 0);
    }

    /**
     * Hides the pay-in-full discount line once any installment has been paid, and shows it for an
     * empty or null list; the adapter gets the list either way.
     */
    Handler queryPaidHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    System.out.println(jsonObject.toString());
                    List<PaidFeeInfo> paidFeeInfos = JSON.parseArray(jsonObject.getString("data"), PaidFeeInfo.class);
                    if (paidFeeInfos != null && paidFeeInfos.size() > 0) {
                        mTxtDes.setVisibility(View.GONE);
                    } else {
                        mTxtDes.setVisibility(View.VISIBLE);
                    }
                    mSignUpPayAdapter.setPaidFeeList(paidFeeInfos);
                } else {
                    ToastUtils.centerToast(SignUpPayActivity.this, "更新分期信息失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Recomputes mOrderIds, mSum and the price label from the adapter's shared selection map.
     */
    public void onEventMainThread(PayEventBus event) {
        int opType = event.getOpType();
        switch (opType) {
            case 1:
                int i = 0;
                double sum = 0.00;
                mOrderIds = "";
                // Position i pairs each checked flag with the installment at the same index,
                // counted in the map's iteration order.
                for (boolean isChecked : SignUpPayAdapter.mIsSelectedMap.values()) {
                    if (isChecked) {
                        sum = sum + mMortgageInfos.get(i).getAmount();
                        mOrderIds = mOrderIds + mMortgageInfos.get(i).getOrder() + "-";
                    }
                    i++;
                }
                // Drops the trailing dash; with nothing checked mOrderIds stays empty, which toPay
                // rejects.
                if (mOrderIds.length() > 0)
                    mOrderIds = mOrderIds.substring(0, mOrderIds.length() - 1);
                Log.i("SignUpPayActivity", mOrderIds);
                mSum = sum;
                // The discount applies only when the selection adds up to every installment: with
                // 3000 and 2000 both checked, mSum 5000 equals mAmountSum and becomes 5000 − 500 =
                // 4500.
                if (mSum == mAmountSum) {
                    mSum = mSum - mYouhu;
                }
                mTxtPrice.setText("￥" + mSum);
                break;
        }
    }

    /**
     * Requires at least one checked installment. Example: base order A, selected orders 3 and 4,
     * random 1523 give "A_3-4_1523".
     */
    public void toPay(View view) {
        if (mOrderIds == null || mOrderIds.length() == 0) {
            ToastUtils.centerToast(SignUpPayActivity.this, "请选择要支付的分期");
            return;
        }
        Intent intent = new Intent(this, SignUpPayChooseActivity.class);
        intent.putExtra("money", mSum);
        // Math.random() is in [0, 1), so the suffix is an integer from 1000 to 1999.
        int random = (int) (Math.random() * 1000 + 1000);
        intent.putExtra("orderNo", mOrderId + "_" + mOrderIds + "_" + random);
        System.out.println(mOrderId + "_" + mOrderIds);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the static field stops SignUpPayChooseActivity from finishing a destroyed
        // instance.
        mActivity = null;
    }
}
