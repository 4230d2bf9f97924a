/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat open SDK), which no package registry
 * serves: WeChat's answer to a request, with its error code (ErrCode).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** Answer codes. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
}
