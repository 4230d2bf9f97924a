/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (WeChat open SDK), which no package registry
 * serves. The IWXAPI it makes reaches no WeChat app: a payment request is always answered, on the
 * main thread, with a PayResp saying the user cancelled (ERR_USER_CANCEL); never a paid result.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context) {
        return new IWXAPI() {
            private final Handler mMainHandler = new Handler(Looper.getMainLooper());

            @Override
            public boolean sendReq(BaseReq req, final IWXAPIEventHandler handler) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                final PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.errStr = "用户取消";
                resp.extData = ((PayReq) req).extData;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onResp(resp);
                        }
                    }
                });
                return true;
            }
        };
    }
}
