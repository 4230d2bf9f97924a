/*
 * Stand-in for com.amap.api.location.AMapLocationListener (AMap / Gaode location SDK), which no
 * package registry serves: receives the fixes of an AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
