/*
 * Stand-in for com.amap.api.maps.model.MarkerOptions (AMap / Gaode map SDK), which no package
 * registry serves: position, z-index, icon, title and snippet (text under the title) of a marker
 * to add, set in a chain.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

    private LatLng mPosition;
    private float mZIndex;
    private BitmapDescriptor mIcon;
    private String mTitle;
    private String mSnippet;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public float getZIndex() {
        return mZIndex;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }
}
