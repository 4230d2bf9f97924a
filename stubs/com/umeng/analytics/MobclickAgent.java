/*
 * Stand-in for com.umeng.analytics.MobclickAgent (UMeng analytics SDK), which no package registry
 * serves. Page-time tracking is called from base/BaseActivity; the stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
