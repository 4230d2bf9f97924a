/*
 * Turns JPush broadcasts into stored messages and tappable notifications. Only custom messages
 * lead to any work, and only while a user is logged in. The JSON payload is parsed into a
 * PushMsgInfo, its text is filled in or replaced according to its numeric type, and the record is
 * saved through DaoSession. A PendingIntent is then chosen for the screen matching the type, and a
 * notification is shown. Finally MainEvent(-1001) is posted on EventBus. The notification id
 * counter is shared by every call on this receiver instance.
 */
package com.renrifen.driving.personal.edition.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.OrderDetailActivity;
import com.renrifen.driving.personal.edition.activity.SignUpPayActivity;
import com.renrifen.driving.personal.edition.activity.TookTrainingDetailActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;
import com.renrifen.driving.personal.edition.util.DateHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Notification id for the next message. It starts at 10 and grows by one per notification
     * shown, so within one receiver instance each message gets its own entry instead of replacing
     * the last.
     */
    private int mNotifyNum = 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field so the helper methods below can reach it without passing it through.
        mContext = context;
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Log.v("==================","===============push==============");
        // Only ACTION_MESSAGE_RECEIVED leads to any work; the notification-received and
        // notification-opened branches do nothing.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)){//通知显示时

        }else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)){//点击通知时

        }else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)){
            handleMessageReceived(intent,bundle);
        }

    }

    /**
     * 收到自定义消息
     *
     * @param intent
     * @param bundle
     */
    private void handleMessageReceived(Intent intent, Bundle bundle) {
        try {
            // The payload must be JSON with a "data" object holding an int "type". Any parse
            // failure, missing key or bad array index in this block lands in the catch below, and
            // nothing further happens for that message.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.v("==================","===============" + message + "==============");
            JSONObject json = new JSONObject(message);
            int type = json.getJSONObject("data").getInt("type");
            PendingIntent pendingIntent = null;
            // With no logged-in user the message is dropped: nothing is stored, shown or posted.
            if (BaseApplication.mUserInfo != null){
                PushMsgInfo pushMsgInfo = JSON.parseObject(json.getString("data"),PushMsgInfo.class);
                pushMsgInfo.setUserTel(BaseApplication.mUserInfo.getTel());
                // Stamps the stored record with the current user's phone number and the local time
                // of receipt.
                pushMsgInfo.setNoticeTime(DateHelper.formatDataToYMDMS(System.currentTimeMillis()));
                String newMsg = "";
                String[] splitMsgs = null;
                switch (type){
                    case 2:
                        // Fills a server template by splitting it on the literal "%s". For "A%sB"
                        // the pieces are ["A","B"], and the text becomes "A" + subname + time +
                        // "B", so subname and time fill one slot together.
                        splitMsgs = pushMsgInfo.getMsg().split("%s");
                        newMsg = splitMsgs[0] + pushMsgInfo.getSubname() + pushMsgInfo.getTime() + splitMsgs[1];
                        pushMsgInfo.setMsg(newMsg);
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);

                        pendingIntent = initPendingIntentToOrderDetail(mContext, pushMsgInfo);

                        break;
                    case 3:
                        splitMsgs = pushMsgInfo.getMsg().split("%s");
                        // Same scheme with two slots: "A%sB%sC" gives A + subname + time + B +
                        // name + C.
                        newMsg = splitMsgs[0] + pushMsgInfo.getSubname() + pushMsgInfo.getTime() + splitMsgs[1]
                                   + pushMsgInfo.getName() + splitMsgs[2];
                        pushMsgInfo.setMsg(newMsg);
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);

                        pendingIntent = initPendingIntentToOrderDetail(mContext, pushMsgInfo);
                        break;
                    case 4:
                        // Type 4 discards the server text and builds fixed text from the time and
                        // subname.
                        newMsg = "【温馨提醒】亲，您" + pushMsgInfo.getTime() + " " + pushMsgInfo.getSubname() + "的练车订单教练已评价";
                        pushMsgInfo.setMsg(newMsg);
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);

                        pendingIntent = initPendingIntentToOrderDetail(mContext, pushMsgInfo);
                        break;
                    case 6:
                        // Type 6 reuses the incoming msg field as the item name inside a fixed
                        // payment reminder that also shows subname and amount. A tap opens the
                        // sign-up payment screen.
                        newMsg = "【温馨提醒】亲，您报名的" + pushMsgInfo.getMsg() + " " + pushMsgInfo.getSubname() + "费用" + pushMsgInfo.getAmount()
                                + "请及时缴纳,如有疑问请咨询客服电话400-000-000";
                        pushMsgInfo.setMsg(newMsg);
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);

                        pendingIntent = initPendingIntentToSignPay(mContext, pushMsgInfo);
                        break;
                    case 7:
                    // Types 7, 8 and 11 keep the server text unchanged and open the training-plan
                    // detail.
                    case 8:
                    case 11:
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);

                        pendingIntent = initPendingIntentToTrainingDetail(mContext, pushMsgInfo);
                        break;
                    default:
                        //入库
                        DaoSession.getInstance(mContext).insert(PushMsgInfo.class.getSimpleName(), PushMsgInfo.class,pushMsgInfo);
                        // Any other type is stored as received, and a tap opens the main screen.
                        pendingIntent = initPendingIntentToMain(mContext);
                        break;
                }

                // Every branch of the switch assigns pendingIntent, so the notification always has
                // a tap target.
                showNotification(mContext, pushMsgInfo, pendingIntent);

                // Posted only after the record has been inserted, so a subscriber handling
                // MainEvent(-1001) finds the new message already in storage.
                EventBus.getDefault().post(new MainEvent(-1001));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(Context context,PushMsgInfo pushMsgInfo,PendingIntent pendingIntent){
        //用户可以点击的通知
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launch);
        builder.setContentTitle(context.getString(R.string.app_name));
        // Tapping dismisses the notification. DEFAULT_ALL asks for the default sound, vibration
        // and lights.
        builder.setAutoCancel(true);
        builder.setContentText(pushMsgInfo.getMsg());
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pendingIntent);//点击后激活
        builder.setLights(Color.GREEN, 0, 1);
        builder.setTicker(pushMsgInfo.getMsg());
        Notification notification = builder.build();
        notification.icon = R.drawable.ic_launch;
        // Uses the current counter value and then advances it, which gives each message a
        // different id.
        notifyManager.notify(mNotifyNum, notification);
        mNotifyNum++;
    }

    /**
     * 进入首页
     *
     * @param context
     * @return
     */
    private PendingIntent initPendingIntentToMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The fixed request code 0 with FLAG_UPDATE_CURRENT means every main-screen notification
        // shares one PendingIntent. Sharing loses nothing because this intent carries no extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 进入订单详情
     *
     * @param context
     * @return
     */
    private PendingIntent initPendingIntentToOrderDetail(Context context,PushMsgInfo pushMsgInfo) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId",pushMsgInfo.getReservationId());
        // PendingIntent identity ignores extras, so each order-detail PendingIntent gets its own
        // request code; otherwise FLAG_CANCEL_CURRENT would cancel the earlier one.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 进入培训计划详情
     *
     * @param context
     * @return
     */
    private PendingIntent initPendingIntentToTrainingDetail(Context context, PushMsgInfo pushMsgInfo) {
        Intent intent = new Intent(context, TookTrainingDetailActivity.class);
        // The id is passed as a String by appending "", unlike the order-detail extra, so the
        // receiving screen must read it as a String.
        intent.putExtra("trainingPlanId", pushMsgInfo.getReservationId() + "");
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 进入报名缴费
     *
     * @param context
     * @return
     */
    private PendingIntent initPendingIntentToSignPay(Context context, PushMsgInfo pushMsgInfo) {
        Intent intent = new Intent(context, SignUpPayActivity.class);
        // Passed as a String. It gets its own request code, as the order intent does.
        intent.putExtra("registrationId", pushMsgInfo.getReservationId() + "");
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds a back stack for launching from a notification. The first intent restarts the task at
     * MainActivity, and the second opens the given activity on top, so Back from it returns to the
     * main screen.
     */
    private Intent[] makeIntentStack(Context context, Class activity) {
        Intent[] intents = new Intent[2];
        intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
        intents[1] = new Intent(context,activity);
        return intents;
    }
}
