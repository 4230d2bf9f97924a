/*
 * Runs the app's splash screen once and checks what it sets up. The current city must be 深圳市, the
 * province table must not be empty, and each stored district must point to a city row that exists.
 * The guide screen must open next.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen loads the regions, sets 深圳市 and opens the guide on first start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void splashLoadsRegionsThenOpensGuide() throws Exception {
        LoadingActivity loading = splash();
        assertEquals("深圳市", BaseApplication.mCityInfo.getName());
        DaoSession dao = DaoSession.getInstance(loading);
        assertFalse(dao.queryArray("ProviceInfo", ProviceInfo.class, null, null).isEmpty());
        for (DistrictInfo d : dao.queryArray("DistrictInfo", DistrictInfo.class, null, null)) {
            // Looks up each district's city by id; a district with no matching city fails the
            // test.
            assertNotNull(dao.query("CityInfo", CityInfo.class, " id = " + d.getCityId()));
        }
        next(splashOpened, GuideActivity.class);
    }
}
