/*
 * Checks the My tab of MainActivity in two states. When logged in, it shows the trainee's nickname
 * and avatar, and each view in ENTRIES opens the screen at the same index in SCREENS. When logged
 * out, every ENTRIES view opens LoginActivity and no token is stored. Settings is checked apart in
 * both tests because it opens in either state. The two arrays are paired by index, so they must
 * keep the same length and order.
 */
package com.renrifen.driving.personal.edition.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ChangeCityActivity;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.MainActivityTest;
import com.renrifen.driving.personal.edition.activity.MessageActivity;
import com.renrifen.driving.personal.edition.activity.MyBillActivity;
import com.renrifen.driving.personal.edition.activity.MyInfoActivity;
import com.renrifen.driving.personal.edition.activity.MyOrderActivity;
import com.renrifen.driving.personal.edition.activity.MySignUpActivity;
import com.renrifen.driving.personal.edition.activity.MyStudyProgressActivity;
import com.renrifen.driving.personal.edition.activity.MyTrainingProgressActivity;
import com.renrifen.driving.personal.edition.activity.SettingActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The My tab shows the user and opens each entry's screen; logged out, entries ask for a login. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends AppTestBase {

    /**
     * These are the entries that need a login; rl_setting is left out because it opens either way.
     */
    private static final int[] ENTRIES = {R.id.civ_photo, R.id.rl_my_yuyue, R.id.rl_study_progress, R.id.rl_train_progress,
            R.id.rl_my_sign, R.id.rl_my_bill, R.id.rl_message, R.id.rl_change_city};
    /**
     * Each class is the screen for the ENTRIES item at the same index.
     */
    private static final Class<?>[] SCREENS = {MyInfoActivity.class, MyOrderActivity.class, MyStudyProgressActivity.class,
            MyTrainingProgressActivity.class, MySignUpActivity.class, MyBillActivity.class, MessageActivity.class,
            ChangeCityActivity.class};

    @Test
    public void showsUserAndOpensEntries() throws Exception {
        splash();
        login("13500050005");
        // the user had chosen a picture as avatar earlier (the My info screen's request)
        MainActivityTest.post(R.string.updateTrainInfoEach, "access_token", BaseApplication.TOKEN, "imageUrl", "/files/img/trainee1.png");
        MainActivity main = start(MainActivity.class);
        // Waits until the loaded user info carries the new image URL before the tab is opened.
        waitFor(() -> BaseApplication.mUserInfo.getImageUrl() != null);
        click(main, R.id.ll_my);
        // no real name yet: the nickname the stand-in gave the new trainee
        assertEquals("学员0005", text(main, R.id.activity_main_user_name));
        final ImageView avatar = (ImageView) main.findViewById(R.id.civ_photo);
        // The wait ends only when the avatar holds a bitmap 96 pixels wide. A drawable of any
        // other kind or size keeps it going.
        waitFor(() -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
        });

        // The loop pairs ENTRIES[i] with SCREENS[i].
        for (int i = 0; i < ENTRIES.length; i++) {
            assertOpens(main, ENTRIES[i], SCREENS[i]);
        }
        assertOpens(main, R.id.rl_setting, SettingActivity.class);
    }

    @Test
    public void loggedOutEntriesAskForLoginButSettingsOpens() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        // While logged out, the user name field is empty.
        assertEquals("", text(main, R.id.activity_main_user_name));
        for (int entry : ENTRIES) {
            assertOpens(main, entry, LoginActivity.class);
        }
        assertOpens(main, R.id.rl_setting, SettingActivity.class);
        // The token preference is still at its default, so nothing was stored as a login.
        assertEquals("", SharedPreferencesUtil.getStringPreferences(main, "token", ""));
    }

    /**
     * Clicks the entry and checks that the next started activity is the expected screen. A missing
     * intent fails here.
     */
    private static void assertOpens(MainActivity main, int entry, Class<?> screen) {
        click(main, entry);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
