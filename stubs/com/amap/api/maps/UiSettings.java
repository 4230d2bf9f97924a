/*
 * Stand-in for com.amap.api.maps.UiSettings (AMap / Gaode map SDK), which no package registry
 * serves: switches for the map's own on-screen controls. The stand-in map draws no controls; the
 * switches are only kept.
 */
package com.amap.api.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
