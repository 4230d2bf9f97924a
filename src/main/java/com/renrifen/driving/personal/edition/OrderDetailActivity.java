/*
 * Shows one driving-lesson reservation, sets its action button from the order status and keeps it
 * in step with the server. Data enters either as a full OrderInfo extra, which is drawn at once,
 * or as a bare order id, which waits for the server. Every detail query posts to the same
 * queryReservationInfo handler, which replaces mOrderInfo and mCoachInfo and redraws through
 * initData. Cancelling and commenting each end in a handler that posts a MyOrderEvent and queries
 * the details again. The activity registers with EventBus while building its views and unregisters
 * in onDestroy, and a BookDetailEvent in between triggers a fresh query.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookDetailEvent;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.DateHelper;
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
 * 订单详情
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity {
	
	private RoundedImageView mRoundedImageView;
	private TextView mTxtCoachName;
	private TextView mTxtCoachRank;
	private TextView mTxtCoachDate;
	private TextView mTxtSubName;
	private TextView mTxtDateDur;
	private TextView mTxtAddress;
	private TextView mTxtTel;
	private TextView mTxtPrice;
	private TextView mTxtSum;
	
	private RatingBar mRatingBar;
	private RatingBar mRatingBarComment;
	
	private TextView mTxtBtn;
	private TextView mTxtStatus;
	
	private RelativeLayout mRelativeLayout;
	
	/**
	 * Order currently on screen; a detail response replaces it only when it parses to a non-null
	 * order with a non-zero id.
	 */
	private OrderInfo mOrderInfo;
	/**
	 * Parsed from the coach JSON string held inside the order; supplies the name, phone, rating
	 * and the coachId sent with a comment.
	 */
	private CoachInfo mCoachInfo;
	/**
	 * Id used by every later query, the payment screen and the comment; it is set from whichever
	 * extra started the activity.
	 */
	private int mOrderId;
	
	
	/**
	 * One dialog shared by all requests; each handler dismisses it only if it is showing, so a
	 * response that arrives without it open does no harm.
	 */
	private MyProgressDialog mMyProgressDialog;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_order_detail;
	}

	@Override
	public void initWeight() {
		// getView must run first, because init may call initData, which writes into these views,
		// and it also shows the progress dialog.
		getView();
		init();
	}
	
	public void toFinish(View v){
		finish();
	}
	
	private void getView(){
		mMyProgressDialog = new MyProgressDialog(this, "");
		// Paired with the unregister in onDestroy; while registered, onEventMainThread receives
		// BookDetailEvent.
		EventBus.getDefault().register(this);
		mRoundedImageView = (RoundedImageView) findViewById(R.id.activity_order_detail_photo);
		mTxtCoachName = (TextView) findViewById(R.id.activity_order_detail_coach_name);
		mTxtCoachRank = (TextView) findViewById(R.id.activity_order_detail_score);
		mTxtCoachDate = (TextView) findViewById(R.id.activity_order_detail_date_time);
		mTxtSubName = (TextView) findViewById(R.id.activity_order_detail_sub_name);
		mTxtDateDur = (TextView) findViewById(R.id.activity_order_detail_dur);
		mTxtAddress = (TextView) findViewById(R.id.activity_order_detail_address);
		mTxtTel = (TextView) findViewById(R.id.activity_order_detail_tel);
		mTxtPrice = (TextView) findViewById(R.id.activity_order_detail_price);
		mTxtSum = (TextView) findViewById(R.id.activity_order_detail_sum);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mRatingBarComment = (RatingBar) findViewById(R.id.comment_rating);
		mTxtBtn = (TextView) findViewById(R.id.activity_order_detail_btn);
		mTxtStatus = (TextView) findViewById(R.id.activity_order_detail_status);
		mRelativeLayout= (RelativeLayout) findViewById(R.id.activity_order_detail_to_comment);
		// An alpha of 100 out of 255 leaves the comment overlay's background partly see-through.
		mRelativeLayout.getBackground().setAlpha(100);
	}
	private void init() {
		
		Bundle bundle = getIntent().getExtras();
		// With a full order the screen is drawn right away and then refreshed; with only an id
		// nothing can be drawn until the query answers.
		if(bundle!=null && bundle.containsKey("orderInfo")){
			mOrderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
			mCoachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
			mOrderId = mOrderInfo.getId();
			initData();
			String detailUrl = this.getString(R.string.server_ip)+getString(R.string.queryReservationInfo);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", mOrderInfo.getId()+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(detailUrl, params, queryReservationInfo, 1);
		}else{
			// The dialog covers the empty screen and is dismissed by queryReservationInfo when the
			// response arrives.
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			mOrderId = bundle.getInt("orderId");
			String detailUrl = this.getString(R.string.server_ip)+getString(R.string.queryReservationInfo);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", bundle.getInt("orderId")+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(detailUrl, params, queryReservationInfo, 1);
		}
	}

	/**
	 * Any exception, such as a missing field, is caught and printed, so the views set before it
	 * keep their values and the later ones stay unchanged.
	 */
	private void initData() {
		try {
			ImageLoaderUtils.loadImage(this, mCoachInfo.getImageUrl(), mRoundedImageView, R.drawable.default_avt);
			// The name falls back from real name to username to phone number.
			if(!TextUtils.isEmpty(mCoachInfo.getRealName())){
				mTxtCoachName.setText(mCoachInfo.getRealName());
			}else if(!TextUtils.isEmpty(mCoachInfo.getUsername())){
				mTxtCoachName.setText(mCoachInfo.getUsername());
			}else{
				mTxtCoachName.setText(mCoachInfo.getTel());
			}
			mTxtCoachRank.setText("("+mCoachInfo.getRanking()+")");
			mRatingBar.setRating(mCoachInfo.getRanking());
			
		
			// A start hour longer than five characters is cut to its first five, so "08:30:00"
			// shows as "08:30".
			if(mOrderInfo.getStartHour().length()>5){
				mTxtCoachDate.setText(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour().substring(0, 5));
			}else{
				mTxtCoachDate.setText(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour());
			}
			mTxtSubName.setText(mOrderInfo.getSubjectName());
			if(mOrderInfo.getStartHour().length()>5){
				mTxtDateDur.setText(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour().substring(0, 5)+"  "+mOrderInfo.getDuration()+"小时");
			}else{
				mTxtDateDur.setText(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour()+"  "+mOrderInfo.getDuration()+"小时");
			}
			mTxtAddress.setText(mOrderInfo.getRendezvous());
			mTxtTel.setText(mCoachInfo.getTel());
			mTxtPrice.setText(mOrderInfo.getPrice()+"/小时");
			mTxtSum.setText("￥"+mOrderInfo.getAmount()+"元");
			
			
			// The status chooses both the button label and the status text; any value outside 0 to
			// 6 leaves both as they were.
			switch (mOrderInfo.getStatus()) {
			case 0://未支付 取消预约
				mTxtBtn.setText("取消预约");
				mTxtStatus.setText("未支付");
				break;
			case 1://未支付 等待训练
				// 43200000 ms is 12 hours. With the start 13 hours away the gap is 46800000, so
				// cancelling is offered; at 11 hours away the wait label shows instead.
				long startTime = DateHelper.getDayTimeToLongToSecondByStr(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour());
				long currentTime = System.currentTimeMillis();
				// 距开始超过 12 小时仍可取消
				if((startTime-currentTime)>43200000L){
					mTxtBtn.setText("取消预约");
				}else{
					mTxtBtn.setText("等待练车");
				}
				mTxtStatus.setText("未支付");
				break;
			case 2://未支付 去付款
				mTxtBtn.setText("去付款");
				mTxtStatus.setText("未支付");
				break;
			case 3://已支付  去评价
				mTxtBtn.setText("去评价");
				mTxtStatus.setText("已支付");
				break;
			case 4:
				
				// For statuses 4 to 6 the rebook button is hidden when the subject name equals
				// "长训"; only status 6 also sets it visible again.
				if(mOrderInfo.getSubjectName().equals("长训")){
					mTxtBtn.setVisibility(View.GONE);
				}else{
					mTxtBtn.setText("再次预约");
				}
				mTxtStatus.setText("已支付");
				break;
			case 5:
				if(mOrderInfo.getSubjectName().equals("长训")){
					mTxtBtn.setVisibility(View.GONE);
				}else{
					mTxtBtn.setText("再次预约");
				}
				mTxtStatus.setText("已取消");
				break;
				case 6:
					mTxtStatus.setText("交易取消");
					if(mOrderInfo.getSubjectName().equals("长训")){
						mTxtBtn.setVisibility(View.GONE);
					}else{
						mTxtBtn.setVisibility(View.VISIBLE);
						mTxtBtn.setText("再次预约");
					}
					break;
			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Acts on the same status codes as initData. It returns early when no order has loaded yet, as
	 * happens on the id-only path before the first response.
	 */
	public void toOp(View view){
		if(mOrderInfo==null) return;
		
		switch (mOrderInfo.getStatus()) {
		case 0://未支付 取消预约
			TipDialog dialog1 = new TipDialog(OrderDetailActivity.this, "确认取消该次预约吗?");
			dialog1.show();
			dialog1.setListener(new TipDialog.ITipDialogListener() {
				
				@Override
				public void clickRight() {
					mMyProgressDialog.show();
					mMyProgressDialog.setTextMsg("正在取消预约信息...");
					// The cancel request is a GET with the id and token in the query string;
					// handler acts on it only when both arg1 and arg2 of its message are 1.
					String cancelOrder = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.cancelReservation)+"?id="+mOrderInfo.getId()+"&access_token="+BaseApplication.TOKEN;
					VolleyService.doGet(cancelOrder, handler, 1);
				}
				
				@Override
				public void clickLeft() {
					
				}
			});
			break;
		case 1://未支付 等待训练
			long startTime = DateHelper.getDayTimeToLongToSecondByStr(mOrderInfo.getTrainDate()+" "+mOrderInfo.getStartHour());
			long currentTime = System.currentTimeMillis();
			// The 12-hour rule is checked again at click time, since time has passed since the
			// label was drawn; too close to the start, the button only switches to the wait label.
			if((startTime-currentTime)>43200000L){
				TipDialog cancelDialog = new TipDialog(OrderDetailActivity.this, "确认取消该次预约吗?");
				cancelDialog.show();
				cancelDialog.setListener(new TipDialog.ITipDialogListener() {
					
					@Override
					public void clickRight() {
						mMyProgressDialog.show();
						mMyProgressDialog.setTextMsg("正在取消预约...");
						mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
						String cancelOrder = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.cancelReservation)+"?id="+mOrderInfo.getId()+"&access_token="+BaseApplication.TOKEN;
						VolleyService.doGet(cancelOrder, handler, 1);
					}
					
					@Override
					public void clickLeft() {
					}
				});
			}else{
				mTxtBtn.setText("等待练车");
			}
			break;
		case 2://未支付 去付款
			Intent intentToPay = new Intent(OrderDetailActivity.this, PayChooseActivity.class);
			// The payment screen receives only the order id.
			intentToPay.putExtra("orderId", mOrderId);
			startActivity(intentToPay);
			break;
		case 3://已支付  去评价
			// Opens the comment overlay; toSubmit sends the rating, and the back key or a
			// successful submit hides it again.
			mRelativeLayout.setVisibility(View.VISIBLE);
			break;
		case 4://已支付 再次预约
		case 5://已取消  再次预约
		case 6:
			Intent intent = new Intent(OrderDetailActivity.this,CoachOrderDetailsActivity.class);
			// The coach JSON is parsed again here rather than reusing mCoachInfo; the coach and
			// meeting-place details go to the booking screen.
			CoachInfo coachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
			intent.putExtra("coachName", coachInfo.getRealName());
			intent.putExtra("coachAvt", coachInfo.getImageUrl());
			intent.putExtra("coachYear", coachInfo.getExperienceYears());
			intent.putExtra("coachPrice", coachInfo.getPrice());
			intent.putExtra("coachId", coachInfo.getId());
			intent.putExtra("coachScore", coachInfo.getRanking());
			intent.putExtra("district", mOrderInfo.getDistinctId()+"");
			intent.putExtra("trainingFieldId", mOrderInfo.getTrainingFieldId()+"");
			intent.putExtra("address", mOrderInfo.getRendezvous());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	public void toCall(View view){
		try {
			// ACTION_DIAL opens the dialer with the number filled in and places no call; an
			// exception, such as a null coach, is only printed.
			Intent intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+mCoachInfo.getTel()));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void toBill(View view){
		startActivity(new Intent(OrderDetailActivity.this,MyBillActivity.class));
	}
	public void toSubmit(View v){
		mMyProgressDialog.show();
		mMyProgressDialog.setTextMsg("正在提交评论数据");
		mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
		String commentUrl = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.insertComment);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("coachId", mCoachInfo.getId()+""));
		// The rating is cast to int, so 3.5 stars becomes a score of 3; the content is always the
		// fixed text.
		params.add(new BasicNameValuePair("score", (int)mRatingBarComment.getRating()+""));
		params.add(new BasicNameValuePair("reservationId", mOrderId+""));
		params.add(new BasicNameValuePair("content", "无"));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.dopost(commentUrl, params, insertComment, 1);
	}
	
	 /**
	  * Single receiver for every detail query: the first load, the query after a cancel, the query
	  * after a comment and the query after a BookDetailEvent. It redraws only for a real order, so
	  * an empty answer keeps the old data on screen.
	  */
	 Handler queryReservationInfo = new Handler(){
			public void handleMessage(android.os.Message msg) {
				try {
					if(mMyProgressDialog!=null && mMyProgressDialog.isShowing()){
						mMyProgressDialog.dismiss();
					}
					if(msg.arg1 == 1){
						JSONObject result = (JSONObject) msg.obj;
						String json  = result.getString("data");
						OrderInfo info = JSON.parseObject(json, OrderInfo.class);
						if(info!=null && info.getId()!=0){
							mOrderInfo = info;
							mCoachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
							initData();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
	
		/**
		 * 取消预约
		 */
		Handler handler = new Handler(){
			// After a cancel succeeds it shows a toast, posts MyOrderEvent with -100 and the order
			// as it stood before the cancel, then queries the details again so the new status
			// appears. Exceptions here are swallowed without output.
			public void handleMessage(android.os.Message msg) {
				try {
					if(mMyProgressDialog!=null && mMyProgressDialog.isShowing()){
						mMyProgressDialog.dismiss();
					}
					if(1==msg.arg1){
					switch (msg.arg2) {
					case 1://取消预约的接口
						ToastUtils.centerToastWithPic(OrderDetailActivity.this, "取消预约成功", R.drawable.icon_toast_sucess);
						EventBus.getDefault().post(new MyOrderEvent(-100, mOrderInfo));
						String detailUrl = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.queryReservationInfo);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", mOrderId+""));
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
						VolleyService.dopost(detailUrl, params, queryReservationInfo, 1);
					}
					}
					
				} catch (Exception e) {
					
				}
			};
		};
		
		/**
		 * 评论
		 */
		Handler insertComment = new Handler(){
			// After a successful submit it hides the overlay, shows a toast, posts the same event
			// and queries again; any other result only shows a failure toast.
			public void handleMessage(android.os.Message msg) {
				try {
					if(mMyProgressDialog!=null && mMyProgressDialog.isShowing()){
						mMyProgressDialog.dismiss();
					}
					if(msg.arg1==1){
						mRelativeLayout.setVisibility(View.GONE);
						ToastUtils.centerToastWithPic(OrderDetailActivity.this, "提交评价成功", R.drawable.icon_toast_sucess);
						EventBus.getDefault().post(new MyOrderEvent(-100, mOrderInfo));
						String detailUrl = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.queryReservationInfo);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id", mOrderId+""));
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
						VolleyService.dopost(detailUrl, params, queryReservationInfo, 1);
					}else{
						ToastUtils.centerToast(OrderDetailActivity.this, "提交评价失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs on the main thread for each BookDetailEvent and queries the details again by mOrderId,
	 * so the answer is drawn through queryReservationInfo.
	 */
	public void onEventMainThread(BookDetailEvent event){
		String detailUrl = OrderDetailActivity.this.getString(R.string.server_ip)+getString(R.string.queryReservationInfo);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", mOrderId+""));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.dopost(detailUrl, params, queryReservationInfo, 1);
	}
	
	@Override
	public void onBackPressed() {
		// The back key closes an open comment overlay first and leaves the activity only when the
		// overlay is not showing.
		if(mRelativeLayout!=null && mRelativeLayout.isShown()){
			mRelativeLayout.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
}
