/*
 * Shows a pull-to-refresh list of classes fetched from the server for the current city, and opens
 * a detail screen for a tapped class. queryClassList posts the city name through VolleyService.
 * The reply comes back to handler, which rebuilds the adapter from the "data" array and shows or
 * hides the empty view. The query runs once after the view is created, again on each pull-down,
 * and whenever an EventBus event of type 1 arrives. mClassInfos, set by handler, is the list that
 * item clicks read from.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ClassDetailsActivity;
import com.renrifen.driving.personal.edition.activity.MainActivity;
import com.renrifen.driving.personal.edition.adapter.ClassAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.DriveSignUpFragmentEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ClassInfo;
import com.renrifen.driving.personal.edition.util.EmptyViewUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DriveSignUpFragment extends Fragment {

	private PullToRefreshListView mListView;
	private RelativeLayout mRelativeLayout;
	private TextView mTxtTextView;
	private Button mBtn;
	/**
	 * Replaced as a whole on each successful reply and read by item clicks, so it stays null until
	 * the first successful reply.
	 */
	private List<ClassInfo> mClassInfos;
	private ClassAdapter mClassAdapter;
	private TextView mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_drive_sign_up, null);
		// The isRegistered check keeps a second onCreateView on the same fragment instance from
		// registering twice; registration lasts until onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		mListView = (PullToRefreshListView) mViewGroup.findViewById(R.id.activity_sign_up_list);
		mRelativeLayout = (RelativeLayout) mViewGroup.findViewById(R.id.activity_message_no_date);
		mTxtTextView = (TextView) mViewGroup.findViewById(R.id.data_content);
		mBtn = (Button) mViewGroup.findViewById(R.id.shuaxin);
		// Built once here and attached to the list only when a reply holds no classes.
		mEmptyView = EmptyViewUtil.getEmptyView(getActivity(), "没有查询到班级信息");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap is ignored when NetWorkHelper reports no network, so the detail screen
				// opens only while online.
				if (NetWorkHelper.isNetworkAvailable(BaseApplication.instance.getApplicationContext(), true)) {
					Intent intent = new Intent(BaseApplication.instance.getApplicationContext(), ClassDetailsActivity.class);
					// The click position is reduced by one before indexing mClassInfos, so
					// position 1 opens mClassInfos.get(0).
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
		return mViewGroup;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		queryClassList();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void queryClassList() {
		// The full URL is the server_ip string resource followed by the queryClassList path, both
		// read through the static MainActivity.mActivity.
		String queryClaString = MainActivity.mActivity.getString(R.string.server_ip) + MainActivity.mActivity.getString(R.string.queryClassList);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A fixed city name is the fallback while BaseApplication.mCityInfo is unset; otherwise
		// the selected city's name is sent.
		String cityName = "深圳市";
		if (BaseApplication.mCityInfo != null) {
			cityName = BaseApplication.mCityInfo.getName();
		}
		params.add(new BasicNameValuePair("cityName", cityName));
		// The reply is delivered to handler later rather than returned here.
		VolleyService.doPost(queryClaString, params, handler, 0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stops the refresh indicator before anything else, so it ends on success and on
			// failure alike.
			mListView.onRefreshComplete();
			try {
				// Only arg1 == VolleyService.SUCCESS counts as success; any other value shows the failure toast.
				if (VolleyService.SUCCESS == msg.arg1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A missing or empty "data" array leaves mClassInfos null or empty, which
					// shows the empty view below; a parse error lands in the catch and shows a
					// toast instead.
					mClassInfos = JSON.parseArray(jsonObject.getString("data"), ClassInfo.class);
					mClassAdapter = new ClassAdapter(getActivity(), mClassInfos);
					mListView.setAdapter(mClassAdapter);
					if (mClassInfos == null || mClassInfos.size() == 0) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.setEmptyView(mEmptyView);
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
				} else {
					ToastUtils.centerToast(getActivity(), "查询班级列表失败");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(getActivity(), "查询活动列表失败");
				e.printStackTrace();
			}
		}
	};

	/**
	 * EventBus calls this on the main thread because of its method name; only type 1 triggers a
	 * re-query, and other types are ignored.
	 */
	public void onEventMainThread(DriveSignUpFragmentEvent driveSignUpFragmentEvent) {
		int type = driveSignUpFragmentEvent.getType();
		switch (type) {
		case 1:
			queryClassList();
			break;

		default:
			break;
		}
	}
}
