/*
 * Shows a map of training fields for the user's city and opens booking screens from it. Setting
 * this fragment as the map's location source makes the map call activate(), which takes one
 * high-accuracy fix and passes it to onLocationChanged. That handler resolves a city id from the
 * local database, stores city name and id in BaseApplication.mCityInfo, and posts a field request
 * whose reply arrives in handler. The reply is sorted by distance from the fix, drawn as markers,
 * and used to rebuild the district filter options, while EventBus type-1 events re-run the request
 * for a newly chosen city. Row or marker taps open OrderNewActivity when BaseApplication.TOKEN is
 * set, and LoginActivity otherwise.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.LongTrainOrderActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.activity.OrderNewActivity;
import com.renrifen.driving.personal.edition.activity.ReleaseTrainingActivity;
import com.renrifen.driving.personal.edition.activity.SearchCoachActivity;
import com.renrifen.driving.personal.edition.adapter.FilterConditionAdapter;
import com.renrifen.driving.personal.edition.adapter.TrainingFieldListAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.DefFragmentEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.FilterDistrictInfo;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;
import com.renrifen.driving.personal.edition.util.BitmapUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 预约界面
 */
@SuppressLint("HandlerLeak")
public class DefFragment extends Fragment implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener {

    /**
     * Log tag, used in onMarkerClick.
     */
    public static final String TAG = "DefFragment";
    private MapView mapView;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private ImageView myPositionIv;
    private LinearLayout mFieldListLl;
    private ImageView mShowListIv;
    private Bitmap markBitmap;
    /**
     * Full field list from the last reply, sorted by distance; a marker's z-index is its position
     * in this list, so the list must not be reordered while its markers are shown.
     */
    private List<TrainingFieldInfo> mTrainingFieldInfos;
    private TextView mFilterNameTv;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * List bound to the field ListView; row positions index into it. After the popup's first
     * option it refers to the same object as mTrainingFieldInfos, otherwise to a filtered copy.
     */
    private List<TrainingFieldInfo> mFilterTrainingFieldInfos;

    /**
     * City id sent as cityId; 0 when the located city has no row in the local CityInfo table.
     */
    private int mCityId;
    /**
     * Last camera target: the user's fix, the average of the field positions, or the city centre.
     */
    private LatLng mLatLng;
    /**
     * Last successful fix; the handler reads it for distances, so a reply is only processed
     * correctly after a fix has arrived.
     */
    private AMapLocation mAMapLocation;
    private List<Marker> markers;

    private int mDistrictId;
    /**
     * Filter options: index 0 is the "全部" entry meaning no filter, then one entry per district of
     * the selected city.
     */
    private List<FilterDistrictInfo> mDistricts;
    private String mLocationCity;
    /**
     * True while the selected city matches the located city; this chooses the camera centre in
     * initOverlay and shows or hides the back-to-my-position button.
     */
    private boolean mIsMyCity = true;

