/*
 * Tests paying the sign-up fee in instalments, from the My sign-up screen through the pay list to
 * the payment-method screen. Each test seeds a trainee with a training balance and registers it on
 * the server with register before logging in, so the app finds the registration on load. The first
 * test pays instalment one from a 2500 balance and checks the balance and paid fee left on the
 * server. The second pays both instalments and sees the pay button hidden. The third starts with
 * instalment one already paid: it checks that signing up again is refused and the paid row is
 * locked, and that Alipay failing and WeChat being cancelled leave the registration unchanged.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying the sign-up fee: My tab -> my sign-up -> instalments -> pay from the balance -> success. */
@RunWith(RobolectricTestRunner.class)
public class SignUpPayActivityTest extends AppTestBase {

    @Test
    public void myTabPaysFirstInstalmentFromBalance() throws Exception {
        final String tel = "13500100003";
        // The second argument is the training balance; the choose screen later shows it as
        // 账户余额:￥2500.0.
        api.state().seedTrainee(tel, 2500);
        register(tel);
        splash();
        login(tel);
        final MySignUpActivity mine = mySignUp();
        assertEquals("未缴费", text(mine, R.id.status));
        click(mine, R.id.pay_btn);
        final SignUpPayActivity pay = next(mine, SignUpPayActivity.class);
        final ListView rows = (ListView) pay.findViewById(R.id.activity_sign_up_pay_list);
        // the paid instalments' reply (none yet) shows the discount line, hidden at first
        waitFor(() -> rows.getAdapter() != null && pay.findViewById(R.id.activity_sign_up_pay_txt).getVisibility() == View.VISIBLE);
        // The instalments are 2000 and 2180, which add up to 4180; paying both at once costs 3980,
        // which is 200 less.
        assertEquals("一次性付清可优惠200.0元", text(pay, R.id.activity_sign_up_pay_txt));
        View first = row(rows, 0);
        View second = row(rows, 1);
        assertEquals("未付款", ((TextView) first.findViewById(R.id.pay)).getText().toString());
        ((CheckBox) first.findViewById(R.id.check_box)).performClick();
        ((CheckBox) second.findViewById(R.id.check_box)).performClick();
        assertEquals("￥3980.0", total(pay)); // both instalments at once cost the class price
        ((CheckBox) second.findViewById(R.id.check_box)).performClick();
        // Unchecking the second instalment leaves only the first one's 2000.
        assertEquals("￥2000.0", total(pay));

        tapText(pay, "去支付");
        final SignUpPayChooseActivity choose = next(pay, SignUpPayChooseActivity.class);
        // 2000 is taken from the 2500 balance, so nothing is left to pay, shown as ￥0.0元.
        waitFor(() -> text(choose, R.id.money).equals("￥0.0元") && text(choose, R.id.pay_choose_my_yue).equals("账户余额:￥2500.0"));
        assertEquals("-￥2000.0元", text(choose, R.id.pay_choose_zhifu_money)); // all of it from the balance
        tapText(choose, "确认支付");
        waitFor(() -> choose.isFinishing());
        next(choose, SignUpSucessActivity.class);
        // The pay list closes together with the choose screen.
        assertTrue(pay.isFinishing());

        // The balance left is 2500 − 2000 = 500.
        assertEquals(500, post("queryTrainingBalance", "access_token=" + BaseApplication.TOKEN).getIntValue("data"));
        JSONObject reg = post("prePayInstallment", "access_token=" + BaseApplication.TOKEN).getJSONObject("data");
        // The registration's status becomes 1, which the My sign-up screen shows as 已交部分费用 once it
        // reloads (checked below).
        assertEquals(1, reg.getIntValue("status"));
        assertEquals(101, post("queryPaidFeeOfRegistration/" + reg.getIntValue("id"), "access_token=" + BaseApplication.TOKEN)
                .getJSONArray("data").getJSONObject(0).getIntValue("feeId"));
        // The My sign-up screen is still open underneath and reloads with the new status.
        waitFor(() -> text(mine, R.id.status).equals("已交部分费用"));
    }

    /** Both instalments paid at once: my sign-up reloads as paid and offers no payment. */
    @Test
    public void paidInFullHidesThePayButton() throws Exception {
        final String tel = "13500100006";
        // 4000 covers the 3980 full price, so nothing is left to pay.
        api.state().seedTrainee(tel, 4000);
        register(tel);
        splash();
        login(tel);
        final MySignUpActivity mine = mySignUp();
        click(mine, R.id.pay_btn);
        final SignUpPayActivity pay = next(mine, SignUpPayActivity.class);
        final ListView rows = (ListView) pay.findViewById(R.id.activity_sign_up_pay_list);
        waitFor(() -> rows.getAdapter() != null && pay.findViewById(R.id.activity_sign_up_pay_txt).getVisibility() == View.VISIBLE);
        ((CheckBox) row(rows, 0).findViewById(R.id.check_box)).performClick();
        ((CheckBox) row(rows, 1).findViewById(R.id.check_box)).performClick();
        tapText(pay, "去支付");
        final SignUpPayChooseActivity choose = next(pay, SignUpPayChooseActivity.class);
        waitFor(() -> text(choose, R.id.money).equals("￥0.0元"));
        tapText(choose, "确认支付");
        // The My sign-up screen that is still open shows the new paid status, and its pay button
        // goes.
        waitFor(() -> text(mine, R.id.status).equals("已缴费"));
        assertEquals(View.GONE, mine.findViewById(R.id.pay_btn).getVisibility());
    }

