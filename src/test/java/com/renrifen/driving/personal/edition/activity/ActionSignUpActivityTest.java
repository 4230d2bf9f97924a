package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign up for an activity with a new contact and the balance; the rest is paid on the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class ActionSignUpActivityTest extends ActionJobSupport {

    @Test
    public void signsUpWithContactAndPaysTheRestFromTheBalance() throws Exception {
        startUp();
        String tel = "13500110001";
        // Seeded before login so that a balance of 50 is what the sign-up screen offers to take
        // off the price.
        api.state().seedTrainee(tel, 50);
        login(tel);
        MainActivity main = discovery();
        final ListView lv = list(actionPage(main), R.id.activity_sign_up_list);
        waitFor(() -> lv.getCount() == 4);
        clickRow(lv, 1); // 安全驾驶公益讲座, ￥29 a person
        ActionDetailsActivity details = next(main, ActionDetailsActivity.class);
        tapText(details, "我要报名");
        ActionSignUpActivity sign = next(details, ActionSignUpActivity.class);
        tapText(sign, "＋");
        // Two places at ￥29 make a total of 58; the balance of 50 is taken off, leaving 58 − 50 =
        // 8 to pay.
        assertEquals("￥58.0", text(sign, R.id.tv_total_amount));
        assertEquals("￥-50.0", text(sign, R.id.tv_reduce));
        assertEquals("￥8.0", text(sign, R.id.tv_pay_amount2));

        tapText(sign, "联系人");
        // Kept as a controller rather than taken with next, because the list must be paused and
        // resumed after the add screen closes.
        ActivityController<ContactListActivity> contacts = open(sign, ContactListActivity.class);
        tapText(contacts.get(), "添加");
        AddContactActivity add = next(contacts.get(), AddContactActivity.class);
        ((TextView) add.findViewById(R.id.et_contact_name)).setText("王小二");
        ((TextView) add.findViewById(R.id.et_contact_mobile)).setText("13500110099");
        ((TextView) add.findViewById(R.id.et_contact_address)).setText("科技园1号");
        tapText(add, "所在地区");
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(2);
        wheels.findViewById(R.id.dialog_ok).performClick();
        assertEquals("广东省深圳市南山区", text(add, R.id.tv_place));
        tapText(add, "保存");
        waitFor(() -> add.isFinishing());
        assertEquals("添加联系人成功", toast());
        contacts.pause().resume(); // back on the list: it reloads
        final ListView cl = (ListView) contacts.get().findViewById(R.id.activity_contact_list);
        waitFor(() -> cl.getCount() == 1);
        clickRow(cl, 0);
        // Robolectric does not hand a finished screen's result back by itself, so the contact
        // list's result code and intent are delivered to the sign-up screen by hand.
        shadowOf(sign).receiveResult(contacts.get().getIntent(), shadowOf(contacts.get()).getResultCode(),
                shadowOf(contacts.get()).getResultIntent());
        assertEquals("王小二", text(sign, R.id.tv_contact_name));

        tapText(sign, "去支付"); // 8 left for Alipay, whose stand-in never pays
        waitFor(() -> "支付失败".equals(toast()));
        ActionOrderDetailActivity order = next(sign, ActionOrderDetailActivity.class);
        waitFor(() -> "未付款".equals(text(order, R.id.tv_status)));
        assertEquals("¥58.0", text(order, R.id.tv_total_amount));
        // The order is still unpaid, so the balance of 50 has not been drawn on yet.
        assertEquals(50, api.state().trainee(BaseApplication.TOKEN).getIntValue("balance"));

        click(order, R.id.btn); // 付款
        ActionPayChooseActivity pay = next(order, ActionPayChooseActivity.class);
        click(pay, R.id.activity_pay_choose_wx);
        tapText(pay, "确认支付");
        waitFor(() -> "支付已取消".equals(toast())); // WeChat stand-in: not paid, the screen stays
        assertFalse(pay.isFinishing());
        api.state().seedTrainee(tel, 100); // the account is topped up
        tapText(pay, "确认支付");
        waitFor(() -> pay.isFinishing());
        assertEquals("支付成功", toast());
        ActionOrderDetailActivity paid = next(pay, ActionOrderDetailActivity.class);
        waitFor(() -> "已报名".equals(text(paid, R.id.tv_status)));
        // 100 − 58 = 42: the whole order total came off the topped-up balance.
        assertEquals(42, api.state().trainee(BaseApplication.TOKEN).getIntValue("balance"));
        JSONObject o = call("queryMyActionDetail", "access_token", BaseApplication.TOKEN,
                "id", "" + paid.getIntent().getIntExtra("id", 0)).getJSONObject("data");
        assertEquals(2, o.getIntValue("count"));
        assertEquals("13500110099", o.getString("contactTel"));
    }
}
