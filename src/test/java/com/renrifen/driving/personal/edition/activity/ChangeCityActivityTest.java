/*
 * Takes a logged-in trainee through several city changes and checks where each choice lands:
 * shared preferences, the trainee record on the server, the local city history and the booking
 * tab's training fields. switchTo performs one change from the My tab, picking from either the
 * full city grid or the recent-city grid. It confirms the dialog and returns the finished city
 * screen. BaseApplication.mTrainingFieldInfos is shared static state. It is cleared first, so
 * waiting for it to become non-null proves that the first load really happened.
 */
package com.renrifen.driving.personal.edition.activity;

import static com.renrifen.driving.personal.edition.activity.MyInfoActivityTest.pick;
import static org.junit.Assert.*;

import android.widget.AdapterView;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityHistoryInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import java.util.List;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Change the city from the My tab; the choice is saved and the booking tab reloads. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest extends AppTestBase {

    @Test
    public void choosingACitySavesItAndReloadsTheBookingTab() throws Exception {
        BaseApplication.mTrainingFieldInfos = null;
        splash();
        login("13500060021");
        final MainActivity main = start(MainActivity.class);
        idleFor(3000); // the booking tab locates and loads the fields of 深圳市
        waitFor(() -> BaseApplication.mTrainingFieldInfos != null);
        ChangeCityActivity city = switchTo(main, R.id.city_list_grid_view, "广州市");
        // The choice is written locally under cityName and cityId, and is also stored on the
        // trainee's server record.
        assertEquals("广州市", SharedPreferencesUtil.getStringPreferences(city, "cityName", ""));
        assertEquals(1902, SharedPreferencesUtil.getIntPreferences(city, "cityId"));
        assertEquals(1902, api.state().trainee(BaseApplication.TOKEN).getIntValue("cityId"));
        // Advancing the looper lets the booking tab's reload run before polling for the single
        // field of the new city.
        idleFor(300);
        waitFor(() -> BaseApplication.mTrainingFieldInfos.size() == 1);
        assertEquals("天河龙洞训练场", BaseApplication.mTrainingFieldInfos.get(0).getName());

        // back to 深圳市 from the list, then to 广州市 from the recently chosen cities
        switchTo(main, R.id.city_list_grid_view, "深圳市");
        ChangeCityActivity last = switchTo(main, R.id.near_by_city_grid_view, "广州市");
        // Ordered newest first by _id; three choices covering two cities leave two rows, with 广州市
        // on top, so a repeated city is not stored twice.
        List<CityHistoryInfo> history = DaoSession.getInstance(last)
                .queryArray("CityHistoryInfo", CityHistoryInfo.class, null, " _id desc");
        assertEquals(2, history.size());
        assertEquals("广州市", history.get(0).getName());
        // Choosing from the recent-city grid updates the server record just as the full grid does.
        assertEquals(1902, api.state().trainee(BaseApplication.TOKEN).getIntValue("cityId"));

        // a city without fields: nothing of the last city stays in the list or on the map
        switchTo(main, R.id.city_list_grid_view, "东莞市");
        idleFor(300);
        // The field list is polled until empty, and pending replies are then drained, so the
        // marker count is taken after all map updates.
        waitFor(() -> BaseApplication.mTrainingFieldInfos.isEmpty());
        waitForReplies();
        assertEquals(0, ((MapView) main.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
    }

    private ChangeCityActivity switchTo(MainActivity main, int gridId, String name) throws Exception {
        click(main, R.id.ll_my);
        click(main, R.id.rl_change_city);
        final ChangeCityActivity city = next(main, ChangeCityActivity.class);
        // The located city label reads 深圳市 on every visit, whatever city was chosen before.
        assertEquals("深圳市", text(city, R.id.my_city)); // the located city
        final AdapterView<?> grid = (AdapterView<?>) city.findViewById(gridId);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Selects the grid entry with this name, using the helper shared with MyInfoActivityTest.
        pick(grid, name);
        tapText(ShadowDialog.getLatestDialog(), "确定");
        // The city screen closes only after the confirmed change, so it is polled before the
        // shared state is checked.
        waitFor(() -> city.isFinishing());
        assertEquals(name, BaseApplication.mCityInfo.getName());
        // After the change the main screen is back on the booking tab, where the map is shown.
        assertTrue(main.findViewById(R.id.map).isShown()); // the booking tab is opened
        return city;
    }
}
