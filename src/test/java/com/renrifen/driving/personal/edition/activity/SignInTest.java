/*
 * Tests coach sign-in through the app's screens, with the server side read and changed through
 * api.state(), callAs and coach. The first test searches a coach by phone from the main screen,
 * picks a subject and a time two days back, and signs in. It then checks the order saved for this
 * trainee and finds it again on the My orders month calendar. The second test opens SignInActivity
 * directly with a coach and checks three refusals in turn: no time chosen, an end time not before
 * now, and a slot the coach already has. signInTime drives the time dialog for both tests.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.util.CalendarUtil;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** A coach found by phone, signed in with for two days ago, then shown in My orders. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TimePlaceSteps {

    /**
     * Cell indexes for signInTime: index 6 is today, so 5 is yesterday and 4 is two days ago.
     */
    private static final int[] DAYS = {R.id.tv_date_0, R.id.tv_date_1, R.id.tv_date_2, R.id.tv_date_3, R.id.tv_date_4,
        R.id.tv_date_5, R.id.tv_date_6};

    /** The time dialog: day cell (6 is today), start and end wheel positions (hour 6 + position), 确定. */
    static void signInTime(SignInActivity a, int cell, int start, int end) {
        // The click opens the time dialog, and getLatestDialog must run right after it so it picks
        // up that dialog and not an earlier one.
        click(a, R.id.activity_sign_in_time);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(DAYS[cell]).performClick();
        ((StrArrayWheelView) d.findViewById(R.id.wv_start_time)).setCurrentItem(start);
        ((StrArrayWheelView) d.findViewById(R.id.wv_end_time)).setCurrentItem(end);
        // Nothing is checked here; callers read the time field or the toast afterwards to see
        // whether the choice was kept or refused.
        d.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void signInWithCoachFoundByPhone() throws Exception {
        // Logs in as this trainee and returns the main screen, which the test comes back to later
        // for My orders.
        MainActivity main = home("13500080007");
        click(main, R.id.tv_qian_dao);
        SearchCoachActivity search = next(main, SearchCoachActivity.class);
        ((EditText) search.findViewById(R.id.et_tel_code)).setText("13800138003");
        // The search reply comes in asynchronously, so the next lines poll until the list holds
        // exactly one coach.
        click(search, R.id.btn_search);
        ListView found = (ListView) search.findViewById(R.id.listView);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Taps the row's own sign-in button rather than the row itself.
        row(found, 0).findViewById(R.id.tv_sign_in).performClick();

        SignInActivity sign = next(search, SignInActivity.class);
        assertEquals("张伟", text(sign, R.id.activity_order_detail_coach_name));
        // The price arrives with a later reply, so this polls; 120 is the price before any subject
        // is chosen.
        waitFor(() -> "120.0元/小时".equals(text(sign, R.id.price)));
        click(sign, R.id.activity_coach_subject_choose);
        // Row 1 of the subject dialog is the choice that moves the price to 150.
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_group_list), 1);
        assertEquals("150.0元/小时", text(sign, R.id.price));
        // Cell 4 is two days ago; start position 2 gives hour 6 + 2 = 8 and end position 4 gives 6
        // + 4 = 10, hence "8点-10点" below.
        signInTime(sign, 4, 2, 4);
        assertEquals(day(-2) + "   8点-10点", text(sign, R.id.activity_sign_in_time));
        tapText(sign, "签到");
        // A successful sign-in closes the screen, so the test waits for that before reading the
        // toast.
        waitFor(() -> sign.isFinishing());
        assertEquals("签到成功", picToast());
        next(sign, OrderDetailActivity.class);
        // The first order stored for this token: amount 300 is 150 per hour × 2 hours (8 to 10).
        JSONObject saved = api.state().ordersOf(BaseApplication.TOKEN).get(0);
        assertEquals(2, saved.getIntValue("type"));
        assertEquals(day(-2), saved.getString("date"));
        assertEquals(300, saved.getDoubleValue("amount"), 0.001);

        // My orders: the day picked on the month calendar lists the session
        click(main, R.id.ll_my);
        // My tab, then its reservations entry.
        click(main, R.id.rl_my_yuyue);
        MyOrderActivity orders = next(main, MyOrderActivity.class);
        // Waits for the loading dialog to go so the calendar has its first reply.
        settle();
        click(orders, R.id.tv_month);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -2);
        // Row 1 of the calendar list is taken when two days ago is still in the current month, and
        // row 0 otherwise (for example on the 1st or 2nd). The same value minus one is passed to
        // getDateInfoList.
        int month = day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 1 : 0;
        // The cell counts back from the end of that date list, so the month's days are taken as
        // its last entries. For example, with 35 entries in a 31-day month, the 15th is cell 35 −
        // 31 + 15 − 1 = 18.
        int cell = CalendarUtil.getDateInfoList(month - 1).size() - day.getActualMaximum(Calendar.DATE)
                + day.get(Calendar.DATE) - 1;
        ((GridView) row((ListView) orders.findViewById(R.id.lv_calendar), month).findViewById(R.id.grid_date))
                .performItemClick(null, cell, cell);
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // The order list loads for the tapped day; the single session signed in above must be its
        // only row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("待支付", text(row(list, 0), R.id.item_my_order_status));
    }

    @Test
    public void missingOrWrongTimeAndTakenCoachAreRefused() throws Exception {
        // No main screen here: splash and login set up the session, then SignInActivity starts
        // with the coach as a CoachInfo extra.
        splash();
        login("13500080009");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class);
        // coach() queries the coach search without a login and takes its first hit, turned from
        // JSON into CoachInfo.
        intent.putExtra("coachInfo", JSON.toJavaObject(coach("C1001"), CoachInfo.class));
        SignInActivity sign = start(SignInActivity.class, intent);
        settle();
        // Signing in before any time is chosen is refused with a toast.
        tapText(sign, "签到");
        assertEquals("请选择练车时间", toast());
        // Today from 6:00 to 6 + 18 = 24:00: the end can never be before now, so the choice is
        // refused and the field stays empty.
        signInTime(sign, 6, 0, 18);
        assertEquals("结束时间必须小于当前时间", toast());
        assertEquals("", text(sign, R.id.activity_sign_in_time));

        // another trainee signed in with this coach yesterday 14-16
        assertEquals(0, callAs("13500080099", "insertReservation", "subject", "6", "trainDate", day(-1),
                "beginTime", "14", "endTime", "16", "coachId", "1", "isTrainingRegister", "2").getIntValue("code"));
        // Yesterday (cell 5) from 6 + 8 = 14 to 6 + 10 = 16, the same day and hours as the
        // reservation just inserted for the other trainee.
        signInTime(sign, 5, 8, 10);
        tapText(sign, "签到");
        waitFor(() -> "教练在该时段已被签到".equals(toast()));
        // A refused sign-in leaves the screen open and stores no order for this trainee.
        assertFalse(sign.isFinishing());
        assertEquals(0, api.state().ordersOf(BaseApplication.TOKEN).size());
    }
}
