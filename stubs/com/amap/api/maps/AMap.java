/*
 * Stand-in for com.amap.api.maps.AMap (AMap / Gaode map SDK), which no package registry serves.
 * The map draws nothing but keeps its state: the markers added to it, the camera position, the
 * location layer and its LocationSource, and the marker click listener. Only the members the app
 * calls are here, plus clear(), getMapScreenMarkers() and performMarkerClick(Marker), which let
 * the markers be inspected and "tapped" on a map that has no screen.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /**
     * Called when a marker is tapped. Returning true means the tap was handled.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private OnMarkerClickListener mOnMarkerClickListener;
    private LocationSource mLocationSource;
    private MyLocationStyle mMyLocationStyle;
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private LatLng mCameraTarget;
    private float mCameraZoom = 10;

    /**
     * Receives the fixes the LocationSource delivers while the location layer is on.
     */
    private final LocationSource.OnLocationChangedListener mLocationLayer = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mMyLocationEnabled) {
                mMyLocation = location;
            }
        }
    };

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        mLocationSource = source;
    }

    /**
     * Turns the location layer on or off. Turning it on activates the LocationSource (which then
     * delivers fixes to the layer); turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(mLocationLayer);
            } else {
                mLocationSource.deactivate();
            }
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /**
     * No animation without a drawn map: the camera goes straight to the new position.
     */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            mCameraTarget = update.target;
        }
        if (update.hasZoom) {
            mCameraZoom = update.zoom;
        }
    }

    /**
     * Adds a marker with the given options and returns it; it stays on the map until it is
     * removed or the map is cleared.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Removes every marker from the map.
     */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(mMarkers)) {
            marker.remove();
        }
    }

    /**
     * The markers now on the map, in the order they were added.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Taps a marker: the click listener is told about it. Returns what the listener returns, or
     * false when there is no listener or the marker is not on this map.
     */
    public boolean performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener == null || !mMarkers.contains(marker)) {
            return false;
        }
        return mOnMarkerClickListener.onMarkerClick(marker);
    }
}
