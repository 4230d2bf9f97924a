/*
 * Stand-in for com.amap.api.location.AMapLocationClient (AMap / Gaode location SDK), which no
 * package registry serves. There is no positioning here: startLocation reports the position set in
 * the system property "amap.location" ("latitude,longitude[,city]", e.g. "22.543,114.058,深圳市",
 * which is also the default) to the listener, on the main thread. In once-location mode that is a
 * single fix per start; otherwise a fix every 2 seconds until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    /** System property holding the position to report. */
    public static final String LOCATION_PROPERTY = "amap.location";

    private static final double DEFAULT_LATITUDE = 22.543;
    private static final double DEFAULT_LONGITUDE = 114.058;
    private static final String DEFAULT_CITY = "深圳市";
    private static final long INTERVAL_MS = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            if (mOption.isOnceLocation()) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, INTERVAL_MS);
            }
            if (mListener != null) {
                mListener.onLocationChanged(readLocation());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    /**
     * Starts locating; the first fix follows right away (posted to the main thread). Starting
     * again while started restarts it.
     */
    public void startLocation() {
        mHandler.removeCallbacks(mReport);
        mStarted = true;
        mHandler.post(mReport);
    }

    /**
     * Stops locating; a fix not yet delivered is dropped.
     */
    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    /**
     * Releases the client: stops locating and drops the listener.
     */
    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * The configured position as a successful fix. A malformed property falls back to the
     * default position.
     */
    private static AMapLocation readLocation() {
        double latitude = DEFAULT_LATITUDE;
        double longitude = DEFAULT_LONGITUDE;
        String city = DEFAULT_CITY;
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting != null && setting.trim().length() > 0) {
            String[] parts = setting.split(",");
            try {
                if (parts.length >= 2) {
                    double lat = Double.parseDouble(parts[0].trim());
                    double lng = Double.parseDouble(parts[1].trim());
                    latitude = lat;
                    longitude = lng;
                    if (parts.length >= 3 && parts[2].trim().length() > 0) {
                        city = parts[2].trim();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setCity(city);
        location.setErrorCode(0);
        return location;
    }
}
