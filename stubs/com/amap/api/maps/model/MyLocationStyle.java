/*
 * Stand-in for com.amap.api.maps.model.MyLocationStyle (AMap / Gaode map SDK), which no package
 * registry serves: the look of the "my location" dot and its accuracy circle. Kept by the map;
 * the stand-in map draws nothing.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {

    private BitmapDescriptor mIcon;
    private int mStrokeColor;
    private float mStrokeWidth;
    private int mRadiusFillColor;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }
}
