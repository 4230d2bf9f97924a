/*
 * Tests the bills list and the wallet against the api server. payPlan creates and pays a one-hour
 * plan through the endpoints the publish screens use, and each call leaves one bill of 120. The
 * local post helper adds the current token and fails the test on any nonzero reply code. The first
 * test pays eleven plans from a balance of 2000. It checks ten rows on page 1, the eleventh row
 * loaded by scrolling, a refresh, one bill's detail and the wallet. The second checks a promotion
 * income bill and the error toast on a refused token.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bills, from the My tab, and the wallet screen. */
@RunWith(RobolectricTestRunner.class)
public class MyBillTest extends AppTestBase {

    /** Eleven paid plans: page 1 shows ten, the last row loads the eleventh, a pull reloads page 1; one bill's detail. */
    @Test
    public void billsPageByPageRefreshAndDetail() throws Exception {
        splash();
        api.state().seedTrainee("13500120011", 2000);
        login("13500120011");
        for (int day = 1; day <= 11; day++) {
            payPlan(day);
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.rl_my_bill);
        MyBillActivity bills = next(main, MyBillActivity.class);
        ListView list = list(bills);
        // 2000 minus eleven payments of 120 is 680, which the header shows once the first ten rows
        // are in.
        waitFor(() -> rows(list) == 10 && text(bills, R.id.pay_my_money).equals("￥680.0"));

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Reports items 1 to 10 of 11 as visible, which puts the last on screen; going idle then
        // loads the next page, holding the eleventh bill.
        scroll.onScroll(list, 1, 10, 11);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(list) == 11);

        waitForReplies();
        payPlan(12);
        ((PullToRefreshListView) bills.findViewById(R.id.activity_my_bill_list)).setRefreshing();
        // A refresh reloads only page 1, so the list drops back to ten rows and a twelfth payment
        // takes the balance to 2000 - 12 × 120 = 560.
        waitFor(() -> rows(list) == 10 && text(bills, R.id.pay_my_money).equals("￥560.0"));

        // Position 1 is the first bill below the refresh header.
        list.performItemClick(null, 1, 1);
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        assertEquals("120.0元", text(detail, R.id.activity_my_bill_amount));
        assertEquals("个人账户", text(detail, R.id.activity_bill_detail_pay_way));
        // the detail's own reply (the name shows at once, from the list's row)
        waitFor(() -> text(detail, R.id.activity_my_bill_start_time).length() > 0);
        assertEquals("发布练车", text(detail, R.id.activity_my_bill_detail));
        assertTrue(text(detail, R.id.activity_my_bill_start_time).endsWith(" 07:00-08:00"));

        PayActivity wallet = start(PayActivity.class);
        assertEquals("560.0", text(wallet, R.id.pay_my_money));
        assertEquals(api.state().trainee(BaseApplication.TOKEN).getString("promotionCode"), text(wallet, R.id.pay_yh));
        tapText(wallet.getWindow().getDecorView(), "账单");
        next(wallet, MyBillActivity.class);
    }

    /** A promotion bill reads as income without payment rows; a refused list shows its message. */
    @Test
    public void promotionBillAndRefusedList() throws Exception {
        splash();
        login("13500120012");
        post("usePromotionCode", "promotionCode", "NEWUSER50");
        MyBillActivity bills = start(MyBillActivity.class);
        ListView list = list(bills);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(null, 1, 1);
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        assertEquals("+50.0元", text(detail, R.id.activity_my_bill_amount));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_my_bill_inv).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_my_bill_relative_1).getVisibility());

        // The next screen reads this token, which the server refuses, so its bill query fails and
        // shows the failure toast.
        SharedPreferencesUtil.setStringPreferences(bills, "token", "expired"); // the login has run out
        start(MyBillActivity.class);
        waitFor(() -> "查询账单失败".equals(toast()));
    }

    // ------------------------------------------------------------------ helpers

    /** A one-hour plan in some days, paid from the balance (as the publish screens do): one bill of 120. */
    private static void payPlan(int inDays) throws Exception {
        // The date is today plus inDays, so each call puts its plan on its own day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, inDays);
        JSONObject plan = post("insertTrainPlanByTrainee", "dateStr", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
                "startTimeStr", "07:00:00", "endTimeStr", "08:00:00", "trainingFieldIds", "1", "subject", "6", "duration", "1");
        // Takes trainingPlanId from the insert reply, so this payment must follow that insert.
        post("payBillOfTrainingPlan", "reservation2Id", plan.getJSONObject("data").getString("trainingPlanId"),
                "payAmount", "0.0", "payMethod", "4");
    }

    private static JSONObject post(String path, String... kv) throws Exception {
        // The assertion shows the server's msg when the reply code is not 0.
        JSONObject reply = post(path, "access_token=" + BaseApplication.TOKEN + "&" + form((Object[]) kv));
        assertEquals(reply.getString("msg"), 0, reply.getIntValue("code"));
        return reply;
    }

    private static ListView list(MyBillActivity bills) {
        return ((PullToRefreshListView) bills.findViewById(R.id.activity_my_bill_list)).getRefreshableView();
    }

    /** Bill rows, without the refresh header. */
    private static int rows(ListView list) {
        // No adapter yet counts as zero rows; subtracting the header views makes a full first page
        // count as 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

}
