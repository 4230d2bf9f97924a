/*
 * Drives the discovery tab's activities list from start to finish under Robolectric. The list
 * first fills from the server, then a pull must replace its adapter. A row opens the details
 * screen, whose comment count and web content are checked, and share, sign-up, comments and photos
 * are then followed screen by screen. Each step waits for a visible condition, since replies
 * arrive asynchronously. Last, the same list is checked again on its own screen, reached directly.
 */
package com.renrifen.driving.personal.edition.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ActionDetailsActivity;
import com.renrifen.driving.personal.edition.activity.ActionJobSupport;
import com.renrifen.driving.personal.edition.activity.ActionSignActivity;
import com.renrifen.driving.personal.edition.activity.JudgeActionListActivity;
import com.renrifen.driving.personal.edition.activity.JudgeActionPicActivity;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The city's activities, one activity's page, its comments page by page and a comment's photos. */
@RunWith(RobolectricTestRunner.class)
public class ActionSignUpFragmentTest extends ActionJobSupport {

    @Test
    public void listsActivitiesThenDetailsCommentsAndPhotos() throws Exception {
        startUp();
        MainActivity main = discovery();
        View page = actionPage(main);
        final ListView lv = list(page, R.id.activity_sign_up_list);
        // lv is final so the wait's lambda can read it.
        waitFor(() -> lv.getCount() == 4); // refresh header + the three activities of 深圳市
        assertNotNull(findText(row(lv, 1), "安全驾驶公益讲座"));
        assertNotNull(findText(row(lv, 1), "￥29.0"));

        // pull to refresh: the reply replaces the list
        waitForReplies();
        // Replies already under way are drained first so that a late one can't pass for the
        // refresh's reply. The old adapter is kept so the wait can tell a new one apart, since the
        // row count alone would pass without any refresh.
        final ListAdapter before = lv.getAdapter();
        ((PullToRefreshListView) page.findViewById(R.id.activity_sign_up_list)).setRefreshing();
        waitFor(() -> lv.getAdapter() != before && lv.getCount() == 4);

        // Position 0 is the refresh header, so row 3 is the third activity; it matches index 2 in
        // the reply and the id in the URL below.
        clickRow(lv, 3);
        ActionDetailsActivity details = next(main, ActionDetailsActivity.class);
        // The expected count comes from the same call the list uses. It also sets how long the
        // comments list must grow further down.
        final int comments = call("queryActionList", "cityId", "1901").getJSONArray("data").getJSONObject(2)
                .getIntValue("count"); // 11 in the seed
        assertEquals("" + comments, text(details, R.id.tv_judge_count));
        WebView web = (WebView) details.findViewById(R.id.activity_action_details_content);
        // The details body is a web page loaded from the server and keyed by the activity's id.
        assertEquals(api.baseUrl() + "/activity/3/activityDetailForMobile", shadowOf(web).getLastLoadedUrl());

        tapText(details, "分享");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share target only has to handle the click without failing; nothing is asserted about
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weixin_friend).performClick();

        tapText(details, "我要报名"); // logged out: login first
        next(details, LoginActivity.class);

        tapText(details, "评价");
        JudgeActionListActivity judges = next(details, JudgeActionListActivity.class);
        final ListView jl = list(judges.getWindow().getDecorView(), R.id.activity_judge_list);
        waitFor(() -> jl.getCount() == 11); // header + first page of 10
        // Bringing position 10, the last row of the first page, into view triggers the next page.
        // idleFor lets the scroll run.
        jl.smoothScrollToPosition(10);
        idleFor(3000);
        // With 11 comments the list grows from 11 to 12 rows, so row(jl, comments), at index 11,
        // is the last one.
        waitFor(() -> jl.getCount() == 1 + comments); // the next page came when the end showed
        GridView photos = (GridView) row(jl, comments).findViewById(R.id.judgeGridView);
        assertNotNull(findText(row(jl, comments), "李小红")); // the oldest, with two photos
        assertEquals(2, photos.getCount());
        // Tapping the second photo (position 1) opens the viewer, whose pager still holds both
        // photos.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        JudgeActionPicActivity pics = next(judges, JudgeActionPicActivity.class);
        ViewPager pager = (ViewPager) pics.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // A tap on an image closes the viewer, which shows as isFinishing.
        pager.getChildAt(0).findViewById(R.id.img).performClick();
        assertTrue(pics.isFinishing());

        // the same list as a screen of its own, reached by its intent
        ActionSignActivity sign = start(ActionSignActivity.class);
        final ListView sl = list(sign.getWindow().getDecorView(), R.id.activity_sign_up_list);
        waitFor(() -> sl.getCount() == 4);
        tapText(sign, "我的活动");
        next(sign, LoginActivity.class);
    }
}
