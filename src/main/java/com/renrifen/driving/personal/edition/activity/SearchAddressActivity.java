/*
 * Lets the user type a place name, runs an asynchronous AMap POI search within the current city on
 * every text change, and lists the hits. Tapping a hit builds one address string and looks up its
 * district by name in the local DAO. The int extra "type" read at start decides what happens next.
 * Types 1 and 2 post the address and district id to the server as home or work and update
 * BaseApplication.mUserInfo. Any other value hands the address and district back to the caller as
 * the activity result. After a successful post the handler broadcasts a MainEvent and closes the
 * screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.SearchAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchAddressActivity extends BaseActivity implements
        PoiSearch.OnPoiSearchListener {

    private EditText mEdSearch;
    private TextView mTxtSearch;
    private ListView mListView;
    private PoiSearch.Query query;
    private List<PoiItem> mPoiItems;
    private PoiSearch poiSearch;
    private int mType;

    /**
     * Receives only the home or work address post. Only a success reply posts MainEvent(2) on the
     * default EventBus and finishes; any other reply leaves the screen open with no message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    EventBus.getDefault().post(new MainEvent(2));
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_search_address;
    }

    @Override
    public void initWeight() {
        mEdSearch = (EditText) findViewById(R.id.activity_search_edit);
        mTxtSearch = (TextView) findViewById(R.id.cancel);
        mListView = (ListView) findViewById(R.id.activity_my_search_list);
        // The launching intent must carry extras. A missing "type" reads as 0, which takes the
        // return-to-caller branch below.
        mType = getIntent().getExtras().getInt("type");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //地址列表点击item
                PoiItem poiItem = mPoiItems.get(position);
                String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
                // Single quotes in the district name are doubled so the name stays one SQL string
                // literal in the where clause, e.g. O'Hare becomes 'O''Hare'. A null district name
                // becomes the text "null" through String.valueOf.
                DistrictInfo districtInfo = DaoSession.getInstance(SearchAddressActivity.this).query("DistrictInfo", DistrictInfo.class, " name = '" + String.valueOf(poiItem.getAdName()).replace("'", "''") + "'");
                // Type 3 carries on even without a matching district and returns a null
                // districtInfo to the caller. Every other type stops here with no message when no
                // district matches.
                if (districtInfo == null && mType != 3) {
                    return;
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The parts are joined with no separator, e.g. "Beijing" + "Haidian" +
                // "Zhongguancun" gives "BeijingHaidianZhongguancun".
                String address = poiItem.getCityName() + poiItem.getAdName() + poiItem.getTitle();

                if (mType == 1) {
                    params.add(new BasicNameValuePair("homeAddress", address));
                    params.add(new BasicNameValuePair("homeDistinct", districtInfo.getId() + ""));
                    // The in-memory user info is set here and not in the handler, so it holds the
                    // new address whatever the post returns.
                    BaseApplication.mUserInfo.setHomeAddress(address);
                } else if (mType == 2) {
                    params.add(new BasicNameValuePair("workAddress", address));
                    params.add(new BasicNameValuePair("workDistinct", districtInfo.getId() + ""));
                    BaseApplication.mUserInfo.setWorkAddress(address);
                } else {
                    // Any type other than 1 or 2 returns RESULT_OK with the address and district
                    // extras. The early return skips the server post.
                    Intent intent = new Intent(SearchAddressActivity.this, ChooseAddressActivity.class);
                    intent.putExtra("address", address);
                    intent.putExtra("districtInfo", districtInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                // The token goes last for both the home and the work post.
                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                VolleyService.doPost(url, params, handler, 1);
            }
        });

        mEdSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each keystroke builds a new query and replaces poiSearch. The list shows
                // whichever callback arrives last.
                doSearchQuery();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击事件
     */
    public void toCancel(View view) {
        finish();
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // The search is limited to the city name in BaseApplication.mCityInfo, which must be set
        // before this screen runs a search.
        query = new PoiSearch.Query(mEdSearch.getText().toString().trim(), "", BaseApplication.mCityInfo.getName());// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        // Only page 0 is ever requested, so at most 20 results are listed.
        query.setPageNum(0);//设置查询页码

        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A nonzero rCode is dropped with no message, and the previous list stays on screen.
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                mPoiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                SearchAdapter aAdapter = new SearchAdapter(this, mPoiItems);
                mListView.setAdapter(aAdapter);
                aAdapter.notifyDataSetChanged();
            } else {

                ToastUtils.centerToast(this, "没有检索到结果");
            }
        }
    }

}
