/*
 * Lists per-test-item progress fetched from the server. initWeight posts the request only when the
 * network is available and BaseApplication.mIsSignUp is set. Otherwise it shows a message panel,
 * with the shuaxin button when the network is down. handler turns the reply's data array into
 * TestItemProgressInfo rows for TestItemProgressAdapter, or falls back to the panel.
 */
package com.renrifen.driving.personal.edition;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.TestItemProgressAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.TestItemProgressInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyTrainingProgressActivity extends BaseActivity {

	private ListView mListView;
	private List<TestItemProgressInfo> mTestItemProgressInfos;
	private RelativeLayout mRelativeLayout;
	private TextView mTxtTextView;

	private MyProgressDialog mMyProgressDialog;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_train_progress;
	}

	@Override
	public void initWeight() {
		mListView = (ListView) findViewById(R.id.list_view);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		// The no-network branch is the only one that reveals the shuaxin button; the not-signed-up
		// branch offers no retry.
		if (NetWorkHelper.isNetworkAvailable(this, false)) {
			if (BaseApplication.mIsSignUp) {
				queryTestItemProgressListAll();
			} else {
				mRelativeLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mTxtTextView.setText("您还没有报名");
			}
		} else {
			mRelativeLayout.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mTxtTextView.setText("网络不可用");
			findViewById(R.id.shuaxin).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Calls the query directly, so only the network is re-checked and mIsSignUp is not.
	 */
	public void toShuaxin(View mView) {
		queryTestItemProgressListAll();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				mMyProgressDialog.dismiss();
				if (msg.arg1 == 1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mTestItemProgressInfos = JSON
							.parseArray(jsonObject.getString("data"),
									TestItemProgressInfo.class);
					// The adapter is set before the emptiness check, so the list holds the parsed
					// result, which may be null, even when the list ends up hidden.
					mListView
							.setAdapter(new TestItemProgressAdapter(
									MyTrainingProgressActivity.this,
									mTestItemProgressInfos));
					// A null or empty array counts as no data: a data value of [] shows the
					// message panel rather than an empty list. The panel keeps whatever text
					// initWeight or the layout gave it.
					if (mTestItemProgressInfos == null
							|| mTestItemProgressInfos.size() == 0) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mRelativeLayout.setVisibility(View.GONE);
					}
				} else {
					mRelativeLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				mRelativeLayout.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	};

	private void queryTestItemProgressListAll() {
		if (NetWorkHelper.isNetworkAvailable(this, true)) {
			// Created for each posted request; handler dismisses whichever dialog is stored here
			// when the reply arrives.
			mMyProgressDialog = new MyProgressDialog(this, "");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			String url = new StringBuilder()
					.append(getString(R.string.server_ip))
					.append(getString(R.string.queryTestItemProgressListAll))
					.toString();
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			VolleyService.dopost(url, values, handler, 0);
		}
	}

	public void toFinish(View mView) {
		finish();
	}
}
