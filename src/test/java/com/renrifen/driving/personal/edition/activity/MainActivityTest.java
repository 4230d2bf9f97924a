package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs, and what it does with a saved login and the icon version. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private static final int[] TABS = {R.id.ll_yy, R.id.ll_ks, R.id.ll_fx, R.id.ll_my};
    private static final int[] TEXTS = {R.id.tv_yy, R.id.tv_ks, R.id.tv_fx, R.id.tv_my};
    private static final int[] ICONS = {R.id.radioButton1, R.id.radioButton2, R.id.radioButton3, R.id.radioButton4};
    private static final int[] HIGH = {R.drawable.icon_yylc_white, R.drawable.icon_llks_white,
            R.drawable.icon_sign_up_white, R.drawable.icon_my_white};
    /** A view of each tab's page: booking map, subject tabs, sign-up tabs, settings entry. */
    private static final int[] PAGES = {R.id.map, R.id.activity_subject_one, R.id.tv_drive_sign, R.id.rl_setting};

    @Test
    public void tabsSwitchAndSavedLoginIsLoaded() throws Exception {
        splash();
        login("13500050001");
        // the trainee signs up with a driving school (the sign-up screen's request)
        post(R.string.trainRegister, "classId", "1", "tel", "13500050001", "realName", "赵五一", "identity", "440305199901011111");
        final MainActivity main = start(MainActivity.class);
        waitFor(() -> BaseApplication.mIsSignUp && "赵五一".equals(BaseApplication.mUserInfo.getRealName()));

        for (int t = 3; t >= 0; t--) {
            click(main, TABS[t]);
            for (int i = 0; i < 4; i++) {
                View page = main.findViewById(PAGES[i]);
                assertEquals(i == t, page != null && page.isShown());
                assertEquals(i == t ? 0xFF2AA738 : 0xFF898989, ((TextView) main.findViewById(TEXTS[i])).getCurrentTextColor());
                int icon = shadowOf(((ImageView) main.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId();
                assertEquals(i == t, icon == HIGH[i]);
            }
        }
        assertEquals("赵五一", text(main, R.id.activity_main_user_name));

        // the screen turned (recreated): its restored tabs are taken up, the booking tab shows
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertTrue(turned.findViewById(R.id.map).isShown());
    }

    @Test
    public void tokenRefusedByServerClearsLogin() throws Exception {
        splash();
        // a login the server no longer knows: saved token, phone and user row of an earlier start
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.setStringPreferences(app, "token", "0123456789abcdef");
        SharedPreferencesUtil.setStringPreferences(app, "telephone", "13500050002");
        UserInfo old = new UserInfo();
        old.setTel("13500050002");
        DaoSession.getInstance(app).insert("UserInfo", UserInfo.class, old);

        start(MainActivity.class);
        waitFor(() -> TextUtils.isEmpty(BaseApplication.TOKEN));
        assertNull(BaseApplication.mUserInfo);
        assertEquals("", SharedPreferencesUtil.getStringPreferences(app, "token", "x"));
    }

    @Test
    public void newIconVersionDownloadsTabIcons() throws Exception {
        splash();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = start(MainActivity.class);
        waitFor(() -> queuedDownloads().size() == 10);

        // the device's part: each download is fetched, written and reported done; the version is kept once all are
        for (long id : queuedDownloads()) {
            assertEquals("", SharedPreferencesUtil.getStringPreferences(app, "iconUpdateFlag", ""));
            completeDownload(id);
        }
        assertEquals("20161101", SharedPreferencesUtil.getStringPreferences(app, "iconUpdateFlag", ""));
        // the tabs now show the downloaded pictures (the stand-in serves 96 px images, the app's own are 48 px)
        for (int icon : ICONS) {
            assertEquals(96, ((BitmapDrawable) ((ImageView) main.findViewById(icon)).getDrawable()).getBitmap().getWidth());
        }

        // the same version again: nothing is fetched
        start(MainActivity.class);
        final long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(0, queuedDownloads().size());
    }

    /** A form POST to the stand-in, as another screen of the app sends it. */
    public static void post(int path, String... nameValues) throws Exception {
        String name = RuntimeEnvironment.getApplication().getString(path).substring("/api/".length());
        String reply = post(name, form((Object[]) nameValues)).toJSONString();
        assertTrue(reply, reply.contains("\"code\":0"));
    }
}
