/*
 * Stand-in for com.amap.api.services.district.DistrictSearchQuery (AMap / Gaode search SDK), which
 * no package registry serves: the region name to look up and its level ("city" or "district").
 */
package com.amap.api.services.district;

public class DistrictSearchQuery {

    private String mKeywords;
    private String mKeywordsLevel;
    private boolean mShowBoundary;

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void setKeywordsLevel(String keywordsLevel) {
        mKeywordsLevel = keywordsLevel;
    }

    /** Whether the region's outline is wanted too; the stand-in has no outlines. */
    public void setShowBoundary(boolean showBoundary) {
        mShowBoundary = showBoundary;
    }

    String getKeywords() {
        return mKeywords;
    }

    String getKeywordsLevel() {
        return mKeywordsLevel;
    }
}
