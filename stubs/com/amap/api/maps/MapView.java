/*
 * Stand-in for com.amap.api.maps.MapView (AMap / Gaode 2D-3D map SDK), which no package registry
 * serves. A plain FrameLayout, usable from layout XML, that draws no map; it owns the AMap whose
 * markers, camera and location layer the app drives. Only the lifecycle calls the app makes are
 * here.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private AMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The map of this view; the same object on every call.
     */
    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap();
        }
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Nothing of the map needs saving: there are no tiles or gestures to restore.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Ends the map: the location layer is switched off (deactivating its source) and all markers
     * are removed.
     */
    public void onDestroy() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(false);
            mMap.clear();
        }
    }
}
