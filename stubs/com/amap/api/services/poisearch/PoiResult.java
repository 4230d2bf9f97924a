/*
 * Stand-in for com.amap.api.services.poisearch.PoiResult (AMap / Gaode search SDK), which no
 * package registry serves: one page of a PoiSearch, with the query that produced it.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final PoiSearch.Query mQuery;
    private final ArrayList<PoiItem> mPois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        mQuery = query;
        mPois = pois;
    }

    public PoiSearch.Query getQuery() {
        return mQuery;
    }

    /** The places of this page (empty when nothing matched). */
    public ArrayList<PoiItem> getPois() {
        return mPois;
    }
}
