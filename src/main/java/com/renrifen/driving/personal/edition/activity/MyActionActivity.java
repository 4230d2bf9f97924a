/*
 * Lists the signed-in user's activity orders and lets the user open, delete, cancel or pay for
 * one. onResume posts the list query with the stored token, and handler refills mMyActionInfos in
 * place. The adapter was built in initWeight over that same list, so a notifyDataSetChanged call
 * is enough to redraw it; handler also switches between the list and the empty layout.
 * refreshHandler is given to the adapter, and messages to it carry an action code in arg1 and a
 * row index in what. Delete and cancel first ask for confirmation, then post a request whose reply
 * handler removes that row locally.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.MyActionAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.MyActionInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyActionActivity extends BaseActivity {

	// 我的活动列表
	private List<MyActionInfo> mMyActionInfos;
	private ListView mActionLv;
	private MyActionAdapter mMyActionAdapter;
	private KProgressHUD mKProgressHUD;// 对话框
	private RelativeLayout mRelativeLayout;
	private TextView mTxtTextView;
	private Button mBtn;
	/**
	 * Action codes that refreshHandler reads from msg.arg1; a message with any other arg1 value is
	 * ignored.
	 */
	public static final int DEL = 1;// 删除
	public static final int CANCEL = 2;// 取消
	public static final int PAY = 3;// 支付

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_action;
	}

	@Override
	public void initWeight() {
		mActionLv = (ListView) findViewById(R.id.lv_my_action);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		mBtn = (Button) findViewById(R.id.shuaxin);
		// Tapping a row passes that entry's nested activity object, not the MyActionInfo itself,
		// to ActionDetailsActivity under "actionInfo".
		mActionLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(MyActionActivity.this,
						ActionDetailsActivity.class);
				intent.putExtra("actionInfo", mMyActionInfos.get(position)
						.getActivity());
				startActivity(intent);
			}
		});
		// The loading HUD is shown only here; later onResume queries reuse this reference without
		// showing it again, while cancelOrder and delOrder replace it with their own.
		mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
		// The list is created once and only mutated afterwards, because the adapter holds this
		// same instance and sees changes after notifyDataSetChanged.
		mMyActionInfos = new ArrayList<MyActionInfo>();
		mMyActionAdapter = new MyActionAdapter(MyActionActivity.this,
				refreshHandler, mMyActionInfos);
		mActionLv.setAdapter(mMyActionAdapter);
	}

	// 头部返回键
	public void toFinish(View view) {
		finish();
	}

	/**
	 * Reply to the list query: on success the list is cleared before the parsed "data" array is
	 * added, so repeated onResume queries replace the rows rather than append them. A failure code
	 * or any exception, such as a missing "data" key or bad JSON, shows the empty layout.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mMyActionInfos.clear();
					List<MyActionInfo> temp = JSON.parseArray(
							jsonObject.getString("data"), MyActionInfo.class);
					mMyActionInfos.addAll(temp);
					mMyActionAdapter.notifyDataSetChanged();
					// Example: "data" is "[]", so the size is 0, the empty layout becomes visible
					// and the list is hidden.
					if (mMyActionInfos == null || mMyActionInfos.size() == 0) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mActionLv.setVisibility(View.GONE);
					} else {
						mRelativeLayout.setVisibility(View.GONE);
						mActionLv.setVisibility(View.VISIBLE);
					}
				} else {
					mRelativeLayout.setVisibility(View.VISIBLE);
					mActionLv.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				mRelativeLayout.setVisibility(View.VISIBLE);
				mActionLv.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	};

	// 查询我的活动列表
	private void queryMyActionList() {
		// The endpoint is the server base string resource followed by the path resource.
		String queryMyActionList = getString(R.string.server_ip)
				+ getString(R.string.queryMyActionList);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token",
				BaseApplication.TOKEN));
		VolleyService.doPost(queryMyActionList, params, handler, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying in onResume rather than initWeight reloads the list each time the screen
		// returns to the front, for example after coming back from ActionPayChooseActivity.
		queryMyActionList();
	}

	// 删除或取消订单(操作)
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the row index; it is final so the dialog listener can still use it when
			// the user confirms later.
			final int position = msg.what;
			if (msg.arg1 == DEL) {// 删除订单
				final TipDialog tipDialog = new TipDialog(MyActionActivity.this,
						"确定删除订单吗?");
				tipDialog.show();
				// Only the right button sends a request; clickLeft is empty, so declining leaves
				// the order and list untouched.
				tipDialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
						delOrder(position);
					}

					@Override
					public void clickLeft() {

					}
				});
			} else if (msg.arg1 == CANCEL) {// 取消订单
				final TipDialog tipDialog = new TipDialog(MyActionActivity.this,
						"确定取消订单吗?");
				tipDialog.show();
				tipDialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
						cancelOrder(position);
					}

					@Override
					public void clickLeft() {

					}
				});
			} else if (msg.arg1 == PAY) {// 支付
				Intent intent = new Intent(MyActionActivity.this,
						ActionPayChooseActivity.class);
				// The whole MyActionInfo goes to the pay screen, together with fromId so that
				// screen knows which caller opened it.
				intent.putExtra("MyActionInfo", mMyActionInfos.get(position));
				intent.putExtra("fromId", ActionPayChooseActivity.FROM_MY_ACTION);
				startActivity(intent);
			}

		}
	};

	// 取消订单
	private void cancelOrder(final int position) {
		// When the network is unavailable only a toast is shown; no request is sent and the row
		// stays.
		if (NetWorkHelper.isNetworkAvailable(MyActionActivity.this, true)) {
			// The new HUD replaces the field so that cancelHandler dismisses this one.
			mKProgressHUD = KProgressUtil.showLoadingDialog(this, "取消中");
			String queryClaString = getString(R.string.server_ip)
					+ getString(R.string.cancelActivityOrder);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			params.add(new BasicNameValuePair("id", ""
					+ mMyActionInfos.get(position).getId()));
			// The position is passed as the last argument because cancelHandler removes the entry
			// at msg.arg2, so this value has to be the row index.
			VolleyService.doPost(queryClaString, params, cancelHandler, position);
		} else {
			ToastUtils.centerToast(this, "网络不可用");
		}
	}

	/**
	 * On arg1 == 1 this shows success and removes entry msg.arg2 (the row, sent as the request
	 * code) from the list. Other arg1 values do nothing, and an exception shows the failure toast.
	 */
	Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToast(MyActionActivity.this, "取消订单成功");
					mMyActionInfos.remove(msg.arg2);
					mMyActionAdapter.notifyDataSetChanged();
					// Only after removing the last row does the screen switch to the empty layout;
					// otherwise the list stays visible.
					if (mMyActionInfos.isEmpty()) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mActionLv.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				ToastUtils.centerToast(MyActionActivity.this, "取消订单失败");
			}
		}
	};

	// 删除订单
	private void delOrder(final int position) {
		// Same flow as cancelOrder, but it posts to the delete endpoint and its reply goes to
		// delHandler.
		if (NetWorkHelper.isNetworkAvailable(MyActionActivity.this, true)) {
			mKProgressHUD = KProgressUtil.showLoadingDialog(this, "删除中");
			String queryClaString = getString(R.string.server_ip)
					+ getString(R.string.deleteActivityOrder);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			params.add(new BasicNameValuePair("id", ""
					+ mMyActionInfos.get(position).getId()));
			VolleyService.doPost(queryClaString, params, delHandler, position);
		} else {
			ToastUtils.centerToast(this, "网络不可用");
		}
	}

	/**
	 * Works like cancelHandler: on success it shows a toast and removes row msg.arg2, for example
	 * arg2 = 1 in a three-row list removes the middle entry and leaves two rows visible. Any other
	 * arg1 value only dismisses the HUD, and an exception shows the failure toast.
	 */
	Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToast(MyActionActivity.this, "删除订单成功");
					mMyActionInfos.remove(msg.arg2);
					mMyActionAdapter.notifyDataSetChanged();
					if (mMyActionInfos.isEmpty()) {
						mRelativeLayout.setVisibility(View.VISIBLE);
						mActionLv.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				ToastUtils.centerToast(MyActionActivity.this, "删除订单失败");
			}
		}
	};
}
