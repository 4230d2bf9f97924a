/*
 * Stand-in for com.amap.api.services.district.DistrictSearch (AMap / Gaode search SDK), which no
 * package registry serves. It looks the region up in the stand-in place list (core/PlaceList,
 * places.txt) instead of the AMap server: level "city" matches place cities, "district" matches
 * place districts, any other level either. A found region is one DistrictItem whose centre is the
 * mean position of its listed places; an unknown name gives an empty list. The lookup runs on a
 * background thread and the listener is answered on the main thread.
 */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;

public class DistrictSearch {

    /**
     * Receives the outcome of searchDistrictAnsy.
     */
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult districtResult);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DistrictSearchQuery mQuery;
    private OnDistrictSearchListener mListener;

    public DistrictSearch(Context context) {
    }

    public void setQuery(DistrictSearchQuery query) {
        mQuery = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        mListener = listener;
    }

    /**
     * Looks the region up in the background and answers the listener on the main thread.
     */
    public void searchDistrictAnsy() {
        final DistrictSearchQuery query = mQuery;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DistrictResult result = new DistrictResult(search(query));
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDistrictSearched(result);
                        }
                    }
                });
            }
        }, "DistrictSearch").start();
    }

    private static ArrayList<DistrictItem> search(DistrictSearchQuery query) {
        ArrayList<DistrictItem> items = new ArrayList<DistrictItem>();
        if (query == null || query.getKeywords() == null) {
            return items;
        }
        String keywords = query.getKeywords();
        String level = query.getKeywordsLevel();
        boolean byCity = level == null || !"district".equals(level);
        boolean byDistrict = level == null || !"city".equals(level);

        double latSum = 0;
        double lngSum = 0;
        int count = 0;
        for (PlaceList.Place place : PlaceList.get()) {
            if ((byCity && PlaceList.sameRegion(keywords, place.city))
                    || (byDistrict && PlaceList.sameRegion(keywords, place.district))) {
                latSum += place.latitude;
                lngSum += place.longitude;
                count++;
            }
        }
        if (count > 0) {
            items.add(new DistrictItem(new LatLonPoint(latSum / count, lngSum / count)));
        }
        return items;
    }
}
