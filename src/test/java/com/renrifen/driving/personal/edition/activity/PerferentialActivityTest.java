/*
 * Drives the promotion-code screen through a blank submission, a first accepted code, and then two
 * codes that must be refused. After each step it checks the toast and the trainee's balance, which
 * it reads from the API rather than from the screen. balance() sends BaseApplication.TOKEN, so
 * splash() and login() must run before it.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-up with a promotion code: PerferentialActivity (nothing opens it: reached by its intent) beside the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PerferentialActivityTest extends AppTestBase {

    @Test
    public void promotionCodeGivesItsAmountOnce() throws Exception {
        splash();
        login("13500100005");
        start(MainActivity.class);
        PerferentialActivity code = start(PerferentialActivity.class);
        TextView field = (TextView) code.findViewById(R.id.perferential_ed);

        // Submitting with the field still empty must only toast and leave the balance at 0.
        tapText(code, "提交");
        assertEquals("请填写您的优惠码再来试一试吧!", toast());
        assertEquals(0, balance());

        field.setText("qijiala");
        tapText(code, "提交");
        // The success message comes in a picture toast after the request returns, so the test
        // polls for it.
        waitFor(() -> picToast() != null);
        assertEquals("优惠码验证成功！", picToast());
        assertEquals(100, balance());
        waitFor(() -> BaseApplication.mUserInfo.getBalance() == 100); // the main screen reloads the trainee

        // The accepted code in capitals and an unknown code must both fail, and neither may add to
        // the 100 already credited.
        for (String used : new String[] {"QIJIALA", "NOSUCHCODE"}) {
            // Clears earlier toasts so that the wait below can only match the failure raised by
            // this submission, not the one from the previous round.
            ShadowToast.reset();
            field.setText(used);
            tapText(code, "提交");
            waitFor(() -> "优惠码验证失败！".equals(toast()));
        }
        assertEquals(100, balance());
    }

    private static int balance() throws Exception {
        return post("queryTrainingBalance", "access_token=" + BaseApplication.TOKEN).getIntValue("data");
    }
}
