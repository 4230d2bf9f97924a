/*
 * Stand-in for the AMap camera-update value (AMap / Gaode map SDK), which no package registry
 * serves: made by CameraUpdateFactory, applied by AMap.moveCamera/animateCamera. It holds a new
 * target (or null to keep the current one) and, if hasZoom, a new zoom level.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final boolean hasZoom;
    final float zoom;

    CameraUpdate(LatLng target, boolean hasZoom, float zoom) {
        this.target = target;
        this.hasZoom = hasZoom;
        this.zoom = zoom;
    }
}
