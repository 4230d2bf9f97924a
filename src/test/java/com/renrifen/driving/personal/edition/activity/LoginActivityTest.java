/*
 * Tests the SMS-code login against the api server. The first test reaches login from the My tab
 * and asks for a code. It checks the 60-second countdown on the button, then logs in with the code
 * the server recorded for the phone and picks licence type C2. It then checks that the token,
 * phone, server trainee, local UserInfo row and main screen name all agree. The second test checks
 * the refusals: empty and short phone numbers, a missing or wrong code, and too many code requests
 * for one phone.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDialog;

/** Log in from the My tab with the SMS code the stand-in made. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    @Test
    public void myTabLogsInWithTheSmsCode() throws Exception {
        final String tel = "13500060001";
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.rl_my_yuyue); // logged out: every entry opens the login screen
        final LoginActivity login = next(main, LoginActivity.class);

        ((TextView) login.findViewById(R.id.login_phone)).setText(tel);
        click(login, R.id.login_get_ver_code);
        // Polls until the server holds a code for tel, which shows the request arrived; one more
        // idle second moves the countdown from 60 to 59 and keeps the button unclickable.
        waitFor(() -> api.state().codeFor(tel) != null);
        idleFor(1000);
        assertEquals("59秒后重新获取", text(login, R.id.login_get_ver_code));
        assertFalse(login.findViewById(R.id.login_get_ver_code).isClickable());
        // A further 60 seconds runs the countdown out, so the button text goes back to the retry
        // wording.
        idleFor(60000);
        assertEquals("重新获取", text(login, R.id.login_get_ver_code));

        ((TextView) login.findViewById(R.id.login_ver_code)).setText(api.state().codeFor(tel));
        click(login, R.id.login_driving);
        // pick is MyInfoActivityTest's helper; it chooses the C2 entry in the dialog that
        // login_driving opened.
        MyInfoActivityTest.pick(ShadowDialog.getLatestDialog(), "C2自动挡");
        click(login, R.id.login_btn);
        waitFor(() -> login.isFinishing());

        String token = SharedPreferencesUtil.getStringPreferences(login, "token", "");
        assertEquals(token, BaseApplication.TOKEN);
        assertEquals(tel, SharedPreferencesUtil.getStringPreferences(login, "telephone", ""));
        assertEquals(tel, api.state().trainee(token).getString("tel"));
        assertEquals("2", api.state().trainee(token).getString("drivingLicenseType")); // created as C2
        assertEquals(tel, BaseApplication.mUserInfo.getTel());
        // Reads the UserInfo row saved locally at login, selected by tel through a hand-built
        // where clause; its user name must also reach the main screen.
        UserInfo row = DaoSession.getInstance(login).query("UserInfo", UserInfo.class, " tel = '" + tel + "'");
        assertEquals("学员0001", row.getUserName());
        idleFor(100);
        assertEquals("学员0001", text(main, R.id.activity_main_user_name));
    }

    @Test
    public void emptyFieldsWrongCodeAndTooManyCodesAreRefused() throws Exception {
        final String tel = "13500060002";
        splash();
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_get_ver_code);
        assertEquals("请输入手机号码", toast());
        ((TextView) login.findViewById(R.id.login_phone)).setText("1350006");
        click(login, R.id.login_get_ver_code);
        assertEquals("请输入正确的手机号码", toast());
        assertEquals("获取验证码", text(login, R.id.login_get_ver_code));

        ((TextView) login.findViewById(R.id.login_phone)).setText(tel);
        click(login, R.id.login_get_ver_code);
        waitFor(() -> api.state().codeFor(tel) != null);
        String code = api.state().codeFor(tel);
        click(login, R.id.login_btn);
        assertEquals("请输入验证码", toast());
        assertNull("nothing sent", ShadowDialog.getLatestDialog());

        ((TextView) login.findViewById(R.id.login_ver_code)).setText(code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_btn);
        waitFor(() -> "登录失败".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", BaseApplication.TOKEN);
        assertEquals(code, api.state().codeFor(tel)); // the right code still stands

        // the stand-in sends at most 5 codes a phone; the sixth request is refused with code 118
        for (int i = 1; i < 6; i++) {
            // Each pass waits out the countdown so the button works again, then waits for either a
            // new code or the limit toast. The first request came earlier, so the fifth pass is
            // the sixth request.
            idleFor(60000);
            final String before = api.state().codeFor(tel);
            click(login, R.id.login_get_ver_code);
            waitFor(() -> !before.equals(api.state().codeFor(tel)) || "获取验证码数量达到上限".equals(toast()));
        }
        assertEquals("获取验证码数量达到上限", toast());
    }
}
