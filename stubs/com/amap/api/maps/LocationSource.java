/*
 * Stand-in for com.amap.api.maps.LocationSource (AMap / Gaode map SDK), which no package registry
 * serves: the app-side provider of positions for the map's location layer. The map activates it
 * when its location layer is switched on, and deactivates it when switched off.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    /**
     * The map's side: the source hands each new position to it.
     */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
