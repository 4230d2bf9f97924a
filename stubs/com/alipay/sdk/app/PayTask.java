/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay mobile payment SDK), which no package registry
 * serves. No payment can be made here: pay() always answers as if the user cancelled (status
 * 6001); it never reports a paid order. Like the real call it is meant for a background thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Result of every payment: user cancelled. */
    private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /**
     * Would show the Alipay payment for orderInfo and return its result string
     * ("resultStatus={...};memo={...};result={...}"). Always returns the cancelled result.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return RESULT_CANCELLED;
    }
}
