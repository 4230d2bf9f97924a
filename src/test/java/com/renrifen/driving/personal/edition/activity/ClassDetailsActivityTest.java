/*
 * Checks the discovery tab's class list, one class's detail page, its share sheet and the sign-up
 * list and progress pages it leads to, against the app's server. Seven other trainees are
 * registered to class 3 before the app starts, so counts, avatar order and the last sign-up row
 * are known in advance. The second test opens a class inside serverDown to show that an avatar tap
 * starts nothing when the detail request has failed. nextFromApp builds a screen the app started
 * from the application context. get and read fetch a page's body as text.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The classes of the city, a class's page and its share, its signed trainees and their progress. */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailsActivityTest extends AppTestBase {

    @Test
    public void discoveryClassPageShareAndSignedTrainees() throws Exception {
        // Only the last digit varies, i from 1 to 7; i=1 gives tel 13500100101 and the name 同学1.
        for (int i = 1; i <= 7; i++) { // other trainees' sign-ups in C2自动挡班 (class 3)
            post("trainRegister", "classId=3&tel=1350010010" + i + "&identity=44030019990101000" + i
                    + "&realName=" + URLEncoder.encode("同学" + i, "UTF-8"));
        }
        splash();
        login("13500100001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_fx);
        // The pull-to-refresh view wraps the real ListView, whose adapter holds one row more than
        // there are classes, hence the -1 checks.
        final ListView classes = ((PullToRefreshListView) main.findViewById(R.id.activity_sign_up_list)).getRefreshableView();
        waitFor(() -> classes.getAdapter() != null);
        assertEquals(3, classes.getAdapter().getCount() - 1); // 深圳市 has three classes
        // Position 3, the last of the four rows, holds the class under test.
        View row = classes.getAdapter().getView(3, null, classes);
        assertEquals("C2自动挡班", ((TextView) row.findViewById(R.id.layout_class_item_name)).getText().toString());
        // The class screen is started through the application context, so nextFromApp, not next,
        // picks it up.
        classes.performItemClick(row, 3, 0);
        final ClassDetailsActivity detail = nextFromApp(ClassDetailsActivity.class);

        assertEquals("￥4280.0", text(detail, R.id.tv_class_amount));
        assertEquals("1期 ￥2200.0；2期 ￥2280.0", text(detail, R.id.tv_class_mortgage));
        // The web view's last URL is fetched over the network to check that the served page names
        // the class.
        String page = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_class_details)).getLastLoadedUrl();
        assertTrue(get(page).contains("C2自动挡班"));
        // The sign-up count arrives with a later request, so it is polled until it shows the seven
        // registrations.
        waitFor(() -> text(detail, R.id.tv_class_count).equals("7人"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_more).getVisibility());
        // With seven sign-ups, the sixth avatar and the more link are both visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_people_photo_6).getVisibility());

        click(detail, R.id.iv_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_to_qq_friend).performClick();
        // The share is read back from the first log line tagged OnekeyShare, which must name QQ,
        // carry the user's promotion code and include class 3's image page path.
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.startsWith("share to QQ") && shared.contains(BaseApplication.mUserInfo.getPromotionCode())
                && shared.contains("/classmanager/3/classImgDetailForMobile"));

        click(detail, R.id.iv_people_photo_1); // the newest sign-up first
        MyStudyProgressActivity progress = next(detail, MyStudyProgressActivity.class);
        assertEquals("同学7", text(progress, R.id.tv_name));
        waitFor(() -> text(progress, R.id.tv_time_0).length() > 0);
        // The first progress date is today, the day the sign-up above was made.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(progress, R.id.tv_time_0));
        assertEquals("请尽快缴纳学费", text(progress, R.id.tv_future_1));

        click(detail, R.id.tv_more);
        ClassSignListActivity signed = next(detail, ClassSignListActivity.class);
        final ListView people = ((PullToRefreshListView) signed.findViewById(R.id.lv_sign_people)).getRefreshableView();
        waitFor(() -> people.getAdapter() != null);
        assertEquals("7人", text(signed, R.id.tv_sign_count));
        assertEquals(7, people.getAdapter().getCount() - 1);
        // Position 7 is the last of eight adapter rows and shows 同学1, the oldest sign-up, since
        // the list runs newest first.
        View last = people.getAdapter().getView(7, null, people);
        assertEquals("同学1", ((TextView) last.findViewById(R.id.tv_sign_name)).getText().toString());
        people.performItemClick(last, 7, 0);
        assertEquals("同学1", text(next(signed, MyStudyProgressActivity.class), R.id.tv_name));
    }

    /** The sign-up list can't be fetched: a tap on an avatar opens nothing. */
    @Test
    public void avatarsOpenNothingWithoutTheSignUpList() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_fx);
        final ListView classes = ((PullToRefreshListView) main.findViewById(R.id.activity_sign_up_list)).getRefreshableView();
        waitFor(() -> classes.getAdapter() != null);
        // Within serverDown the detail request fails, so the screen shows its error toast and has
        // no sign-up list for the avatar to open.
        serverDown(() -> {
            classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 0);
            final ClassDetailsActivity detail = nextFromApp(ClassDetailsActivity.class);
            waitFor(() -> "查询班级详情失败".equals(toast()));
            click(detail, R.id.iv_people_photo_1);
            assertNull(shadowOf(detail).getNextStartedActivity());
        });
    }

    /** A screen the app started through the application context. */
    static <T extends Activity> T nextFromApp(Class<T> expected) {
        // Takes the next start recorded on the application, checks its target class, and builds
        // and sets up the screen from that same intent.
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as a single token.
            return s.useDelimiter("\\A").next();
        }
    }
}
