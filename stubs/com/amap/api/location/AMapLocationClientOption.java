/*
 * Stand-in for com.amap.api.location.AMapLocationClientOption (AMap / Gaode location SDK), which no
 * package registry serves: the settings of an AMapLocationClient. Only what the app sets.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    /** How the position is found. The stand-in reads a configured position either way. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    private boolean mOnceLocation;
    private AMapLocationMode mLocationMode = AMapLocationMode.Hight_Accuracy;

    /** true: each startLocation gives one fix; false: fixes keep coming until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        mOnceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mLocationMode = mode;
        return this;
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }
}
