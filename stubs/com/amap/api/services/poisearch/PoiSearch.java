/*
 * Stand-in for com.amap.api.services.poisearch.PoiSearch (AMap / Gaode search SDK), which no
 * package registry serves. It searches the stand-in place list (core/PlaceList, places.txt)
 * instead of the AMap server: a place matches when its name, address or district contains the
 * keyword (ignoring case) and it lies in the query's city (an empty city searches every city).
 * The search runs on a background thread; the listener is answered on the main thread with
 * result code 0 and the requested page of matches.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {

    /** Result code of a search that ran. */
    private static final int CODE_SUCCESS = 0;

    /**
     * Receives the outcome of searchPOIAsyn.
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /**
     * What to search: keyword, category (not used by the stand-in; the place list has no
     * categories), city, and the page wanted.
     */
    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        public Query(String query, String category, String city) {
            mQueryString = query;
            mCategory = category;
            mCity = city;
        }

        /** Largest number of places in one result page. */
        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        /** Page wanted, counted from 0. */
        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Searches in the background and answers the listener on the main thread.
     */
    public void searchPOIAsyn() {
        final Query query = mQuery;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PoiResult result = new PoiResult(query, search(query));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onPoiSearched(result, CODE_SUCCESS);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }

    private static ArrayList<PoiItem> search(Query query) {
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        if (query == null || query.mQueryString == null || query.mQueryString.trim().length() == 0) {
            return page;
        }
        String keyword = query.mQueryString.trim().toLowerCase(Locale.ROOT);
        boolean anyCity = query.mCity == null || query.mCity.trim().length() == 0;

        List<PlaceList.Place> matches = new ArrayList<PlaceList.Place>();
        for (PlaceList.Place place : PlaceList.get()) {
            if (!anyCity && !PlaceList.sameRegion(query.mCity, place.city)) {
                continue;
            }
            if (place.name.toLowerCase(Locale.ROOT).contains(keyword)
                    || place.address.toLowerCase(Locale.ROOT).contains(keyword)
                    || place.district.toLowerCase(Locale.ROOT).contains(keyword)) {
                matches.add(place);
            }
        }

        int pageSize = query.mPageSize > 0 ? query.mPageSize : 20;
        int from = Math.max(0, query.mPageNum) * pageSize;
        int to = Math.min(matches.size(), from + pageSize);
        for (int i = from; i < to; i++) {
            PlaceList.Place place = matches.get(i);
            page.add(new PoiItem(place.name, place.address, place.city, place.district));
        }
        return page;
    }
}
