/*
 * Lets the user switch the current city, either from a city list fetched from the server or from a
 * history of past choices kept in the local DaoSession store. On open, initData shows the current
 * city and the history, then a HUD is shown and the city list is requested; queryCityHandler fills
 * the list grid. A confirmed tap in either grid stores the choice in mCityName and mCityId and
 * posts it to the server. The shared handler reads those two fields on success to save the city to
 * preferences and application state, move it to the front of the history, post three events and
 * close the screen. A second confirmation before the first reply overwrites the pending choice.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CityChooseAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.DefFragmentEvent;
import com.renrifen.driving.personal.edition.event.DriveSignUpFragmentEvent;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityHistoryInfo;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ChangeCityActivity extends BaseActivity {
    private static final String TAG = "ChangeCityActivity";
    private MyGridView mMyGridViewCity, mMyGridViewHis;
    private CityChooseAdapter mCityChooseAdapter, mCityHisAdapter;

    private KProgressHUD mKProgressHUD;

    /**
     * Backs the list grid and is indexed by grid position; it is set only when the city-list
     * request succeeds.
     */
    private List<CityInfo> mCityInfos;
    /**
     * History rows read in "_id desc" order; the history grid's positions index into this list.
     */
    private List<CityHistoryInfo> mCityHistoryInfos;
    private TextView mTxtCity;
    /**
     * The pending choice: initData sets it to the current city, each confirmed tap overwrites it,
     * and handler saves it on success.
     */
    private int mCityId;
    private String mCityName;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_change_city;
    }

    @Override
    public void initWeight() {
        mMyGridViewCity = (MyGridView) findViewById(R.id.city_list_grid_view);
        mMyGridViewHis = (MyGridView) findViewById(R.id.near_by_city_grid_view);
        mTxtCity = (TextView) findViewById(R.id.my_city);

        // Runs before the HUD and the network call, so the current city and history appear while
        // the list loads.
        initData();

        // Dismissed by queryCityHandler whatever the outcome.
        mKProgressHUD = KProgressUtil.showLoadingDialog(ChangeCityActivity.this, null);
        queryCityList();
        setLinstener();
    }


    private void queryCityList() {
        // GET request with the access token in the query string; the reply goes to
        // queryCityHandler.
        String url = getString(R.string.server_ip) + getString(R.string.queryCityList) + "?access_token=" + BaseApplication.TOKEN;
        Log.i(TAG, "queryCityList");
        VolleyService.doGet(url, queryCityHandler, 1);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, Xi'an becomes Xi''an; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    private void initData() {
        // A null selection reads every history row, newest _id first.
        mCityHistoryInfos = DaoSession.getInstance(this).queryArray("CityHistoryInfo", CityHistoryInfo.class, null, "  _id desc");
        mCityHisAdapter = new CityChooseAdapter(this, null, mCityHistoryInfos);
        mMyGridViewHis.setAdapter(mCityHisAdapter);

        // Looks up the located city by name. If there is no match or the match has an empty name,
        // the fixed fallback city is looked up instead.
        CityInfo cityInfo = DaoSession.getInstance(this).query("CityInfo", CityInfo.class, " name = '" + escapeSql(BaseApplication.mLocationCity) + "'");
        if (cityInfo == null || TextUtils.isEmpty(cityInfo.getName())) {
            cityInfo = DaoSession.getInstance(ChangeCityActivity.this).query("CityInfo", CityInfo.class, " name = '深圳市'");
        }
        mCityName = cityInfo.getName();
        mTxtCity.setText(mCityName);
        mCityId = cityInfo.getId();

    }

    private void setLinstener() {
        mMyGridViewHis.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Safe to index by position because the history adapter was built from this same
                // list.
                final CityHistoryInfo cityHistoryInfo = mCityHistoryInfos.get(position);
                TipDialog dialog = new TipDialog(ChangeCityActivity.this, "是否确认切换到" + cityHistoryInfo.getName() + "?");
                dialog.show();
                dialog.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickLeft() {
                    }

                    @Override
                    public void clickRight() {
                        mCityName = cityHistoryInfo.getName();
                        mCityId = cityHistoryInfo.getId();
                        mKProgressHUD = KProgressUtil.showLoadingDialog(ChangeCityActivity.this, "正在切换");
                        // A history tap posts to updateTrainInfoEach, while a list tap posts to
                        // updateTrainInfo; both send cityId and the token and share the same
                        // handler.
                        String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("cityId", cityHistoryInfo.getId() + ""));
                        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                        VolleyService.doPost(url, params, handler, 1);
                    }
                });
            }
        });

        mMyGridViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                final CityInfo cityInfo = mCityInfos.get(position);
                TipDialog dialog = new TipDialog(ChangeCityActivity.this, "是否确认切换到" + cityInfo.getName() + "?");
                dialog.show();
                dialog.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickLeft() {
                    }

                    @Override
                    public void clickRight() {
                        mCityName = cityInfo.getName();
                        mCityId = cityInfo.getId();
                        mKProgressHUD = KProgressUtil.showLoadingDialog(ChangeCityActivity.this, "正在切换");
                        String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfo);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("cityId", cityInfo.getId() + ""));
                        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                        VolleyService.doPost(url, params, handler, 1);
                    }
                });
            }
        });
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissed first so the HUD closes on both success and failure.
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    ToastUtils.centerToastWithPic(ChangeCityActivity.this, "切换城市成功！", R.drawable.icon_toast_sucess);
                    // Saved both to preferences and to the application-wide city object, so other
                    // screens read the new city.
                    SharedPreferencesUtil.setStringPreferences(ChangeCityActivity.this, "cityName", mCityName);
                    SharedPreferencesUtil.setIntPreferences(ChangeCityActivity.this, "cityId", mCityId);
                    BaseApplication.mCityInfo.setId(mCityId);
                    BaseApplication.mCityInfo.setName(mCityName);
                    // Looked up by name. A new city is inserted; an existing one is deleted by id
                    // and inserted again rather than updated. If _id grows with each insert, this
                    // puts it first under the "_id desc" reload below.
                    CityHistoryInfo cityHistoryInfo = DaoSession.getInstance(ChangeCityActivity.this).query("CityHistoryInfo", CityHistoryInfo.class, " name = '" + escapeSql(mCityName) + "'");
                    if (cityHistoryInfo == null || TextUtils.isEmpty(cityHistoryInfo.getName())) {
                        cityHistoryInfo = new CityHistoryInfo();
                        cityHistoryInfo.setId(mCityId);
                        cityHistoryInfo.setName(mCityName);
                        DaoSession.getInstance(ChangeCityActivity.this).insert("CityHistoryInfo", CityHistoryInfo.class, cityHistoryInfo);
                    } else {
                        DaoSession.getInstance(ChangeCityActivity.this).delete("CityHistoryInfo", " id = " + mCityId);
                        cityHistoryInfo.setId(mCityId);
                        cityHistoryInfo.setName(mCityName);
                        DaoSession.getInstance(ChangeCityActivity.this).insert("CityHistoryInfo", CityHistoryInfo.class, cityHistoryInfo);
                    }
                    // Re-read and re-bound so mCityHistoryInfos and the grid's positions stay in
                    // step.
                    mCityHistoryInfos = DaoSession.getInstance(ChangeCityActivity.this).queryArray("CityHistoryInfo", CityHistoryInfo.class, null, "  _id desc ");
                    mCityHisAdapter = new CityChooseAdapter(ChangeCityActivity.this, null, mCityHistoryInfos);
                    mMyGridViewHis.setAdapter(mCityHisAdapter);
                    // Tells other screens about the change before this one closes.
                    EventBus.getDefault().post(new DefFragmentEvent(1));
                    EventBus.getDefault().post(new MainEvent(111));
                    EventBus.getDefault().post(new DriveSignUpFragmentEvent(1));
                    finish();
                } else {
                    ToastUtils.centerToast(ChangeCityActivity.this, "切换城市失败！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills the city list only when the call succeeds and the reply has "data". On failure the
     * list grid stays empty and mCityInfos stays unset. Only org.json's JSONException from
     * getString is caught here.
     */
    Handler queryCityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                if (jsonObject.has("data")) {
                    try {
                        // The "data" array is parsed with fastjson into CityInfo objects, and the
                        // adapter gets them as its city list with no history.
                        mCityInfos = JSON.parseArray(jsonObject.getString("data"), CityInfo.class);
                        mCityChooseAdapter = new CityChooseAdapter(ChangeCityActivity.this, mCityInfos, null);
                        mMyGridViewCity.setAdapter(mCityChooseAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Click handler that takes a View and closes the screen without changing the city.
     */
    public void toFinish(View view) {
        finish();
    }

}
