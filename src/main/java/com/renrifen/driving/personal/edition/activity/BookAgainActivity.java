/*
 * Shows a past order's coach and lets the user book that coach again. Setup fills the coach header
 * from the order in the launching intent and posts a query whose reply fills the list of open
 * slots. Picking a slot arrives as a BookAgainEvent on the main thread, which opens the
 * hour-picker overlay for one of three hour bands. Confirming a valid range first queries the
 * current price; that handler then posts the reservation with the price, and a successful booking
 * queries the slots again through the same handler used at startup. The progress dialog is shared
 * by all three request chains.
 */
package com.renrifen.driving.personal.edition.activity;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.BookAgainAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.view.datewheel.NumericWheelAdapter;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookAgainEvent;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.CoachAgainInfo;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 再次预约
 */
public class BookAgainActivity extends BaseActivity {
	private RoundedImageView mRoundedImageView;
	private TextView mTxtCoachName;
	private TextView mTxtDateTime;
	private TextView mTxtRank;
	private RatingBar mRatingBar;
	private ListView mListView;
	private RelativeLayout mLinearDate;
	// 小时页面
	private StrArrayWheelView mStrArrayWheelViewHour;
	// 结束小时页面
	private StrArrayWheelView mStrArrayWheelViewSecond;
	// 日期页面
	private StrArrayWheelView mStrArrayWheelViewDay;
	// 取消按钮
	private TextView mTxtCancel;
	// 确定按钮
	private TextView mTxtSure;

	/**
	 * Set only when the intent carries "orderInfo"; the request handlers and toCall read both
	 * without checking for null.
	 */
	private OrderInfo mOrderInfo;
	private CoachInfo mCoachInfo;
	private List<CoachAgainInfo> mCoachAgainInfos;
	// 预约开始和结束时间
	private int startTime = 0, endTime = 0;

	/**
	 * Mode and selected slot are both taken from the latest BookAgainEvent; a mode of "M" adds a
	 * changeMode flag to the reservation.
	 */
	private String mMode;
	/**
	 * Hour bands chosen by mIndex; they cover the same ranges that onEventMainThread passes to
	 * initTime_2.
	 */
	private int[] mDateArr1, mDateArr2, mDateArr3;
	/**
	 * 1 to 3 picks a band; it stays 0 until the first event arrives, and 0 falls to the default
	 * branch, which keeps the first band.
	 */
	private int mIndex;

	private MyProgressDialog mMyProgressDialog;

