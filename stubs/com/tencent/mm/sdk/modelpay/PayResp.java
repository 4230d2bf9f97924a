/*
 * Stand-in for com.tencent.mm.sdk.modelpay.PayResp (WeChat open SDK), which no package registry
 * serves: the outcome of a PayReq (errCode 0 = paid), with the request's extData.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String extData;
}
