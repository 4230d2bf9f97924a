/*
 * Stand-in for com.amap.api.location.AMapLocation (AMap / Gaode location SDK), which no package
 * registry serves: a position fix (an android.location.Location) plus the city it lies in and an
 * error code (0 = success). Made by AMapLocationClient.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String mCity;
    private int mErrorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** 0 when the fix succeeded. */
    public int getErrorCode() {
        return mErrorCode;
    }

    /** City name, e.g. "深圳市". */
    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city;
    }

    void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
