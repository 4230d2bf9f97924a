package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the booking job tests share: the main screen, lists, dialogs, toasts, and the other side's calls. */
abstract class BookingSteps extends AppTestBase {

    /** The access token of the trainee mainAs logged in, for the calls of the trainee's other device. */
    static String token;

    /** Logs in a trainee with this balance and opens the main screen once it knows the user. */
    static MainActivity mainAs(String tel, double balance) throws Exception {
        splash();
        token = api.state().seedTrainee(tel, balance);
        login(tel);
        MainActivity main = start(MainActivity.class);
        until(() -> BaseApplication.mUserInfo != null);
        return main;
    }

    /** Like waitFor, and the main looper's clock runs on meanwhile, for the screens' delayed requests. */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(100);
            Thread.sleep(20);
        }
    }

    /** My tab -> 我的预约: the order calendar, once today's orders are listed. */
    static MyOrderActivity myOrders(MainActivity main) throws Exception {
        click(main, R.id.ll_my);
        click(main, R.id.rl_my_yuyue);
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        until(() -> orders.findViewById(R.id.lv_order).getVisibility() == View.VISIBLE
                || orders.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        return orders;
    }

    /** Text of the last toast, the app's own toast views included. */
    static String shown() {
        return picToast() != null ? picToast() : toast();
    }

    /** Taps the button with this label in the dialog shown last (a TipDialog's 确定 / 取消). */
    static void tapDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", d != null && d.isShowing());
        tapText(d, label);
    }

    static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row at this adapter position, as the list's adapter draws it. */
    static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** The first row that shows this text, or -1. */
    static int rowWith(ListView list, String text) {
        for (int i = 0; i < rows(list); i++) {
            if (findText(row(list, i), text) != null) {
                return i;
            }
        }
        return -1;
    }

    static void tapRow(ListView list, int pos) {
        list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    static void pressRow(ListView list, int pos) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
        ShadowLooper.idleMainLooper();
    }

    /** A request to the stand-in as the trainee's other device makes it: /api/path with key, value pairs. */
    static JSONObject call(String path, Object... kv) throws Exception {
        return post(path, form(kv));
    }

    /** Books a coach from the trainee's other device: the new order's id. */
    static int book(int coachId, int subjectId, int plusDays, int begin, int end) throws Exception {
        JSONObject r = call("insertReservation", "access_token", token, "subject", subjectId, "coachId", coachId,
                "trainDate", day(plusDays), "beginTime", begin, "endTime", end, "trainingFieldId", 1, "mode", "S");
        assertTrue(r.toJSONString(), r.getIntValue("ret") == 0);
        return r.getJSONObject("data").getIntValue("id");
    }

    /** Today plus some days, yyyy-MM-dd. */
    static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The order as the stand-in holds it now. */
    static JSONObject order(int id) throws Exception {
        return call("queryReservationInfo", "access_token", token, "id", id).getJSONObject("data");
    }
}
