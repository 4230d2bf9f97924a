package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the activity (event) job tests share: the Discovery tab, taps by text, list rows, direct stand-in calls. */
public abstract class ActionJobSupport extends AppTestBase {

    /** The splash's part of the start (the guide it then opens is passed over). */
    protected static void startUp() throws Exception {
        splash();
        assertNotNull(splashOpened);
    }

    /** The main screen on the Discovery tab with its activity page shown. */
    protected static MainActivity discovery() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_fx);
        idleFor(500);
        click(main, R.id.tv_action_sign);
        return main;
    }

    /** The activity page of the Discovery tab (the pager's second page). */
    protected static View actionPage(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":1").getView();
    }

    /** The list inside a pull-to-refresh list. */
    protected static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** The row at the list position (headers counted), scrolled into view. */
    protected static View row(ListView lv, int position) {
        lv.setSelection(position);
        idleFor(100);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    protected static void clickRow(ListView lv, int position) {
        lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
        idleFor(100);
    }

    protected static void tapInDialog(String text) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapText(ShadowDialog.getLatestDialog(), text);
    }

    /** The screen `from` opened, kept as a controller so it can be paused and resumed. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A new order for one place, paid from the balance or not. */
    protected static int order(String token, int activityId, boolean paid) throws Exception {
        return call("signUpAction", "access_token", token, "activityId", "" + activityId, "count", "1",
                "contactName", "张三", "contactTel", "13500110098", "isUserPay", "" + paid)
                .getJSONObject("data").getIntValue("activityOrderId");
    }

    /** The logged-in trainee's activity order as the stand-in holds it. */
    protected static JSONObject detail(int id) throws Exception {
        return call("queryMyActionDetail", "access_token", BaseApplication.TOKEN, "id", "" + id).getJSONObject("data");
    }

    /** Calls the stand-in directly: POST /api/name with the field, value pairs. */
    protected static JSONObject call(String name, String... kv) throws Exception {
        return post(name, form((Object[]) kv));
    }

}
