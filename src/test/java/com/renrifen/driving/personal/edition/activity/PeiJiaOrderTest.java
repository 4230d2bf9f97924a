/*
 * Books accompanied driving from PeiJiaActivity. The booking button is first tried without a place
 * and without a time. The hour dialog is then set to an end no later than the start, and to a span
 * under two hours. Each refusal is checked by its toast, with no time shown and no screen started.
 * A two-hour span then leads to the coach list, where one coach is booked and the saved order is
 * checked. hours returns its dialog so later tries can turn the end wheel again and press 确定 once
 * more.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Accompanied driving (陪驾) booked from the day and hour wheels and a pick-up place. */
@RunWith(RobolectricTestRunner.class)
public class PeiJiaOrderTest extends TimePlaceSteps {

    /** The day dialog: day cell, start and end wheel positions (hour 8 + position), then 确定. */
    private static Dialog hours(PeiJiaOrderActivity order, int cell, int start, int end) {
        click(order, R.id.rl_time);
        Dialog d = ShadowDialog.getLatestDialog();
        ((LinearLayout) d.findViewById(R.id.ll_date)).getChildAt(cell).performClick();
        ((StrArrayWheelView) d.findViewById(R.id.wv_start_time)).setCurrentItem(start);
        ((StrArrayWheelView) d.findViewById(R.id.wv_end_time)).setCurrentItem(end);
        d.findViewById(R.id.btn_sure).performClick();
        return d;
    }

    @Test
    public void accompaniedDrivingBookedAfterRefusedChoices() throws Exception {
        splash();
        login("13500080003");
        PeiJiaActivity mine = start(PeiJiaActivity.class);
        click(mine, R.id.tv_peijia);
        PeiJiaOrderActivity order = next(mine, PeiJiaOrderActivity.class);
        settle();
        click(order, R.id.ll_yuyue);
        assertEquals("请选择接送地点", toast());
        click(order, R.id.rl_place);
        pickPlace(order, "东门老街");
        click(order, R.id.ll_yuyue);
        assertEquals("请选择练车时间", toast());
        // Start and end both at position 10 give the same hour, 8 + 10 = 18, so the span is
        // refused.
        Dialog d = hours(order, 11, 10, 10);
        assertEquals("结束时间必须大于开始时间", toast());
        ((StrArrayWheelView) d.findViewById(R.id.wv_end_time)).setCurrentItem(11);
        d.findViewById(R.id.btn_sure).performClick();
        // End position 11 means 19, only one hour after 18, which is below the two-hour minimum.
        assertEquals("预约时间应不小于两小时", toast());
        assertEquals("", text(order, R.id.tv_time));
        // After both refusals no time is written and nothing is started, so the same dialog d is
        // reused below.
        assertNull(shadowOf(order).getNextStartedActivity());

        ((StrArrayWheelView) d.findViewById(R.id.wv_end_time)).setCurrentItem(12);
        d.findViewById(R.id.btn_sure).performClick();
        // Positions 10 and 12 give 18 and 20, so the time reads 18点-20点 on day(12), the day of
        // cell 11.
        assertEquals(day(12) + "   18点-20点", text(order, R.id.tv_time));
        click(order, R.id.ll_yuyue);
        OrderListActivity coaches = next(order, OrderListActivity.class);
        ListView list = ((PullToRefreshListView) coaches.findViewById(R.id.order_list)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 1's booking button is pressed, then the confirmation dialog is accepted.
        row(list, 1).findViewById(R.id.item_booking_btn).performClick();
        confirm("确定");
        waitFor(() -> coaches.isFinishing());
        next(coaches, OrderDetailActivity.class);
        JSONObject saved = api.state().ordersOf(BaseApplication.TOKEN).get(0);
        // The saved order must have subject 8, the picked day, district 190102 of the picked
        // place, and an amount of 400.
        assertEquals(8, saved.getIntValue("subject"));
        assertEquals(day(12), saved.getString("date"));
        assertEquals(190102, saved.getIntValue("distinctId"));
        assertEquals(400, saved.getDoubleValue("amount"), 0.001);
    }
}
