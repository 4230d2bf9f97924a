/*
 * Lets the user pay an activity sign-up order, optionally drawing first on the account balance and
 * covering the rest through Alipay or WeChat Pay. getView reads the order from intent extras,
 * shows the amount and ticks the balance box by default; onClick only switches the chosen method.
 * toPay posts the order id, balance flag and method to the server, and handler reads back the
 * amount still owed. Zero means the order is settled and the order detail screen opens; otherwise
 * a new trade number is built and the Alipay SDK or a WeChat prepay task is started. Alipay
 * outcomes come back through mHandler, while a PayEvent from EventBus opens the order detail.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.event.PayEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionOrderInfo;
import com.renrifen.driving.personal.edition.model.MyActionInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.alipay.AliPayUtil;
import com.renrifen.driving.personal.edition.util.alipay.PayResult;
import com.renrifen.driving.personal.edition.util.weixinpay.GetPrepayIdTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 起驾活动报名缴费
 */
@SuppressLint("HandlerLeak")
public class ActionPayChooseActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PayChooseActivity";

    private TextView mTxtMoney;
    private CheckBox mCheckBox;
    private RelativeLayout mLinearZFB;
    private RelativeLayout mLinearWX;
    private ImageView mImageZFB;
    private ImageView mImageWX;
    private View mLine;
    private TextView mTxtYuE;
    private TextView mTxtZhifuMoney;

    /**
     * Amount due on the order, read from whichever extra was passed and compared against the
     * user's balance when the box is ticked.
     */
    private float amount; // 应付金额
    /**
     * Sent to the server as "paymethod" and also picks the Alipay or WeChat branch in handler; it
     * starts as 3, so Alipay applies if the user never taps a method.
     */
    private int payMethod;
    /**
     * Mirrors the balance checkbox and is sent as "isUserPay"; it becomes true at startup because
     * getView ticks the box.
     */
    private boolean isUserPay;
    private int mOrderId;
    /**
     * Base trade number from the order; updateTradeNo appends a suffix each time a third-party
     * payment starts, so repeated attempts stack suffixes, e.g. "ABC" then "ABC_4821" then
     * "ABC_4821_1307".
     */
    private String mTradeNo;
    private KProgressHUD mKProgressHUD;
    private int mType;
    private double mOrderAmout;
    private double mPrice;
    private ActionOrderInfo mActionOrderInfo;
    private MyActionInfo mMyActionInfo;
    private OrderInfo mOrderInfo;

    /**
     * mHandler treats what == 1 as an Alipay result string and what == 2 as a check result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Static handle to the live instance, set in initWeight and cleared in onDestroy only while it
     * still points to this instance, so a newer screen's reference is not wiped.
     */
    public static Activity mActivity;

    public static final int FROM_MY_ACTION = 1111;
    public static final int FROM_ACTION_ORDER_DETAIL = 2222;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_action_pay_choose;
    }

    @Override
    public void initWeight() {
        getView();
        ActionPayChooseActivity.mActivity = this;
    }

    public void toFinish(View v) {
        finish();
    }

    private void getView() {
        // Must be paired with the unregister in onDestroy; without it onEventMainThread would
        // never receive PayEvent.
        EventBus.getDefault().register(this);
        mTxtMoney = (TextView) findViewById(R.id.money);
        mCheckBox = (CheckBox) findViewById(R.id.ckb_balance);
        mLinearZFB = (RelativeLayout) findViewById(R.id.activity_pay_choose_zfb);
        mLinearWX = (RelativeLayout) findViewById(R.id.activity_pay_choose_wx);
        mImageZFB = (ImageView) findViewById(R.id.image_zfb);
        mImageWX = (ImageView) findViewById(R.id.image_wx);
        mLine = findViewById(R.id.pay_choose_line);
        mTxtYuE = (TextView) findViewById(R.id.pay_choose_my_yue);
        mTxtZhifuMoney = (TextView) findViewById(R.id.pay_choose_zhifu_money);
        mLinearZFB.setOnClickListener(this);
        mLinearWX.setOnClickListener(this);
        // payMethod 2=微信 3=支付宝
        mType = 1;
        payMethod = 3;
        // The intent must carry extras; when the MyActionInfo key is absent, the ActionOrderInfo
        // extra is required for the amount, id and trade number.
        if (getIntent().getExtras().containsKey("MyActionInfo")) { // 从我的活动过来
            mMyActionInfo = (MyActionInfo) getIntent().getSerializableExtra("MyActionInfo");
            amount = mMyActionInfo.getAmount();
            mOrderId = mMyActionInfo.getId();
            mTradeNo = mMyActionInfo.getTradeNo();
        } else {// 从活动订单过来
            mActionOrderInfo = (ActionOrderInfo) getIntent().getSerializableExtra("ActionOrderInfo");
            amount = mActionOrderInfo.getAmount();
            mOrderId = mActionOrderInfo.getId();
            mTradeNo = mActionOrderInfo.getTradeNo();
        }
        mTxtMoney.setText("" + amount);
        mCheckBox.setText("个人账户:" + BaseApplication.mUserInfo.getBalance());
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the smaller of balance and amount as the deduction, e.g. balance 30 and
                // amount 50 shows 30, while balance 80 shows 50; the server works out the actual
                // split.
                if (isChecked) {
                    if (BaseApplication.mUserInfo.getBalance() < amount) {
                        mTxtZhifuMoney.setText("-￥" + BaseApplication.mUserInfo.getBalance() + "元");
                    } else {
                        mTxtZhifuMoney.setText("-￥" + amount + "元");
                    }
                    isUserPay = true;
                } else {
                    mTxtZhifuMoney.setText("-￥0.00元");
                    isUserPay = false;
                }
            }
        });
        // Ticking the box here triggers the listener, so balance use is on by default.
        mCheckBox.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Only updates the tick mark and payMethod; nothing is sent until toPay.
        switch (v.getId()) {
            case R.id.activity_pay_choose_zfb:
                mType = 1;
                payMethod = 3;// 支付宝
                mImageZFB.setVisibility(View.VISIBLE);
                mImageWX.setVisibility(View.GONE);
                break;
            case R.id.activity_pay_choose_wx:
                mType = 2;
                payMethod = 2;// 微信
                mImageZFB.setVisibility(View.GONE);
                mImageWX.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void toPay(View view) {
        updateActionOrder();
    }

    // 申请活动
    private void updateActionOrder() {
        // The dialog is dismissed as the first step in handler, whatever the outcome.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String queryClaString = getString(R.string.server_ip) + getString(R.string.signUpAction);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("Id", mOrderId + ""));
        params.add(new BasicNameValuePair("isUserPay", isUserPay ? "true" : "false"));
        params.add(new BasicNameValuePair("paymethod", payMethod + ""));
        VolleyService.doPost(queryClaString, params, handler, 0);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissed before any parsing so the spinner also goes away on failure or malformed
            // JSON.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // payAmount is what remains to pay after the server applies the balance;
                    // exactly zero means no third-party payment is needed.
                    double price = jsonObject.getJSONObject("data").getDouble("payAmount");
                    if (price == 0) { // 余额足够
                        EventBus.getDefault().post(new MainEvent(2));
                        ToastUtils.centerToast(ActionPayChooseActivity.this, "支付成功");
                        toActionOrderDetail();
                        finish();
                    } else {
                        // Runs before either SDK call so Alipay and WeChat both receive the
                        // freshly suffixed trade number.
                        updateTradeNo();
                        if (payMethod == 3) {// 支付宝
                            String callbackUrl = getString(R.string.server_ip) + Config.ALIPAY_CALLBACKURL_ACTION;
                            AliPayUtil.sendToAliPay(price, mHandler, ActionPayChooseActivity.this, callbackUrl, "起驾活动报名缴费", mTradeNo);
                        } else {// 微信支付
                            // Stored in the shared BaseApplication field before the WeChat task
                            // starts; it is set only on this branch.
                            BaseApplication.mCallbackType = 3;
                            Log.i(TAG, "mCallbackType=" + BaseApplication.mCallbackType);
                            String callbackUrl = getString(R.string.server_ip) + Config.WX_CALLBACKURL_ACTION;
                            GetPrepayIdTask getPrepayId = new GetPrepayIdTask(price, ActionPayChooseActivity.this, mTradeNo, callbackUrl, "起驾活动报名缴费");
                            getPrepayId.execute();
                        }
                    }
                } else {
                    ToastUtils.centerToast(ActionPayChooseActivity.this, "获取实际支付金额失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void updateTradeNo() {
        // Math.random gives [0,1), and scaling to [1000,10000) then truncating gives a four-digit
        // suffix, e.g. 0.5 becomes 5500 and the number gets "_5500".
        double rand = Math.random();
        rand = (rand * 9000) + 1000;
        mTradeNo = mTradeNo + "_" + (int) rand;
        Log.i(TAG, "mTradeNo" + mTradeNo);
    }

    /**
     * Finishes this screen itself after starting the detail screen, passing the order id as "id".
     */
    public void toActionOrderDetail() {
        Intent intent = new Intent(this, ActionOrderDetailActivity.class);
        intent.putExtra("id", mOrderId);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the balance-only path, Alipay success here only shows a toast and posts MainEvent;
     * the order detail is opened through onEventMainThread instead.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ActionPayChooseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MainEvent(2));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ActionPayChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ActionPayChooseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows msg.obj as-is in the toast.
                    Toast.makeText(ActionPayChooseActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 支付成功后跳转活动订单详情
    public void onEventMainThread(PayEvent event) {
        if (event.getType() == 1002) {
            toActionOrderDetail();
            if (ActionSignUpActivity.mActionSignUpActivity != null) {
                ActionSignUpActivity.mActionSignUpActivity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Clears the static handle only if no newer instance has replaced it.
        if (ActionPayChooseActivity.mActivity == this) {
            ActionPayChooseActivity.mActivity = null;
        }
        super.onDestroy();
    }
}
