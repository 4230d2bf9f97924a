/*
 * Lists coaching time slots that match the search criteria carried in the launching intent's
 * extras, in one of two modes: type 1 sends mode "S" and fills the one-to-one list, type 2 sends
 * mode "M" and fills the one-to-many list. getInitData sends the first page-1 request.
 * Pull-to-refresh re-requests page 1, and reaching the last row requests the current page counter.
 * Every response lands in handler, which appends the parsed rows and advances that mode's page
 * counter. A BookingEvent from EventBus opens a confirm dialog and sends a reservation request,
 * and its reply lands in insertReservationHandler.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.OneToMoreAdapter;
import com.renrifen.driving.personal.edition.adapter.OneToOneAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookingEvent;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.BookingInfo;
import com.renrifen.driving.personal.edition.pulltorefresh.library.MyListView;
import com.renrifen.driving.personal.edition.pulltorefresh.library.PullToRefreshBase;
import com.renrifen.driving.personal.edition.pulltorefresh.library.PullToRefreshListView;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Screen that pages booking search results into one of two adapters and books a chosen row; the
 * anonymous Handler fields below post results back to the main thread.
 */
@SuppressLint("HandlerLeak")
public class OrderListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Pull-to-refresh list; it shows whichever adapter the last successful response created or
	 * refreshed.
	 */
	private PullToRefreshListView mListView;
	private OneToOneAdapter mOneToOneAdapter;
	private OneToMoreAdapter mOneToMoreAdapter;
	/**
	 * Search start and end times copied from the extras in getInitData and handed to both adapters
	 * when they are first built.
	 */
	private String mStartHour;
	private String mEndHour;
	/**
	 * Rows accumulated across pages: one-to-one results here, one-to-many results in the next
	 * field; both are created lazily on the first matching response.
	 */
	private List<BookingInfo> mOneBookingInfos;
	private List<BookingInfo> mMoreBookingInfos;
	/**
	 * Next page to request for each mode, starting at 1; handler increments it after each
	 * successful response, and refresh resets it to 1.
	 */
	private int mPageOneNo = 1;
	private int mPageOneSize = 10;
	private int mPageMoreNo = 1;
	private int mPageMoreSize = 10;
	/**
	 * Selects which request the refresh and last-item listeners send: 1 for mode "S" / request
	 * code 1, 2 for mode "M" / request code 2; other values send nothing.
	 */
	private int mType = 1;
	/**
	 * Page number of the in-flight last-item request per mode, or 0 when none is pending; it stops
	 * the same page from being requested twice.
	 */
	private int mCurrentOneSize = 0;
	private int mCurrentMoreSize = 0;
	/**
	 * List the booked row came from (1 = one-to-one, 2 = one-to-many), set in onEventMainThread
	 * and read by insertReservationHandler.
	 */
	private int mIndex;
	private int mPosition;
	/**
	 * Set only when the SubjectName extra equals "陪驾"; after a successful booking it chooses
	 * between posting MyOrderEvent and opening MyOrderActivity.
	 */
	private String mSubjectName;
	private MyProgressDialog mMyProgressDialog;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_order_list;
	}

	@Override
	public void initWeight() {
		mMyProgressDialog = new MyProgressDialog(this, "");
		// Registration here is paired with the unregister in onDestroy so BookingEvents stop
		// reaching a destroyed activity.
		EventBus.getDefault().register(this);
		mListView = (PullToRefreshListView) findViewById(R.id.order_list);
		// Listeners are attached before the first request so a quick pull or scroll is already
		// handled.
		setLinstener();
		getInitData();
	}

	private void setLinstener() {
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
				// Search criteria always come from the launching intent, so every request in this
				// class repeats the same subject, date, time, location and district values.
				Bundle bundle = getIntent().getExtras();
				switch (mType) {
				case 1:
					if (bundle != null) {
						// Resetting to page 1 makes handler clear the old rows before adding the
						// fresh ones; the old rows stay visible until the response arrives.
						mPageOneNo = 1;
						String url = getString(R.string.server_ip)
								+ getString(R.string.seachBookingInformation);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("subject", bundle
								.getInt("Subject") + ""));
						params.add(new BasicNameValuePair("trainDate", bundle
								.getString("trainDate")));
						params.add(new BasicNameValuePair("beginTime", bundle
								.getString("beginTime")));
						params.add(new BasicNameValuePair("endTime", bundle
								.getString("endTime")));
						params.add(new BasicNameValuePair("pickUpLocation",
								bundle.getString("pickUpLocation")));
						params.add(new BasicNameValuePair("districtId", bundle
								.getInt("districtId") + ""));
						params.add(new BasicNameValuePair("page.pageNo",
								mPageOneNo + ""));
						params.add(new BasicNameValuePair("page.pageSize",
								mPageOneSize + ""));
						// The mode letter and the request code passed to dopost must match: "S"
						// with 1 here, "M" with 2 below, because handler picks the target list by
						// that code.
						params.add(new BasicNameValuePair("mode", "S"));
						params.add(new BasicNameValuePair("access_token",
								BaseApplication.TOKEN));
						VolleyService.dopost(url, params, handler, 1);
					}
					break;
				case 2:
					if (bundle != null) {
						mPageMoreNo = 1;
						String url = getString(R.string.server_ip)
								+ getString(R.string.seachBookingInformation);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("subject", bundle
								.getInt("Subject") + ""));
						params.add(new BasicNameValuePair("trainDate", bundle
								.getString("trainDate")));
						params.add(new BasicNameValuePair("beginTime", bundle
								.getString("beginTime")));
						params.add(new BasicNameValuePair("endTime", bundle
								.getString("endTime")));
						params.add(new BasicNameValuePair("pickUpLocation",
								bundle.getString("pickUpLocation")));
						params.add(new BasicNameValuePair("districtId", bundle
								.getInt("districtId") + ""));
						params.add(new BasicNameValuePair("page.pageNo",
								mPageMoreNo + ""));
						params.add(new BasicNameValuePair("page.pageSize",
								mPageMoreSize + ""));
						params.add(new BasicNameValuePair("mode", "M"));
						params.add(new BasicNameValuePair("access_token",
								BaseApplication.TOKEN));
						VolleyService.dopost(url, params, handler, 2);
					}
					break;
				default:
					break;
				}
			}
		});
		// Loads the next page when the user scrolls to the end, using the current page counter,
		// which handler has already advanced past the last loaded page.
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Bundle bundle = getIntent().getExtras();
				switch (mType) {
				case 1:
					if (bundle != null) {
						// This page was already requested; do not load it twice
						if (mCurrentOneSize == mPageOneNo) {
							mListView.onRefreshComplete();
							return;
						}
						// Example: after page 1 loads, mPageOneNo is 2; this sets mCurrentOneSize
						// to 2, so a second end-of-list event before the reply sees 2 == 2 and
						// returns. handler then resets it to 0 and mPageOneNo becomes 3.
						mCurrentOneSize = mPageOneNo;
						String url = getString(R.string.server_ip)
								+ getString(R.string.seachBookingInformation);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("subject", bundle
								.getInt("Subject") + ""));
						params.add(new BasicNameValuePair("trainDate", bundle
								.getString("trainDate")));
						params.add(new BasicNameValuePair("beginTime", bundle
								.getString("beginTime")));
						params.add(new BasicNameValuePair("endTime", bundle
								.getString("endTime")));
						params.add(new BasicNameValuePair("pickUpLocation",
								bundle.getString("pickUpLocation")));
						params.add(new BasicNameValuePair("districtId", bundle
								.getInt("districtId") + ""));
						params.add(new BasicNameValuePair("page.pageNo",
								mPageOneNo + ""));
						params.add(new BasicNameValuePair("page.pageSize",
								mPageOneSize + ""));
						params.add(new BasicNameValuePair("mode", "S"));
						params.add(new BasicNameValuePair("access_token",
								BaseApplication.TOKEN));
						VolleyService.dopost(url, params, handler, 1);
					}
					break;
				case 2:
					if (bundle != null) {
						// Same duplicate-page guard as the one-to-one branch, applied to the
						// one-to-many counters.
						if (mCurrentMoreSize == mPageMoreNo) {
							mListView.onRefreshComplete();
							return;
						}
						mCurrentMoreSize = mPageMoreNo;
						String url = getString(R.string.server_ip)
								+ getString(R.string.seachBookingInformation);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("subject", bundle
								.getInt("Subject") + ""));
						params.add(new BasicNameValuePair("trainDate", bundle
								.getString("trainDate")));
						params.add(new BasicNameValuePair("beginTime", bundle
								.getString("beginTime")));
						params.add(new BasicNameValuePair("endTime", bundle
								.getString("endTime")));
						params.add(new BasicNameValuePair("pickUpLocation",
								bundle.getString("pickUpLocation")));
						params.add(new BasicNameValuePair("districtId", bundle
								.getInt("districtId") + ""));
						params.add(new BasicNameValuePair("page.pageNo",
								mPageMoreNo + ""));
						params.add(new BasicNameValuePair("page.pageSize",
								mPageMoreSize + ""));
						params.add(new BasicNameValuePair("mode", "M"));
						params.add(new BasicNameValuePair("access_token",
								BaseApplication.TOKEN));
						VolleyService.dopost(url, params, handler, 2);
					}
					break;
				default:
					break;
				}
			}
		});
	}

	public void toFinish(View view) {
		finish();
	}

	/**
	 * Sends the first one-to-one search (mode "S", page mPageOneNo, which is 1 at this point) and
	 * shows the progress dialog until handler dismisses it.
	 */
	private void getInitData() {
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// If the SubjectName extra is absent, equals throws, the catch below prints the
				// trace, and no request is sent, so the progress dialog is never shown.
				if (bundle.getString("SubjectName").equals("陪驾")) {
					mSubjectName = "陪驾";
				}
				mMyProgressDialog.show();
				
				mMyProgressDialog.setDialogBg(R.color.transparent);
				String url = getString(R.string.server_ip)
						+ getString(R.string.seachBookingInformation);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("subject", bundle
						.getInt("Subject") + ""));
				params.add(new BasicNameValuePair("trainDate", bundle
						.getString("trainDate")));
				// Stored before the adapters exist because handler passes these values to the
				// adapter constructors on the first response.
				mStartHour = bundle.getString("beginTime");
				params.add(new BasicNameValuePair("beginTime", bundle
						.getString("beginTime")));
				mEndHour = bundle.getString("endTime");
				params.add(new BasicNameValuePair("endTime", bundle
						.getString("endTime")));
				params.add(new BasicNameValuePair("pickUpLocation", bundle
						.getString("pickUpLocation")));
				params.add(new BasicNameValuePair("districtId", bundle
						.getInt("districtId") + ""));
				params.add(new BasicNameValuePair("page.pageNo", mPageOneNo
						+ ""));
				params.add(new BasicNameValuePair("page.pageSize", mPageOneSize
						+ ""));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("access_token",
						BaseApplication.TOKEN));
				VolleyService.dopost(url, params, handler, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives search results: arg1 == 1 means success, arg2 is the request code (1 or 2) from
	 * dopost, and obj holds the JSON reply whose "data" field is a BookingInfo array.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Runs before the success check so the refresh spinner and progress dialog close
				// on failures too.
				mListView.onRefreshComplete();
				if (mMyProgressDialog != null && mMyProgressDialog.isShowing()){
					mMyProgressDialog.dismiss();
				}
				// Clearing both guards on any reply, success or failure, lets the next end-of-list
				// event request again.
				mCurrentOneSize = 0;
				mCurrentMoreSize = 0;

				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 1:
						JSONObject jsonObject = (JSONObject) msg.obj;
						if(mOneBookingInfos == null){
							mOneBookingInfos = new ArrayList<BookingInfo>();
						}
						// Page 1 means an initial load or a refresh, so previous rows are dropped
						// instead of duplicated.
						if(mPageOneNo == 1){
							mOneBookingInfos.clear();
						}
						// A missing "data" field or unparsable JSON throws here; the catch below
						// then shows the failure toast and the page counter does not advance.
						mOneBookingInfos.addAll(JSON.parseArray(
								jsonObject.getString("data"), BookingInfo.class));
						if (mOneToOneAdapter != null) {
							mOneToOneAdapter.notifyDataSetChanged();
						} else {
							// The adapter is built once around the same list object, so later
							// pages only need notifyDataSetChanged.
							mOneToOneAdapter = new OneToOneAdapter(
									OrderListActivity.this, mOneBookingInfos,
									mStartHour,mEndHour);
							mListView.setAdapter(mOneToOneAdapter);
						}
						// Advanced only after the rows are added, so the next last-item request
						// asks for the following page.
						mPageOneNo++;
						// The empty placeholder replaces the list when no rows have accumulated in
						// this mode, e.g. a page-1 reply with an empty "data" array.
						if (mOneBookingInfos == null || mOneBookingInfos.size() == 0) {
							findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else {
							findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						JSONObject jsonObject2 = (JSONObject) msg.obj;
						if(mMoreBookingInfos == null){
							mMoreBookingInfos = new ArrayList<BookingInfo>();
						}
						if(mPageMoreNo == 1){
							mMoreBookingInfos.clear();
						}
						mMoreBookingInfos.addAll(JSON.parseArray(
								jsonObject2.getString("data"), BookingInfo.class));
						if (mOneToMoreAdapter != null) {
							mOneToMoreAdapter.notifyDataSetChanged();
						} else {
							// The extra 2 passed here is the only argument that differs from the
							// one-to-one adapter's constructor call.
							mOneToMoreAdapter = new OneToMoreAdapter(
									OrderListActivity.this, mMoreBookingInfos,2,
									mStartHour,mEndHour);
							mListView.setAdapter(mOneToMoreAdapter);
						}
						mPageMoreNo++;

						if (mMoreBookingInfos == null || mMoreBookingInfos.size() == 0) {
							findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else {
							findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
						break;

					default:
						break;
					}
				}else {
					// Covers any reply whose arg1 is not 1; arg2 values other than 1 or 2 fall to
					// the default case and change nothing.
					ToastUtils.centerToast(OrderListActivity.this, "查询数据失败");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(OrderListActivity.this, "查询数据失败");
				e.printStackTrace();
			}
		}
	};

	/**
	 * No view ids are handled, so clicks routed here have no effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted BookingEvent; the event's type picks
	 * the confirm dialog and the list whose row at getPosition() is booked.
	 */
	public void onEventMainThread(BookingEvent event) {
		try {
			int type = event.getType();
			// mPosition and mIndex stay set after the request so insertReservationHandler can remove the booked
			// row from the matching list.
			mPosition = event.getPosition();
			switch (type) {
			case 1:
				mIndex = 1;
				// Nothing is sent until the user presses the right button; the left button does
				// nothing.
				TipDialog onedialog = new TipDialog(this, "确定预约该教练吗?");
				onedialog.show();
				onedialog
						.setListener(new TipDialog.ITipDialogListener() {
							@Override
							public void clickRight() {
								Bundle bundle = getIntent().getExtras();
								if (bundle != null) {
									// The same progress dialog used for searches is reused with a
									// message and a different background while the booking is in
									// flight.
									mMyProgressDialog.setTextMsg("正在预约教练...");
									
									mMyProgressDialog.show();
									
									mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
									String url = getString(R.string.server_ip)
											+ getString(R.string.insertReservation);
									List<NameValuePair> params = new ArrayList<NameValuePair>();
									params.add(new BasicNameValuePair("subject",
											bundle.getInt("Subject") + ""));
									params.add(new BasicNameValuePair(
											"trainDate", bundle
													.getString("trainDate")));
									params.add(new BasicNameValuePair(
											"beginTime", bundle
													.getString("beginTime")));
									params.add(new BasicNameValuePair(
											"endTime", bundle
													.getString("endTime")));
									params.add(new BasicNameValuePair(
											"pickUpLocation", bundle
													.getString("pickUpLocation")));
									params.add(new BasicNameValuePair(
											"districtId", bundle
													.getInt("districtId") + ""));
									params.add(new BasicNameValuePair("mode",
											"S"));
									// trainingFieldId is always sent empty for one-to-one
									// bookings.
									params.add(new BasicNameValuePair(
											"trainingFieldId", ""));
									// Coach and price are read from the row at mPosition when the
									// user confirms; an out-of-range position throws inside the
									// click handler, not inside this method's try.
									params.add(new BasicNameValuePair(
											"coachId",
											mOneBookingInfos.get(mPosition)
													.getCoachId()+""));
									params.add(new BasicNameValuePair(
											"price",
											mOneBookingInfos.get(mPosition)
													.getPrice()+""));
									params.add(new BasicNameValuePair(
											"access_token",
											BaseApplication.TOKEN));
									VolleyService
											.dopost(url,
													params,
													insertReservationHandler, 3);
								}

							}

							@Override
							public void clickLeft() {
							}
						});
				break;
			case 2:
				mIndex = 2;
				// Confirming this dialog is what sends changeMode=true below, so every one-to-many
				// booking that goes through carries that flag.
				TipDialog moredialog = new TipDialog(this, "如果没有找到另外一个伙伴,您是否愿意自动转换为1对1模式?");
				moredialog.show();
				moredialog.setShow();
				moredialog.setListener(new TipDialog.ITipDialogListener() {
					@Override
					public void clickRight() {

						Bundle bundle = getIntent().getExtras();
						if (bundle != null) {
							mMyProgressDialog.setTextMsg("正在预约教练...");
							mMyProgressDialog.show();
							
							mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
							
							String url = getString(R.string.server_ip)
									+ getString(R.string.insertReservation);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("subject", bundle
									.getInt("Subject") + ""));
							params.add(new BasicNameValuePair("trainDate",
									bundle.getString("trainDate")));
							params.add(new BasicNameValuePair("beginTime",
									bundle.getString("beginTime")));
							params.add(new BasicNameValuePair("endTime", bundle
									.getString("endTime")));
							params.add(new BasicNameValuePair("pickUpLocation",
									bundle.getString("pickUpLocation")));
							params.add(new BasicNameValuePair("districtId",
									bundle.getInt("districtId") + ""));
							params.add(new BasicNameValuePair("mode", "M"));
							params.add(new BasicNameValuePair("coachId",
									mMoreBookingInfos.get(mPosition)
											.getCoachId()+""));
							params.add(new BasicNameValuePair("price",
									mMoreBookingInfos.get(mPosition)
											.getPrice()+""));
							// The one-to-many request sends changeMode and omits trainingFieldId;
							// the one-to-one request does the reverse.
							params.add(new BasicNameValuePair("changeMode",
									"true"));
							params.add(new BasicNameValuePair("access_token",
									BaseApplication.TOKEN));
							VolleyService.dopost(url, params,
									insertReservationHandler, 3);
						}
					}

					@Override
					public void clickLeft() {
					}
				});
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the reservation reply for request code 3; arg1 == 1 is success, otherwise obj is
	 * read as a JSON object with an integer "code".
	 */
	Handler insertReservationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed first so every outcome, including an exception, leaves the dialog
				// closed.
				mMyProgressDialog.dismiss();
				if (msg.arg1 == 1) {
					ToastUtils.centerToastWithPic(OrderListActivity.this,
							"预约成功",R.drawable.icon_toast_sucess);

					// Unless the subject is "陪驾", the user is taken to MyOrderActivity; for "陪驾" a
					// MyOrderEvent with -101 is posted instead and this screen finishes.
					if (!"陪驾".equals(mSubjectName)) {
						startActivity(new Intent(OrderListActivity.this,
								MyOrderActivity.class));
					}else{
						EventBus.getDefault().post(new MyOrderEvent(-101, null));
						finish();
					}
					// finish only marks the activity to close, so the list update below still runs
					// on this instance.
					finish();
					// The search-criteria screen is closed too, through its static reference, when
					// one is held.
					if (OrderActivity.mActivity != null) {
						OrderActivity.mActivity.finish();
					}

					// mIndex picks the list that mPosition indexes; the matching adapter must
					// already exist, because the row was chosen from it.
					if (mIndex == 1) {
						mOneBookingInfos.remove(mPosition);
						mOneToOneAdapter.notifyDataSetChanged();
					} else {
						mMoreBookingInfos.remove(mPosition);
						mOneToMoreAdapter.notifyDataSetChanged();
					}
				} else {
					// Code 511 and code 1000 get their own messages; any other code gets the
					// generic failure toast.
					JSONObject object = (JSONObject) msg.obj;
					if (object.getInt("code") == 511) {
						ToastUtils.centerToast(OrderListActivity.this,"您这个时间段有预约了不能预约");
					}else if(object.getInt("code") ==1000){
						ToastUtils.centerToast(OrderListActivity.this,"系统繁忙");
					} else {
						ToastUtils.centerToast(OrderListActivity.this,"预约失败");
					}
				}

			} catch (Exception e) {
				// Also reached when obj is not a JSON object or has no integer "code".
				ToastUtils.centerToast(OrderListActivity.this,"预约失败");
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy so no further BookingEvents are delivered to this instance.
		EventBus.getDefault().unregister(this);
	}
}
