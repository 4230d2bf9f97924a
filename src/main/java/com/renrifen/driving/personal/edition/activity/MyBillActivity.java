/*
 * Shows the user's balance and promotion code above a paged, pull-to-refresh list of bills.
 * getData posts two requests together. The bill page reply in handler fills mBillInfos and
 * advances mPageNo. The user-info reply in handler1 refreshes the balance, rewrites the cached
 * UserInfo row and posts MainEvent(1) on EventBus. mPageNo and mLoading are shared by the refresh
 * listener, the last-item listener and handler: pulling down resets to page 1, reaching the last
 * item requests the next page, and mLoading stops these two listeners from starting a bill request
 * while one is pending.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.MyBillAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.BillInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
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

/**
 * 我的账户
 */
@SuppressLint("HandlerLeak")
public class MyBillActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	// 账单列表
	private List<BillInfo> mBillInfos;
	/**
	 * Next page to request. Example with mPageSize 10: the first load asks for page 1 and leaves
	 * mPageNo at 2, scrolling to the end asks for page 2 and leaves 3, and pulling down resets it
	 * to 1 so the reply clears the list first.
	 */
	private int mPageNo = 1;
	private int mPageSize = 10;
	/**
	 * True from posting a bill request until handler runs; the user-info request does not affect
	 * it.
	 */
	private boolean mLoading; // 请求中
	private MyBillAdapter mMyBillAdapter;
	private KProgressHUD mKProgressHUD;
	private TextView mTxtMoney;// 余额
	private TextView mTxtFree;// 优惠码
	private TextView mTxtTextView;
	private RelativeLayout mRLayout;
	private RelativeLayout mRelativeNodata;

	public void toFinish(View v) {
		finish();
	}

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_bill;
	}

	@Override
	public void initWeight() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_my_bill_list);
		mTxtMoney = (TextView) findViewById(R.id.pay_my_money);
		mTxtFree = (TextView) findViewById(R.id.pay_yh);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		mRLayout = (RelativeLayout) findViewById(R.id.relativie_no_net);
		mRelativeNodata = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		// Both labels start from the cached BaseApplication.mUserInfo; handler1 later replaces the
		// balance with the server value.
		mTxtMoney.setText("￥" + BaseApplication.mUserInfo.getBalance());
		mTxtFree.setText(BaseApplication.mUserInfo.getPromotionCode());
		// When offline at start, the no-network and no-data layouts are shown, the list is hidden
		// and the refresh button retries getData. No HUD is created on that path, which is why
		// handler checks mKProgressHUD for null.
		if (NetWorkHelper.isNetworkAvailable(this, false)) {
			mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
			getData();
		} else {
			mRLayout.setVisibility(View.VISIBLE);
			mRelativeNodata.setVisibility(View.VISIBLE);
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
		// 账单的详情点击可以看到
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
									int position, long arg3) {
				Intent intent = new Intent(MyBillActivity.this,
						BillDetailActivity.class);
				// Item positions run one higher than indexes in mBillInfos, so position 1 opens
				// the first bill.
				intent.putExtra("billInfo",
						mBillInfos.get(position - 1));
				startActivity(intent);
			}
		});
	}

	// 查询我的账户
	private void getData() {
		// When offline this only ends the refresh animation; mLoading stays false and mPageNo is
		// unchanged.
		if (NetWorkHelper.isNetworkAvailable(this, true)) {
			String myBill = getString(R.string.server_ip)
					+ getString(R.string.queryBillList);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			params.add(new BasicNameValuePair("page.pageNo", "" + mPageNo));
			params.add(new BasicNameValuePair("page.pageSize", "" + mPageSize));
			VolleyService.doPost(myBill, params, handler, 1);
			mLoading = true;
			// 用户信息
			String userInfo = getString(R.string.server_ip)
					+ getString(R.string.queryTrainInfo);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			// The user info, and with it the balance, is fetched again with every bill page,
			// including pages loaded by scrolling.
			VolleyService.doPost(userInfo, params1, handler1, 0);
		} else {
			mListView.onRefreshComplete();
		}
	}

	// 转义 SQL 字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside '...' in a where clause, for example
		// a'b becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	// 查询更新金额
	Handler handler1 = new Handler() {
		// On success it replaces the global user info with the parsed "data" and updates the
		// balance label. It then swaps the local UserInfo row that has the same tel: delete any
		// match, then insert. A failure code is ignored, and exceptions are only printed.
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					BaseApplication.mUserInfo = JSON.parseObject(
							((JSONObject) msg.obj).getString("data"),
							UserInfo.class);
					mTxtMoney.setText("￥"
							+ BaseApplication.mUserInfo.getBalance());
					UserInfo userInfo = DaoSession
							.getInstance(MyBillActivity.this).query(
									"UserInfo",
									UserInfo.class,
									" tel = '"
											+ escapeSql(BaseApplication.mUserInfo
											.getTel()) + "'");
					// The delete runs only when a stored row with a non-empty tel was found; the
					// insert runs either way.
					if (userInfo != null
							&& !TextUtils.isEmpty(userInfo.getTel())) {
						DaoSession.getInstance(MyBillActivity.this).delete(
								"UserInfo",
								" tel = '" + escapeSql(BaseApplication.mUserInfo.getTel())
										+ "'");
					}
					DaoSession.getInstance(MyBillActivity.this).insert(
							"UserInfo", UserInfo.class,
							BaseApplication.mUserInfo);
					// This is reached only if the parsing and the database writes above did not
					// throw.
					EventBus.getDefault().post(new MainEvent(1));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mLoading is cleared and the HUD dismissed before parsing, so a failed or malformed
			// reply still allows the next request.
			mLoading = false;
			if (mKProgressHUD != null) {
				mKProgressHUD.dismiss();
			}
			try {
				mListView.onRefreshComplete();
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject json = (JSONObject) msg.obj;
					// The list is created on the first reply and kept afterwards, because the
					// adapter built below holds this instance.
					if (mBillInfos == null) {
						mBillInfos = new ArrayList<BillInfo>();
					}
					// Page 1 means a fresh load or a pull-down refresh, so it replaces the rows;
					// later pages are appended.
					if (mPageNo == 1) {
						mBillInfos.clear();
					}
					// 添加
					List<BillInfo> billInfos = JSON.parseArray(
							json.getString("data"), BillInfo.class);
					for (BillInfo billInfo : billInfos) {
						// When reservation2 is present it is a JSON string whose "subjectInfo"
						// value is itself a JSON string, and that value's "name" becomes the
						// bill's name. A parse error jumps to the catch, so the remaining bills of
						// that page are not added and mPageNo is not advanced.
						if (!TextUtils.isEmpty(billInfo.getReservation2())) {
							JSONObject res = new JSONObject(billInfo
									.getReservation2());
							if (res.has("subjectInfo")) {
								JSONObject sub = new JSONObject(res
										.getString("subjectInfo"));
								if (sub.has("name")) {
									billInfo.setName(sub.getString("name"));
								}
							}
						}
						mBillInfos.add(billInfo);
					}
					// The adapter is created and attached on the first successful reply; later
					// replies only notify it.
					if (mMyBillAdapter != null) {
						mMyBillAdapter.notifyDataSetChanged();
					} else {
						mMyBillAdapter = new MyBillAdapter(MyBillActivity.this,
								mBillInfos);
						mListView.setAdapter(mMyBillAdapter);
					}
					// Advanced after every successful reply, however many bills came back.
					mPageNo++;
					// An empty result shows the no-data layout with its message and hides the
					// no-network layout.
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
					// A failure code keeps the current list and page number unchanged.
					ToastUtils.centerToast(MyBillActivity.this, "查询账单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void setLinstener() {
		// 下拉刷新
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<MyListView> refreshView) {
						// A pull-down refresh is ignored while a bill request is pending, and the
						// animation ends when that reply reaches handler and onRefreshComplete
						// runs.
						if (mLoading) {
							return;
						}
						mPageNo = 1;
						getData();
					}
				});
		// 上拉是底部
		mListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// mPageNo already points to the next page, so this appends the following
						// page.
						if (!mLoading) {
							getData();
						}
					}
				});
	}

}
