/*
 * Books coach slots through the app's booking tab and checks each result on screen and through
 * direct API calls. coachOf walks from the main screen through the training-field list and the
 * coach list to one coach's page. tapFreeSlot scans that page's seven-day plan for the first
 * clickable slot and returns its day and slot index, which the tests turn back into dates and
 * hours. The static token inherited from BookingSteps decides which trainee the direct calls act
 * as. The second test swaps it to book as another trainee and then restores it.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Book a coach slot from the booking tab (OrderNewActivity -> CoachOrderDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class BookCoachTest extends BookingSteps {

    /**
     * The six slot views of a plan row, in order; the tests treat index i as the hours 8+2i to
     * 10+2i.
     */
    private static final int[] SLOTS = {R.id.item_coach_destail_time_1, R.id.item_coach_destail_time_2,
            R.id.item_coach_destail_time_3, R.id.item_coach_destail_time_4, R.id.item_coach_destail_time_5,
            R.id.item_coach_destail_time_6};

    @Test
    public void booksAFreeSlotOfACoach() throws Exception {
        CoachOrderDetailsActivity coach = coachOf(mainAs("13500070001", 0), "李明");
        assertEquals("5年驾龄", text(coach, R.id.item_booking_year));

        click(coach, R.id.ll_coach_about);
        ListView about = (ListView) coach.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.listView);
        // The first review text must sit past row 0 and the second at row 0, which fixes their
        // order in the list.
        until(() -> rowWith(about, "李教练脾气好，很适合新手。") > 0);
        assertTrue(rowWith(about, "教学风格轻松，适合零基础学员。") == 0);

        click(coach, R.id.ll_yuyue_time);
        // Scanning from index 0 taps the earliest free slot; its {day, slot} pair feeds the checks
        // on the stored order.
        int[] slot = tapFreeSlot(coach, 0);
        tapDialog("确定");
        // The coach page closes on success, and the next screen is the new order's detail, still
        // unpaid.
        until(() -> coach.isFinishing());
        assertEquals("预约成功", shown());
        OrderDetailActivity detail = next(coach, OrderDetailActivity.class);
        assertEquals("未支付", text(detail, R.id.activity_order_detail_status));
        assertEquals("去付款", text(detail, R.id.activity_order_detail_btn));

        // the stand-in: the order is the trainee's, and the coach's plan shows the slot as the trainee's own
        JSONObject o = call("queryUserReservationList", "access_token", token).getJSONArray("data").getJSONObject(0);
        assertEquals(day(slot[0]), o.getString("trainDate"));
        // For slot 0 the expected start is "08:00:00"; for slot 1 it is "10:00:00".
        assertEquals(String.format("%02d:00:00", 8 + 2 * slot[1]), o.getString("startHour"));
        assertEquals(240, o.getIntValue("amount"));
        JSONArray plan = call("queryingCoachTrainingPlan", "access_token", token, "coachId", 2, "subjectId", 6)
                .getJSONArray("data");
        // The plan's row for the booked day has one field per slot, available1 to available6, so
        // slot index 0 reads available1.
        assertEquals("2", plan.getJSONObject(slot[0]).getString("available" + (slot[1] + 1)));
    }

    /** A slot someone else took meanwhile, or a time the trainee has meanwhile booked elsewhere, is refused with its message. */
    @Test
    public void takenSlotIsRefused() throws Exception {
        CoachOrderDetailsActivity coach = coachOf(mainAs("13500070002", 0), "李明");
        String me = token;
        int[] slot = tapFreeSlot(coach, 0);
        // The first trainee's token is kept in me, and token now names a second trainee, so book()
        // takes the tapped hours as someone else before 确定 is pressed.
        token = api.state().seedTrainee("13500070003", 0);
        book(2, 6, slot[0], 8 + 2 * slot[1], 10 + 2 * slot[1]);
        tapDialog("确定");
        until(() -> "预约失败".equals(shown()));
        assertFalse(coach.isFinishing());

        // Restoring token makes the next book() and the final count act for the first trainee
        // again.
        token = me;
        // The scan resumes just past the used slot at index day*6+slot+1; for example, day 1 slot
        // 5 gives 12, the first slot of day 2.
        slot = tapFreeSlot(coach, slot[0] * 6 + slot[1] + 1);
        // The trainee's own other device books coach 3 at the same hours, so the app's confirm
        // clashes with an existing order of the same trainee.
        book(3, 6, slot[0], 8 + 2 * slot[1], 10 + 2 * slot[1]);
        tapDialog("确定");
        until(() -> "您这个时间段有预约了不能预约".equals(shown()));
        assertFalse(coach.isFinishing());
        // Exactly one order remains, the coach-3 one from book(), so neither confirm made in the
        // app was stored.
        assertEquals(1, call("queryUserReservationList", "access_token", me).getJSONArray("data").size());
    }

    /** The screen turned (recreated) while it loads still books, with the coach's subject. */
    @Test
    public void turnedScreenStillBooks() throws Exception {
        CoachOrderDetailsActivity first = coachOf(mainAs("13500070004", 0), "李明");
        // A second controller built from the first page's intent is recreated, so the booking runs
        // on a freshly recreated instance.
        ActivityController<CoachOrderDetailsActivity> screen =
                Robolectric.buildActivity(CoachOrderDetailsActivity.class, first.getIntent()).setup();
        CoachOrderDetailsActivity coach = screen.recreate().get();
        tapFreeSlot(coach, 0);
        tapDialog("确定");
        until(() -> coach.isFinishing());
        // The stored order's subject must be "6", matching the subject 6 that the other tests use
        // in their plan and booking calls for this coach.
        assertEquals("6", call("queryUserReservationList", "access_token", token).getJSONArray("data").getJSONObject(0)
                .getString("subject"));
    }

    /** Booking tab -> 南山西丽训练场 -> the coach of that name. */
    private static CoachOrderDetailsActivity coachOf(MainActivity main, String name) throws Exception {
        // The list toggle is shown only after the tab has loaded, and tapping it brings up the
        // training-field list.
        until(() -> main.findViewById(R.id.iv_show_list).getVisibility() == View.VISIBLE);
        click(main, R.id.iv_show_list);
        ListView fields = (ListView) main.findViewById(R.id.lv_trainingField);
        tapRow(fields, rowWith(fields, "南山西丽训练场"));
        OrderNewActivity coaches = next(main, OrderNewActivity.class);
        ListView list = (ListView) coaches.findViewById(R.id.order_list);
        until(() -> rowWith(list, name) >= 0);
        // The click that opens the coach page is on the row's inner layout, not on the list item.
        row(list, rowWith(list, name)).findViewById(R.id.layout).performClick();
        return next(coaches, CoachOrderDetailsActivity.class);
    }

    /** Taps the first free slot of the coach's plan from this one on (day * 6 + slot): {day from today, slot}. */
    private static int[] tapFreeSlot(CoachOrderDetailsActivity coach, int from) throws Exception {
        ListView plan = plan(coach);
        // The index runs over rows times six slots, with i/6 as the day and i%6 as the slot; if
        // day 0 has slots 0-2 taken, the scan from 0 stops at i=3 and returns {0, 3}.
        for (int i = from; i < rows(plan) * SLOTS.length; i++) {
            View slot = row(plan, i / SLOTS.length).findViewById(SLOTS[i % SLOTS.length]);
            // A slot counts as free when it has a click listener.
            if (slot.hasOnClickListeners()) {
                slot.performClick();
                return new int[] {i / SLOTS.length, i % SLOTS.length};
            }
        }
        // Reaching the end of the plan without a clickable slot fails the test.
        throw new AssertionError("no free slot");
    }

    private static ListView plan(CoachOrderDetailsActivity coach) throws Exception {
        // The plan list lives in the fragment tagged "0"; the helper waits until all seven day
        // rows are there.
        ListView plan = (ListView) coach.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.activity_book_again_list);
        until(() -> rows(plan) == 7);
        return plan;
    }
}
