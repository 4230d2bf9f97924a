/*
 * Stand-in for com.amap.api.services.core.PoiItem (AMap / Gaode search SDK), which no package
 * registry serves: one place found by PoiSearch. Only the getters the app reads: title (place
 * name), snippet (street address), city name and area (district) name.
 */
package com.amap.api.services.core;

public class PoiItem {

    private final String mTitle;
    private final String mSnippet;
    private final String mCityName;
    private final String mAdName;

    public PoiItem(String title, String snippet, String cityName, String adName) {
        mTitle = title;
        mSnippet = snippet;
        mCityName = cityName;
        mAdName = adName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getCityName() {
        return mCityName;
    }

    public String getAdName() {
        return mAdName;
    }
}
