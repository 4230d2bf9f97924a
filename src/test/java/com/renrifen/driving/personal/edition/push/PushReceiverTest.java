/*
 * Feeds JPush custom-message broadcasts to the app and follows each message through the app. A
 * message is saved per user in the PushMsgInfo table, posted as a notification, shown in a
 * PushMsgDialog and listed in the message centre. There, opening a row marks it read, and edit
 * mode deletes ticked rows. push() sends the broadcast and idles briefly so the receiver runs, and
 * stored() reads back a user's rows in _id order. The second test covers messages with no
 * logged-in user or no type, and the text built for type 6.
 */
package com.renrifen.driving.personal.edition.push;

import static com.renrifen.driving.personal.edition.activity.MyInfoActivityTest.pick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.MessageActivity;
import com.renrifen.driving.personal.edition.activity.OrderDetailActivity;
import com.renrifen.driving.personal.edition.activity.TookTrainingDetailActivity;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.PushMsgDialog;
import com.renrifen.driving.personal.edition.model.PushMsgInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

/** A JPush custom message is stored, notified, shown in a dialog and listed in the message centre. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends AppTestBase {

    /**
     * This is the expected text once %s is filled with subname followed by time, here 科目二 plus 明天
     * 09:00.
     */
    private static final String BOOKED = "【温馨提醒】您预约的科目二明天 09:00练车已确认";
    /**
     * This message has no placeholder and is shown as sent.
     */
    private static final String TAKEN = "您发布的陪练计划已被教练接单";

    @Test
    public void messageIsStoredNotifiedShownAndListed() throws Exception {
        final String tel = "13500060041";
        splash();
        login(tel);
        MainActivity main = start(MainActivity.class);
        push("{\"data\":{\"type\":2,\"reservationId\":31,\"msg\":\"【温馨提醒】您预约的%s练车已确认\","
                + "\"subname\":\"科目二\",\"time\":\"明天 09:00\"}}");
        push("{\"data\":{\"type\":7,\"reservationId\":45,\"msg\":\"" + TAKEN + "\"}}");

        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Both messages get a notification, and the first one's text has the placeholder filled
        // in.
        assertEquals(2, shown.size());
        assertEquals(BOOKED, shadowOf(shown.get(0)).getContentText());
        List<PushMsgInfo> rows = stored(tel);
        assertEquals(2, rows.size());
        // Rows come in _id order, so index 0 is the booking message, still unread.
        assertFalse(rows.get(0).isRead());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushMsgDialog);
        assertNotNull(findText(dialog, BOOKED));
        pick(dialog, TAKEN);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(TookTrainingDetailActivity.class.getName(), opened.getComponent().getClassName());
        // For type 7, reservationId 45 arrives as a string extra named trainingPlanId, and the
        // picked row becomes read.
        assertEquals("45", opened.getStringExtra("trainingPlanId"));
        assertTrue(stored(tel).get(1).isRead());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        click(main, R.id.ll_my);
        click(main, R.id.rl_message);
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.lv_message);
        assertEquals(TAKEN, ((PushMsgInfo) list.getAdapter().getItem(0)).getMsg()); // newest first
        touchRow(list, 1); // the unread booking message opens its order and is read
        opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        // For type 2, reservationId becomes an int extra named orderId.
        assertEquals(31, opened.getIntExtra("orderId", 0));
        assertTrue(stored(tel).get(0).isRead());
        click(messages, R.id.activity_my_message_text); // 编辑
        tapText(messages, "删除");
        // Deleting with nothing ticked only shows a warning.
        assertEquals("您没有选中任何项", toast());
        // In edit mode a touch ticks the row instead of opening it, which the null check below
        // confirms.
        touchRow(list, 1); // tick the older message
        assertNull(shadowOf(messages).getNextStartedActivity());
        tapText(messages, "删除");
        assertEquals("删除成功", toast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(TAKEN, stored(tel).get(0).getMsg());
        // Only the ticked booking row is removed, from both the list and the table.
        assertEquals(1, stored(tel).size());

        // a later order message: the first one's notification still opens its own order
        push("{\"data\":{\"type\":2,\"reservationId\":32,\"msg\":\"【温馨提醒】您预约的%s练车已确认\","
                + "\"subname\":\"科目三\",\"time\":\"后天 10:00\"}}");
        // shown was taken before the new push, so its first element is still the first
        // notification. Its intent must still hold 31, not the later 32.
        PendingIntent first = shown.get(0).contentIntent;
        assertFalse(shadowOf(first).isCanceled());
        assertEquals(31, shadowOf(first).getSavedIntent().getIntExtra("orderId", 0));
    }

    @Test
    public void messageWithoutUserIsDroppedAndSignUpFeeTextIsBuilt() throws Exception {
        final String tel = "13500060042";
        String fee = "{\"data\":{\"type\":6,\"reservationId\":8,\"msg\":\"C1普通班\",\"subname\":\"第二期\",\"amount\":\"1500\"}}";
        push(fee); // nobody logged in: nothing kept
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With no user, no notification is posted at all.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        splash();
        login(tel);
        MainActivity main = start(MainActivity.class);
        push("{\"data\":{\"msg\":\"no type\"}}"); // a message without a type is dropped
        push(fee);
        // Only the fee message is stored, so the untyped message left no row.
        assertEquals(1, stored(tel).size());
        // The text is built from msg, subname and amount placed in fixed wording. Here C1普通班, 第二期
        // and 1500 fill the three gaps.
        assertEquals("【温馨提醒】亲，您报名的C1普通班 第二期费用1500请及时缴纳,如有疑问请咨询客服电话400-000-000",
                stored(tel).get(0).getMsg());
        pick(ShadowDialog.getLatestDialog(), stored(tel).get(0).getMsg());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getComponent().getClassName().endsWith("SignUpPayActivity"));
        // The pay screen is matched by a suffix of its class name, and reservationId 8 arrives as
        // a string named registrationId.
        assertEquals("8", opened.getStringExtra("registrationId"));
    }

    /**
     * Sends the JSON as EXTRA_MESSAGE to the app's own package, then idles 10 ms so the receiver
     * and any dialog run before the checks.
     */
    private static void push(String message) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idleFor(10);
    }

    /**
     * Returns one phone number's rows ordered by _id ascending. The number is spliced into the
     * where clause as a quoted string.
     */
    private static List<PushMsgInfo> stored(String tel) {
        return DaoSession.getInstance(RuntimeEnvironment.getApplication())
                .queryArray("PushMsgInfo", PushMsgInfo.class, " userTel = '" + tel + "'", " _id");
    }
}
