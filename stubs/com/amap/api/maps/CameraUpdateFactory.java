/*
 * Stand-in for com.amap.api.maps.CameraUpdateFactory (AMap / Gaode map SDK), which no package
 * registry serves. Only the two factories the app calls.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Keeps the target, changes the zoom level. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, true, zoom);
    }

    /** Centres on latLng at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, true, zoom);
    }
}
