/*
 * Checks the order lists built from a trainee's bookings. One test books, cancels and deletes
 * orders in MyOrderActivity, then uses its month calendar to show another day and open a detail.
 * The other test checks DemoActivity, PeiJiaActivity and a PeijiaFragment hosted in a bare
 * FragmentActivity against the same kind of data. Bookings come from BookingSteps and direct API
 * calls, and each ListView is polled with until. marked and pick walk the calendar ListView, whose
 * adapter items are lists of DateInfo, and match a cell by formatting its date as yyyy-MM-dd
 * against day(plusDays).
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ListView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.fragment.PeijiaFragment;
import com.renrifen.driving.personal.edition.model.DateInfo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My orders by day (MyOrderActivity from My tab -> 我的预约, and the other calendar views over the same orders). */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest extends BookingSteps {

    @Test
    public void ordersAreMarkedListedDeletedAndOpened() throws Exception {
        MainActivity main = mainAs("13500070031", 0);
        book(1, 6, 0, 20, 21);
        int cancelled = book(1, 6, 0, 21, 22);
        // The second booking is cancelled through the API, so the list holds one unpaid and one
        // cancelled order.
        call("cancelReservation", "access_token", token, "id", cancelled);
        book(2, 6, 2, 20, 21); // coach 2 gives no 长训, which can take a whole day
        MyOrderActivity orders = myOrders(main);

        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // Three bookings give two rows: the list shows one day, and the third order only appears
        // once day +2 is picked below.
        until(() -> rows(list) == 2);
        assertEquals(0, rowWith(list, "待支付")); // unfinished orders first
        assertEquals(1, rowWith(list, "已取消"));
        assertTrue(marked(orders, 0));
        assertFalse(marked(orders, 1));
        // Day +1 has no order, so only today and day +2 are marked.
        assertTrue(marked(orders, 2));

        // Pressing the cancelled row and confirming the dialog deletes it.
        pressRow(list, 1);
        tapDialog("确定");
        until(() -> "删除成功".equals(shown()));
        assertEquals(1, rows(list));
        // The server still lists two reservations: the unpaid one today and the one on day +2.
        assertEquals(2, call("queryUserReservationList", "access_token", token).getJSONArray("data").size());

        // the day after tomorrow, picked in the month calendar
        click(orders, R.id.tv_month);
        pick(orders, 2);
        // Polls until row 0 is the day +2 order; that row then opens a detail that must show the
        // same time span.
        until(() -> rowWith(list, "练车时间:" + day(2) + " 20:00 - 21:00") == 0);
        tapRow(list, 0);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        until(() -> (day(2) + " 20:00 - 21:00").equals(text(detail, R.id.activity_order_detail_dur)));
    }

    /** DemoActivity lists the day's orders and keeps an unfinished one; PeiJiaActivity and PeijiaFragment show 陪驾 orders only. */
    @Test
    public void calendarViewsOverTheSameOrders() throws Exception {
        mainAs("13500070032", 0);
        book(1, 6, 0, 22, 23);
        book(4, 8, 0, 20, 21);
        call("cancelReservation", "access_token", token, "id", book(1, 6, 0, 23, 24));

        // DemoActivity lists all three orders. Deleting the unpaid one is refused with a message,
        // while the cancelled one is deleted.
        DemoActivity demo = start(DemoActivity.class);
        ListView all = (ListView) demo.findViewById(R.id.lv_order);
        until(() -> rows(all) == 3);
        pressRow(all, rowWith(all, "待支付"));
        tapDialog("确定");
        assertEquals("您的预约还未完成，不能删除", shown());
        pressRow(all, rowWith(all, "已取消"));
        tapDialog("确定");
        until(() -> "删除成功".equals(shown()));
        // idleFor lets the list redraw before its child views are counted.
        idleFor(1000);
        assertEquals(2, all.getChildCount());
        assertEquals(2, call("queryUserReservationList", "access_token", token).getJSONArray("data").size());
        touchRow(all, 0); // the list still answers a tap
        next(demo, OrderDetailActivity.class);

        PeiJiaActivity peijia = start(PeiJiaActivity.class);
        ListView drives = (ListView) peijia.findViewById(R.id.lv_order);
        until(() -> rows(drives) == 1);
        // Only one of the three bookings is 陪驾, and it falls on today's calendar day.
        assertEquals(0, rowWith(drives, "科目:陪驾"));
        assertTrue(marked(peijia, 0));

        FragmentActivity host = start(FragmentActivity.class);
        PeijiaFragment fragment = new PeijiaFragment();
        // The transaction is executed at once, so the fragment's view exists before its list is
        // read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ListView month = (ListView) fragment.getView().findViewById(R.id.activity_my_order_list);
        until(() -> rows(month) == 1);
        assertEquals(0, rowWith(month, "科目:陪驾"));
    }

    /** Whether the month calendar marks today plus these days as a day with orders. */
    @SuppressWarnings("unchecked")
    private static boolean marked(android.app.Activity screen, int plusDays) {
        // Returns isHas for the first cell whose date matches. Cells without a date are skipped,
        // and a day found in no month fails the test.
        ListView months = (ListView) screen.findViewById(R.id.lv_calendar);
        for (int m = 0; m < rows(months); m++) {
            for (DateInfo d : (List<DateInfo>) months.getAdapter().getItem(m)) {
                // The formatted cell date must equal day()'s text exactly, so both must use the
                // yyyy-MM-dd pattern.
                if (d.getDate() != null && day(plusDays).equals(new SimpleDateFormat("yyyy-MM-dd").format(d.getDate()))) {
                    return d.isHas();
                }
            }
        }
        throw new AssertionError("no such day");
    }

    /** Taps today plus these days in the month calendar. */
    @SuppressWarnings("unchecked")
    private static void pick(MyOrderActivity orders, int plusDays) {
        ListView months = (ListView) orders.findViewById(R.id.lv_calendar);
        for (int m = 0; m < rows(months); m++) {
            List<DateInfo> days = (List<DateInfo>) months.getAdapter().getItem(m);
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).getDate() != null
                        && day(plusDays).equals(new SimpleDateFormat("yyyy-MM-dd").format(days.get(i).getDate()))) {
                    // The month's GridView is reached through its list row and clicked at index i,
                    // the same index as the cell in that month's DateInfo list. The view passed is
                    // null, so this works only while the click handler uses the position and not
                    // the view.
                    GridView grid = (GridView) row(months, m).findViewById(R.id.grid_date);
                    grid.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no such day");
    }
}
