/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayReq (WeChat open SDK), which no package registry
 * serves: a payment request. Only the fields the app fills: a random nonce, the time stamp in
 * seconds, the package value and extData (the order, which WeChat hands back in PayResp).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String extData;
}
