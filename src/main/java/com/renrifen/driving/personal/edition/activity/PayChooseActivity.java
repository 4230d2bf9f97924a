/*
 * Lets the user pay for a coach reservation passed in as an OrderInfo, through Alipay or WeChat,
 * or directly through the server when nothing is due. Setup sends two server queries, for the
 * training balance and for the amount actually due on this order, and both replies dismiss the one
 * shared loading dialog. Tapping a payment option sets mType and payMethod together, and toPay
 * then branches first on mPrice and then on mType. The Alipay 9000 result, a successful payBill
 * reply and a PayEvent of type 1001 all end in toPaySuccess, which posts refresh events and closes
 * the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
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
import com.renrifen.driving.personal.edition.event.BookDetailEvent;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.event.PayEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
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

@SuppressLint("HandlerLeak")
public class PayChooseActivity extends BaseActivity implements View.OnClickListener {

	private int mType = 1; // 支付类型 1:支付宝 2:微信

    private TextView mTxtMoney;
    private TextView mTxtYuE;
    private TextView mTxtZhifuMoney;
    public static final String TAG = "PayChooseActivity";

    private ImageView mImageZFB, mImageWX;

    private int mOrderId;
    private double mOrderAmount;
    private double mPrice;

    /**
     * Sent to the server by payBill; it is set to 3 together with the Alipay choice and to 2
     * together with the WeChat choice.
     */
    private int payMethod;

    private OrderInfo mOrderInfo;
    private KProgressHUD mKProgressHUD;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_pay_choose;
    }

    @Override
    public void initWeight() {
    	EventBus.getDefault().register(this);
        mTxtMoney = (TextView) findViewById(R.id.money);
        findViewById(R.id.activity_pay_choose_zfb).setOnClickListener(this);
        findViewById(R.id.activity_pay_choose_wx).setOnClickListener(this);
        mImageZFB = (ImageView) findViewById(R.id.image_zfb);
        mImageWX = (ImageView) findViewById(R.id.image_wx);
        mTxtYuE = (TextView) findViewById(R.id.pay_choose_my_yue);
        mTxtZhifuMoney = (TextView) findViewById(R.id.pay_choose_zhifu_money);
        // Starts at 3 to match the default Alipay choice held in mType.
        payMethod = 3;
        Bundle bundle = getIntent().getExtras();
        // Shows the cached user balance at once; queryBalanceHandler replaces it with the server
        // value when that reply succeeds and leaves it in place otherwise.
        mTxtYuE.setText("账户余额:￥" + BaseApplication.mUserInfo.getBalance());
        // Without an orderInfo extra, mOrderId and mOrderAmount stay 0 and the price query is sent
        // with id 0.
        mOrderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
        if (mOrderInfo != null) {
            mOrderId = mOrderInfo.getId();
            mOrderAmount = mOrderInfo.getAmount();
        }
        // The balance query opens no dialog of its own. The dialog opened by
        // queryReservationPayPrice just after is the one both replies dismiss, so whichever reply
        // arrives first closes it.
        queryTrainingBalance();
        queryReservationPayPrice();
    }

    Handler queryBalanceHandler = new Handler(){
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		mKProgressHUD.dismiss();
    		try {
    			if (VolleyService.SUCCESS == msg.arg1){
    				JSONObject json = (JSONObject) msg.obj;
    				mTxtYuE.setText("账户余额:￥" + json.getDouble("data"));
    			}
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    	};
    };

    private void queryReservationPayPrice() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在查询");
        String url = getString(R.string.server_ip) + getString(R.string.queryReservtionPayPrice);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", mOrderId + ""));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(url,params,queryReservationPayPriceHandler,1);
    }
    /**
     * On success the amount due is stored in mPrice, which toPay uses to choose the direct route
     * or a payment SDK; a failed reply leaves mPrice unchanged and shows a toast.
     */
    Handler queryReservationPayPriceHandler = new Handler(){
    	@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
    		mKProgressHUD.dismiss();
    		try {
    			if (VolleyService.SUCCESS == msg.arg1){
    				JSONObject json = (JSONObject) msg.obj;
    				mPrice = json.getDouble("data");
			        mTxtMoney.setText("￥" + mPrice + "元");
			        // The second line shows the order amount minus the amount due; for example, an
			        // order of 200.0 with 150.0 due shows -￥50.0元.
			        mTxtZhifuMoney.setText("-￥" + (mOrderAmount - mPrice) + "元");
    			}else {
					ToastUtils.centerToast(PayChooseActivity.this,"实际支付金额查询失败");
				}
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    	};
    };

    private void queryTrainingBalance() {
        String url = getString(R.string.server_ip) + getString(R.string.queryTrainingBalance);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(url,params,queryBalanceHandler,2);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_pay_choose_zfb:
                mType = 1;
                payMethod = 3;
                mImageZFB.setVisibility(View.VISIBLE);
                mImageWX.setVisibility(View.GONE);
                break;
            case R.id.activity_pay_choose_wx:
                mType = 2;
                payMethod = 2;
                mImageZFB.setVisibility(View.GONE);
                mImageWX.setVisibility(View.VISIBLE);
                break;

            default:
        }
    }
    /**
     * When mPrice is 0, no payment SDK is used and payBill settles the order with the server.
     * Otherwise the order's trade number, mPrice and a fixed description go to the SDK chosen by
     * mType.
     */
    public void toPay(View view) {
        if (mPrice == 0){
            payBill();
        }else {
            String tradeNo = mOrderInfo.getTradeNo();
            String payDesc = "预约教练";
            switch (mType) {
                case 1:
                    String callbackUrl ;
                    callbackUrl = getString(R.string.server_ip) + Config.ALIPAY_CALLBACKURL_APPOINTMENT;
                    AliPayUtil.sendToAliPay(mPrice,mHandler,this,callbackUrl,payDesc,tradeNo);
                    break;

                case 2:


                    // Set on the shared application state before the WeChat prepay task starts;
                    // only this branch sets it here.
                    BaseApplication.mCallbackType = 2;
                    callbackUrl = getString(R.string.server_ip) + Config.WX_CALLBACKURL_APPOINTMENT;
                    GetPrepayIdTask getPrepayIdTask = new GetPrepayIdTask(mPrice,this,tradeNo,callbackUrl,payDesc);
                    getPrepayIdTask.execute();
                    break;
                default:
                    break;
            }
        }

    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Runs on the main thread and reads msg.what. SDK_PAY_FLAG carries a result string parsed by
     * PayResult, while SDK_CHECK_FLAG carries a check result that is only shown in a toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayChooseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Only status 9000 leads to toPaySuccess; 8000 and every other status show
                        // a toast and leave the screen open.
                        toPaySuccess();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayChooseActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(PayChooseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(PayChooseActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

	/**
	 * Sends the reservation id, the amount due, the chosen payMethod and the full order amount; it
	 * is reached only when mPrice is 0.
	 */
	private void payBill() {
		mKProgressHUD = KProgressUtil.showLoadingDialog(this, "支付中");
		String completeTrain = getString(R.string.server_ip) + getString(R.string.payBill);
        List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
        loginParams.add(new BasicNameValuePair("reservation2Id", mOrderId + ""));
        loginParams.add(new BasicNameValuePair("payAmount", mPrice + ""));
        loginParams.add(new BasicNameValuePair("payMethod", payMethod + ""));
        loginParams.add(new BasicNameValuePair("reservationAmount", mOrderAmount + ""));
        loginParams.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

		VolleyService.doPost(completeTrain,loginParams,handler,1);
	}

	/**
	 * Handles the payBill reply. Success ends in toPaySuccess, while failure only closes the
	 * dialog, with no message.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			try {
				mKProgressHUD.dismiss();
				if (VolleyService.SUCCESS == msg.arg1) {
					toPaySuccess();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		};
	};
	/**
	 * A PayEvent of type 1001 is handled like a completed payment; other types are ignored.
	 */
	public void onEventMainThread(PayEvent event){
		switch (event.getType()) {
			case 1001:
				toPaySuccess();
				break;

			default:
				break;
		}
	}

	/**
	 * Posts three events to any EventBus subscribers before finishing, so listeners can react even
	 * though this screen closes right after.
	 */
	private void toPaySuccess() {
		EventBus.getDefault().post(new OrderEvent(-100,null));
		EventBus.getDefault().post(new BookDetailEvent(1));
		EventBus.getDefault().post(new MainEvent(2));
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the register in initWeight, so no further PayEvent reaches this screen after it
		// is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	public void toFinish(View view) {
		finish();
	}
}
