/*
 * Stand-in for com.amap.api.services.district.DistrictResult (AMap / Gaode search SDK), which no
 * package registry serves: the regions a DistrictSearch found (empty when none matched).
 */
package com.amap.api.services.district;

import java.util.ArrayList;

public class DistrictResult {

    private final ArrayList<DistrictItem> mDistricts;

    DistrictResult(ArrayList<DistrictItem> districts) {
        mDistricts = districts;
    }

    public ArrayList<DistrictItem> getDistrict() {
        return mDistricts;
    }
}
