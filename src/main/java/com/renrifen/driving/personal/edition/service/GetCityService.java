/*
 * Seeds the province, city and district tables from JSON asset files and then stops itself.
 * startService records the context statically and starts the service only if it is not already
 * running. onCreate hands the work to a background thread. That thread first clears the three
 * tables, then loads provinces, cities and districts in that order. Between the city and district
 * steps it sets BaseApplication.mCityInfo. When the thread ends, whether the work succeeded or
 * not, it messages a main-thread handler, which stops the service.
 */
package com.renrifen.driving.personal.edition.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.ServiceUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取城市列表的服务
 */
public class GetCityService extends Service {

    /**
     * Static, and set by startService before the service is started. The worker thread and the
     * handler use it for database and preference access.
     */
    private static Context mContext;

    public static void startService(Context context){
        mContext = context;
        // The check matches the fully qualified class name, so this string must change if the
        // class moves. A seed that is already running is not restarted.
        if (!ServiceUtil.isServiceRunning(context,"com.renrifen.driving.personal.edition.service.GetCityService")){
            Intent intent = new Intent(context,GetCityService.class);
            context.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The file reads and inserts run off the main thread, and onCreate returns right away.
        new Thread(runnable2).start();
    }

    Runnable runnable2 = new Runnable() {
        public void run() {
            try {
                // The three tables are cleared with a null condition before seeding, so each run
                // rebuilds them from the assets instead of adding to earlier rows.
                DaoSession.getInstance(mContext).delete(ProviceInfo.class.getSimpleName(), null);
                DaoSession.getInstance(mContext).delete(CityInfo.class.getSimpleName(), null);
                DaoSession.getInstance(mContext).delete(DistrictInfo.class.getSimpleName(), null);

                    InputStream inputStreamProvice = getAssets().open("provice.txt");
                    // The buffer is sized from available() and filled by a single read, then
                    // decoded as UTF-8. The JSON's "data" field holds the array that is parsed
                    // into rows.
                    int proviceSize = inputStreamProvice.available();
                    byte[] proviceeBuffer = new byte[proviceSize];
                    inputStreamProvice.read(proviceeBuffer);
                    inputStreamProvice.close();
                    String proviceJson = new String(proviceeBuffer, "utf-8");
                    JSONObject proviceJsonBody = new JSONObject(proviceJson);
                    List<ProviceInfo> proviceInfoList = JSON.parseArray(proviceJsonBody.getString("data"), ProviceInfo.class);
                    for(ProviceInfo proviceInfo:proviceInfoList){
                        DaoSession.getInstance(mContext).insert(ProviceInfo.class.getSimpleName(),ProviceInfo.class,proviceInfo);
                    }


                    // Cities are inserted before the default-city lookup below, which queries
                    // these rows.
                    InputStream inputStreamCity = getAssets().open("city.txt");
                    int citysize = inputStreamCity.available();
                    byte[] cityBuffer = new byte[citysize];
                    inputStreamCity.read(cityBuffer);
                    inputStreamCity.close();
                    String cityJson = new String(cityBuffer, "utf-8");
                    JSONObject cityJsonBody=new JSONObject(cityJson);
                    List<CityInfo> cityInfoList = JSON.parseArray(cityJsonBody.getString("data"), CityInfo.class);
                    for(CityInfo cityInfo:cityInfoList){
                        DaoSession.getInstance(mContext).insert(CityInfo.class.getSimpleName(),CityInfo.class,cityInfo);
                    }
                    // If no city name is saved, the current city is looked up among the
                    // just-inserted rows by a fixed default name. Otherwise it is rebuilt from the
                    // saved id and name without touching the database.
                    if (TextUtils.isEmpty(SharedPreferencesUtil.getStringPreferences(mContext,"cityName",""))){
                        BaseApplication.mCityInfo = DaoSession.getInstance(mContext).query(CityInfo.class.getSimpleName(), CityInfo.class,
                                " name = '深圳市' ");
                    }else {
                        BaseApplication.mCityInfo = new CityInfo();
                        BaseApplication.mCityInfo.setId(SharedPreferencesUtil.getIntPreferences(mContext,"cityId"));
                        BaseApplication.mCityInfo.setName(SharedPreferencesUtil.getStringPreferences(mContext,"cityName",""));
                    }


                    // Districts load last. If an earlier step throws, this step is skipped, and
                    // the catch leaves the tables partly filled.
                    InputStream inputStreamDistrict = getAssets().open("distanct.txt");
                    int districtsize = inputStreamDistrict.available();
                    byte[] districtBuffer = new byte[districtsize];
                    inputStreamDistrict.read(districtBuffer);
                    inputStreamDistrict.close();
                    String districtJson = new String(districtBuffer, "utf-8");
                    JSONObject districtJsonBody=new JSONObject(districtJson);
                    List<DistrictInfo> districtInfoList = JSON.parseArray(districtJsonBody.getString("data"), DistrictInfo.class);
                    for(DistrictInfo districtInfo:districtInfoList){
                        DaoSession.getInstance(mContext).insert(DistrictInfo.class.getSimpleName(),DistrictInfo.class,districtInfo);
                    }
            } catch (Exception e) {
               e.printStackTrace();
            }
            // Sent after the try/catch, so the service stops whether seeding finished or failed.
            handler2.sendEmptyMessage(1);
        }

    };

    /**
     * Created while the service is constructed on the main thread, so handleMessage, and therefore
     * stopService, runs on the main thread.
     */
    Handler handler2 = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Once the service has stopped, the running check fails, so a later startService runs
            // the full seed again.
            stopService(new Intent(mContext, GetCityService.class));
        }
    };
}
