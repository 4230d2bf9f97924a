/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (MobTech ShareSDK), which no package registry serves.
 * Only initSDK/stopSDK are called; there are no share platforms here, so they only mark the SDK
 * as started or stopped.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static boolean sStarted;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        sStarted = true;
    }

    public static void stopSDK(Context context) {
        sStarted = false;
    }
}
