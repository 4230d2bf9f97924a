/*
 * Shows the user's accompanied-driving reservations as a calendar of the current month above a
 * list of the orders for the selected day. onCreateView builds the grid from getIntArray and
 * selects today. onViewCreated fetches reservations into handler, which keeps only orders whose
 * subject is "陪驾", marks grid cells that have orders through sortData and fills the list through
 * sort. Order actions arrive as MyOrderEvent on EventBus: they open detail, payment or coach
 * screens, or confirm a cancel (answered in handler as code 2) or a delete (answered in
 * trainDelete), after which the list and marks are rebuilt. mOrderInfos, mIntArray, mIntHasData
 * and mPosition are the state these paths share.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.activity.CoachOrderDetailsActivity;
import com.renrifen.driving.personal.edition.activity.MyOrderActivity;
import com.renrifen.driving.personal.edition.activity.OrderActivity;
import com.renrifen.driving.personal.edition.activity.OrderDetailActivity;
import com.renrifen.driving.personal.edition.activity.PayChooseActivity;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.GridViewAdapter;
import com.renrifen.driving.personal.edition.adapter.MyOrderAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PeijiaFragment extends Fragment implements View.OnClickListener{
	
	private ListView mListView;
	
	/**
	 * Reservations kept after the subject filter; cleared and refilled on every list response, and
	 * shrunk by a successful delete.
	 */
	private List<OrderInfo> mOrderInfos;
	
	private MyOrderAdapter mMyOrderAdapter;
	
	private RelativeLayout mRLayout;
	 
	private GridView mGridView;
	
	/**
	 * Day number for each grid cell, 0 for padding cells before the 1st and after the last day;
	 * its length is always a multiple of 7.
	 */
	private int[] mIntArray;
	
	private GridViewAdapter mGridViewAdapter;
	
	private TextView mTxtRight;
	
	private TextView mTxtFinish;
	
	private TextView mTxtTitle;
	
	/**
	 * Parallel to mIntArray: holds the cell's day when at least one order falls on that date, else
	 * 0. It is allocated by getIntArray, so that call must come before any sortData.
	 */
	private int[] mIntHasData;
	
	private TextView mTxtTextView;
	
	private MyProgressDialog mMyProgressDialog;
	
	/**
	 * Order from the latest MyOrderEvent; dialog callbacks and trainDelete read the field when
	 * they run, so a newer event changes the target of a pending delete or cancel.
	 */
	private OrderInfo mOrderInfo;
	
	private Button mBtn;
	
	private RelativeLayout mRelativeNodata;
	
	/**
	 * Selected day of month, starting at today; sort(mPosition) redisplays it after every reload
	 * or delete.
	 */
	private int mPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_order, null);
		
		mOrderInfos = new ArrayList<OrderInfo>();
		
		mTxtTitle = (TextView) mView.findViewById(R.id.activity_my_order_title);
		
		mTxtTitle.setText("陪驾");
		
		mTxtTextView = (TextView) mView.findViewById(R.id.data_content); 
		
		mBtn = (Button) mView.findViewById(R.id.shuaxin);
		
		mRelativeNodata = (RelativeLayout) mView.findViewById(R.id.activity_message_no_date);
		
		mRLayout = (RelativeLayout) mView.findViewById(R.id.relativie_no_net);
		
		mTxtRight = (TextView) mView.findViewById(R.id.right);
		
		mTxtRight.setVisibility(View.VISIBLE);
		
		mTxtRight.setOnClickListener(this);
		
		mMyProgressDialog = new MyProgressDialog(getActivity(), "");
		
		// The guard keeps a recreated view from registering twice; unregistration happens only in
		// onDestroy.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		mListView = (ListView) mView.findViewById(R.id.activity_my_order_list);
		
		mGridView = (GridView) mView.findViewById(R.id.grid_view);
		
		// Also allocates mIntHasData, which is handed to the adapter below.
		mIntArray = getIntArray();
		
		mGridViewAdapter = new GridViewAdapter(getActivity(), mIntArray);
		
		mGridView.setAdapter(mGridViewAdapter);
		
		// The adapter receives a day number, not a cell index.
		mPosition = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		mGridViewAdapter.setPosition(mPosition);
		
		mGridViewAdapter.setIntArray(mIntHasData);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Padding cells hold 0 and are ignored; in a month whose 1st is a Wednesday,
				// position 2 maps to day 1.
				int day = mIntArray[position];
				if(day != 0) {
					sort(day);
					mPosition = day;
					mGridViewAdapter.setPosition(day);
				}
			}
			
		});

		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if(NetWorkHelper.isNetworkAvailable(getActivity(), false)) {
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			getMyOrderList();
		} else {
			// Offline: the no-data panel is shown in its no-network form and the refresh button
			// retries the fetch.
			mRelativeNodata.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mTxtTextView.setVisibility(View.GONE);
			mRLayout.setVisibility(View.VISIBLE);
			mBtn.setVisibility(View.VISIBLE);
			mBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getMyOrderList();
				}
				
			});
		}
		setLinstener();
	}
	
	private void getMyOrderList() {
		if(NetWorkHelper.isNetworkAvailable(getActivity(), true)) {
			// Only page 1 with 200 entries is requested, so reservations beyond the first 200
			// never reach the calendar; the reply arrives in handler as request code 1.
			String url = getString(R.string.server_ip) + getString(R.string.queryUserReservationList) + "?access_token=" + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
			VolleyService.doGet(url, handler, 1);
		}
	}
	
	private void setLinstener() {

	}
	
	/**
	 * Answers the delete POST: on success it drops mOrderInfo from the list, recomputes every cell
	 * mark and redisplays the selected day.
	 */
	Handler trainDelete = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				mMyProgressDialog.dismiss();
				if(msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(getActivity(),  "删除成功", R.drawable.icon_toast_sucess);
					mOrderInfos.remove(mOrderInfo);
					for(int i = 0; i < mIntArray.length; i++) {
						sortData(i, mIntArray[i]);
						mGridViewAdapter.setIntArray(mIntHasData);
					}
					
					sort(mPosition);
				} else {
					ToastUtils.centerToast(getActivity(), "删除失败");
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The progress dialog is not shown before every request (the retry button and the
				// reload after a cancel skip it), hence the isShowing check.
				if(mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}
				// arg1 == VolleyService.SUCCESS means success; arg2 is the request code passed to doGet: 1 for the
				// list, 2 for a cancel.
				if(msg.arg1 == VolleyService.SUCCESS) {
					switch(msg.arg2) {
					case 1:
						JSONObject jsonObject = (JSONObject) msg.obj;
						if(mOrderInfos == null) {
							mOrderInfos  = new ArrayList<OrderInfo>();
						}
						mOrderInfos.clear();
						// The response's "data" field is a JSON array of orders; only those whose
						// subject name is "陪驾" are kept.
						List<OrderInfo> orderInfos = JSON.parseArray(jsonObject.getString("data"), OrderInfo.class);
						for(OrderInfo orderInfo : orderInfos) {
							if(orderInfo.getSubjectName().equals("陪驾")) {
								mOrderInfos.add(orderInfo);
							}
						}
						// With no matching orders every mark is reset to 0 and the no-data panel
						// is shown without calling sort.
						if(mOrderInfos == null || mOrderInfos.size() == 0) {
							for(int i = 0; i < mIntArray.length; i++) {
								sortData(i, mIntArray[i]);
							}
							mGridViewAdapter.setIntArray(mIntHasData);
							mRelativeNodata.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						} else {
							
							// Rebuilds every mark, then shows the orders on the selected day.
							for(int i = 0; i < mIntArray.length; i++) {
								sortData(i, mIntArray[i]);
								mGridViewAdapter.setIntArray(mIntHasData);
							}
							
							sort(mPosition);
						}
						break;
					case 2:
						// A successful cancel reloads the whole list as code 1 so the marks and
						// order statuses refresh.
						String url = getString(R.string.server_ip) + getString(R.string.queryUserReservationList) + "?access_token=" + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
						VolleyService.doGet(url, handler, 1);
						ToastUtils.centerToastWithPic(getActivity(), "取消预约成功", R.drawable.icon_toast_sucess);
						break;
						
					}
				} else {
					// Failures carry the server JSON; only codes 125 (cancel refused) and 1000
					// produce a toast, other codes show nothing.
					JSONObject jsonObject = (JSONObject) msg.obj;
					if(jsonObject.getInt("code") == 125) {
						ToastUtils.centerToast(getActivity(), "取消预约失败");
					} else if(jsonObject.getInt("code") == 1000){
						ToastUtils.centerToast(getActivity(), "系统错误");
					}
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Marks cell i: formats day as yyyy-MM-dd in the current year and month and scans mOrderInfos
	 * for an order with that trainDate. Day 5, for example, becomes the current year-month
	 * followed by -05. A padding cell (day 0) is always cleared.
	 */
	public void sortData(int i, int day){
		if(day != 0) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c=Calendar.getInstance();
			// Adding zero months leaves the calendar on the current month, so only dates of this
			// month can match.
			c.add(Calendar.MONTH,0);
			c.set(Calendar.DAY_OF_MONTH, day);
			String trainDate = format.format(c.getTime());
			List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
			for(OrderInfo orderInfo : mOrderInfos) {
				if(trainDate.equals(orderInfo.getTrainDate())) {
					orderInfos.add(orderInfo);
				}
			}
			if(orderInfos != null && orderInfos.size() > 0) {
				mIntHasData[i] = day;
			} else {
				mIntHasData[i] = 0;
			}
		} else {
			mIntHasData[i] = 0;
		}
}

	public void onEventMainThread(MyOrderEvent event) {
		// Events are acted on only while MyOrderActivity's static instance is null or finishing;
		// otherwise every type, including the reload types, is ignored.
		if(MyOrderActivity.sMyOrDerActivity == null || MyOrderActivity.sMyOrDerActivity.isFinishing()) {
			int type = event.getType();
			mOrderInfo = event.getOrderInfo();
			// Cases that return skip the trailing getMyOrderList, while -101 and -100 break to
			// reach it.
			switch(type) {
			case -101:
				break;
			case -2:
				final TipDialog dialog2 = new TipDialog(getActivity(), "是否要删除该订单信息?");
				dialog2.show();
				dialog2.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
						// Only statuses 4, 5 and 6 may be deleted; any other status just shows a
						// toast and sends no request.
						if(mOrderInfo.getStatus() != 4 && mOrderInfo.getStatus() !=5 && mOrderInfo.getStatus() != 6) {
							ToastUtils.centerToast(getActivity(), "只有已经完成的和取消的订单才可以删除哦");
						} else {
						
							mMyProgressDialog.show();
							mMyProgressDialog.setTextMsg("正在删除订单信息。。。");
							mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
							String url = getString(R.string.server_ip) + getString(R.string.trainDelete);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("id", mOrderInfo.getId() + ""));
							params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
							// Posts the id and token; the reply goes to trainDelete, not handler.
							VolleyService.doPost(url, params, trainDelete, 1);
						}
					}
					
					@Override
					public void clickLeft() {
						
					}
				});
				return;
			case -1:
			case 3:
				Intent intentToDetail = new Intent(getActivity(), OrderDetailActivity.class);
				intentToDetail.putExtra("orderInfo", mOrderInfo);
				startActivity(intentToDetail);
				return;
			case 0:
			case 1:
				final TipDialog dialog = new TipDialog(getActivity(), "确认取消该次预约吗?");
				dialog.show();
				dialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
						mMyProgressDialog.show();
						mMyProgressDialog.setTextMsg("正在取消预约");
						mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
						String url = getString(R.string.server_ip) + getString(R.string.cancelReservation) + "?id=" + mOrderInfo.getId() + "&access_token=" + BaseApplication.TOKEN;
						// Request code 2 makes handler reload the list after a successful cancel.
						VolleyService.doGet(url, handler, 2);
					}
					
					@Override
					public void clickLeft() {
						
					}
				});
				return;
			case 2:
				Intent intentToPay = new Intent(getActivity(), PayChooseActivity.class);
				intentToPay.putExtra("orderInfo", mOrderInfo);
				startActivity(intentToPay);
				return;
			case 4:
			case 5:
			case 6:
				Intent intent = new Intent(getActivity(), CoachOrderDetailsActivity.class);
				// The order's coach is stored as a JSON string, parsed here into CoachInfo so its
				// fields can travel as extras.
				CoachInfo coachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
				intent.putExtra("coachName", coachInfo.getRealName());
				intent.putExtra("coachAvt", coachInfo.getImageUrl());
				intent.putExtra("coachYear", coachInfo.getExperienceYears());
				intent.putExtra("coachPrice", coachInfo.getPrice());
				intent.putExtra("coachId", coachInfo.getId());
				intent.putExtra("coachScore", coachInfo.getRanking());
				intent.putExtra("district", mOrderInfo.getDistinctId() + "");
				intent.putExtra("trainingFieldId", mOrderInfo.getTrainingFieldId() + "");
				intent.putExtra("address", mOrderInfo.getRendezvous());
				startActivity(intent);
				return;
			case -100:
				// Sends its own list request, then falls through to getMyOrderList below, which
				// sends another when the network check passes.
				String url1 = getString(R.string.server_ip) + getString(R.string.queryUserReservationList) + "?access_token=" + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
				VolleyService.doGet(url1, handler, 1);
				break;
			default:
				return;
			}
			getMyOrderList();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the guarded registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Adds day to today's day of month; the lenient Calendar rolls overflow into the next month,
	 * so on the 30th of a 31-day month, day 3 yields "2".
	 */
	public static String getDateAfter(int day){
		Calendar now =Calendar.getInstance();
		now.setTime(new Date());
		now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH)+day);
		return now.get(Calendar.DAY_OF_MONTH) + "";
		}
	
	/**
	 * Same shift as getDateAfter, but returns the instant in milliseconds, keeping the current
	 * time of day.
	 */
	public static long getLong(int day){
		Calendar now =Calendar.getInstance();
		now.setTime(new Date());
		now.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH)+day);
		return now.getTimeInMillis();
		}
	
	/**
	 * Filters mOrderInfos to the given day's date and shows them through a new MyOrderAdapter.
	 * With no match, the no-data panel appears with its text, or with the no-network layout and a
	 * retry button when offline.
	 */
	public void sort(int day) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c=Calendar.getInstance();
		c.add(Calendar.MONTH,0);
		c.set(Calendar.DAY_OF_MONTH, day);
		String trainDate = format.format(c.getTime());
	
		List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
		for(OrderInfo orderInfo : mOrderInfos) {
			if(trainDate.equals(orderInfo.getTrainDate())) {
				orderInfos.add(orderInfo);
			}
		}
		
		if(orderInfos != null && orderInfos.size() > 0) {
			mRelativeNodata.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mMyOrderAdapter = new MyOrderAdapter(getActivity(), orderInfos);
			mListView.setAdapter(mMyOrderAdapter);
		} else {
			mRelativeNodata.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mTxtTextView.setVisibility(View.VISIBLE);
			mRLayout.setVisibility(View.GONE);
			// Offline replaces the empty-day text with the no-network layout, so the user can
			// retry instead of seeing an empty day.
			if(!NetWorkHelper.isNetworkAvailable(getActivity(), false)) {
				mTxtTextView.setVisibility(View.GONE);
				mRLayout.setVisibility(View.VISIBLE);
				mBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getMyOrderList();
					}
					
				});
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.right:
			// The header's right text opens OrderActivity with the extra peijia set to 1.
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			intent.putExtra("peijia", 1);
			startActivity(intent);
			break;
		}
	}
	
	public static int getDayOfMonth() {  
        // Number of days in the current month, such as 28 or 29 for February.
        Calendar aCalendar = Calendar.getInstance(Locale.CHINA);  
        int day = aCalendar.getActualMaximum(Calendar.DATE);  
        return day;  
    } 
	
	// Builds the month grid: leading zero cells before the 1st (weeks start on Monday), then the day numbers
	public int[] getIntArray() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, 0);	//当前月份
		c.set(Calendar.DAY_OF_MONTH, 1);
		String first = format.format(c.getTime());
		System.out.println("===============first:" + first);
		System.out.println(c.get(Calendar.DAY_OF_WEEK) - 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A Sunday 1st therefore gets 6
		// leading cells, a Monday 1st gets none, and a Wednesday 1st gets 4 - 1 - 1 = 2.
		int day = 0;
		if((c.get(Calendar.DAY_OF_WEEK) - 1) == 0) {
			day = 6;
		} else {
			day = (c.get(Calendar.DAY_OF_WEEK) - 1) - 1;
		}
		
		// Cells needed, rounded up to whole weeks: 31 days with offset 6 gives 37, so 6 rows and
		// 42 cells, with the last 5 left at 0.
		int mDayOfMonth = getDayOfMonth() + day;
		System.out.println(mDayOfMonth);
		int rows = mDayOfMonth % 7 == 0 ? mDayOfMonth/7 : (mDayOfMonth/7 + 1);
		System.out.println(rows);
		int[] intArr = new int[rows * 7];
		// mIntHasData is reallocated to the same length with every mark 0, which discards any
		// earlier marks.
		mIntHasData = new int[rows * 7];
		for(int i = day; i < mDayOfMonth; i++) {
			intArr[i] = i - day + 1; 
			mIntHasData[i] = 0;
		}
		System.out.println(intArr);
		return intArr;
	}
}