	private CoachAgainInfo mCoachAgainInfo;
	/**
	 * Filled from the price query and sent unchanged as the reservation price.
	 */
	private double mPrice;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_book_again;
	}

	@Override
	public void initWeight() {
		// Created before any request is posted, so every handler can dismiss it.
		mMyProgressDialog = new MyProgressDialog(this, "");
		// Without this registration onEventMainThread never receives slot picks; it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		mRoundedImageView = (RoundedImageView) findViewById(R.id.activity_book_again_photo);
		mTxtCoachName = (TextView) findViewById(R.id.activity_book_again_coach_name);
		mTxtDateTime = (TextView) findViewById(R.id.activity_book_again_date_time);
		mTxtRank = (TextView) findViewById(R.id.activity_book_again_score);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mListView = (ListView) findViewById(R.id.activity_book_again_list);
		mTxtCancel = (TextView) findViewById(R.id.btn_datetime_cancel);
		mTxtSure = (TextView) findViewById(R.id.btn_datetime_sure);
		mStrArrayWheelViewHour = (StrArrayWheelView) findViewById(R.id.year);
		mStrArrayWheelViewSecond = (StrArrayWheelView) findViewById(R.id.month);
		mStrArrayWheelViewDay = (StrArrayWheelView) findViewById(R.id.day);
		mLinearDate = (RelativeLayout) findViewById(R.id.activity_order_date_choose);
		// Alpha 100 out of 255 makes the overlay background translucent.
		mLinearDate.getBackground().setAlpha(100);

		mDateArr1 = new int[] { 7, 8, 9, 10, 11, 12 };
		mDateArr2 = new int[] { 12, 13, 14, 15, 16, 17, 18 };
		mDateArr3 = new int[] { 18, 19, 20, 21, 22, 23, 24 };

		mTxtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel only hides the overlay; startTime and endTime keep their last values.
				mLinearDate.setVisibility(View.GONE);
			}
		});

		mTxtSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Defaults to the first band so an unknown mIndex still reads a valid array.
				int[] arr = mDateArr1;
				switch (mIndex) {
				case 1:
					arr = mDateArr1;
					break;
				case 2:
					arr = mDateArr2;
					break;
				case 3:
					arr = mDateArr3;
					break;
				default:
					break;
				}
				// The wheel's current item is used directly as an index into the band, e.g. band 2
				// with items 0 and 2 gives start 12 and end 14.
				startTime = arr[mStrArrayWheelViewHour.getCurrentItem()];
				endTime = arr[mStrArrayWheelViewSecond.getCurrentItem()];
				// 时间差必须大于0
				if (startTime >= endTime) {
					ToastUtils.centerToast(BookAgainActivity.this, "\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4");
				} else {
					// 预约时间差不能小于2小时
					if (endTime - startTime < 2) {

						ToastUtils.centerToast(BookAgainActivity.this, "\u9884\u7ea6\u65f6\u95f4\u5e94\u4e0d\u5c0f\u4e8e\u4e24\u5c0f\u65f6");
					} else {

						// The date in the prompt comes from the slot picked in the list, not from
						// the original order.
						TipDialog timeDialog = new TipDialog(BookAgainActivity.this,
								"\u60a8\u786e\u5b9a\u9884\u7ea6" + mCoachAgainInfo.getTrainDate() + " " + startTime + "-" + endTime + "\u65f6\u95f4\u6bb5\u5417?");
						timeDialog.show();
						// Only the right button submits; the left button changes nothing.
						timeDialog.setListener(new TipDialog.ITipDialogListener() {

							@Override
							public void clickRight() {
								mLinearDate.setVisibility(View.GONE);
								// Stays shown across both the price query and the reservation; the
								// price-failure branch or insertReservation dismisses it.
								mMyProgressDialog.show();
								mMyProgressDialog.setTextMsg("\u6b63\u5728\u63d0\u4ea4\u9884\u7ea6\u4fe1\u606f");
								mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
								// 查询最新价格
								String url = getString(R.string.server_ip)
										+ getString(R.string.queryDrivingPrice);
								List<NameValuePair> mparams = new ArrayList<NameValuePair>();
								mparams.add(new BasicNameValuePair("subjectId", mOrderInfo.getSubject()));
								mparams.add(new BasicNameValuePair("mode", mMode));
								mparams.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
								// The reply is handled by queryDrivingPrice, which posts the
								// reservation.
								VolleyService.doPost(url, mparams, queryDrivingPrice, 1);
							}

							@Override
							public void clickLeft() {

							}
						});

					}
				}
			}
		});
		// With no extras the header stays empty and no slot query is posted.
		Bundle bundle = getIntent().getExtras();
		if (null == bundle) {
			return;
		}
		if (bundle.containsKey("orderInfo")) {
			mOrderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
			// The coach arrives as a JSON string inside the order and is parsed here.
			mCoachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
			ImageLoaderUtils.loadImage(this, mCoachInfo.getImageUrl(), mRoundedImageView, R.drawable.default_avt);
			// Name falls back from real name to username to phone number.
			if (!TextUtils.isEmpty(mCoachInfo.getRealName())) {
				mTxtCoachName.setText(mCoachInfo.getRealName());

			} else {

				if (!TextUtils.isEmpty(mCoachInfo.getUsername())) {
					mTxtCoachName.setText(mCoachInfo.getUsername());
				} else {
					mTxtCoachName.setText(mCoachInfo.getTel());
				}

			}
			mTxtRank.setText("(" + mCoachInfo.getRanking() + ")");

			// Keeps only the first five characters of the start hour, e.g. "08:00:00" shows as
			// "08:00".
			if (mOrderInfo.getStartHour().length() > 5) {
				mTxtDateTime.setText(mOrderInfo.getTrainDate() + " " + mOrderInfo.getStartHour().substring(0, 5));
			} else {

				mTxtDateTime.setText(mOrderInfo.getTrainDate() + " " + mOrderInfo.getStartHour());
			}
			mRatingBar.setRating(mCoachInfo.getRanking());
			// Transparent background for the initial load, unlike the submission dialog.
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			String url = getString(R.string.server_ip) + getString(R.string.queryReservationCoachAgain);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("subject", mOrderInfo.getSubject()));
			params.add(new BasicNameValuePair("coachId", String.valueOf(mCoachInfo.getId())));
			params.add(new BasicNameValuePair("pickUpLocation", mOrderInfo.getRendezvous()));
			params.add(new BasicNameValuePair("districtId", String.valueOf(mOrderInfo.getDistinctId())));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			// The reply fills the slot list through handler.
			VolleyService.doPost(url, params, handler, 1);

		}

	}

	/**
	 * Second step of booking: on success reads data.price and posts the reservation; on failure
	 * dismisses the progress dialog and shows a toast.
	 */
	Handler queryDrivingPrice = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;

					mPrice = jsonObject.getJSONObject("data").getDouble("price");
					// 请求预约信息
					String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
					List<NameValuePair> mparams = new ArrayList<NameValuePair>();

					mparams.add(
							new BasicNameValuePair("subject", String.valueOf(mOrderInfo.getSubject())));
							// Subject and pick-up details come from the original order, the train
							// date from the picked slot.
							mparams.add(new BasicNameValuePair("trainDate", mCoachAgainInfo.getTrainDate()));

					mparams.add(new BasicNameValuePair("beginTime", String.valueOf(startTime)));

					mparams.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));

					mparams.add(new BasicNameValuePair("pickUpLocation", mOrderInfo.getRendezvous()));
					mparams.add(
							new BasicNameValuePair("districtId", String.valueOf(mOrderInfo.getDistinctId())));
					mparams.add(new BasicNameValuePair("mode", mMode));

					mparams.add(new BasicNameValuePair("coachId", String.valueOf(mCoachInfo.getId())));
					mparams.add(new BasicNameValuePair("price", String.valueOf(mPrice)));
					if (mMode.equals("M")) {
						mparams.add(new BasicNameValuePair("changeMode", "true"));
					}
					mparams.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
					// The reply goes to insertReservation.
					VolleyService.doPost(url, mparams, insertReservation, 1);
				} else {
					if ((null != mMyProgressDialog) && (mMyProgressDialog.isShowing())) {
						mMyProgressDialog.dismiss();
					}
					ToastUtils.centerToast(BookAgainActivity.this, "\u67e5\u8be2\u6700\u65b0\u4ef7\u683c\u5931\u8d25,\u9884\u7ea6\u5931\u8d25");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Fills the slot list, used both at startup and after a successful booking. It dismisses the
	 * progress dialog before reading the result, so failure and success both clear it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if ((null != mMyProgressDialog) && (mMyProgressDialog.isShowing())) {
					mMyProgressDialog.dismiss();
				}
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;

					// Created once and then reused; clearing before addAll stops a refresh from
					// duplicating slots.
					if (null == mCoachAgainInfos) {
						mCoachAgainInfos = new ArrayList<CoachAgainInfo>();
					}
					mCoachAgainInfos.clear();
					mCoachAgainInfos.addAll(JSON.parseArray(jsonObject.getString("data"), CoachAgainInfo.class));

					// A new adapter is set on each reply rather than notifying the old one.
					BookAgainAdapter mAdapter = new BookAgainAdapter(BookAgainActivity.this, mCoachAgainInfos);
					mListView.setAdapter(mAdapter);
				} else {
					ToastUtils.centerToast(BookAgainActivity.this, "\u67e5\u8be2\u6570\u636e\u5931\u8d25");
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	};
	/**
	 * Final step of booking: on success shows a toast, posts a MyOrderEvent so the order screen
	 * refreshes, then re-queries the slots; on failure only shows a toast.
	 */
	Handler insertReservation = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if ((null != mMyProgressDialog) && (mMyProgressDialog.isShowing())) {
					mMyProgressDialog.dismiss();
				}
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(BookAgainActivity.this, "\u9884\u7ea6\u6210\u529f", R.drawable.icon_toast_sucess);
					// 通知订单界面更新数据
					EventBus.getDefault().post(new MyOrderEvent(-100, mOrderInfo));
					String url = getString(R.string.server_ip)
							+ getString(R.string.queryReservationCoachAgain);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("subject", mOrderInfo.getSubject()));
					params.add(new BasicNameValuePair("coachId", String.valueOf(mCoachInfo.getId())));
					params.add(new BasicNameValuePair("pickUpLocation", mOrderInfo.getRendezvous()));
					params.add(new BasicNameValuePair("districtId", String.valueOf(mOrderInfo.getDistinctId())));
					params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
					VolleyService.doPost(url, params, handler, 1);
				} else {
					ToastUtils.centerToast(BookAgainActivity.this, "\u9884\u7ea6\u5931\u8d25");
				}
			} catch (Exception e) {
			}

		}
	};

	public void toFinish(View view) {
		finish();
	}

	/**
	 * EventBus calls this on the main thread because of the method name. An index outside 1 to 3
	 * still shows the overlay but leaves the wheels and mIndex as they were.
	 */
	public void onEventMainThread(BookAgainEvent event) {
		int index = event.getIndex();
		mMode = event.getMode();
		mCoachAgainInfo = event.getCoachAgainInfo();
		mLinearDate.setVisibility(View.VISIBLE);
		switch (index) {
		case 1:
			mIndex = 1;
			this.initTime_2(7, 12);
			break;
		case 2:
			mIndex = 2;
			this.initTime_2(12, 18);
			break;
		case 3:
			mIndex = 3;
			this.initTime_2(18, 24);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化时间
	 */
	private void initTime_2(int str1, int str2) {
		// Both wheels get the same range; the end wheel starts at item 2, so the default pick
		// spans two hours, the shortest span that passes the check.
		mStrArrayWheelViewHour.setAdapter(new NumericWheelAdapter(str1, str2, 4));
		mStrArrayWheelViewHour.setCurrentItem(0);
		mStrArrayWheelViewHour.setCyclic(false);
		mStrArrayWheelViewSecond.setAdapter(new NumericWheelAdapter(str1, str2, 4));
		mStrArrayWheelViewSecond.setCurrentItem(2);
		mStrArrayWheelViewSecond.setCyclic(false);

		// The day wheel is hidden because the date comes from the picked slot.
		mStrArrayWheelViewDay.setVisibility(View.GONE);
	}

	/**
	 * Opens the dialer with the coach's number filled in; it does not place the call.
	 */
	public void toCall(View view) {
		try {

			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + mCoachInfo.getTel()));
			startActivity(phoneIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the hour picker and only finishes the screen when the picker is
		// hidden.
		if (mLinearDate != null && mLinearDate.isShown()) {
			mLinearDate.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initWeight.
		EventBus.getDefault().unregister(this);
	}
}
