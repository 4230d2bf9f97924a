/*
 * Pays bookings from the pay screen reached through the order list and an order's detail. A
 * balance that covers the price pays at once. A price beyond the balance goes to Alipay or WeChat,
 * which report failure or cancel. A balance spent elsewhere after the screen opened is refused.
 * Each case is checked on screen and against the server's balance, order status and bill list.
 * payScreen waits for the pay screen to show the expected price, and orderOf reads the order id
 * back from its intent.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying a booking (PayChooseActivity), reached from My tab -> 我的预约 -> the order -> 去付款. */
@RunWith(RobolectricTestRunner.class)
public class PayChooseTest extends BookingSteps {

    @Test
    public void balancePaysAndOutsidePaymentsDoNotGoThrough() throws Exception {
        MainActivity main = mainAs("13500070021", 150);
        book(3, 6, 0, 20, 21);
        book(3, 6, 0, 21, 22);
        MyOrderActivity orders = myOrders(main);

        PayChooseActivity pay = payScreen(orders, "￥0.0元");
        assertEquals("账户余额:￥150.0", text(pay, R.id.pay_choose_my_yue));
        // With a balance of 150, the first order's 120 is taken wholly from it, so ￥0.0元 is left
        // to pay outside.
        assertEquals("-￥120.0元", text(pay, R.id.pay_choose_zhifu_money));
        tapText(pay.getWindow().getDecorView(), "确认支付");
        until(() -> pay.isFinishing());
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        until(() -> rowWith(list, "预约成功") >= 0); // the order list reloads after the payment
        // After paying, the balance is 150 - 120 = 30, the order's status is 0, and one bill of
        // 120 exists.
        assertEquals(30, api.state().trainee(token).getIntValue("balance"));
        assertEquals(0, order(orderOf(pay)).getIntValue("status"));
        JSONArray bills = call("queryBillList", "access_token", token).getJSONArray("data");
        assertEquals(1, bills.size());
        assertEquals(120, bills.getJSONObject(0).getIntValue("amount"));

        // the second order: the balance no longer covers it, 90 is left for Alipay or WeChat, which answer unpaid
        PayChooseActivity outside = payScreen(orders, "￥90.0元");
        tapText(outside.getWindow().getDecorView(), "确认支付");
        // The first attempt, before WeChat is chosen, reports failure; the WeChat attempt reports
        // a cancel.
        until(() -> "支付失败".equals(shown()));
        click(outside, R.id.activity_pay_choose_wx);
        tapText(outside.getWindow().getDecorView(), "确认支付");
        until(() -> "支付已取消".equals(shown()));
        // After both attempts the screen stays open, the order stays at status 2, and the balance
        // stays at 30.
        assertFalse(outside.isFinishing());
        assertEquals(2, order(orderOf(outside)).getIntValue("status"));
        assertEquals(30, api.state().trainee(token).getIntValue("balance"));
    }

    /** The balance spent elsewhere after the screen opened: the payment is refused and nothing changes; a paid order's price is refused. */
    @Test
    public void paymentAboveTheBalanceIsRefused() throws Exception {
        MainActivity main = mainAs("13500070022", 200);
        int id = book(3, 6, 0, 22, 23);
        MyOrderActivity orders = myOrders(main);
        PayChooseActivity pay = payScreen(orders, "￥0.0元");
        // The balance drops to 50 under the open screen, which still shows ￥0.0元 to pay.
        api.state().seedTrainee("13500070022", 50);
        tapText(pay.getWindow().getDecorView(), "确认支付");
        Dialog paying = ShadowDialog.getLatestDialog(); // 支付中
        // Once the paying dialog closes, the refusal must have left the screen, the order, the
        // balance and the bills unchanged.
        until(() -> !paying.isShowing());
        assertFalse(pay.isFinishing());
        assertEquals(2, order(id).getIntValue("status"));
        assertEquals(50, api.state().trainee(token).getIntValue("balance"));
        assertTrue(call("queryBillList", "access_token", token).getJSONArray("data").isEmpty());

        api.state().seedTrainee("13500070022", 200);
        call("payBill", "access_token", token, "reservation2Id", id);
        // With the order paid through the API, the same intent opens a new pay screen. Querying
        // the amount to pay must then fail with this message.
        start(PayChooseActivity.class, pay.getIntent());
        until(() -> "实际支付金额查询失败".equals(shown()));
    }

    private static int orderOf(PayChooseActivity pay) {
        // Reads the order id from the serializable OrderInfo stored as orderInfo in the pay
        // screen's intent.
        return ((OrderInfo) pay.getIntent().getSerializableExtra("orderInfo")).getId();
    }

    /** The unpaid row -> its detail -> 去付款: the pay screen once it shows the price left to pay. */
    private static PayChooseActivity payScreen(MyOrderActivity orders, String price) throws Exception {
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        until(() -> rowWith(list, "待支付") >= 0);
        tapRow(list, rowWith(list, "待支付"));
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        until(() -> "去付款".equals(text(detail, R.id.activity_order_detail_btn)));
        click(detail, R.id.activity_order_detail_btn);
        PayChooseActivity pay = next(detail, PayChooseActivity.class);
        until(() -> price.equals(text(pay, R.id.money)));
        return pay;
    }
}
