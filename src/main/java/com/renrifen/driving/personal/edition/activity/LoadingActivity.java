/*
 * Splash screen that refreshes the local province, city and district tables from the server while
 * it waits three seconds before choosing the next screen. The query reply clears the three tables
 * and rebuilds them, joining in names from each row's parent. It then sets the app-wide current
 * city from the saved city name or a fixed default. The timer does not wait for that reply: the
 * runnable checks only the first-run flag and the stored version code to pick between the guide
 * and the main screen, and onDestroy cancels it.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.CityTempInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.DistrictTempInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.BitmapUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

    /**
     * These lists are filled from the reply. Only the cities kept in mCityInfos are later matched
     * by districts.
     */
    private List<ProviceInfo> mProviceInfos;
    private List<CityInfo> mCityInfos;
    private List<CityTempInfo> mCityTempInfos;
    private List<DistrictTempInfo> mDistrictTempInfos;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ImageView ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
        // R.drawable.loading is passed as the fallback image.
        ivWelcome.setImageDrawable(BitmapUtil.getDrawableFromHttp(this, "loading.png", R.drawable.loading));
        handler = new Handler();
        // Navigation fires 3000 ms after creation, whether or not the region query has finished.
        handler.postDelayed(runnable, 3000);
        queryProviceCityDistrictList() ;
    }

    private void queryProviceCityDistrictList(){
        String queryClaString = getString(R.string.server_ip) + getString(R.string.queryProviceCityDistinctList);
        VolleyService.doGet(queryClaString, queryHandler, 0);
    }

    Handler queryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only a successful reply touches the database, so a failed request leaves the
                // stored tables as they were.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    DaoSession.getInstance(LoadingActivity.this).delete("ProviceInfo",null) ;
                    DaoSession.getInstance(LoadingActivity.this).delete("CityInfo",null) ;
                    DaoSession.getInstance(LoadingActivity.this).delete("DistrictInfo",null) ;
                    // The response's data object must hold proviceList, cityList and districtList
                    // as JSON array strings.
                    JSONObject jsonObject = ((JSONObject) msg.obj).getJSONObject("data");
                    mProviceInfos = JSON.parseArray(jsonObject.getString("proviceList"), ProviceInfo.class);
                    mCityTempInfos = JSON.parseArray(jsonObject.getString("cityList"), CityTempInfo.class);
                    mDistrictTempInfos = JSON.parseArray(jsonObject.getString("districtList"), DistrictTempInfo.class);

                    formatCityAndDistrict();
                    Log.i("LoadingActivity","===========");

                    // With no saved city name, the default city is looked up and its name and id
                    // are saved, so later launches take the else branch.
                    if ( TextUtils.isEmpty(SharedPreferencesUtil.getStringPreferences(LoadingActivity.this,"cityName","")) ){
                        BaseApplication.mCityInfo = DaoSession.getInstance(LoadingActivity.this).query("CityInfo",CityInfo.class," name = '深圳市'") ;
                        SharedPreferencesUtil.setStringPreferences(LoadingActivity.this,"cityName",BaseApplication.mCityInfo.getName());
                        SharedPreferencesUtil.setIntPreferences(LoadingActivity.this, "cityId", BaseApplication.mCityInfo.getId());
                    }else {
                        // Quotes are doubled so the stored name stays a single SQL string literal
                        BaseApplication.mCityInfo = DaoSession.getInstance(LoadingActivity.this).query("CityInfo",CityInfo.class," name = '" + SharedPreferencesUtil.getStringPreferences(LoadingActivity.this,"cityName","").replace("'", "''") +"'") ;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } ;

    /**
     * 构建省市县联动数据库信息
     */
    private void formatCityAndDistrict(){
        // Provinces are stored as received and come before cities, since each city needs its
        // province name.
        for (ProviceInfo proviceInfo : mProviceInfos ){
            DaoSession.getInstance(this).insert("ProviceInfo", ProviceInfo.class, proviceInfo);
        }

        mCityInfos = new ArrayList<>() ;
        for (CityTempInfo cityTempInfo : mCityTempInfos ){
            CityInfo cityInfo = new CityInfo() ;
            cityInfo.setId(cityTempInfo.getId());
            cityInfo.setName(cityTempInfo.getName());
            cityInfo.setProvinceId(cityTempInfo.getProvinceId());

            // A city is kept and inserted only if a province with its provinceId exists. For
            // example, a city with provinceId 5 gets the name of province 5, while a city pointing
            // at a missing province is dropped along with all its districts.
            for (ProviceInfo proviceInfo : mProviceInfos ){
                if ( cityInfo.getProvinceId() == proviceInfo.getId() ){
                    cityInfo.setProvinceName(proviceInfo.getName());
                    mCityInfos.add(cityInfo) ;
                    DaoSession.getInstance(this).insert("CityInfo", CityInfo.class, cityInfo);
                    break;
                }
            }
        }

        for (DistrictTempInfo districtTempInfo : mDistrictTempInfos ){
            DistrictInfo districtInfo = new DistrictInfo() ;
            districtInfo.setId(districtTempInfo.getId());
            districtInfo.setName(districtTempInfo.getName());
            districtInfo.setCityId(districtTempInfo.getCityId());
            // Districts are matched only against the cities kept above. Each takes the city name,
            // plus the province id and name already copied onto that city.
            for (CityInfo cityInfo : mCityInfos ){
                if ( districtInfo.getCityId() == cityInfo.getId() ){
                    districtInfo.setCityName(cityInfo.getName());
                    districtInfo.setProvinceId(cityInfo.getProvinceId());
                    districtInfo.setProvinceName(cityInfo.getProvinceName());
                    DaoSession.getInstance(this).insert("DistrictInfo", DistrictInfo.class, districtInfo);
                    break;
                }
            }
        }
    }

    /**
     * Both toGuide and toMain finish the splash so that Back does not return to it.
     */
    private void toGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops a destroyed splash from launching the next screen.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A missing isFirst flag counts as a first run. A stored versionCode that differs from
            // the running app's version also sends the user to the guide.
            boolean isFirst = SharedPreferencesUtil.getBooleanPreferences(LoadingActivity.this, "isFirst", true);
            int versionCode = SharedPreferencesUtil.getIntPreferences(LoadingActivity.this, "versionCode");
            if (isFirst || BaseApplication.mVersionCode != versionCode) {
                toGuide();
            } else {
                toMain();
            }
        }
    };
}
