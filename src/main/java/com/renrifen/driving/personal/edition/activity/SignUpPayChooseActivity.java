/*
 * Lets the user pay the selected sign-up amount with Alipay or WeChat, or completes enrollment
 * directly when nothing remains to pay. On start it reads the total and the composite order number
 * from the intent, asks the server for the payable price of that order and separately refreshes
 * the training balance. toPay picks a route from mPrice and mType. Success from the Alipay result
 * handler, the zero-price enrollment request, or a PayEvent of type 1000 all end in toPaySuccess,
 * which opens the success screen, posts a SignUpEvent and closes both this screen and the
 * installment screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.event.PayEvent;
import com.renrifen.driving.personal.edition.event.SignUpEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.alipay.AliPayUtil;
import com.renrifen.driving.personal.edition.util.alipay.PayResult;
import com.renrifen.driving.personal.edition.util.weixinpay.GetPrepayIdTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SignUpPayChooseActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "SignUpPayChooseActivity";
    /**
     * mTxtZhifuMoney shows the difference between the selected total and the payable price as a
     * negative amount.
     */
    private TextView mTxtMoney, mTxtYuE, mTxtZhifuMoney;
    /**
     * Payable price returned by the server; toPay sends a value of 0 to the direct enrollment
     * request instead of a payment SDK.
     */
    private double mPrice;
    private String mOrderNo;
    private ImageView mImageZFB, mImageWX;
    /**
     * 1 selects Alipay and is the default, 2 selects WeChat, matching the checkmarks toggled in
     * onClick.
     */
    private int mType = 1;
    private KProgressHUD mKProgressHUD;
    /**
     * Total selected on the installment screen, read from the "money" extra.
     */
    private double mTotalPrice;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_pay_choose;
    }

    @Override
    public void initWeight() {
        getView();
    }

    public void toFinish(View view) {
        finish();
    }

    private void getView() {
        // Registration lets onEventMainThread receive PayEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mTxtMoney = (TextView) findViewById(R.id.money);
        findViewById(R.id.activity_pay_choose_zfb).setOnClickListener(this);
        findViewById(R.id.activity_pay_choose_wx).setOnClickListener(this);
        mImageZFB = (ImageView) findViewById(R.id.image_zfb);
        mImageWX = (ImageView) findViewById(R.id.image_wx);
        mTxtYuE = (TextView) findViewById(R.id.pay_choose_my_yue);
        mTxtZhifuMoney = (TextView) findViewById(R.id.pay_choose_zhifu_money);

        Bundle bundle = getIntent().getExtras();
        // Shows the cached balance first; queryTrainingBalance replaces it when the server
        // answers.
        mTxtYuE.setText("账户余额:￥" + BaseApplication.mUserInfo.getBalance());
        // The intent must carry "money" and "orderNo" extras, as SignUpPayActivity.toPay supplies.
        mTotalPrice = bundle.getDouble("money");
        mOrderNo = bundle.getString("orderNo");

        // Both requests run at once, and only the price query shows the loading dialog.
        querySignUpPrice();
        queryTrainingBalance();
    }

    private void queryTrainingBalance() {
        String url = getString(R.string.server_ip) + getString(R.string.queryTrainingBalance);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(url, params, queryBalanceHandler, 2);
    }

    /**
     * 查询余额的信息对象更改
     */
    Handler queryBalanceHandler = new Handler() {
        // On failure or a parse error the cached balance text stays.
        public void handleMessage(Message msg) {
            try {
                if (VolleyService.SUCCESS == msg.arg1) {
                    JSONObject json = (JSONObject) msg.obj;
                    mTxtYuE.setText("账户余额:￥" + json.getDouble("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void querySignUpPrice() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String url = getString(R.string.server_ip) + getString(R.string.queryEnrollmentPrice);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderNo", mOrderNo));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(url, params, querySignUpPriceHandler, 2);
    }

    Handler querySignUpPriceHandler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (VolleyService.SUCCESS == msg.arg1) {
                    JSONObject json = (JSONObject) msg.obj;
                    mPrice = json.getDouble("data");
                    mTxtMoney.setText("￥" + mPrice + "元");
                    // Example: total 4500 and price 4000 show "-￥500.0元".
                    mTxtZhifuMoney.setText("-￥" + (mTotalPrice - mPrice) + "元");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only one checkmark is visible at a time, and mType records the matching choice.
        switch (v.getId()) {
            case R.id.activity_pay_choose_zfb:
                mType = 1;
                mImageZFB.setVisibility(View.VISIBLE);
                mImageWX.setVisibility(View.GONE);
                break;
            case R.id.activity_pay_choose_wx:
                mType = 2;
                mImageZFB.setVisibility(View.GONE);
                mImageWX.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void toPay(View view) {
        String callbackUrl;
        String payDesc = "学车报名";

        // Exact comparison: only a price of exactly zero skips the payment SDKs.
        if (mPrice == 0) {
            payBillForEnrollment();
        } else {
            switch (mType) {
                case 1:
                    // The Alipay result comes back to mHandler as a SDK_PAY_FLAG message.
                    callbackUrl = getString(R.string.server_ip) + Config.ALIPAY_CALLBACKURL_SIGNUP;// signup
                    AliPayUtil.sendToAliPay(mPrice, mHandler, this, callbackUrl, payDesc, mOrderNo);
                    break;
                case 2:
                    // Sets the shared callback type to 1 before starting the WeChat prepay task;
                    // unlike the Alipay call, no handler of this activity is passed in.
                    BaseApplication.mCallbackType = 1;
                    callbackUrl = getString(R.string.server_ip) + Config.WX_CALLBACKURL_SIGNUP;
                    GetPrepayIdTask getPrepayIdTask = new GetPrepayIdTask(mPrice, this, mOrderNo, callbackUrl, payDesc);
                    getPrepayIdTask.execute();
                    break;
            }
        }


    }

    /**
     * what codes that mHandler tells apart.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Status "9000" shows the success toast and leaves through toPaySuccess;
                    // "8000" only shows a confirming toast and stays; any other status shows the
                    // failure toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SignUpPayChooseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        toPaySuccess();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SignUpPayChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(SignUpPayChooseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // The check result is only shown in a toast.
                    Toast.makeText(SignUpPayChooseActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * 针对支付为0的情况  直接调用报名接口完成支付
     */
    private void payBillForEnrollment() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "支付中");
        String completeTrain = getString(R.string.server_ip) + getString(R.string.payBillForEnrollment);
        List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
        // The composite order number is sent as out_trade_no.
        loginParams.add(new BasicNameValuePair("out_trade_no", mOrderNo));
        loginParams.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(completeTrain, loginParams, signUpHandler, 1);
    }

    /**
     * 支付操作
     */
    Handler signUpHandler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                // Only success navigates; a failed request just closes the dialog, with no
                // message.
                if (VolleyService.SUCCESS == msg.arg1) {
                    toPaySuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Type 1000 is treated as payment success; other types are ignored.
     */
    public void onEventMainThread(PayEvent event) {
        switch (event.getType()) {
            case 1000:
                toPaySuccess();
                break;
        }
    }

    private void toPaySuccess() {
        // Starts the success screen and posts SignUpEvent before finishing, then closes the
        // installment screen through its static reference.
        startActivity(new Intent(this, SignUpSucessActivity.class));
        EventBus.getDefault().post(new SignUpEvent());
        finish();
        // The null check covers an installment screen already destroyed, whose onDestroy clears
        // the field.
        if (SignUpPayActivity.mActivity != null) {
            SignUpPayActivity.mActivity.finish();
            SignUpPayActivity.mActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a finishing activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
