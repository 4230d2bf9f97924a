/*
 * Checks that an earlier order can be booked again with the same coach on another day and period.
 * The earlier order is created directly through callAs, parsed into an OrderInfo and handed to the
 * rebook screen. The test then reads the seven-day list, taps a row's afternoon icon, sets two
 * wheels and confirms. It then compares the second order held by api.state() with the first. The
 * icon helper reports which drawable resource a row's image was built from, which is how free and
 * booked periods are told apart.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.*;

import com.alibaba.fastjson.*;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The coach of an earlier order booked again for another day and period. */
@RunWith(RobolectricTestRunner.class)
public class BookAgainTest extends TimePlaceSteps {

    /**
     * The row is drawn fresh from the adapter on each call, so the drawable reflects current data;
     * shadowOf returns the resource id the drawable was created from.
     */
    private static int icon(ListView list, int position, int id) {
        return shadowOf(((ImageView) row(list, position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sameCoachBookedAgain() throws Exception {
        splash();
        login("13500080006");
        // the earlier order: coach 2, in five days 18-20, picked up at 深圳大学
        JSONObject earlier = callAs("13500080006", "insertReservation", "subject", "6", "trainDate", day(5),
                "beginTime", "18", "endTime", "20", "mode", "S", "coachId", "2",
                "pickUpLocation", "深圳市南山区深圳大学", "districtId", "190103");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookAgainActivity.class);
        intent.putExtra("orderInfo", JSON.parseObject(earlier.getString("data"), OrderInfo.class));
        BookAgainActivity again = start(BookAgainActivity.class, intent);
        // The header shows the earlier order's date and begin hour, so day(5) and 18 become
        // "<day(5)> 18:00".
        assertEquals(day(5) + " 18:00", text(again, R.id.activity_book_again_date_time));
        ListView days = (ListView) again.findViewById(R.id.activity_book_again_list);
        // No row is read until the adapter lists all seven days.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() == 7);
        // Row 5's afternoon icon starts green and must turn yellow once the new order exists.
        assertEquals(R.drawable.my_order_again_green, icon(days, 5, R.id.item_book_again_aft));

        // the afternoon a day later: 14-16 on the wheels, confirmed
        row(days, 5).findViewById(R.id.item_book_again_aft).performClick();
        ((StrArrayWheelView) again.findViewById(R.id.year)).setCurrentItem(2);
        ((StrArrayWheelView) again.findViewById(R.id.month)).setCurrentItem(4);
        click(again, R.id.btn_datetime_sure);
        // The sure button raises a dialog, and only its 确定 sends the booking.
        confirm("确定");
        // The booking arrives as a second order under the logged-in token; it is polled for
        // because the request completes later.
        waitFor(() -> api.state().ordersOf(BaseApplication.TOKEN).size() == 2);
        waitFor(() -> icon(days, 5, R.id.item_book_again_aft) == R.drawable.my_order_again_yellow);
        assertEquals("预约成功", picToast());
        JSONObject booked = api.state().ordersOf(BaseApplication.TOKEN).get(1);
        assertEquals(2, booked.getIntValue("coachId"));
        // The wheel positions set above yield 14-16 on day(6), and the mode is M although the
        // earlier order was S.
        assertEquals(day(6) + " 14-16 M", booked.getString("date") + " " + booked.getIntValue("begin") + "-"
                + booked.getIntValue("end") + " " + booked.getString("mode"));
        // The pick-up place is carried over unchanged from the earlier order.
        assertEquals("深圳市南山区深圳大学", booked.getString("rendezvous"));
        assertEquals(192, booked.getDoubleValue("amount"), 0.001);
    }
}
