package com.renrifen.driving.personal.edition.util.weixinpay;

import android.app.Activity;
import android.os.AsyncTask;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.PayEvent;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.UUID;

/**
 * 微信支付: 生成预支付订单并调起微信支付
 * <p/>
 * Prepares the WeChat pay request for one order in the background, then sends it to WeChat. A
 * paid answer is posted as a PayEvent for the paying screen (which screen is set beforehand in
 * BaseApplication.mCallbackType); a cancelled or failed one only shows a toast and leaves the
 * screen as it is.
 */
public class GetPrepayIdTask extends AsyncTask<Void, Void, PayReq> {

    private final double mPrice;
    private final Activity mActivity;
    private final String mTradeNo;
    private final String mCallbackUrl;
    private final String mPayDesc;
    private KProgressHUD mKProgressHUD;

    /**
     * @param price       支付金额(元)
     * @param activity    发起支付的界面
     * @param tradeNo     商户订单号
     * @param callbackUrl 服务端异步通知地址
     * @param payDesc     商品描述
     */
    public GetPrepayIdTask(double price, Activity activity, String tradeNo, String callbackUrl, String payDesc) {
        mPrice = price;
        mActivity = activity;
        mTradeNo = tradeNo;
        mCallbackUrl = callbackUrl;
        mPayDesc = payDesc;
    }

    @Override
    protected void onPreExecute() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(mActivity, "正在生成订单");
    }

    @Override
    protected PayReq doInBackground(Void... params) {
        PayReq req = new PayReq();
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        req.extData = getOrderInfo();
        return req;
    }

    /**
     * 订单参数: key=value pairs in key order, joined with '&'. WeChat counts the amount in fen,
     * so 12.5 yuan gives total_fee=1250.
     */
    private String getOrderInfo() {
        long totalFee = Math.round(mPrice * 100);
        StringBuilder sb = new StringBuilder();
        sb.append("body=").append(mPayDesc);
        sb.append("&notify_url=").append(mCallbackUrl);
        sb.append("&out_trade_no=").append(mTradeNo);
        sb.append("&total_fee=").append(String.format(Locale.ROOT, "%d", totalFee));
        sb.append("&trade_type=APP");
        return sb.toString();
    }

    @Override
    protected void onPostExecute(PayReq req) {
        if (mKProgressHUD != null) {
            mKProgressHUD.dismiss();
        }
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity);
        boolean sent = api.sendReq(req, new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                handlePayResp(resp);
            }
        });
        if (!sent) {
            ToastUtils.centerToast(mActivity, "无法调起微信支付");
        }
    }

    private void handlePayResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.centerToast(mActivity, "支付成功");
            int eventType = getPaidEventType(BaseApplication.mCallbackType);
            if (eventType != 0) {
                EventBus.getDefault().post(new PayEvent(eventType));
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            ToastUtils.centerToast(mActivity, "支付已取消");
        } else {
            ToastUtils.centerToast(mActivity, "支付失败");
        }
    }

    /**
     * The PayEvent type each paying screen waits for: 1 报名 (SignUpPayChooseActivity) -> 1000,
     * 2 预约 (PayChooseActivity) -> 1001, 3 活动 (ActionPayChooseActivity, ActionSignUpActivity)
     * -> 1002, 4 付费发布 (ReleasePayChooseActivity) -> 1003; 0 for an unknown type.
     */
    private static int getPaidEventType(int callbackType) {
        switch (callbackType) {
            case 1:
                return 1000;
            case 2:
                return 1001;
            case 3:
                return 1002;
            case 4:
                return 1003;
            default:
                return 0;
        }
    }
}
