/*
 * Covers the discovery tab's two pages, classes and activities, which sit in one ViewPager.
 * names() reads each list through its adapter rather than through on-screen rows, and pull()
 * refreshes a list by sending a drag gesture. The city comes from the static
 * BaseApplication.mCityInfo, so the test swaps in a row read from the local CityInfo table and
 * pulls each list to make it fetch again. A city with no classes leaves the class list empty, with
 * its empty-text view shown.
 */
package com.renrifen.driving.personal.edition.fragment;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.adapter.CustomViewPagerAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discovery tab's classes and activities pages, each refreshed by pulling the list down. */
@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest extends AppTestBase {

    @Test
    public void classesAndActivitiesOfCityRefreshedByPull() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_fx);
        // The discovery tab's fragment is found by the tag "2".
        View tab = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.main_viewpager);
        // list() reads the page fragment's view, so both page fragments must already have views
        // here.
        final PullToRefreshListView classes = list(pager, 0);
        final PullToRefreshListView actions = list(pager, 1);

        waitFor(() -> names(classes, R.id.layout_class_item_name).size() == 3);
        assertEquals(Arrays.asList("C1普通班", "C1VIP一对一班", "C2自动挡班"), names(classes, R.id.layout_class_item_name));
        // The my-activities link is hidden on the classes page and appears on the activities page.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_my_action).getVisibility());

        tab.findViewById(R.id.tv_action_sign).performClick();
        // The page change is given time to settle before the current item is checked.
        idleFor(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_my_action).getVisibility());
        waitFor(() -> names(actions, R.id.tv_action_name).size() == 3);
        assertTrue(names(actions, R.id.tv_action_name).contains("安全驾驶公益讲座"));

        // after a move to 广州市 (once the booking tab's location fix has set the located city), pulling
        // each list down asks again for the city now chosen
        waitFor(() -> BaseApplication.mLocationCity != null);
        // Setting mCityInfo directly changes the chosen city; nothing reloads until a list is
        // pulled.
        BaseApplication.mCityInfo = DaoSession.getInstance(main).query("CityInfo", CityInfo.class, " name = '广州市'");
        pull(actions);
        // The wait compares the whole list, so it ends only once the old city's rows are gone.
        waitFor(() -> names(actions, R.id.tv_action_name).equals(Arrays.asList("自驾游路线分享会")));
        tab.findViewById(R.id.tv_drive_sign).performClick();
        idleFor(500);
        assertEquals(0, pager.getCurrentItem());
        pull(classes);
        waitFor(() -> names(classes, R.id.layout_class_item_name).equals(Arrays.asList("C1周末班")));

        // a city without classes: the list empties and says so
        BaseApplication.mCityInfo = DaoSession.getInstance(main).query("CityInfo", CityInfo.class, " name = '东莞市'");
        pull(classes);
        waitFor(() -> names(classes, R.id.layout_class_item_name).isEmpty());
        // The empty-text view is taken as the last child of the list's parent.
        ViewGroup wrapper = (ViewGroup) classes.getRefreshableView().getParent();
        TextView empty = (TextView) wrapper.getChildAt(wrapper.getChildCount() - 1);
        assertEquals("没有查询到班级信息", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * getItem returns the page's fragment. Both pages use the same list id, so the page index
     * picks the list.
     */
    private static PullToRefreshListView list(ViewPager pager, int page) {
        Fragment f = ((CustomViewPagerAdapter) pager.getAdapter()).getItem(page);
        return (PullToRefreshListView) f.getView().findViewById(R.id.activity_sign_up_list);
    }

    /**
     * The header wrapper is removed so header rows aren't counted, and a null adapter gives an
     * empty list. Each row is built fresh by getView, and id must name a TextView.
     */
    private static List<String> names(PullToRefreshListView list, int id) {
        List<String> names = new ArrayList<>();
        ListAdapter a = list.getRefreshableView().getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return names;
    }

    /** Once the replies under way are in, a finger drags the list down from its top and lets go. */
    private static void pull(View list) throws Exception {
        waitForReplies();
        // All four events share the down time t and are spaced 50 ms apart, at 0, 50, 100 and 150
        // ms.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves to 40, then to 400, a 390-pixel drag. The second
        // 400 is for the lift, so it lets go in place.
        float[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // x stays at 20 and no meta keys are set.
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 20, ys[i], 0);
            list.dispatchTouchEvent(e);
            // Each event is recycled after dispatch because obtain() takes it from a shared pool.
            e.recycle();
        }
    }
}
