package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.*;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Home and work address set with the district wheels and the place search, then offered. */
@RunWith(RobolectricTestRunner.class)
public class OftenUseAddressTest extends TimePlaceSteps {

    /** Opens the district wheels from `row`, turns them to 广东省 (深圳市 its one city) and `district`. */
    private static void district(OftenUseAddressActivity a, int row, String district) {
        click(a, row);
        DaoSession dao = DaoSession.getInstance(a);
        ((WheelView) a.findViewById(R.id.id_province)).setCurrentItem(dao.queryArray("ProviceInfo",
                ProviceInfo.class, null, null).stream().map(ProviceInfo::getName).toList().indexOf("广东省"));
        ((WheelView) a.findViewById(R.id.id_district)).setCurrentItem(dao.queryArray("DistrictInfo", DistrictInfo.class,
                " cityId = 1901", null).stream().map(DistrictInfo::getName).toList().indexOf(district));
        click(a, R.id.sure);
    }

    @Test
    public void homeAndWorkAddressSavedThenOffered() throws Exception {
        splash();
        login("13500080005");
        ActivityController<OftenUseAddressActivity> screen =
                Robolectric.buildActivity(OftenUseAddressActivity.class).setup();
        OftenUseAddressActivity often = screen.get();
        tapText(often, "保存");
        assertEquals("请选择家庭地址所在区域", toast());
        // a place in a district the app holds no record of (盐田区): the tap saves nothing
        click(often, R.id.home_address_details);
        assertFalse(searchPlace(often, "大梅沙").isFinishing());
        assertNull(api.state().trainee(BaseApplication.TOKEN).getString("homeAddress"));

        district(often, R.id.home_address_dis, "南山区");
        // the detail: a place searched by keyword, saved at once as the home address
        click(often, R.id.home_address_details);
        screen.pause();
        SearchAddressActivity search = searchPlace(often, "深圳大学");
        waitFor(() -> search.isFinishing());
        JSONObject me = api.state().trainee(BaseApplication.TOKEN);
        assertEquals("深圳市南山区深圳大学", me.getString("homeAddress"));
        assertEquals(190103, me.getIntValue("homeDistinct"));
        screen.resume();
        assertEquals("深圳大学", text(often, R.id.home_address_details));

        district(often, R.id.work_address, "福田区");
        ((EditText) often.findViewById(R.id.work_address_details)).setText("福中三路1号");
        tapText(often, "保存");
        waitFor(() -> often.isFinishing());
        assertEquals("地址保存成功", picToast());
        assertEquals("广东省深圳市南山区深圳大学", me.getString("homeAddress"));
        assertEquals("广东省深圳市福田区福中三路1号", me.getString("workAddress"));
        assertEquals(190101, me.getIntValue("workDistinct"));

        // an order screen's place chooser now offers the work address with its district
        LongTrainOrderActivity order = start(LongTrainOrderActivity.class);
        click(order, R.id.rl_place);
        ChooseAddressActivity choose = next(order, ChooseAddressActivity.class);
        click(choose, R.id.choose_work_linearlayout);
        confirm("确定");
        back(order, choose);
        assertEquals("广东省深圳市福田区福中三路1号", text(order, R.id.tv_place));
    }
}
