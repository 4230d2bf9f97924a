/*
 * Stand-in for com.amap.api.services.district.DistrictItem (AMap / Gaode search SDK), which no
 * package registry serves: one region found by DistrictSearch. Only its centre is read.
 */
package com.amap.api.services.district;

import com.amap.api.services.core.LatLonPoint;

public class DistrictItem {

    private final LatLonPoint mCenter;

    DistrictItem(LatLonPoint center) {
        mCenter = center;
    }

    public LatLonPoint getCenter() {
        return mCenter;
    }
}
