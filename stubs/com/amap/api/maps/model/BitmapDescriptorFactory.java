/*
 * Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory (AMap / Gaode map SDK), which no
 * package registry serves. Only fromBitmap is called.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
