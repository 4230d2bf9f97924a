/*
 * Shows one training field on an AMap map, with its name and address in two text views below. The
 * name, address and coordinates are read from Intent extras in initWeight, which the base class
 * runs inside super.onCreate, so they are ready before mMapView.onCreate and initMap run. initMap
 * puts a marker at the coordinates and moves the camera there at zoom level 16. Every lifecycle
 * callback the activity overrides is forwarded to the MapView, because the map SDK needs these
 * calls to create, pause, save and release the map.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;

/**
 * 训练场地地图：在地图上标出场地位置，下方显示场地名称和地址。
 * Extras: "trainingPlace", "trainingAddress" (String), "latitude", "longitude" (double).
 */
public class TrainingFieldMapActivity extends BaseActivity {

    private MapView mMapView;
    /**
     * Obtained from the MapView in initMap and kept for the life of the activity.
     */
    private AMap mAMap;
    private TextView mTxtPlace;
    private TextView mTxtAddress;

    private String mTrainingPlace;
    private String mTrainingAddress;
    private double mLatitude;
    private double mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout and runs initWeight, so the MapView exists here.
        super.onCreate(savedInstanceState);
        mMapView.onCreate(savedInstanceState); // 地图必须调用
        // Has to follow mMapView.onCreate, because getMap inside initMap needs a map that has
        // already been created.
        initMap();
    }

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_training_field_map;
    }

    @Override
    public void initWeight() {
        mMapView = (MapView) findViewById(R.id.map);
        mTxtPlace = (TextView) findViewById(R.id.tv_training_place);
        mTxtAddress = (TextView) findViewById(R.id.tv_training_address);

        mTrainingPlace = getIntent().getStringExtra("trainingPlace");
        mTrainingAddress = getIntent().getStringExtra("trainingAddress");
        // A missing extra falls back to 0, so without coordinates the marker and camera go to
        // latitude 0, longitude 0.
        mLatitude = getIntent().getDoubleExtra("latitude", 0);
        mLongitude = getIntent().getDoubleExtra("longitude", 0);

        mTxtPlace.setText(mTrainingPlace);
        mTxtAddress.setText(mTrainingAddress);
    }

    /**
     * 标出训练场地并把镜头移到该点
     */
    private void initMap() {
        // Fetches the map only once; a second call reuses the same AMap and adds one more marker.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        LatLng latLng = new LatLng(mLatitude, mLongitude);
        // The marker's info window shows the place as its title and the address as its snippet,
        // the same strings as the text views.
        mAMap.addMarker(new MarkerOptions().position(latLng).title(mTrainingPlace).snippet(mTrainingAddress));
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    //返回
    public void toFinish(View view) {
        // Takes a View so it can be used as a click handler for a back button; it only closes this
        // screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Releases the map before the activity finishes tearing down, the reverse of the order
        // used in onCreate.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