    /**
     * Receives the field-list reply posted by VolleyService.doPost from getListTrainingField.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only messages with arg1 == VolleyService.SUCCESS are handled. Anything else is ignored, and parse or
            // null errors are caught and printed.
            int arg1 = msg.arg1;
            try {
                if (arg1 == VolleyService.SUCCESS) {
                    // 训练基地资源获取
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The reply's "data" field holds the JSON array of fields.
                    mTrainingFieldInfos = JSON.parseArray(jsonObject.getString("data"), TrainingFieldInfo.class);

                    if (mTrainingFieldInfos.size() > 0) {
                        mShowListIv.setVisibility(View.VISIBLE);
                        // 计算距离并排序
                        getAllDistance(new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude()));
                        sortByDistance();

                        // 过滤的训练基地信息
                        mFilterTrainingFieldInfos.clear();
                        mFilterTrainingFieldInfos.addAll(mTrainingFieldInfos);

                        // 将获取到的训练基地信息进行全局存储
                        BaseApplication.mTrainingFieldInfos = mTrainingFieldInfos;

                        // 获取区县信息
                        getDistricts();

                        mFilterNameTv.setText("全部");
                    } else {
                        mShowListIv.setVisibility(View.GONE);
                        // With no fields, the list is cleared and bound straight away, so rows
                        // from an earlier city are not left on screen.
                        mFilterTrainingFieldInfos = new ArrayList<TrainingFieldInfo>();
                        BaseApplication.mTrainingFieldInfos = mTrainingFieldInfos;
                        getDistricts();
                        mFilterNameTv.setText("全部");
                        mListView.setAdapter(new TrainingFieldListAdapter(getActivity(), mFilterTrainingFieldInfos));
                    }

                    // Runs for both branches; an empty list makes initOverlay centre the camera on
                    // the city instead.
                    initOverlay(mTrainingFieldInfos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_yuyue,
                null);
        mFilterNameTv = (TextView) vg.findViewById(R.id.tv_filter_name);
        mFilterNameTv.setOnClickListener(this);
        mListView = (ListView) vg.findViewById(R.id.lv_trainingField);
        mFieldListLl = (LinearLayout) vg.findViewById(R.id.ll_fieldList);
        mShowListIv = (ImageView) vg.findViewById(R.id.iv_show_list);
        mShowListIv.setOnClickListener(this);
        vg.findViewById(R.id.tv_yuyue).setOnClickListener(this);
        vg.findViewById(R.id.iv_close_list).setOnClickListener(this);
        vg.findViewById(R.id.tv_chang_xun).setOnClickListener(this);
        vg.findViewById(R.id.tv_qian_dao).setOnClickListener(this);
        vg.findViewById(R.id.tv_release).setOnClickListener(this);
        myPositionIv = (ImageView) vg.findViewById(R.id.iv_back_my_position);
        myPositionIv.setOnClickListener(this);

        // Rows tapped while logged out go to login instead; otherwise the tapped field's id,
        // district and address are passed to the booking screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // The district id is sent as a string extra.
                    mDistrictId = mFilterTrainingFieldInfos.get(position).getDistrict();
                    Intent intent = new Intent(getActivity(), OrderNewActivity.class);
                    intent.putExtra("trainingField", mFilterTrainingFieldInfos.get(position).getId());
                    intent.putExtra("subjectName", "科目二");
                    intent.putExtra("district", "" + mDistrictId);
                    intent.putExtra("address", mFilterTrainingFieldInfos.get(position).getAddress());
                    startActivity(intent);
                }
            }
        });

        // The check stops a second registration when the view is rebuilt; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 获取 map 控件引用
        mapView = (MapView) vg.findViewById(R.id.map);
        // map生命周期管理
        mapView.onCreate(savedInstanceState); // 此方法必须重写
        // Runs after mapView.onCreate so getMap works on a created view.
        init();

        // Must be non-null before the first reply, since the handler clears and refills this list.
        mFilterTrainingFieldInfos = new ArrayList<TrainingFieldInfo>();

        return vg;
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Map setup runs once per AMap instance, but the marker list is reset on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        markers = new ArrayList<Marker>();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Replaces the default blue dot with the app's own position icon.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.my_position_3)));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.strokeWidth(1.0f);

        // A transparent fill leaves only the black 1-pixel accuracy outline visible.
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色

        aMap.setMyLocationStyle(myLocationStyle);
        // Together with setMyLocationEnabled(true) below, this makes the map call activate(),
        // which starts locating.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);
        // Zoom 13 matches the level used by every later camera animation here.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13)); // 地图缩放级别
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

        // Stops locating when paused; the client is kept, so activate() will not create or start a
        // new one later.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix is used only after activate() has supplied the listener and only when the error
        // code is 0.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

                mAMapLocation = amapLocation;

                // 从本地获取当前的定位城市
                mLocationCity = amapLocation.getCity();
                BaseApplication.mLocationCity = mLocationCity;

                // Looks up the located city by name in the local CityInfo table.
                CityInfo districtInfo = DaoSession.getInstance(getActivity()).query("CityInfo", CityInfo.class, " name = '"
                        + mLocationCity + "'");
                if (districtInfo != null && !TextUtils.isEmpty(districtInfo.getName())) {
                    mCityId = districtInfo.getId();
                } else {
                    mCityId = 0;
                }

                // 默认选中的城市信息存储
                BaseApplication.mCityInfo.setName(mLocationCity);
                BaseApplication.mCityInfo.setId(mCityId);
                // Every successful fix reloads the field list, including fixes started by the
                // back-to-my-position button.
                getListTrainingField();
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The location client is created and started only on the first call; later calls just
        // replace the listener.
        mListener = listener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            mLocationOption = new AMapLocationClientOption();
            // One-shot mode: each startLocation call delivers a single fix, after which the client
            // stops.
            mLocationOption.setOnceLocation(true); // 设置只定位一次
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // 获取训练基地列表获取（由定位获取到当前城市的ID -> 根据城市ID获取当前城市的训练基地信息）
    private void getListTrainingField() {
        // The URL is built from the server address and endpoint strings read through
        // MainActivity.mActivity.
        String listTrainingField = MainActivity.mActivity.getString(R.string.server_ip) + MainActivity.mActivity.getString(R.string.listTrainingField);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cityId", "" + mCityId));
        // The reply goes to handler, which builds the list, markers and filter from it.
        VolleyService.doPost(listTrainingField, params, handler, 0);
    }

    // 定位显示标签
    private void initOverlay(List<TrainingFieldInfo> mTrainingFieldInfos) {
        // Markers from an earlier reply are removed so only the current fields are drawn.
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        if (mTrainingFieldInfos != null && mTrainingFieldInfos.size() > 0) {
            double lat = 0;
            double longitude = 0;

            int size = mTrainingFieldInfos.size();
            for (int i = 0; i < size; i++) {
                TrainingFieldInfo trainingFieldInfo = mTrainingFieldInfos.get(i);
                LatLng latLng = new LatLng(trainingFieldInfo.getLatitude(),
                        trainingFieldInfo.getLongitude());

                // The same named icon is loaded for every marker.
                markBitmap = BitmapUtil.getBitmapFromHttp(getActivity(), "icon_marka.png", R.drawable.icon_marka);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng)
                        .zIndex(i)
                        .icon(BitmapDescriptorFactory.fromBitmap(markBitmap));
                markers.add(aMap.addMarker(markerOptions));

                // Sums are kept for the average position used when the selected city is not the
                // located one.
                lat += trainingFieldInfo.getLatitude();
                longitude += trainingFieldInfo.getLongitude();
            }

            if (mIsMyCity) {
                mLatLng = new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
            } else {
                // Average position, e.g. fields at (30.0, 120.0) and (30.2, 120.4) give a centre
                // of (30.1, 120.2).
                mLatLng = new LatLng(lat / size, longitude / size);
            }

            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 13));
        } else {
            // With no fields there is nothing to average, so the city centre is fetched by
            // district search.
            getPointOfCityCenter();
        }

        // The back-to-my-position button only makes sense while showing the user's own city.
        if (mIsMyCity) {
            myPositionIv.setVisibility(View.VISIBLE);
        } else {
            myPositionIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marker 标的点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i(TAG, "onMarkerClick");
        if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            // The z-index set in initOverlay gives the index in mTrainingFieldInfos, the full
            // sorted list rather than the filtered one.
            int position = (int) marker.getZIndex();
            mDistrictId = mTrainingFieldInfos.get(position).getDistrict();

            Intent intent = new Intent(getActivity(), OrderNewActivity.class);
            intent.putExtra("trainingField", mTrainingFieldInfos.get(position).getId());
            intent.putExtra("subjectName", "科目二");
            intent.putExtra("district", "" + mDistrictId);
            intent.putExtra("address", mTrainingFieldInfos.get(position).getAddress());
            startActivity(intent);
        }
        // Returning true marks the click as handled, so the map adds no default marker behaviour.
        return true;
    }

    /**
     * 在activity执行onDestroy时，必须调用mapView.onDestroy()，实现地图生命周期管理
     */
    @Override
    public void onDestroy() {
        // The map view and location client are released before the EventBus registration is
        // removed.
        mapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_my_position:
                // Requests a new one-shot fix; onLocationChanged then recentres on the user's city
                // and reloads its fields.
                mLocationClient.startLocation();
                break;
            case R.id.tv_chang_xun:
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), LongTrainOrderActivity.class);
                    intent.putExtra("changxu", "changxu");
                    startActivity(intent);
                }
                break;
            case R.id.tv_qian_dao:
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), SearchCoachActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_release:
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReleaseTrainingActivity.class));
                }
                break;
            case R.id.tv_filter_name:
                // The label toggles the popup, which is built anew each time it opens.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    showPopupWindow();
                } else {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.iv_close_list:
                // Closing the list also closes any open district popup.
                mFieldListLl.setVisibility(View.GONE);
                mShowListIv.setVisibility(View.VISIBLE);
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.iv_show_list:
                mFieldListLl.setVisibility(View.VISIBLE);
                mShowListIv.setVisibility(View.GONE);

                // A new adapter is bound on every open so the list reflects the current filter.
                TrainingFieldListAdapter trainingFieldListAdapter = new TrainingFieldListAdapter(getActivity(), mFilterTrainingFieldInfos);
                mListView.setAdapter(trainingFieldListAdapter);
                break;
        }
    }

    /**
     * 消息响应回调处理
     *
     * @param event
     */
    public void onEventMainThread(DefFragmentEvent event) {
        switch (event.getType()) {
            // Type 1 signals that the user picked a city, already stored in
            // BaseApplication.mCityInfo.
            case 1:
                // 选择切换城市后重新获取城市ID以及查询相应的训练基地信息
                mCityId = BaseApplication.mCityInfo.getId();

                // Names are compared so that choosing the located city again counts as the user's
                // own city.
                if (mLocationCity != null && mLocationCity.equals(BaseApplication.mCityInfo.getName())) {
                    mIsMyCity = true;
                } else {
                    mIsMyCity = false;
                }

                // 移除添加的marker点
                for (Marker m : markers) {
                    m.remove();
                }

                // Waits 200 ms before requesting; the Handler is bound to the main thread because
                // this callback runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getListTrainingField();
                    }
                }, 200);
                break;
        }
    }

    /**
     * 根据定位的城市获取到城市中心点
     */
    public void getPointOfCityCenter() {
        // 1.实例化一个DistrictSearch对象
        DistrictSearch search = new DistrictSearch(getActivity());

        // 2.设置搜索条件
        DistrictSearchQuery query = new DistrictSearchQuery();
        // Searches by the selected city's name at city level, without boundary data.
        query.setKeywords(BaseApplication.mCityInfo.getName());// 传入关键字
        query.setKeywordsLevel("city");// 设置要查询的级别，表示要关键字是城市级别
        query.setShowBoundary(false);// 设置是否显示边界，true是显示，false是不显示
        search.setQuery(query);

        // 3.注册监听，实现OnDistrictListener接口
        search.setOnDistrictSearchListener(new DistrictSearch.OnDistrictSearchListener() {
            @Override
            public void onDistrictSearched(DistrictResult districtResult) {
                // 4.获取到查询的结果
                if (districtResult.getDistrict().isEmpty()) {
                    return;
                }
                // Only the first match's centre is used.
                DistrictItem districtItem = districtResult.getDistrict().get(0);
                LatLonPoint latLonPoint = districtItem.getCenter();
                mLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 13));
            }
        });

        // 5.在这里开始启动异步查询
        search.searchDistrictAnsy();
    }

    /**
     * 计算当前定位位置与训练基地的距离
     */
    private void getAllDistance(LatLng me) {
        for (TrainingFieldInfo trainingFieldInfo : mTrainingFieldInfos) {
            LatLng fieldLatLng = new LatLng(trainingFieldInfo.getLatitude(), trainingFieldInfo.getLongitude());
            // Straight-line distance in metres, truncated to an int when stored, e.g. 1234.9
            // becomes 1234.
            float distance = AMapUtils.calculateLineDistance(me, fieldLatLng);
            trainingFieldInfo.setDistance((int) distance);
        }
    }

    /**
     * 按距离进行排序
     */
    private void sortByDistance() {
        Collections.sort(mTrainingFieldInfos, new Comparator<TrainingFieldInfo>() {
            @Override
            public int compare(TrainingFieldInfo lhs, TrainingFieldInfo rhs) {
                // Ascending order by comparing rather than subtracting, so very large distances
                // cannot overflow; equal distances return 0.
                return (lhs.getDistance() < rhs.getDistance() ? -1
                        : (lhs.getDistance() == rhs.getDistance() ? 0 : 1));
            }
        });
    }

    /**
     * 根据区县名获取到训练基地信息
     */
    private List<TrainingFieldInfo> getTrainingFieldInfosByDistrict(String district) {
        List<TrainingFieldInfo> trainingFieldInfos = new ArrayList<TrainingFieldInfo>();

        for (TrainingFieldInfo trainingFieldInfo : mTrainingFieldInfos) {
            // Needs an exact match between a field's district name and the district name from the
            // local table.
            if (trainingFieldInfo.getDistrictName().equals(district)) {
                trainingFieldInfos.add(trainingFieldInfo);
            }
        }

        return trainingFieldInfos;
    }

    /**
     * 获取城市下的区县，添加区县选择条件
     */
    private void getDistricts() {
        // The options are replaced on every call; if the query returns null they stay empty,
        // without even the "全部" entry.
        mDistricts = new ArrayList<FilterDistrictInfo>();
        List<String> districts = new ArrayList<String>();
        List<DistrictInfo> districtInfos = DaoSession.getInstance(getActivity()).queryArray("DistrictInfo",
                DistrictInfo.class, " cityName = '" + BaseApplication.mCityInfo.getName() + "'", null);
        if (districtInfos != null) {
            for (DistrictInfo districtInfo : districtInfos) {
                String name = districtInfo.getName();
                districts.add(name);
            }

            // 添加 "全部" 选项
            FilterDistrictInfo filterDistrictInfo = new FilterDistrictInfo();
            filterDistrictInfo.setDistrict("全部");
            // "全部" starts checked, matching the label text set in the handler.
            filterDistrictInfo.setIsChecked(true);
            mDistricts.add(filterDistrictInfo);

            // 添加各区县选项
            for (String district : districts) {
                FilterDistrictInfo filterDistrictInfo2 = new FilterDistrictInfo();
                filterDistrictInfo2.setDistrict(district);
                mDistricts.add(filterDistrictInfo2);
            }
        }
    }

    /**
     * Builds a dropdown of mDistricts under the filter label; choosing an entry updates the
     * checks, the label and the shown list.
     */
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_filter_district, null);

        ListView filterConditionLv = (ListView) contentView
                .findViewById(R.id.lv_filter_condition);

        FilterConditionAdapter filterConditionAdapter = new FilterConditionAdapter(getActivity(), mDistricts);
        filterConditionLv.setAdapter(filterConditionAdapter);
        filterConditionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label shows the chosen district name, or "全部" for the first option.
                mFilterNameTv.setText(mDistricts.get(position).getDistrict());

                // 改变选中的区县列表
                for (int i = 0; i < mDistricts.size(); i++) {
                    // Exactly one option ends up checked, the one just tapped.
                    if (i == position) {
                        mDistricts.get(i).setIsChecked(true);
                    } else {
                        mDistricts.get(i).setIsChecked(false);
                    }
                }

                // 显示选中区县下的训练基地信息
                mPopupWindow.dismiss();

                // Position 0 is the "全部" entry, so the full sorted list is shown.
                if (position == 0) {
                    mFilterTrainingFieldInfos = mTrainingFieldInfos;
                } else {
                    mFilterTrainingFieldInfos = getTrainingFieldInfosByDistrict(mDistricts.get(position).getDistrict());
                }

                TrainingFieldListAdapter trainingFieldListAdapter = new TrainingFieldListAdapter(getActivity(), mFilterTrainingFieldInfos);
                mListView.setAdapter(trainingFieldListAdapter);
            }
        });

        // Full width and content height; passing true makes the popup focusable so it can take
        // touches and be dismissed.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopupWindow.setTouchable(true);

        // 设置指定View显示
        mPopupWindow.showAsDropDown(mFilterNameTv);
    }

}
