/*
 * Shows the amount due for a training plan and the account balance, lets the user pick Alipay or
 * WeChat, and then pays. At init, getView reads the intent extras and sends two POST requests,
 * whose replies arrive on queryPriceHandler and queryBalanceHandler. toPay either settles a zero
 * price directly with the server or passes the price and a new trade number to the chosen payment
 * SDK. A success reply on payHandler, an Alipay "9000" result on mHandler, or a PayEvent of type
 * 1003 each open ReleasedTrainingDetailActivity and finish this screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.renrifen.driving.personal.edition.event.TrainingPlanEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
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
 * @描述 选择支付方式
 * <p/>
 */
@SuppressLint("HandlerLeak")
public class ReleasePayChooseActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ReleasePayChooseActivity";

    /**
     * Holds the live instance so other code can reach it. It is set in initWeight, and onDestroy
     * clears it only while it still points to this instance, so a newer instance's reference is
     * not wiped.
     */
    public static ReleasePayChooseActivity mReleasePayChooseActivity;

    // 当前支付方式 1支付宝  2微信
    private int mType;
    private ImageView mImageZFB;
    private ImageView mImageWX;
    private TextView mTxtMoney;
    private RelativeLayout mLinearZFB;
    private RelativeLayout mLinearWX;
    /**
     * Stays 0.0 until queryPriceHandler gets a successful reply, and toPay treats 0.0 as "nothing
     * to pay through an SDK".
     */
    private double mPrice;
    /**
     * Rebuilt by updateTradeNo on every SDK payment attempt, so each Alipay or WeChat request
     * carries a new number.
     */
    private String mTradeNo;
    private String mOrderId;
    private KProgressHUD mKProgressHUD;
    private String mTrainingPlanId;
    private View mLine;
    private TextView mTxtYuE;
    /**
     * toPay sends value 3 to Alipay and any other value to WeChat; onClick sets it to 3 or 2,
     * alongside mType.
     */
    private int payMethod;
    private TextView mTxtZhifuMoney;
    /**
     * Comes from the "totalPrice" extra, defaulting to 0 when absent; it is used only to show the
     * difference from mPrice.
     */
    private float mTotalPrice;

    /**
     * 查询账户余额
     */
    Handler queryBalanceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Any other result is ignored, so the text set in getView stays; a missing "data"
                // key throws and is only printed.
                if (VolleyService.SUCCESS == msg.arg1) {
                    JSONObject json = (JSONObject) msg.obj;
                    mTxtYuE.setText("账户余额:￥" + json.getDouble("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 查询实际支付金额Handler
     */
    Handler queryPriceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the result is checked, so the loading dialog from
            // queryTraineePlanPayPrice closes on failure too.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    // 成功
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mPrice = jsonObject.getDouble("data");
                    mTxtMoney.setText("￥" + mPrice + "元");
                    // The float total minus the double price gives a double, e.g. total 100 and
                    // price 80 show "-￥20.0元".
                    mTxtZhifuMoney.setText("-￥" + (mTotalPrice - mPrice) + "元");
                } else {
                    ToastUtils.centerToast(ReleasePayChooseActivity.this, "获取实际支付金额失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 支付 Handler
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    // MainEvent(2) is posted before navigating, so its subscribers hear of the
                    // payment even though this screen then finishes.
                    EventBus.getDefault().post(new MainEvent(2));
                    toReleasedTrainingDetail();
                } else {
                    ToastUtils.centerToast(ReleasePayChooseActivity.this, "支付失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_pay_choose;
    }

    @Override
    public void initWeight() {
        getView();
        mReleasePayChooseActivity = this;
    }

    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Receives Alipay SDK results on the main thread, told apart by msg.what; only SDK_PAY_FLAG
     * leads anywhere beyond a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // For SDK_PAY_FLAG, msg.obj must be the String result, since it is cast
                    // directly; any other type throws here.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ReleasePayChooseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new MainEvent(2));
                        toReleasedTrainingDetail();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(ReleasePayChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(ReleasePayChooseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Only shows msg.obj as text; no state changes.
                    Toast.makeText(ReleasePayChooseActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 返回
     *
     * @param view
     */
    public void toFinish(View view) {
        finish();
    }

    /**
     * 初始化控件
     */
    private void getView() {
        // 初始化控件
        EventBus.getDefault().register(this);
        // The EventBus registration just above must stay paired with the unregister in onDestroy,
        // or this instance keeps getting PayEvents after it is destroyed.
        mTxtMoney = (TextView) findViewById(R.id.money);
        mLinearZFB = (RelativeLayout) findViewById(R.id.activity_pay_choose_zfb);
        mLinearWX = (RelativeLayout) findViewById(R.id.activity_pay_choose_wx);
        mImageZFB = (ImageView) findViewById(R.id.image_zfb);
        mImageWX = (ImageView) findViewById(R.id.image_wx);
        mLine = findViewById(R.id.pay_choose_line);
        mTxtYuE = (TextView) findViewById(R.id.pay_choose_my_yue);
        mTxtZhifuMoney = (TextView) findViewById(R.id.pay_choose_zhifu_money);

        // This cached balance is a placeholder until queryBalanceHandler overwrites it with the
        // server value.
        mTxtYuE.setText("账户余额：￥" + BaseApplication.mUserInfo.getBalance());
        mLinearZFB.setOnClickListener(this);
        mLinearWX.setOnClickListener(this);
        // 初始化控件 默认支付方式
        mType = 1;
        // These defaults match the Alipay row, so paying without tapping a row goes through
        // Alipay.
        payMethod = 3;
        mTrainingPlanId = getIntent().getStringExtra("trainingPlanId");
        mOrderId = getIntent().getStringExtra("orderId");
        mTotalPrice=getIntent().getFloatExtra("totalPrice", 0);
        // The price query shows the loading dialog; the balance query runs alongside without one.
        queryTraineePlanPayPrice();
        queryTrainingBalance();
    }

    /**
     * 查询账户余额
     */
    private void queryTrainingBalance() {
        String url = getString(R.string.server_ip) + getString(R.string.queryTrainingBalance);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(url, params, queryBalanceHandler, 2);
    }

    /**
     * 点击事件监听器
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 支付宝支付
            case R.id.activity_pay_choose_zfb:
                mType = 1;
                // Only this selection makes toPay choose Alipay; the check images are just its
                // visible mark.
                payMethod = 3;
                mImageZFB.setVisibility(View.VISIBLE);
                mImageWX.setVisibility(View.GONE);
                break;
            // 微信支付
            case R.id.activity_pay_choose_wx:
                mType = 2;
                payMethod = 2;
                mImageZFB.setVisibility(View.GONE);
                mImageWX.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 点击事件，去支付
     *
     * @param view
     */
    public void toPay(View view) {
        // This branch is taken when the server reports 0, but also when the price reply has not
        // arrived or failed, since mPrice keeps its initial 0.0 in those cases.
        if (mPrice == 0.0) {
            payBillOfTrainingPlan();
        } else {
            // A fresh trade number is made before either SDK call, so a second tap does not reuse
            // the previous number.
            updateTradeNo();
            if (payMethod == 3) {
                String callbackUrl = getString(R.string.server_ip) + Config.ALIPAY_CALLBACKURL_RELEASE;
                AliPayUtil.sendToAliPay(mPrice, mHandler, this, callbackUrl, "发布练车需求缴费", mTradeNo);
            } else {
                // Set before the WeChat task starts, so the shared callback type is in place when
                // the result comes back through the application.
                BaseApplication.mCallbackType = 4;
                String callbackUrl = getString(R.string.server_ip) + Config.WX_CALLBACKURL_RELEASE;
                GetPrepayIdTask getPrepayIdTask = new GetPrepayIdTask(mPrice, this, mTradeNo, callbackUrl, "发布练车需求缴费");
                getPrepayIdTask.execute();
            }
        }

    }

    /**
     * 查询实际支付金额
     */
    private void queryTraineePlanPayPrice() {
        // The returned dialog replaces mKProgressHUD, and queryPriceHandler dismisses whichever
        // dialog the field holds when the reply arrives.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String queryClaString = getString(R.string.server_ip) + getString(R.string.queryTraineePlanPayPrice);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("Id", mTrainingPlanId));
        VolleyService.doPost(queryClaString, params, queryPriceHandler, 0);
    }

    /**
     * 支付
     */

    private void payBillOfTrainingPlan() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在支付");
        String queryClaString = getString(R.string.server_ip) + getString(R.string.payBillOfTrainingPlan);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("reservation2Id", mTrainingPlanId));
        // The amount sent is mPrice as text, which on this path is 0.0, with payMethod fixed to
        // "4" whatever row is selected.
        params.add(new BasicNameValuePair("payAmount", mPrice + ""));
        params.add(new BasicNameValuePair("payMethod", "4"));
        VolleyService.doPost(queryClaString, params, payHandler, 0);
    }

    private void updateTradeNo() {
        // The random part is 0 to 8999, and "1000" is appended as text, not added: orderId "A12"
        // with random 0.5 gives "A12_45001000".
        mTradeNo = mOrderId + "_" + (int) (Math.random() * 9000) + "1000";
    }

    /**
     * EventBus calls this on the main thread because of the method name. Unlike
     * toReleasedTrainingDetail, it takes the plan id from ReleaseTrainingActivity's static field,
     * and it posts the TrainingPlanEvent after finish.
     */
    public void onEventMainThread(PayEvent event) {
        if (event.getType() == 1003) {
            Intent intent = new Intent(this, ReleasedTrainingDetailActivity.class);
            intent.putExtra("trainingPlanId", ReleaseTrainingActivity.mTrainingPlanId);
            startActivity(intent);
            finish();
            EventBus.getDefault().post(new TrainingPlanEvent(1));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The identity check keeps a newer instance's reference when an older one is destroyed
        // later.
        if (mReleasePayChooseActivity == this) {
            mReleasePayChooseActivity = null;
        }
        super.onDestroy();
    }

    public void toReleasedTrainingDetail() {
        Intent intent = new Intent(this, ReleasedTrainingDetailActivity.class);
        intent.putExtra("trainingPlanId", mTrainingPlanId);
        startActivity(intent);
        // TrainingPlanEvent(1) is posted after the detail screen is started and before finish, so
        // its subscribers run while this activity still exists.
        EventBus.getDefault().post(new TrainingPlanEvent(1));
        finish();
    }

}
