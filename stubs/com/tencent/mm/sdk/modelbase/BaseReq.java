/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat open SDK), which no package registry
 * serves: a request sent to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
