/*
 * Stand-in for cn.jpush.android.api.JPushInterface (JPush push SDK), which no package registry
 * serves. Only what the app uses: setAlias, and the broadcast action / extra names that
 * push/PushReceiver reads. There is no push server here: messages reach PushReceiver only as the
 * broadcast the manifest registers it for (action ACTION_MESSAGE_RECEIVED, text in EXTRA_MESSAGE).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    /** Broadcast action of a custom (pass-through) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Broadcast action sent when a notification is shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast action sent when the user opens a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Extra holding the text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private JPushInterface() {
    }

    /**
     * Binds this device to an alias. With no push server the alias is always accepted: the
     * callback is answered on the main thread with code 0, the alias, and no tags.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
