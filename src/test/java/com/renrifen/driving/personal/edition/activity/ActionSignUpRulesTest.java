package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.model.ContactInfo;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The sign-up screen's sums and refusals, and the pay style it uses. */
@RunWith(RobolectricTestRunner.class)
public class ActionSignUpRulesTest extends ActionJobSupport {

    @Test
    public void sumsBalanceOffsetAndRefusals() throws Exception {
        startUp();
        api.state().seedTrainee("13500110003", 100);
        login("13500110003");
        ActionSignUpActivity sign = signUp(0, false); // ￥29 a person
        // The balance of 100 covers one place at 29, so all 29 is taken off and nothing is left to
        // pay.
        assertEquals("￥-29.0", text(sign, R.id.tv_reduce));
        assertEquals("￥0.0", text(sign, R.id.tv_pay_amount2));
        tapText(sign, "－"); // one at least
        tapText(sign, "＋");
        assertEquals("2", text(sign, R.id.tv_sign_count));
        // Unticking the balance drops the amount taken off to 0, so the full 2 × 29 = 58 is left
        // to pay.
        click(sign, R.id.ckb_balance); // without the balance
        assertEquals("￥0.0", text(sign, R.id.tv_reduce));
        assertEquals("￥58.0", text(sign, R.id.tv_pay_amount2));

        tapText(sign, "去支付");
        assertEquals("请选择联系人", toast());
        tapText(sign, "联系人");
        ContactListActivity contacts = next(sign, ContactListActivity.class);
        tapText(contacts, "添加");
        AddContactActivity add = next(contacts, AddContactActivity.class);
        tapText(add, "保存");
        assertEquals("请输入联系人姓名", toast());
        ((android.widget.TextView) add.findViewById(R.id.et_contact_name)).setText("李四");
        tapText(add, "保存");
        assertEquals("请输入联系人手机号码", toast());
        idleFor(1000);
        assertFalse(add.isFinishing());
        assertTrue(call("queryContactList", "access_token", BaseApplication.TOKEN).getJSONArray("data").isEmpty());

        ActionSignUpActivity late = signUp(2, true); // 新手上路陪练日 has already taken place
        tapText(late, "去支付");
        waitFor(() -> "获取实际支付金额失败".equals(toast()));
        assertTrue(call("queryMyActionList", "access_token", BaseApplication.TOKEN).getJSONArray("data").isEmpty());
    }

    @Test
    @Config(shadows = PaidWeChat.class)
    public void paysByThePayStyleChosen() throws Exception {
        startUp();
        // A zero balance means nothing is taken off, so the whole price goes to the chosen pay
        // style.
        api.state().seedTrainee("13500110004", 0);
        login("13500110004");
        ActionSignUpActivity alipay = signUp(1, true);
        tapText(alipay, "支付方式");
        tapInDialog("支付宝支付");
        tapText(alipay, "去支付");
        waitFor(() -> "支付失败".equals(toast())); // the Alipay stand-in never pays
        next(alipay, ActionOrderDetailActivity.class);
        tapText(alipay, "去支付"); // a second tap makes no second order
        assertEquals("订单重复提交", toast());
        // Lets any reply to the second tap arrive first, so a late second order would still be
        // counted.
        waitForReplies();
        assertEquals(1, call("queryMyActionList", "access_token", BaseApplication.TOKEN).getJSONArray("data").size());

        ActionSignUpActivity wechat = signUp(1, true);
        tapText(wechat, "支付方式");
        tapInDialog("微信支付");
        tapText(wechat, "去支付");
        waitFor(() -> "支付成功".equals(toast())); // WeChat's paid answer opens the order
        // The static order id the screen kept must be the same id it passed to the order screen it
        // opened.
        assertEquals(ActionSignUpActivity.mOrderNo, next(wechat, ActionOrderDetailActivity.class).getIntent().getIntExtra("id", 0));
        assertEquals(2, call("queryMyActionList", "access_token", BaseApplication.TOKEN).getJSONArray("data").size());
    }

    /** The sign-up screen for the city's activity at index, with a contact chosen or not. */
    private static ActionSignUpActivity signUp(int index, boolean contact) throws Exception {
        ActionInfo info = JSON.parseArray(call("queryActionList", "cityId", "1901").getString("data"), ActionInfo.class)
                .get(index);
        ActionSignUpActivity sign = start(ActionSignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActionSignUpActivity.class).putExtra("actionInfo", info));
        if (contact) {
            tapText(sign, "联系人");
            ContactInfo c = new ContactInfo();
            c.setContactName("李四");
            c.setContactTel("13500110097");
            c.setContactPlace("科技园");
            // The contact screen is never built: the intent it was started with is answered
            // directly with RESULT_OK and a contact.
            shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("contactInfo", c));
        }
        return sign;
    }

    /** WeChat answering paid, for this test only (the app's stand-in always answers cancelled). */
    @Implements(WXAPIFactory.class)
    public static class PaidWeChat {
        @Implementation
        protected static IWXAPI createWXAPI(Context context) {
            return (req, handler) -> {
                PayResp paid = new PayResp();
                paid.errCode = BaseResp.ErrCode.ERR_OK;
                // Posting to the main looper makes the answer arrive after the pay request
                // returns, as a real reply would; the boolean returned is whether the post was
                // queued.
                return new Handler(Looper.getMainLooper()).post(() -> handler.onResp(paid));
            };
        }
    }
}
