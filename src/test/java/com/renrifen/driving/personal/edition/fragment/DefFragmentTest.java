/*
 * Covers the booking tab of MainActivity. The map shows the local city's training-field markers,
 * and a list of the same fields is sorted by distance and can be narrowed by district through a
 * popup. While logged out, every entry point leads to LoginActivity. After login, list rows and
 * markers start OrderNewActivity with the field's id, district and address as extras. assertOpened
 * pops the next started intent from Robolectric's shadow, so each click is followed by one check.
 */
package com.renrifen.driving.personal.edition.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.LongTrainOrderActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.OrderNewActivity;
import com.renrifen.driving.personal.edition.activity.ReleaseTrainingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking tab shows the city's training fields on the map and in a list filtered by district. */
@RunWith(RobolectricTestRunner.class)
public class DefFragmentTest extends AppTestBase {

    @Test
    public void cityFieldsOnMapFilteredByDistrictOpenBookingAfterLogin() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        // 深圳市 (where the device is) has five fields; 广州市's field is not shown
        waitFor(() -> map.getMapScreenMarkers().size() == 5);
        // Switches from the map to the list of fields.
        click(main, R.id.iv_show_list);
        ListView list = (ListView) main.findViewById(R.id.lv_trainingField);

        // logged out, every entry asks for a login first
        shadowOf(list).performItemClick(0);
        assertOpened(main, LoginActivity.class);
        map.performMarkerClick(map.getMapScreenMarkers().get(0));
        assertOpened(main, LoginActivity.class);
        for (int entry : new int[] {R.id.tv_chang_xun, R.id.tv_qian_dao, R.id.tv_release}) {
            click(main, entry);
            assertOpened(main, LoginActivity.class);
        }
        login("13500050003");

        // The list stays shown after login, so the earlier switch to it persists.
        assertTrue(main.findViewById(R.id.ll_fieldList).isShown());
        assertEquals(5, list.getAdapter().getCount());
        // last starts at 0, so the first distance always passes.
        double last = 0;
        for (int i = 0; i < 5; i++) {
            String d = row(list, i, R.id.tv_distance);
            // Distances are shown in either metres or kilometres, so each is turned into metres
            // before comparing. For example, "1.2km" becomes 1200 and "850m" becomes 850.
            double m = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) * 1000 : Double.parseDouble(d.replace("m", ""));
            assertTrue("nearest first", m >= last);
            last = m;
        }
        // The farthest field's address is kept to check that the last marker books that same
        // field.
        String farthest = row(list, 4, R.id.tv_field_address);

        // filter by district: 全部 + the six districts of 深圳市
        click(main, R.id.tv_filter_name);
        ListView districts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_filter_condition);
        assertEquals(7, districts.getAdapter().getCount());
        // The search starts at 1 because row 0 is 全部. The loop has no bound, so it requires 南山区 to
        // be among the rows.
        int nanshan = 1;
        while (!"南山区".equals(row(districts, nanshan, R.id.tv_filter_district))) {
            nanshan++;
        }
        shadowOf(districts).performItemClick(nanshan);
        assertEquals("南山区", text(main, R.id.tv_filter_name));
        // Only one field lies in that district, so the filtered list has a single row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("南山西丽训练场", row(list, 0, R.id.tv_field_name));

        // booking from the list entry
        shadowOf(list).performItemClick(0);
        Intent booking = assertOpened(main, OrderNewActivity.class);
        // The field id is an int extra, while the district code and the address are string extras.
        assertEquals(1, booking.getIntExtra("trainingField", 0));
        assertEquals("190103", booking.getStringExtra("district"));
        assertEquals("西丽街道留仙大道3370号", booking.getStringExtra("address"));

        // booking from a marker: the farthest field's marker books that field
        map.performMarkerClick(map.getMapScreenMarkers().get(4));
        booking = assertOpened(main, OrderNewActivity.class);
        // The row's address text only has to end with the intent's address, so the row may show
        // more text before it.
        assertTrue(farthest.endsWith(booking.getStringExtra("address")));

        click(main, R.id.tv_chang_xun);
        // The long-training screen gets an extra whose key and value are both "changxu".
        assertEquals("changxu", assertOpened(main, LongTrainOrderActivity.class).getStringExtra("changxu"));
        click(main, R.id.tv_release);
        assertOpened(main, ReleaseTrainingActivity.class);
    }

    /**
     * Builds a fresh row view from the adapter rather than taking an on-screen child, so rows that
     * were never laid out can be read too. The id must name a TextView.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Fails if nothing was started or if the started screen is another class. It returns the
     * intent so callers can check its extras.
     */
    private static Intent assertOpened(MainActivity main, Class<?> screen) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
