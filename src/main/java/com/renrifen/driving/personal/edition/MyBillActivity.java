/*
 * Shows the user's balance and promotion code above a paged list of bills fetched from the server.
 * getData posts the token, mPageNo and mPageSize through VolleyService; the handler parses the
 * reply's data array into BillInfo objects and appends them, or replaces the list when mPageNo is
 * 1. mLoading is set when a request goes out and cleared in the handler, so pull-to-refresh and
 * reaching the last item start no second request meanwhile. Each handled reply advances mPageNo.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.MyBillAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.BillInfo;
import com.renrifen.driving.personal.edition.pulltorefresh.library.MyListView;
import com.renrifen.driving.personal.edition.pulltorefresh.library.PullToRefreshBase;
import com.renrifen.driving.personal.edition.pulltorefresh.library.PullToRefreshListView;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 账单
 */
public class MyBillActivity extends BaseActivity {
	private PullToRefreshListView mListView;

	private TextView mTxtMoney;

	private TextView mTxtFree;

	private MyBillAdapter mMyBillAdapter;

	private List<BillInfo> mBillInfos;

	private RelativeLayout mRLayout; // 刷新

	private RelativeLayout mRelativeNodata; // 没有数据

	private TextView mTxtTextView;

	private int mPageNo = 1; // 页码

	private int mPageSize = 10; // 每页条数

	private boolean mLoading; // 请求中

	private MyProgressDialog mMyProgressDialog; // 进度条

	public void toFinish(View v) {
		finish();
	}

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_bill;
	}

	@Override
	public void initWeight() {
		mMyProgressDialog = new MyProgressDialog(this, "");
		mListView = (PullToRefreshListView) findViewById(R.id.activity_my_bill_list);
		mTxtMoney = (TextView) findViewById(R.id.pay_my_money);
		mTxtFree = (TextView) findViewById(R.id.pay_yh);
		mTxtTextView = (TextView) findViewById(R.id.data_content);

		mRLayout = (RelativeLayout) findViewById(R.id.relativie_no_net);
		mRelativeNodata = (RelativeLayout) findViewById(R.id.activity_message_no_date); // 无数据

		mTxtMoney.setText("￥" + BaseApplication.mUserInfo.getBalance());
		mTxtFree.setText(BaseApplication.mUserInfo.getPromotionCode());

		// Without a network the no-data and retry views replace the list, and the retry button
		// calls getData directly, without the progress dialog.
		if (NetWorkHelper.isNetworkAvailable(MyBillActivity.this, false)) {
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			getData();
		} else {
			mRLayout.setVisibility(View.VISIBLE); // 没有网络刷新界面
			mRelativeNodata.setVisibility(View.VISIBLE); // 没有网络刷新界面
			mListView.setVisibility(View.GONE);
			mTxtTextView.setVisibility(View.GONE);
			findViewById(R.id.shuaxin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getData();
				}
			});
		}
		setLinstener();
	}

	private void getData() {
		if (NetWorkHelper.isNetworkAvailable(this, true)) { // 有网络的情况下获取数据
			// 请求
			String url = getString(R.string.server_ip) + getString(R.string.queryBillList);
			List<NameValuePair> result = new ArrayList<NameValuePair>();
			result.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

			result.add(new BasicNameValuePair("page.pageNo", mPageNo + ""));
			result.add(new BasicNameValuePair("page.pageSize", mPageSize + ""));
			VolleyService.dopost(url, result, handler, 1);
			// Set after the post so the refresh and last-item listeners skip new requests until
			// the handler clears it.
			mLoading = true;

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					Intent intent = new Intent(MyBillActivity.this, BillDetailActivity.class);
					// Item positions are offset by one, so list position 1 maps to mBillInfos
					// index 0.
					intent.putExtra("billInfo", (Serializable) mBillInfos.get(position - 1));
					startActivity(intent);
				}
			});
		} else {
			// With no network no request is sent, so the refresh animation is ended here rather
			// than in the handler.
			mListView.onRefreshComplete();
		}
	}

	private void setLinstener() {
		// 刷新数据
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
				if (mLoading) {
					return;
				}
				// Restarting from page 1 makes the handler clear the list before adding the reply.
				mPageNo = 1;
				getData();
			}
		});

		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Requests the page left in mPageNo by the previous reply; after pages 1 and 2
				// have arrived, mPageNo is 3.
				if (!mLoading) {
					getData();
				}
			}
		});

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the try so that a reply that fails to parse still lets the next
			// request go out.
			mLoading = false;
			try {
				mListView.onRefreshComplete();
				if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}
				if (msg.arg1 == 1) { // 请求账单数据
					JSONObject json = (JSONObject) msg.obj;
					if (mBillInfos == null) {
						mBillInfos = new ArrayList<BillInfo>();
					}
					// Page 1 means a first load or a refresh, so earlier bills are dropped; later
					// pages are appended.
					if (mPageNo == 1) {
						mBillInfos.clear();
					}
					List<BillInfo> list = JSON.parseArray(json.getString("data"), BillInfo.class);
					for (BillInfo billInfo : list) {
						if (!TextUtils.isEmpty(billInfo.getReservation2())) {
							// reservation2 holds a JSON string whose subjectInfo field is itself a
							// JSON string; its name, when present, becomes the bill's name, and
							// bills without reservation2 keep the parsed name.
							JSONObject reservation2 = new JSONObject(billInfo.getReservation2());
							if (reservation2.has("subjectInfo")) {
								JSONObject jsonObject = new JSONObject(reservation2.getString("subjectInfo"));
								if (jsonObject.has("name")) {
									billInfo.setName(jsonObject.getString("name"));
								}
							}
						}
						mBillInfos.add(billInfo);
					}
					// The adapter is built once with mBillInfos, and later replies only notify it
					// after changing that same list.
					if (mMyBillAdapter != null) {
						mMyBillAdapter.notifyDataSetChanged();
					} else {
						mMyBillAdapter = new MyBillAdapter(MyBillActivity.this, mBillInfos);
						mListView.setAdapter(mMyBillAdapter);
					}
					mPageNo++;
					// An empty result shows the no-data view and its text and hides the no-network
					// retry view.
					if (mBillInfos == null || mBillInfos.size() == 0) {
						mRelativeNodata.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mTxtTextView.setVisibility(View.VISIBLE);
						mRLayout.setVisibility(View.GONE);
					} else {
						mRelativeNodata.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					ToastUtils.centerToast(MyBillActivity.this, "查询账单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
