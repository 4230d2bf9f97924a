package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;

import java.text.SimpleDateFormat;
import java.util.*;

import org.robolectric.shadows.*;

/** Steps the tests of booking by time and place and of signing in with a coach share. */
abstract class TimePlaceSteps extends AppTestBase {

    /** The app's start with a login: the main screen, its booking tab showing. */
    static MainActivity home(String tel) throws Exception {
        splash();
        login(tel);
        return start(MainActivity.class);
    }

    /** On the place search `from` opened: the keyword typed, the first place found tapped. */
    static SearchAddressActivity searchPlace(Activity from, String keyword) throws Exception {
        SearchAddressActivity search = next(from, SearchAddressActivity.class);
        ((EditText) search.findViewById(R.id.activity_search_edit)).setText(keyword);
        ListView found = (ListView) search.findViewById(R.id.activity_my_search_list);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        tapRow(found, 0);
        return search;
    }

    /** The pick-up place from the chooser `from` opened: a new address searched by keyword, then used. */
    static void pickPlace(Activity from, String keyword) throws Exception {
        ChooseAddressActivity choose = next(from, ChooseAddressActivity.class);
        click(choose, R.id.tv_new_address);
        back(choose, searchPlace(choose, keyword));
        tapText(choose, "使用");
        confirm("确定");
        back(from, choose);
    }

    /** Another phone (tel; none: not logged in) calls the stand-in; returns its reply. */
    static JSONObject callAs(String tel, String path, String... params) throws Exception {
        String token = "access_token=" + (tel == null ? "" : api.state().seedTrainee(tel, 0));
        return post(path, params.length == 0 ? token : token + "&" + form((Object[]) params));
    }

    /** The coach the stand-in's coach search finds first for this name, phone or code. */
    static JSONObject coach(String key) throws Exception {
        return callAs(null, "queryCoachByTelAndCode", "searchStr", key).getJSONArray("data").getJSONObject(0);
    }

    /** A finger drags the list up and lets go, as at the end of a list. */
    static void scrollToEnd(ListView list) {
        idleFor(100);
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * e[1], e[0], x, y - e[1], 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screen's loading dialog go (its first reply is in). */
    static void settle() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the button of the dialog on top (确定 of a TipDialog). */
    static void confirm(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no " + text, d != null && d.isShowing());
        tapText(d, text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(row(list, position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** child, started for a result by parent, has finished: parent receives its result. */
    static void back(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        ShadowActivity c = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }
}
