/*
 * Lists coaches for the slot given in the launching intent's extras, 10 per page, and lets the
 * user book one. initWeight shows the progress dialog, sends the first search and registers on
 * EventBus. Pull-to-refresh goes back to page 1, and reaching the last item fetches the next page
 * with the same extras. A BookingEvent of type 3 asks for confirmation, then posts a reservation
 * with that coach's id and price, whose reply goes to insertReservationHandler. The page counter,
 * the list and the adapter are reused across pages.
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
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookingEvent;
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
 * 长期教练
 */
@SuppressLint("HandlerLeak")
public class LongTrainingActivity extends BaseActivity {
	//教练列表
	private PullToRefreshListView mListView;
	//当前页码，从第一页开始
	private int mPageOneNo=1;
	/**
	 * Sent as page.pageSize with every search.
	 */
	private int mPageOneSize=10;
	/**
	 * One list shared with the adapter; it is cleared and refilled in place, so the adapter always
	 * sees the same object.
	 */
	private List<BookingInfo> mBookingInfos;
	private OneToMoreAdapter mOneToMoreAdapter;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Slot bounds kept from the extras and handed to the adapter when it is first built.
	 */
	private String mStartHour;
	private String mEndHour;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_long_training;
	}

	@Override
	public void initWeight() {
		mMyProgressDialog=new MyProgressDialog(this, "");
		mListView=(PullToRefreshListView)findViewById(R.id.long_training_list);
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);
		getData();
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		setLinstener();
	}
	
	public void toFinish(View v) {
		finish();
	}
	
	
	
	/**
	 * @Description: 查询
	 */
	private void getData() {
		Bundle b=this.getIntent().getExtras();
		// All search criteria come from the extras; without them no request is sent.
		if(b!=null){
			String url=getString(R.string.server_ip)+getString(R.string.seachBookingInformation);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// Subject and districtId are read as ints and sent as text, so 2 becomes "2".
			params.add(new BasicNameValuePair("subject", b.getInt("Subject")+""));
			params.add(new BasicNameValuePair("trainDate", b.getString("trainDate")));
			mStartHour=b.getString("beginTime");
			params.add(new BasicNameValuePair("beginTime", b.getString("beginTime")));
			mEndHour=b.getString("endTime");
			params.add(new BasicNameValuePair("endTime", b.getString("endTime")));
			params.add(new BasicNameValuePair("pickUpLocation", b.getString("pickUpLocation")));
			params.add(new BasicNameValuePair("districtId", b.getInt("districtId")+""));
			params.add(new BasicNameValuePair("mode", "R"));
			// The current counter is sent unchanged; the handler advances it only after a
			// successful reply.
			params.add(new BasicNameValuePair("page.pageNo", mPageOneNo+""));
			params.add(new BasicNameValuePair("page.pageSize", mPageOneSize+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(url, params, handler, 1);
		}
	}
	
	/**
	 * @Description: 设置监听
	 */
	private void setLinstener() {
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
				// Setting 1 makes the handler clear the list before adding the fresh first page.
				mPageOneNo=1;
				getData();
			}
		});
		
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Asks for the page after the last one received, using the current mPageOneNo.
				getData();
			}
		});
		
		
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The refresh indicator and dialog are closed on every reply, success or not.
				mListView.onRefreshComplete();
				if(mMyProgressDialog!=null&& mMyProgressDialog.isShowing())
					mMyProgressDialog.dismiss();
				if (msg.arg1 == 1) {
					switch (msg.arg2) {
					case 1:
						JSONObject jsonObject2 = (JSONObject) msg.obj;
						if (mBookingInfos==null)
							mBookingInfos=new ArrayList<BookingInfo>();
						// Example: the first reply on page 1 clears the list, adds up to 10 items
						// and moves the counter to 2; reaching the end then requests page 2, and
						// those items are appended.
						if (mPageOneNo==1)
							mBookingInfos.clear();
						mBookingInfos.addAll(JSON.parseArray(jsonObject2.getString("data"),BookingInfo.class));
						// The adapter is created once, on the first successful reply; later pages
						// only notify it, since it holds the same list.
						if (mOneToMoreAdapter!=null)
							mOneToMoreAdapter.notifyDataSetChanged();
						else{
							mOneToMoreAdapter = new OneToMoreAdapter(
									LongTrainingActivity.this,mBookingInfos, 3,mStartHour,mEndHour);
							mListView.setAdapter(mOneToMoreAdapter);
						}
						
						mPageOneNo++;
						// The empty-state view replaces the list whenever no items are held, such
						// as when the first page comes back with an empty data array.
						if(mBookingInfos!=null&&mBookingInfos.size()>0){
							findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
				
						break;
					case 3:
						ToastUtils.centerToastWithPic(LongTrainingActivity.this, "预约成功",
								R.drawable.icon_toast_sucess);
						startActivity(new Intent(LongTrainingActivity.this,MyOrderActivity.class));
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * @Description: 事件监听
	 * @param event
	 */
	public void onEventMainThread(BookingEvent event){
		int type=event.getType();
		// The position indexes mBookingInfos, so it refers to the list as currently loaded.
		final int position=event.getPosition();
		switch (type) {
		case 3:
			//预约
			final TipDialog onedialog=new TipDialog(this,"确定预约该教练吗?");
			onedialog.show();
			onedialog.setListener(new TipDialog.ITipDialogListener() {
				@Override
				public void clickRight() {
					// The reservation resends the same extras as the search, plus the chosen
					// coach's id and price.
					Bundle b=getIntent().getExtras();
					if(b!=null){
						mMyProgressDialog.setTextMsg("正在预约教练...");
						mMyProgressDialog.show();
						String url=getString(R.string.server_ip)+getString(R.string.insertReservation);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("subject", b.getInt("Subject")+""));
						params.add(new BasicNameValuePair("trainDate", b.getString("trainDate")));
						params.add(new BasicNameValuePair("beginTime", b.getString("beginTime")));
						params.add(new BasicNameValuePair("endTime", b.getString("endTime")));
						params.add(new BasicNameValuePair("pickUpLocation", b.getString("pickUpLocation")));
						params.add(new BasicNameValuePair("districtId", b.getInt("districtId")+""));
						params.add(new BasicNameValuePair("mode", "R"));
						params.add(new BasicNameValuePair("trainingFieldId", ""));
						params.add(new BasicNameValuePair("coachId", mBookingInfos.get(position).getCoachId()+""));
						params.add(new BasicNameValuePair("price", mBookingInfos.get(position).getPrice()+""));
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
						VolleyService.dopost(url, params, insertReservationHandler, 3);
					}
				}
				
				@Override
				public void clickLeft() {
				}
			});
			
			break;
		}
	}
	
	/**
	 * On success it opens the order list, closes this screen and, when OrderActivity.mActivity is
	 * set, closes that screen too; any other arg1 shows the time-conflict toast.
	 */
	Handler insertReservationHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				mMyProgressDialog.dismiss();
				if(msg.arg1==1){
					ToastUtils.centerToastWithPic(LongTrainingActivity.this, "预约成功", R.drawable.icon_toast_sucess);
					startActivity(new Intent(LongTrainingActivity.this, MyOrderActivity.class));
					finish();
					//销毁OrderActivity
					if(OrderActivity.mActivity!=null)
						OrderActivity.mActivity.finish();
				}else{
					ToastUtils.centerToast(LongTrainingActivity.this, "您这个时间段有预约了不能预约");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering stops BookingEvents from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
