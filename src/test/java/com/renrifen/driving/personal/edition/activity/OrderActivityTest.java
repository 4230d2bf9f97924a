/*
 * Books a coach through the order flow. OrderActivity is given a subject, a day and hours from the
 * wheels, and a searched place. OrderListActivity's pull-to-refresh list of free coaches is then
 * checked twice: as another trainee takes a coach, and as paging reaches an empty second page.
 * Finally one coach is booked, and the saved order is compared with those choices and with the
 * coach that was tapped.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Subject, day, hours and pick-up place -> the free coaches, page by page -> one booked. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends TimePlaceSteps {

    @Test
    public void listsFreeCoachesAndBooksOne() throws Exception {
        splash();
        login("13500080002");
        OrderActivity order = start(OrderActivity.class);
        waitForReplies(); // the four rows are 科目一 to 科目四 by position: the second books 科目二
        click(order, R.id.relative_2);
        ((View) order.findViewById(R.id.activity_order_choose_time).getParent()).performClick();
        ((LinearLayout) order.findViewById(R.id.scroll_content)).getChildAt(7).performClick();
        ((StrArrayWheelView) order.findViewById(R.id.year)).setCurrentItem(6);
        ((StrArrayWheelView) order.findViewById(R.id.month)).setCurrentItem(8);
        // The assert pins down what the wheel positions 6 and 8 and child 7 select: day(8) with
        // the 14点-16点 span.
        click(order, R.id.btn_datetime_sure);
        assertEquals(day(8) + "   14点-16点", text(order, R.id.activity_order_choose_time));
        ((View) order.findViewById(R.id.activity_order_choose_place).getParent()).performClick();
        pickPlace(order, "深圳大学");

        click(order, R.id.activity_order_btn);
        OrderListActivity coaches = next(order, OrderListActivity.class);
        PullToRefreshListView pull = (PullToRefreshListView) coaches.findViewById(R.id.order_list);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        int shown = list.getAdapter().getCount();
        // first is the name in row 1, the row that is booked at the end.
        String first = text(row(list, 1), R.id.item_booking_name);

        // someone else takes the first coach at that time: pulling the list down drops the coach
        waitForReplies();
        // The other trainee's booking of the first coach for the same day and hours must return
        // code 0 before the list is refreshed.
        assertEquals(0, callAs("13500080092", "insertReservation", "subject", "6", "trainDate", day(8),
                "beginTime", "14", "endTime", "16", "coachId", coach(first).getString("id")).getIntValue("code"));
        pull.setRefreshing();
        // The refresh drops exactly that coach, so the count falls by one and row 1 then names a
        // different coach.
        waitFor(() -> list.getAdapter().getCount() == shown - 1);
        String second = text(row(list, 1), R.id.item_booking_name);
        assertNotEquals(first, second);

        // the end of the list asks for page 2, which is empty: the rows stay as they were
        scrollToEnd(list);
        String url = coaches.getString(R.string.server_ip) + coaches.getString(R.string.seachBookingInformation);
        // The page-2 request is found in the log kept under the full search URL as its tag, by its
        // page.pageNo=2 parameter.
        waitFor(() -> ShadowLog.getLogsForTag(url).toString().contains("page.pageNo=2"));
        idleFor(500);
        // After idling, the count still equals shown - 1, because the empty page added no rows.
        waitFor(() -> list.getAdapter().getCount() == shown - 1);

        row(list, 1).findViewById(R.id.item_booking_btn).performClick();
        confirm("确定");
        waitFor(() -> coaches.isFinishing());
        assertEquals(second, text(next(coaches, OrderDetailActivity.class), R.id.activity_order_detail_coach_name));
        // The saved order must carry the second coach, the chosen day, the place as city plus
        // district plus name, and an amount of 240.
        JSONObject saved = api.state().ordersOf(BaseApplication.TOKEN).get(0);
        assertEquals(coach(second).getIntValue("id"), saved.getIntValue("coachId"));
        assertEquals(day(8), saved.getString("date"));
        assertEquals("深圳市南山区深圳大学", saved.getString("rendezvous"));
        assertEquals(240, saved.getDoubleValue("amount"), 0.001);
    }
}
