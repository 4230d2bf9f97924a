/*
 * Lists driving classes for the current city in a pull-to-refresh list and opens
 * ClassDetailsActivity for a tapped row. initWeight wires the click and refresh listeners and
 * sends the first query. Each refresh sends the same POST through VolleyService, and handler
 * rebuilds the adapter from the reply's data array.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ClassAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ClassInfo;
import com.renrifen.driving.personal.edition.util.EmptyViewUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 班级列表
 */
public class DriveSignActivity extends BaseActivity {
	private PullToRefreshListView mListView;
	private RelativeLayout mRelativeLayout;
	private TextView mTxtTextView;
	private Button mBtn;
	/**
	 * Replaced on each successful reply; the click handler indexes into it.
	 */
	private List<ClassInfo> mClassInfos;
	private ClassAdapter mClassAdapter;
	/**
	 * Made visible only when a reply holds no classes.
	 */
	private TextView mEmptyView;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_drive_sign;
	}

	@Override
	public void initWeight() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_sign_up_list);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		mBtn = (Button) findViewById(R.id.shuaxin);
		mEmptyView = EmptyViewUtil.getEmptyView(this, "没有查询到班级信息");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Offline, a tap does nothing.
				if (NetWorkHelper.isNetworkAvailable(
						BaseApplication.instance.getApplicationContext(), true)) {
					Intent intent = new Intent(BaseApplication.instance
							.getApplicationContext(),
							ClassDetailsActivity.class);
					// 下拉刷新列表带有头部，位置需减一
					ClassInfo classInfo = mClassInfos.get(position - 1);
					intent.putExtra("classInfo", classInfo);
					startActivity(intent);
				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
				queryClassList();
			}
		});
		queryClassList();
	}

	private void queryClassList() {
		// Resource strings are read through the static MainActivity.mActivity rather than this
		// activity, so that field must be set whenever a query runs.
		String queryClaString = MainActivity.mActivity
				.getString(R.string.server_ip)
				+ MainActivity.mActivity.getString(R.string.queryClassList);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Used when BaseApplication.mCityInfo is null.
		String cityName = "深圳市";
		if (BaseApplication.mCityInfo != null) {
			cityName = BaseApplication.mCityInfo.getName();
		}
		params.add(new BasicNameValuePair("cityName", cityName));
		// The reply arrives in handler below.
		VolleyService.doPost(queryClaString, params, handler, 0);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Stops the refresh spinner first, whether the reply succeeds, fails or throws.
			mListView.onRefreshComplete();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mClassInfos = JSON.parseArray(jsonObject.getString("data"),
							ClassInfo.class);
					// A new adapter is set on every successful reply, even when the parsed list is
					// null or empty.
					mClassAdapter = new ClassAdapter(DriveSignActivity.this,
							mClassInfos);
					mListView.setAdapter(mClassAdapter);
					if (mClassInfos == null || mClassInfos.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						// Attached as the list's empty view so it stands in for the missing rows.
						mListView.setEmptyView(mEmptyView);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.centerToast(DriveSignActivity.this, "查询班级列表失败");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(DriveSignActivity.this, "查询活动列表失败");
				e.printStackTrace();
			}
		};
	};

	// 返回
	public void toFinish(View view) {
		finish();
	}
}
