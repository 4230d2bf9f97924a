/*
 * Stand-in for com.amap.api.services.core.LatLonPoint (AMap / Gaode search SDK), which no package
 * registry serves: a latitude/longitude pair in degrees, as the search results give it.
 */
package com.amap.api.services.core;

public class LatLonPoint {

    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
