/*
 * Lets the user pick a home or work address from typed search suggestions and sends it to the
 * server. The button label is the only search state: it reads "取消" (cancel) while the box is
 * blank, and then the button closes the screen. Otherwise the button runs a suggestion search, and
 * onGetSuggestionResult fills the list with the results. Tapping a row maps its district name to a
 * district id from the local database and builds the request. It also updates the shared user info
 * and posts the request with the handler. That handler closes the screen once it receives a
 * message whose arg1 is 1.
 */
package com.renrifen.driving.personal.edition;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.renrifen.driving.personal.edition.adapter.SearchAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.util.KeyboardUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchAddressActivity extends BaseActivity implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {

	private SDKReceiver mReceiver;
	/**
	 * Read from the "type" extra in initWeight: 1 makes a picked address the home address, and any
	 * other value makes it the work address.
	 */
	private int mType;
	private EditText mEdSearch;
	private TextView mTxtSearch;
	private ListView mListView;
	private SearchAdapter mSearchAdapter;
	/**
	 * The rows currently shown. They are replaced together with the adapter, so a clicked position
	 * always indexes the data behind it. The field is null until a non-empty result arrives, and
	 * until then the list has no rows to click.
	 */
	private List<SuggestionResult.SuggestionInfo> mSuggestionInfos;
	 private PoiSearch mPoiSearch = null;
	 private SuggestionSearch mSuggestionSearch = null;
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_search_address;
	}

	@Override
	public void initWeight() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
		
		// 初始化搜索模块，注册事件监听
		 mPoiSearch = PoiSearch.newInstance();
		 mPoiSearch.setOnGetPoiSearchResultListener(this);
		 // 初始化建议搜索模块，注册建议搜索事件监听
		 mSuggestionSearch = SuggestionSearch.newInstance();
		 mSuggestionSearch.setOnGetSuggestionResultListener(this);
		
		mEdSearch = (EditText) findViewById(R.id.activity_search_edit);
		mTxtSearch = (TextView) findViewById(R.id.cancel);
		mListView = (ListView) findViewById(R.id.activity_my_search_list);
		// The activity must be started with a "type" extra, because getExtras() is read here
		// without a null check.
		mType = getIntent().getExtras().getInt("type");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long arg3) {
				SuggestionResult.SuggestionInfo suggestionInfo = mSuggestionInfos.get(postion);
				String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
				// Looks up the district by its exact name and doubles any single quote, so a name
				// such as O'a becomes 'O''a' and stays one SQL string literal. When no row
				// matches, the click returns before anything is sent or changed.
				DistrictInfo districtInfo = DaoSession.getInstance_2(SearchAddressActivity.this)
						.query("DistrictInfo", DistrictInfo.class, " name = '" + String.valueOf(suggestionInfo.district).replace("'", "''") + "'");
				if (districtInfo == null) {
					return;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				// The same city + district + key string is both sent and stored in the shared user
				// info, under home or work keys chosen by mType. The district id goes with it as a
				// string.
				if (mType == 1) {
					params.add(new BasicNameValuePair("homeAddress", suggestionInfo.city + suggestionInfo.district + suggestionInfo.key));
					params.add(new BasicNameValuePair("homeDistinct", districtInfo.getId() + ""));
					BaseApplication.mUserInfo.setHomeAddress((suggestionInfo.city + suggestionInfo.district + suggestionInfo.key));
				} else {
					params.add(new BasicNameValuePair("workAddress", suggestionInfo.city + suggestionInfo.district + suggestionInfo.key));
					params.add(new BasicNameValuePair("workDistinct", districtInfo.getId() + ""));
					BaseApplication.mUserInfo.setWorkAddress((suggestionInfo.city + suggestionInfo.district + suggestionInfo.key));
				}
				// Raised before the request is posted, whatever the request's outcome.
				OftenUseAddressActivity.mIsClick = true;
				params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
				VolleyService.dopost(url, params, handler, 1);
			}
		});
		mEdSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				// Whitespace-only text counts as empty. toSearch reads this label: "取消" means
				// close, and any other text means search.
				if (TextUtils.isEmpty(mEdSearch.getText().toString().trim())) {
					mTxtSearch.setText("取消");
				} else {
					mTxtSearch.setText("搜索");
				}
			}
		});
	}
	/**
	 * Acts only on messages whose arg1 is 1. It then notifies subscribers with a MainEvent of code
	 * 2 and closes this screen, and it ignores every other message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == 1) {
					EventBus.getDefault().post(new MainEvent(2));
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	public void toSearch(View view) {
		// The keyboard closes on both branches. The search is limited to one fixed city, and its
		// results arrive later in onGetSuggestionResult.
		KeyboardUtil.closeInputMethod(this);
		if (mTxtSearch.getText().toString().equals("取消")) {
			finish();
		} else {
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(mEdSearch.getText().toString().trim()).city("深圳"));
		}
	}
	
	
	@Override
	public void onGetPoiResult(PoiResult arg0) {
		
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A non-empty result replaces the list. When it is null or empty, only a toast is shown and the
		// list and adapter are left as they were.
		List<SuggestionResult.SuggestionInfo> suggestionInfos = res.getAllSuggestions();
		if (suggestionInfos == null || suggestionInfos.size() == 0) {
			ToastUtils.centerToast(this, "没有检索到结果");
		} else {
			mSuggestionInfos = suggestionInfos;
			mSearchAdapter = new SearchAdapter(this, mSuggestionInfos);
			mListView.setAdapter(mSearchAdapter); 
		}
	
	}
	@Override
	protected void onDestroy() {
		 // Releases both search instances created in initWeight before the receiver is
		 // unregistered, then lets the base class finish.
		 mPoiSearch.destroy();
		 mSuggestionSearch.destroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every action in the filter is logged. Only the permission-check action logs a second
			// line, and neither action starts any other work.
			String s = intent.getAction();
			Log.d("=======", "action: " + s);
			if (s.equals("permission check error")) {
				Log.v("==========", "key错误");
				
			}
			else if (s.equals("network error")) {
			}
		}
	}
	
}
