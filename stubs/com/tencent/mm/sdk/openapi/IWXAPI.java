/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (WeChat open SDK), which no package registry
 * serves. Reduced to one call: send a request and have WeChat's answer delivered to a handler.
 * (The real SDK answers through the app's wxapi entry activity; the stand-in answers the handler
 * directly.)
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Sends req to WeChat; the answer goes to handler on the main thread. Returns false when the
     * request could not be sent.
     */
    boolean sendReq(BaseReq req, IWXAPIEventHandler handler);
}
