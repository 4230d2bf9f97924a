/*
 * Moves orders through the states the detail screen offers. An unpaid order is cancelled, a paid
 * one awaiting confirmation is confirmed, and a trained one is reviewed, with the review then
 * listed on the coach's page. A review with no rating is refused, and a payment made from one
 * detail refreshes another open detail. Server steps that no screen performs, such as payBill,
 * askConfirmation and finishTraining, go straight to the API or its state. detail opens a row by
 * its label and returns only once the detail shows the expected status.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.renrifen.driving.personal.edition.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An order's detail (OrderDetailActivity), opened from My tab -> 我的预约; its state decides what it offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends BookingSteps {

    @Test
    public void cancelsConfirmsAndReviewsOrders() throws Exception {
        MainActivity main = mainAs("13500070011", 1000);
        int unpaid = book(2, 6, 0, 20, 21);
        int paid = book(2, 6, 0, 21, 22);
        call("payBill", "access_token", token, "reservation2Id", paid);
        // Paying and then asking for confirmation puts the second order in the state listed as
        // 待确认.
        api.state().askConfirmation(paid);
        MyOrderActivity orders = myOrders(main);

        OrderDetailActivity detail = detail(orders, "待支付", "未支付");
        click(detail, R.id.activity_order_detail_cancel_btn);
        tapDialog("确定");
        until(() -> "已取消".equals(text(detail, R.id.activity_order_detail_status)));
        assertEquals("取消预约成功", shown());
        // Cancelling stores status 5; confirming below stores 1, and a trained order not yet
        // reviewed stays at 3.
        assertEquals(5, order(unpaid).getIntValue("status"));

        OrderDetailActivity toConfirm = detail(orders, "待确认", "待确定");
        click(toConfirm, R.id.activity_order_detail_btn);
        tapDialog("确定");
        until(() -> "已支付".equals(text(toConfirm, R.id.activity_order_detail_status)));
        assertEquals(1, order(paid).getIntValue("status"));

        api.state().finishTraining(paid); // the coach marks the training done
        // The list is reached again through tv_today, and the order must now appear under 待评价.
        click(orders, R.id.tv_today);
        OrderDetailActivity toReview = detail(orders, "待评价", "已支付");
        assertEquals("去评价", text(toReview, R.id.activity_order_detail_btn));
        click(toReview, R.id.activity_order_detail_btn);
        // The review sheet is the latest dialog. It is given 4 stars and a text before commit.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RatingBar) sheet.findViewById(R.id.comment_rating)).setRating(4);
        ((EditText) sheet.findViewById(R.id.et_judge_content)).setText("倒车入库讲得很清楚");
        sheet.findViewById(R.id.btn_commit_judge).performClick();
        until(() -> "已完成".equals(text(toReview, R.id.activity_order_detail_status)));
        assertEquals("提交评价成功", shown());

        click(toReview, R.id.center);
        CoachDetailActivity coach = next(toReview, CoachDetailActivity.class);
        ListView reviews = (ListView) coach.findViewById(R.id.listView);
        // The new review must appear in a row after row 0, which holds 李明.
        until(() -> rowWith(reviews, "倒车入库讲得很清楚") > 0);
        assertEquals(0, rowWith(reviews, "李明"));
    }

    /** A review without stars is refused by the sheet, and nothing is sent. */
    @Test
    public void reviewNeedsStars() throws Exception {
        MainActivity main = mainAs("13500070012", 1000);
        int id = book(2, 6, 0, 22, 23);
        call("payBill", "access_token", token, "reservation2Id", id);
        api.state().finishTraining(id);
        OrderDetailActivity detail = detail(myOrders(main), "待评价", "已支付");
        click(detail, R.id.activity_order_detail_btn);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_judge_content)).setText("没打分");
        sheet.findViewById(R.id.btn_commit_judge).performClick();
        idleFor(500);
        assertEquals("请对教练做出评价", shown());
        assertTrue(sheet.isShowing());
        // Status still 3 shows the order was not moved on to reviewed.
        assertEquals(3, order(id).getIntValue("status"));
    }

    /** A payment refreshes the open details 2 s later: one closed meanwhile asks nothing, another shows its new state's button. */
    @Test
    public void paymentRefreshesOpenDetails() throws Exception {
        MainActivity main = mainAs("13500070013", 1000);
        int trained = book(2, 6, 0, 23, 24);
        call("payBill", "access_token", token, "reservation2Id", trained);
        api.state().askConfirmation(trained);
        book(4, 6, 0, 22, 23);
        MyOrderActivity orders = myOrders(main);
        OrderDetailActivity confirmed = detail(orders, "待确认", "待确定");
        click(confirmed, R.id.activity_order_detail_btn);
        tapDialog("确定");
        until(() -> "已支付".equals(text(confirmed, R.id.activity_order_detail_status)));
        // Once confirmed, the order is paid but not yet trained, and the detail hides its button.
        assertEquals(View.GONE, confirmed.findViewById(R.id.activity_order_detail_btn).getVisibility());
        // Training is finished only after confirmed shows 已支付, so confirmed can change only by
        // reloading.
        api.state().finishTraining(trained);

        OrderDetailActivity unpaid = detail(orders, "待支付", "未支付");
        click(unpaid, R.id.activity_order_detail_btn);
        PayChooseActivity pay = next(unpaid, PayChooseActivity.class);
        // ￥0.0元 means the balance given to mainAs covers the whole price.
        until(() -> "￥0.0元".equals(text(pay, R.id.money)));
        waitForReplies();
        // Pending replies are drained first, so the recorded requests are only those the payment
        // causes.
        List<String> requests = requestsFromNow();
        tapText(pay.getWindow().getDecorView(), "确认支付");
        until(() -> pay.isFinishing());
        tapText(unpaid, "返回");
        // confirmed, still open under the others, must switch to 去评价 and show its button again.
        until(() -> "去评价".equals(text(confirmed, R.id.activity_order_detail_btn)));
        assertEquals(View.VISIBLE, confirmed.findViewById(R.id.activity_order_detail_btn).getVisibility());
        waitForReplies();
        // Two details were open when the payment was made, but only one queryReservationInfo
        // follows.
        assertEquals(1, requests.stream().filter(url -> url.endsWith("/queryReservationInfo")).count());
    }

    /** The list's row with this state opens the detail, once it shows the order's state. */
    private static OrderDetailActivity detail(MyOrderActivity orders, String row, String state) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // rowWith stays below zero until a row shows the label, so this polls until that row
        // exists.
        until(() -> rowWith(list, row) >= 0);
        tapRow(list, rowWith(list, row));
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        until(() -> state.equals(text(detail, R.id.activity_order_detail_status)));
        return detail;
    }
}
