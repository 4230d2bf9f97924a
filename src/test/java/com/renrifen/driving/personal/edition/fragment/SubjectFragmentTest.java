/*
 * Walks the subject tab's four pages, which sit in one ViewPager. While logged out, the mock exam
 * entries on pages 0 and 3 lead to LoginActivity. After login, each page is selected through its
 * tab. Pages 1 and 2 must show a grid of five videos. Pages 0 and 3 must show a two-page banner
 * that opens WebViewActivity, plus four entries whose intents carry type 1 on page 0 and type 2 on
 * page 3. Requests recorded from the start are counted at the end.
 */
package com.renrifen.driving.personal.edition.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.MyCollectActivity;
import com.renrifen.driving.personal.edition.activity.MyWorryActivity;
import com.renrifen.driving.personal.edition.activity.PracticeActivity;
import com.renrifen.driving.personal.edition.activity.SimulationActivity;
import com.renrifen.driving.personal.edition.activity.WebViewActivity;
import com.renrifen.driving.personal.edition.adapter.CustomViewPagerAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subject tab's four pages: banner and question entries (1, 4), videos (2, 3). */
@RunWith(RobolectricTestRunner.class)
public class SubjectFragmentTest extends AppTestBase {

    /**
     * The tab views, in the same order as the pager's pages.
     */
    private static final int[] SUBJECTS = {R.id.activity_subject_one, R.id.activity_subject_two,
            R.id.activity_subject_three, R.id.activity_subject_four};

    @Test
    public void pagesShowBannerEntriesAndVideos() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        // Every URL requested from here on is recorded and read at the end.
        List<String> requests = requestsFromNow();
        ViewPager pager = subjectPager(main);
        // logged out, the mock exams ask for a login first
        entry(main, page(pager, 0), R.id.ll_KaoShi, LoginActivity.class);
        entry(main, page(pager, 3), R.id.ll_KaoShi, LoginActivity.class);
        login("13500050004");

        for (int s = 0; s < 4; s++) {
            subjectTab(main, s).performClick();
            idleFor(500);
            assertEquals(s, pager.getCurrentItem());
            // The selected tab's text is opaque white, which is 0xFFFFFFFF as an ARGB int.
            assertEquals(0xFFFFFFFF, subjectTab(main, s).getCurrentTextColor());
            View page = page(pager, s);
            if (s == 1 || s == 2) {
                // videos of 科目二 (subject 6) and 科目三 (subject 5)
                AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.grid_view);
                waitFor(() -> grid.getAdapter() != null);
                // Both video grids hold five items, and the first title tells the two pages apart.
                assertEquals(5, grid.getAdapter().getCount());
                View cell = grid.getAdapter().getView(0, null, grid);
                assertEquals(s == 1 ? "倒车入库" : "上车准备", ((TextView) cell.findViewById(R.id.tv_video_title)).getText().toString());
                // The video pages have no banner or entries, so the rest of the loop is skipped.
                continue;
            }
            // the banner leaves out the hidden advertisement; a tap opens its page
            ViewPager banner = (ViewPager) page.findViewById(R.id.bannerViewPager);
            waitFor(() -> banner.getAdapter() != null);
            assertEquals(2, banner.getAdapter().getCount());
            // The ad that opens is read back from the intent's id, so the title check accepts
            // either of the two ads.
            banner.getChildAt(0).performClick();
            WebViewActivity web = next(main, WebViewActivity.class);
            int id = web.getIntent().getIntExtra("id", 0);
            assertEquals(id == 1 ? "学车报名享优惠" : "夜间驾驶体验营火热报名中", text(web, R.id.activity_web_view_title));
            String url = shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
            // The URL doubles as the failure message.
            assertTrue(url, url.endsWith("/advertisement/api/" + id + "/advertisementDetail"));

            // This line is reached only for pages 0 and 3, so it gives type 1 for page 0 and type
            // 2 for page 3.
            int type = s == 0 ? 1 : 2;
            assertEquals(type, entry(main, page, R.id.ll_TiKu, PracticeActivity.class).getIntExtra("type", 0));
            assertEquals(type, entry(main, page, R.id.ll_KaoShi, SimulationActivity.class).getIntExtra("type", 0));
            assertEquals(type, entry(main, page, R.id.ll_ChuTi, MyWorryActivity.class).getIntExtra("type", 0));
            assertEquals(type, entry(main, page, R.id.ll_ShouCang, MyCollectActivity.class).getIntExtra("type", 0));
        }
        // each video page asked for its list once, when it was made, and not again when shown
        waitForReplies();
        // A second fetch made when the page was shown would raise this count to 2.
        assertEquals(1, requests.stream().filter(url -> url.endsWith("?subjectId=6")).count());
        assertEquals(1, requests.stream().filter(url -> url.endsWith("?subjectId=5")).count());
    }

    /**
     * Clicks the subject tab first so that fragment "1" is added and has a view.
     */
    private static ViewPager subjectPager(MainActivity main) {
        click(main, R.id.ll_ks);
        return (ViewPager) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.main_viewpager);
    }

    private static TextView subjectTab(MainActivity main, int s) {
        return (TextView) main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(SUBJECTS[s]);
    }

    private static View page(ViewPager pager, int s) {
        return ((CustomViewPagerAdapter) pager.getAdapter()).getItem(s).getView();
    }

    /**
     * If nothing was started, intent is null and the test fails on getComponent.
     */
    private static Intent entry(MainActivity main, View page, int id, Class<?> screen) {
        page.findViewById(id).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
