/*
 * Shows the user's reservations for one selected day under a one-week strip, with a three-month
 * calendar panel that marks the days that have orders. Setup runs initView and then initData. The
 * selected date starts as today, the week strip and month label are built from it, and two POST
 * requests go out through VolleyService: the day's order list, answered in orderHandler, and the
 * dates with orders, answered in handler, which stores mOrderListJson and marks calendar cells. A
 * tap in the week grid, a calendar pick arriving as an OrderEvent, or the today button all go
 * through setSelectedDateOfOrderList, which rebuilds the week and reloads the list.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.MyOrderAdapter;
import com.renrifen.driving.personal.edition.adapter.OrderCalendarAdapter;
import com.renrifen.driving.personal.edition.adapter.WeekGridAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.DateInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.CalendarUtil;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The Handler fields below are anonymous inner classes, and the annotation silences the lint
 * warning about them holding a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class DemoActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private Date mSelectedDate;
	private GridView mWeekGrid;
	private WeekGridAdapter mWeekGridAdapter;
	/**
	 * Row index of mSelectedDate in the calendar layout, handed to WeekGridAdapter.setPosition so
	 * the matching row is highlighted.
	 */
	private int mPosition;
	private ListView mCalendarLv;
	// 多个月历
	private OrderCalendarAdapter mOrderCalendarAdapter;
	/**
	 * Orders for mSelectedDate in the order the list shows them; the click handlers index into it
	 * and trainDelete removes from it.
	 */
	private List<OrderInfo> mOrderInfos;
	private TextView mSelectedMonthTv;
	private TextView mTxtTextView;
	private KProgressHUD mKProgressHUD;
	private LinearLayout mLinearAllData;
	/**
	 * Last successful reply of the dates-with-orders request, null until one arrives; a date
	 * counts as having orders when the reply's text contains it as yyyy-MM-dd.
	 */
	private JSONObject mOrderListJson;
	private List<List<DateInfo>> mDatesOfThreeMonth;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Two-digit month; Integer.valueOf drops the leading zero, so March formats as "03" and is
	 * shown as "3月".
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
	private RelativeLayout mRelativeNoData;
	private List<DateInfo> mWeekDateInfos;
	/**
	 * Same order as the week grid cells, so a grid position indexes straight into it.
	 */
	private List<Date> mWeekDates;
	/**
	 * The order last tapped or long-pressed; delOrder and trainDelete both act on this field.
	 */
	private OrderInfo mOrderInfo;
	private List<TextView> mTextViews;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_demo;
	}

	@Override
	public void initWeight() {
		initView();
		initData();
	}

	private void initData() {
		mDatesOfThreeMonth = new ArrayList<List<DateInfo>>();
		mOrderInfos = new ArrayList<OrderInfo>();
		mWeekDateInfos = new ArrayList<DateInfo>();
		mSelectedDate = new Date();
		// 默认选中日期
		mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(mSelectedDate))
				+ "月");
		// 获取当前选中日期是日历中是第几行
		mPosition = CalendarUtil.getIndexOfWeek(mSelectedDate);
		// 获取一组日期
		mWeekDates = CalendarUtil.getWeekOfDate(mSelectedDate);
		// On this first call mOrderListJson is still null, so no week cell is marked yet.
		getDateInfosOfWeek(mWeekDates);
		mWeekGridAdapter = new WeekGridAdapter(DemoActivity.this, mWeekDateInfos);
		mWeekGrid.setAdapter(mWeekGridAdapter);
		mWeekGridAdapter.setPosition(mPosition); // 根据当前选中日期设置日历布局应该进行高亮行显示
		getOrderList();
		// 初始化设置第一个月成3各月的历法日期
		mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(-1));
		mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(0));
		mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(1));
		mOrderCalendarAdapter = new OrderCalendarAdapter(DemoActivity.this,
				mDatesOfThreeMonth);
		mCalendarLv.setAdapter(mOrderCalendarAdapter);
		// Sent only after mOrderCalendarAdapter exists, because the reply's handler calls
		// notifyDataSetChanged on it.
		getHasOrderDateList(); // 请求有订单的日期
	}

	private void initView() {
		// Needed for onEventMainThread to receive calendar events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		mTextViews = new ArrayList<TextView>();
		mSelectedMonthTv = (TextView) findViewById(R.id.tv_month);
		mSelectedMonthTv.setOnClickListener(this);
		findViewById(R.id.tv_today).setOnClickListener(this);
		mWeekGrid = (GridView) findViewById(R.id.grid_week);
		mTxtTextView = (TextView) findViewById(R.id.data_content);
		mRelativeNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
		mLinearAllData = (LinearLayout) findViewById(R.id.ll_all_date);
		mListView = (ListView) findViewById(R.id.lv_order);
		mCalendarLv = (ListView) findViewById(R.id.lv_calendar);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index because this plain ListView has no
				// header row.
				mOrderInfo = mOrderInfos.get(position);
				Intent intentToDetail = new Intent(DemoActivity.this,
						OrderDetailActivity.class);
				intentToDetail.putExtra("orderInfo", mOrderInfo);
				startActivity(intentToDetail);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				mOrderInfo = mOrderInfos.get(position);
				delOrder();
				// Returning true consumes the long press, so the click listener does not also open
				// the detail screen.
				return true;
			}
		});
		mWeekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSelectedDateOfOrderList(mWeekDates.get(position));
			}
		});
	}

	private void delOrder() {
		TipDialog dialog = new TipDialog(this, "是否要删除该订单信息?");
		dialog.show();
		dialog.setListener(new TipDialog.ITipDialogListener() {
			@Override
			public void clickRight() {
				// Only statuses 4, 5 and 6 can be deleted, the same set that sort places last; any
				// other status only shows a toast and sends nothing.
				if (mOrderInfo.getStatus() == 4 || mOrderInfo.getStatus() == 5
						|| mOrderInfo.getStatus() == 6) {
					mKProgressHUD = KProgressUtil.showLoadingDialog(
							DemoActivity.this, "正在删除");
					String deleteUrl = getString(R.string.server_ip)
							+ getString(R.string.trainDelete);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("id", mOrderInfo.getId()
							+ ""));
					params.add(new BasicNameValuePair("access_token",
							BaseApplication.TOKEN));
					// The reply goes to trainDelete, which dismisses this HUD.
					VolleyService.doPost(deleteUrl, params, trainDelete, 1);
				} else {
					ToastUtils.centerToast(DemoActivity.this, "您的预约还未完成，不能删除");
				}
			}

			@Override
			public void clickLeft() {
				return;
			}
		});
	}

	// 返回
	public void toFinish(View view) {
		// Back first closes the month panel if it is open; only a press with the panel hidden
		// finishes the activity.
		if (mLinearAllData.getVisibility() == View.VISIBLE) {
			mLinearAllData.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	// 获得有订单的日期列表
	private void getHasOrderDateList() {
		// Offline, nothing is sent and mOrderListJson keeps its previous value.
		if (NetWorkHelper.isNetworkAvailable(DemoActivity.this, true)) {
			String orderListUrl = getString(R.string.server_ip)
					+ getString(R.string.queryUserReservationDateList);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page.pageNo", "1"));
			// One page of up to 200 entries; dates beyond it are not marked.
			params.add(new BasicNameValuePair("page.pageSize", "200"));
			params.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			VolleyService.doPost(orderListUrl, params, handler, 1);
		}
	}

	// 获得预约数据列表
	private void getOrderList() {
		// The HUD is shown only when the request is sent; only orderHandler dismisses it.
		if (NetWorkHelper.isNetworkAvailable(DemoActivity.this, true)) {
			mKProgressHUD = KProgressUtil.showLoadingDialog(DemoActivity.this, null);
			String orderListUrl = getString(R.string.server_ip)
					+ getString(R.string.queryUserReservationListWithDate);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page.pageNo", "1"));
			params.add(new BasicNameValuePair("page.pageSize", "200"));
			// The day as yyyy-MM-dd.
			params.add(new BasicNameValuePair("selectDate", sdf
					.format(mSelectedDate)));
			params.add(new BasicNameValuePair("access_token",
					BaseApplication.TOKEN));
			VolleyService.doPost(orderListUrl, params, orderHandler, 1);
		}
	}

	// 响应日历点击事件
	public void onEventMainThread(OrderEvent event) {
		// Type 1 carries an order to open; any other type carries a date to select.
		if (event.getType() == 1) {
			Intent intentToDetail = new Intent(this, OrderDetailActivity.class);
			intentToDetail.putExtra("orderInfo", event.getOrderInfo());
			startActivity(intentToDetail);
		} else {
			// 选择日历日期
			setSelectedDateOfOrderList(event.getDate());
			mLinearAllData.setVisibility(View.GONE);
		}
	}

	private void setSelectedDateOfOrderList(Date date) {
		// Every date change goes through here: the field, the month label, the week dates and the
		// highlight row are updated before the order list is requested again.
		mSelectedDate = date;
		mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(date)) + "月");
		mWeekDates = CalendarUtil.getWeekOfDate(date);
		mPosition = CalendarUtil.getIndexOfWeek(date);
		getDateInfosOfWeek(mWeekDates);
		mWeekGridAdapter.setPosition(mPosition);
		getOrderList();
	}

	private void getDateInfosOfWeek(List<Date> weekDates) {
		// Cleared and refilled in place instead of being replaced, so the list reference handed to
		// mWeekGridAdapter in initData stays the one being filled.
		mWeekDateInfos.clear();

		for (Date date : weekDates) {
			DateInfo dateInfo = new DateInfo();
			dateInfo.setDate(date);
			// A plain substring search over the whole JSON text, so the date matches wherever it
			// appears in the reply.
			if (mOrderListJson != null
					&& !"".equals(mOrderListJson)
					&& mOrderListJson.toString().contains(sdf.format(date))) {
				dateInfo.setHas(true);
			}
			mWeekDateInfos.add(dateInfo);
		}
	}

	// 修改日历上有订单日期界面
	private void updateCalendarData() {
		for (List<DateInfo> list : mDatesOfThreeMonth) {
			for (DateInfo dateInfo : list) {
				// Cells without a date are skipped before formatting.
				if (dateInfo.getDate() == null) {
					continue;
				}
				// Flags are only ever set to true here and are never cleared.
				if (mOrderListJson.toString().contains(
						sdf.format(dateInfo.getDate()))) {
					dateInfo.setHas(true);
				}
			}
		}
		mOrderCalendarAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	Handler trainDelete = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				// Dismissed before the result is checked, so the HUD closes on failure too.
				mKProgressHUD.dismiss();
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(DemoActivity.this, "删除成功",
							R.drawable.icon_toast_sucess);
					// Removes the current order from the list the adapter shows; if that leaves
					// the list empty, the view switches to the no-data layout instead of
					// refreshing.
					mOrderInfos.remove(mOrderInfo);
					if (mOrderInfos.size() == 0) {
						mListView.setVisibility(View.GONE);
						mRelativeNoData.setVisibility(View.VISIBLE);
					} else {
						((MyOrderAdapter) mListView.getAdapter()).notifyDataSetChanged();
					}
				} else {
					ToastUtils.centerToast(DemoActivity.this, "删除失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					// On failure the previous mOrderListJson and calendar marks stay as they were.
					mOrderListJson = (JSONObject) msg.obj;
					updateCalendarData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	Handler orderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs outside the try, so the HUD closes even if parsing throws.
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mOrderInfos = JSON.parseArray(jsonObject.getString("data"),
							OrderInfo.class);
					if (mOrderInfos == null || mOrderInfos.size() == 0) {
						mRelativeNoData.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mRelativeNoData.setVisibility(View.GONE);
						// Sorted before the adapter is built, so click positions refer to the
						// sorted order.
						mOrderInfos = sort(mOrderInfos);
						MyOrderAdapter myOrderAdapter = new MyOrderAdapter(
								DemoActivity.this, mOrderInfos);
						mListView.setAdapter(myOrderAdapter);
					}
				} else {
					mOrderInfos = new ArrayList<>();
					mRelativeNoData.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					ToastUtils.centerToast(DemoActivity.this, "获取订单失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// 未完成的订单排在前面
	private List<OrderInfo> sort(List<OrderInfo> orderInfos) {
		// Orders with status 4, 5 or 6 are appended in input order, and every other order is
		// inserted at index 0, which reverses those. For example, A(1), B(4), C(2) becomes [A],
		// then [A, B], then [C, A, B].
		List<OrderInfo> temp = new ArrayList<OrderInfo>();
		for (OrderInfo orderInfo : orderInfos) {
			int status = orderInfo.getStatus();
			if (status == 4 || status == 5 || status == 6) {
				temp.add(orderInfo);
			} else {
				temp.add(0, orderInfo);
			}
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_month:
			mLinearAllData.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_today: // 返回当天预约列表
			// Selects today through the same path as a calendar pick.
			setSelectedDateOfOrderList(new Date());
			break;
		default:
			break;
		}
	}
}
