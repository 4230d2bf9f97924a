/*
 * Books long training end to end with the TimePlaceSteps helpers. From the main screen it picks a
 * date chip and finds a pick-up place by keyword. It then opens the coach list, books the row at
 * index 1 and confirms. It checks that the order detail shows that coach, and that the order the
 * server saved carries the expected mode, date, distinctId and amount.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the start, long training (长训) booked for a day at a pick-up place found by keyword. */
@RunWith(RobolectricTestRunner.class)
public class LongTrainOrderTest extends TimePlaceSteps {

    @Test
    public void longTrainingAtSearchedPlace() throws Exception {
        MainActivity main = home("13500080001");
        click(main, R.id.tv_chang_xun);
        LongTrainOrderActivity order = next(main, LongTrainOrderActivity.class);
        settle();
        click(order, R.id.rl_time);
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_date)).getChildAt(9).performClick();
        assertEquals(day(10) + "   7点-24点", text(order, R.id.tv_time));
        click(order, R.id.rl_place);
        pickPlace(order, "世界之窗");
        assertEquals("深圳市南山区世界之窗", text(order, R.id.tv_place));

        click(order, R.id.ll_yuyue);
        LongTrainingActivity coaches = next(order, LongTrainingActivity.class);
        ListView list = ((PullToRefreshListView) coaches.findViewById(R.id.long_training_list)).getRefreshableView();
        // Waits for more than one adapter item so that index 1 exists before its name is read and
        // its button tapped.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        String name = text(row(list, 1), R.id.item_booking_name);
        row(list, 1).findViewById(R.id.item_booking_btn).performClick();
        confirm("确定");
        waitFor(() -> coaches.isFinishing());
        assertEquals(name, text(next(coaches, OrderDetailActivity.class), R.id.activity_order_detail_coach_name));
        // This login placed no other order, so index 0 is the one just booked.
        JSONObject saved = api.state().ordersOf(BaseApplication.TOKEN).get(0);
        assertEquals("R", saved.getString("mode"));
        assertEquals(day(10), saved.getString("date"));
        assertEquals(190103, saved.getIntValue("distinctId"));
        assertEquals(3000, saved.getDoubleValue("amount"), 0.001);
    }
}
