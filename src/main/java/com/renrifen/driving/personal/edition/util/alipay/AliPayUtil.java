package com.renrifen.driving.personal.edition.util.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.renrifen.driving.personal.edition.config.Config;

import java.util.Locale;

/**
 * 支付宝支付工具类
 * <p/>
 * Builds the order info string for one payment and hands it to the Alipay SDK (PayTask) on a
 * background thread. The raw result string comes back to the caller's handler as a Message with
 * what = Config.ALI_PAY_FLAG (1) and obj = the result, which the caller reads with PayResult.
 */
public class AliPayUtil {

    /**
     * @param price       支付金额(元)
     * @param handler     接收支付结果的Handler
     * @param activity    发起支付的界面
     * @param callbackUrl 服务端异步通知地址
     * @param payDesc     商品名称/描述
     * @param tradeNo     商户订单号
     */
    public static void sendToAliPay(double price, final Handler handler, final Activity activity,
                                    String callbackUrl, String payDesc, String tradeNo) {
        final String orderInfo = getOrderInfo(payDesc, payDesc, price, tradeNo, callbackUrl);

        // PayTask.pay blocks until the payment ends, so it must not run on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = Config.ALI_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    /**
     * 创建订单信息: key="value" pairs joined with '&'. The amount is in yuan with two decimals,
     * e.g. 12.5 gives total_fee="12.50".
     */
    static String getOrderInfo(String subject, String body, double price, String tradeNo, String notifyUrl) {
        StringBuilder orderInfo = new StringBuilder();
        // 商户网站唯一订单号
        orderInfo.append("out_trade_no=\"").append(tradeNo).append("\"");
        // 商品名称
        orderInfo.append("&subject=\"").append(subject).append("\"");
        // 商品详情
        orderInfo.append("&body=\"").append(body).append("\"");
        // 商品金额
        orderInfo.append("&total_fee=\"").append(String.format(Locale.ROOT, "%.2f", price)).append("\"");
        // 服务器异步通知页面路径
        orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
        // 服务接口名称，固定值
        orderInfo.append("&service=\"mobile.securitypay.pay\"");
        // 支付类型，固定值
        orderInfo.append("&payment_type=\"1\"");
        // 参数编码，固定值
        orderInfo.append("&_input_charset=\"utf-8\"");
        // 未付款交易的超时时间
        orderInfo.append("&it_b_pay=\"30m\"");
        return orderInfo.toString();
    }
}
