/*
 * Stand-in for com.umeng.update.UmengUpdateAgent (UMeng auto-update SDK), which no package registry
 * serves. There is no update server: every check answers "no update" (status 1) to the listener,
 * on the main thread through a Handler. Only the members the app calls are here.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** Status reported by every check: no newer version. */
    private static final int STATUS_NO_UPDATE = 1;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private static UmengUpdateListener sListener;
    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateAutoPopup = true;

    private UmengUpdateAgent() {
    }

    /**
     * Starts a version check. The answer is posted to the main thread and goes to the listener
     * set at that moment, so a listener set right after this call still receives it.
     */
    public static void update(Context context) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Would show the "new version" dialog for updateInfo. The stand-in never reports an update,
     * so there is never anything to show.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }
}
