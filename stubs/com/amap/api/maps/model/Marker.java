/*
 * Stand-in for com.amap.api.maps.model.Marker (AMap / Gaode map SDK), which no package registry
 * serves: a marker on an AMap. It keeps the options it was added with (position, z-index, icon,
 * title, snippet) and an object the app may attach; remove() takes it off its map.
 */
package com.amap.api.maps.model;

import java.util.Collection;

public class Marker {

    private final MarkerOptions mOptions;
    private Collection<Marker> mMap;
    private Object mObject;

    /**
     * Made by AMap.addMarker; mapMarkers is that map's marker list, which remove() leaves.
     */
    public Marker(MarkerOptions options, Collection<Marker> mapMarkers) {
        mOptions = options != null ? options : new MarkerOptions();
        mMap = mapMarkers;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public float getZIndex() {
        return mOptions.getZIndex();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * Takes the marker off its map; removing it again does nothing.
     */
    public void remove() {
        if (mMap != null) {
            mMap.remove(this);
            mMap = null;
        }
    }
}
