/*
 * Tests the service that imports provinces, cities and districts, under Robolectric. The first
 * test calls the static starter, checks that the queued intent targets GetCityService, and creates
 * the service from that intent. It then waits until the shadow application records a stopped
 * service, and checks the stored row counts, one district's names and the city kept in
 * BaseApplication.mCityInfo. The second test makes the ActivityManager shadow list the service as
 * running, and expects startService to queue no intent.
 */
package com.renrifen.driving.personal.edition.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The region import from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class GetCityServiceTest extends AppTestBase {

    @Test
    public void importsRegionsFromAssetsThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GetCityService.startService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetCityService.class.getName(), started.getComponent().getClassName());
        // Only onCreate is driven here, not onStartCommand, so the import must begin from onCreate
        // for the assertions below to pass.
        Robolectric.buildService(GetCityService.class, started).create();
        waitFor(() -> shadowOf(app).getNextStoppedService() != null);

        DaoSession dao = DaoSession.getInstance(app);
        // These counts must match the region data the service reads. They change whenever that
        // data changes.
        assertEquals(2, dao.queryArray("ProviceInfo", ProviceInfo.class, null, null).size());
        assertEquals(4, dao.queryArray("CityInfo", CityInfo.class, null, null).size());
        assertEquals(11, dao.queryArray("DistrictInfo", DistrictInfo.class, null, null).size());
        DistrictInfo nanshan = dao.query("DistrictInfo", DistrictInfo.class, " id = 190103");
        assertEquals("南山区", nanshan.getName());
        assertEquals("深圳市", nanshan.getCityName());
        assertEquals(1901, BaseApplication.mCityInfo.getId());
        assertEquals("深圳市", BaseApplication.mCityInfo.getName());
    }

    /** A running import is not started a second time. */
    @Test
    public void notStartedWhileRunning() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, GetCityService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With the service in the running list, startService is expected to skip the start, so
        // getNextStartedService returns null.
        shadowOf(am).setServices(Collections.singletonList(running));
        GetCityService.startService(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