    @Test
    public void signedUpTraineeIsRefusedAgainPaidInstalmentLockedAlipayWechatUnpaid() throws Exception {
        final String tel = "13500100004";
        // seedTrainee returns the token used for direct server calls in this test.
        String token = api.state().seedTrainee(tel, 2000);
        String orderNo = register(tel).getString("orderNo");
        // Settles a bill for this registration directly on the server, so the app later shows row
        // 0 as paid.
        assertEquals(0, post("payBillForEnrollment", "out_trade_no=" + orderNo + "_1_1234&access_token=" + token).getIntValue("code"));
        splash();
        login(tel);
        // Opens class 2 while registered for class 1.
        ClassDetailsActivity detail = SignUpDetailsActivityTest.openClass(2);
        waitFor(() -> BaseApplication.mIsSignUp); // the main screen found the registration
        tapText(detail, "立即报名");
        assertEquals("您已报名啦", toast());
        // The refusal starts no screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        final MySignUpActivity mine = mySignUp();
        assertEquals("已交部分费用", text(mine, R.id.status));
        click(mine, R.id.pay_btn);
        final SignUpPayActivity pay = next(mine, SignUpPayActivity.class);
        final ListView rows = (ListView) pay.findViewById(R.id.activity_sign_up_pay_list);
        waitFor(() -> rows.getAdapter() != null && "已付款".equals(((TextView) row(rows, 0).findViewById(R.id.pay)).getText().toString()));
        // The discount line stays hidden once an instalment has been paid.
        assertEquals(View.GONE, pay.findViewById(R.id.activity_sign_up_pay_txt).getVisibility());
        View first = row(rows, 0);
        // A paid instalment cannot be ticked again.
        assertFalse(first.findViewById(R.id.check_box).isEnabled());
        ((CheckBox) row(rows, 1).findViewById(R.id.check_box)).performClick();
        // Only the second instalment is selected, so the total is 2180.
        assertEquals("￥2180.0", total(pay));

        tapText(pay, "去支付");
        final SignUpPayChooseActivity choose = next(pay, SignUpPayChooseActivity.class);
        // The seeded 2000 went to the first instalment, so all 2180 is still due.
        waitFor(() -> text(choose, R.id.money).equals("￥2180.0元")); // the balance is empty
        tapText(choose, "确认支付"); // Alipay is chosen at first
        waitFor(() -> "支付失败".equals(toast()));
        click(choose, R.id.activity_pay_choose_wx);
        tapText(choose, "确认支付");
        waitFor(() -> "支付已取消".equals(toast()));
        idleFor(100);
        // Neither the failed nor the cancelled payment closes the choose screen.
        assertFalse(choose.isFinishing());
        // The status is still 1, the same as after the first instalment alone.
        assertEquals(1, post("prePayInstallment", "access_token=" + token).getJSONObject("data").getIntValue("status"));
    }

    /**
     * Registers the trainee for class 1 with a fixed ID number and a URL-encoded name, and returns
     * the reply's data, which holds orderNo.
     */
    private static JSONObject register(String tel) throws Exception {
        return post("trainRegister", "classId=1&identity=440305199001011111&realName=%E5%AD%A6%E5%91%98&tel=" + tel)
                .getJSONObject("data");
    }

    /**
     * Opens a fresh main screen, goes to My tab, then to the sign-up entry, and waits until the
     * status has loaded.
     */
    private static MySignUpActivity mySignUp() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.rl_my_sign);
        final MySignUpActivity mine = next(main, MySignUpActivity.class);
        waitFor(() -> text(mine, R.id.status).length() > 0);
        return mine;
    }

    /** The sum at the bottom (each row has its own price too). */
    private static String total(SignUpPayActivity pay) {
        // Rows have their own price views, so the search starts from the last child of the list's
        // parent, where the total sits, rather than from the whole activity.
        ViewGroup screen = (ViewGroup) pay.findViewById(R.id.activity_sign_up_pay_list).getParent();
        return ((TextView) screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.price)).getText().toString();
    }

    /** The instalment row at this index, as the list shows it. */
    private static View row(ListView rows, int index) {
        // Builds a new view for the position without a recycled one.
        return rows.getAdapter().getView(index, null, rows);
    }
}
