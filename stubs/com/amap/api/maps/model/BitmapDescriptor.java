/*
 * Stand-in for com.amap.api.maps.model.BitmapDescriptor (AMap / Gaode map SDK), which no package
 * registry serves: an icon for a marker or the location dot, made by BitmapDescriptorFactory.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
