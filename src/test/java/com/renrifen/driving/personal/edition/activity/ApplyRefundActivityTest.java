/*
 * Drives the refund screen and the comment screen under Robolectric and checks what each refuses
 * before an order's status changes on the server behind api.state(). One test seeds a trainee and
 * creates two orders, marking the second attended. It then takes the refund screen through a
 * missing reason, a blank free-text reason and an accepted request. It follows with a repeat
 * refund of the same order and an unknown order id, and ends on the comment screen with no text
 * entered. refundScreen opens the refund screen and returns only once its order has loaded, so
 * every tap runs against a loaded order.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.model.ActionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the refund and comment screens refuse before sending, and what the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class ApplyRefundActivityTest extends ActionJobSupport {

    @Test
    public void refundNeedsAReasonOnceAndCommentNeedsText() throws Exception {
        startUp();
        String token = api.state().seedTrainee("13500110005", 100);
        int paid = order(token, 1, true);
        int attended = order(token, 1, true);
        // The second order is marked attended so the comment screen can be opened for it at the
        // end, where its status must still be 3.
        api.state().attendActivity(attended);
        login("13500110005");

        ApplyRefundActivity refund = refundScreen(paid);
        // With no reason chosen, the tap only toasts and the order is left alone.
        click(refund, R.id.btn_refund);
        assertEquals("请选择退款原因", toast());
        Spinner reasons = (Spinner) refund.findViewById(R.id.spinner);
        // Position 5 is the free-text reason, and choosing it makes the et_reason field required,
        // as the next toast shows.
        assertEquals("其他原因", reasons.getAdapter().getItem(5));
        reasons.setSelection(5);
        click(refund, R.id.btn_refund);
        assertEquals("请填写退款原因", toast());
        // Both refusals left the order at status 1; only the accepted request below moves it to 5.
        assertEquals(1, detail(paid).getIntValue("status"));
        ((TextView) refund.findViewById(R.id.et_reason)).setText("临时出差");
        click(refund, R.id.btn_refund);
        // The screen closes only after the server's reply, so the check polls instead of asserting
        // at once.
        waitFor(() -> refund.isFinishing());
        assertEquals(5, detail(paid).getIntValue("status"));

        ApplyRefundActivity again = refundScreen(paid); // already refunding: the stand-in refuses
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        click(again, R.id.btn_refund);
        // This refusal comes back as a reply, so the toast is polled for, and the screen must stay
        // open.
        waitFor(() -> "申请退款提交失败".equals(toast()));
        assertFalse(again.isFinishing());

        // an order the stand-in doesn't know: said, and 提交 stops there
        ApplyRefundActivity unknown = start(ApplyRefundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class).putExtra("id", 999999));
        // Lets the lookup of id 999999 finish before the tap, so the toast reflects a failed
        // lookup rather than one still pending.
        waitForReplies();
        ((Spinner) unknown.findViewById(R.id.spinner)).setSelection(1);
        click(unknown, R.id.btn_refund);
        assertEquals("订单信息获取失败", toast());
        assertFalse(unknown.isFinishing());

        // The comment screen is given the order's activity, parsed from the detail JSON, together
        // with the order id.
        ActionInfo activity = JSON.parseObject(detail(attended).getString("activity"), ActionInfo.class);
        JudgeActionActivity judge = start(JudgeActionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                JudgeActionActivity.class).putExtra("actionInfo", activity).putExtra("activityOrderId", attended));
        click(judge, R.id.btn_commit);
        assertEquals("请输入您的评论", toast());
        // A second of looper time lets any pending work run; the unchanged status 3 shows the
        // empty comment did not alter the order.
        idleFor(1000);
        assertEquals(3, detail(attended).getIntValue("status"));
    }

    /**
     * Opens the refund screen for an order id and waits until mActionOrderInfo is set, so callers
     * tap only after the order has loaded.
     */
    private static ApplyRefundActivity refundScreen(int id) throws Exception {
        final ApplyRefundActivity refund = start(ApplyRefundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApplyRefundActivity.class).putExtra("id", id));
        waitFor(() -> refund.mActionOrderInfo != null);
        return refund;
    }
}
