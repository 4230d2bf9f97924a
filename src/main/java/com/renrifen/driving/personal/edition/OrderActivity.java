/*
 * Lets the user book a practice session by picking a subject, a date, an hour range and a pick-up
 * place, then opens the next booking screen. initWeight runs setup in a fixed order: bind views,
 * attach listeners, request the subject list for the current city, then build the hour wheels and
 * the fourteen-day date strip. The server reply arrives in handler, which fills mSubjectInfos and
 * shows up to four subject rows. mIndex is shared by every step. Subject taps or the
 * "peijia"/"changxu" extras set it, the confirm button uses it to pick the subject, and a value of
 * 2 changes how dates and times are chosen. The pick-up place comes back from
 * ChooseAddressActivity through onActivityResult.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.datewheel.NumericWheelAdapter;
import com.renrifen.driving.personal.edition.datewheel.StrArrayWheelView;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 预约
 * 
 */

@SuppressLint({ "HandlerLeak" , "SimpleDateFormat" })
public class OrderActivity extends BaseActivity implements View.OnClickListener , GestureDetector.OnGestureListener {

	/**
	 * 完成 buttoh
	 */
	private LinearLayout mBtnComfire;
	//分别是四个科目布局
	private RelativeLayout mRelativeLayout1 , mRelativeLayout2 , mRelativeLayout3 , mRelativeLayout4;
	//分别是科目1,2,3,4的图片
	private ImageView mImageView1 , mImageView2 , mImageView3 , mImageView4;
	//分别是科目1,2,3,4的文本
	private TextView mTxtView1 , mTxtView2 , mTxtView3 , mTxtView4;
	//标题
	private TextView mTxtTitle;
	//确定取消
	private TextView mTxtCancel , mTxtSure;
	//确定的选择时间布局
	private RelativeLayout mLinearLayout;
	//选择的prgress
	private MyProgressDialog mMyProgressDialog;
	// The confirm button refuses to book while either text is empty. mTxtTime is filled by the
	// wheel confirm or by a date tap when mIndex is 2, and mTxtAddress by onActivityResult.
	private TextView mTxtTime , mTxtAddress;

	//传递科目Id的标志
	private int mIndex;

	
	//获得当前OrderActivity对象
	public static Activity mActivity;
		
	/* 自定义日期waeel */
	private StrArrayWheelView mStrArrayWheelViewHour;
	// End-hour wheel. Its current item indexes mDateArr in the same way as the start-hour wheel.
	private StrArrayWheelView mStrArrayWheelViewSecond;
	// Hidden in initTime_2, so only the two hour wheels are used.
	private StrArrayWheelView mStrArrayWheelViewDay;	
	// Labels for the date strip. Entry i stands for the date i+1 days after today, so entry 0 is
	// tomorrow.
	private String [] mStrArr;
	// Parallel to mStrArr, one clickable TextView per date label.
	private TextView[] mTextViews;
	// District id from the address picker. It stays 0 until an address is returned and is passed
	// as "districtId" on confirm.
	private int mAreaId ;

	
	// Receives touches from onTouchEvent and calls back into the gesture methods of this class.
	private GestureDetector mDetector;
	
	private LinearLayout mLinearDate;
	private HorizontalScrollView mHorizontalScrollView;
	
	private LinearLayout mLinearSort;
	private ImageView mImageView;
	// Counts taps on the scroll arrow and is never reset, so the strip's offset grows with each
	// tap: the third tap scrolls to x = 1200.
	private int mClickCount;
	
	// Null until the handler parses the reply. Its order matches rows 1–4, so mIndex indexes it
	// directly.
	private List<SubjectInfo> mSubjectInfos;
	
	// Maps a wheel item index to an hour: item 0 is 7, item 2 is 9 and item 17 is 24.
	private int [] mDateArr;
	// Index of the highlighted date in mTextViews. It is -1 until initDate selects entry 0.
	private int mCurrentIndex=-1;
	
	//开始预约时间
	private String mStartDate;
	// mStartTime and mEndTime are hours, not wheel indexes, and stay 0 until a time is confirmed
	// or a date is tapped with mIndex 2.
	private int mStartTime;
	private int mEndTime;

	
    // Receives the reply to the subject request made in getSubjectInfo. arg1 of 1 is treated as
    // success, with obj a JSONObject whose "data" field holds the subject array.
    Handler handler = new Handler()
    {
           @Override
           public void handleMessage(Message msg)
           {
	           		try
					{
	           			// Runs first so the progress dialog closes on success, on failure and when
	           			// parsing throws.
	           			if((mMyProgressDialog!=null)&&(mMyProgressDialog.isShowing())){
	           	           mMyProgressDialog.dismiss();
						}
	           			if(1== msg.arg1)
						{
							JSONObject jsonObject = (JSONObject)msg.obj;
							mSubjectInfos =JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
							if ((mSubjectInfos!=null)&&(mSubjectInfos.size()>0 ))
							{
								int size = mSubjectInfos.size();
								// Rows past the returned count are hidden. A count above four
								// matches no case, so the rows keep their layout text.
								switch (size)
								{
								case 1:
									mTxtView1.setText(mSubjectInfos.get(0).getName());
									mRelativeLayout2.setVisibility(View.GONE);
									mTxtView2.setVisibility(View.GONE);
									mRelativeLayout3.setVisibility(View.GONE);
									mTxtView3.setVisibility(View.GONE);
									mRelativeLayout4.setVisibility(View.GONE);
									mTxtView4.setVisibility(View.GONE);
									break;
								case 2:
									mTxtView1.setText(mSubjectInfos.get(0).getName());
									mTxtView2.setText(mSubjectInfos.get(1).getName());
									mRelativeLayout3.setVisibility(View.GONE);
									mTxtView3.setVisibility(View.GONE);
									mRelativeLayout4.setVisibility(View.GONE);
									mTxtView4.setVisibility(View.GONE);
									break;
								case 3:
									mTxtView1.setText(mSubjectInfos.get(0).getName());
									mTxtView2.setText(mSubjectInfos.get(1).getName());
									mTxtView3.setText(mSubjectInfos.get(2).getName());
									mRelativeLayout4.setVisibility(View.GONE);
									mTxtView4.setVisibility(View.GONE);
									break;
								case 4:
									// In "peijia" mode getView fixed mIndex at 3 and hid the rows,
									// so only the fourth icon is set to the selected image here.
									Bundle extras = getIntent().getExtras();
									if (null!=extras) {
										if(extras.containsKey("peijia")){
											mImageView4.setImageResource(R.drawable.appointment_home_car);
										}
									}
									mTxtView1.setText(mSubjectInfos.get(0).getName());
									mTxtView2.setText(mSubjectInfos.get(1).getName());
									mTxtView3.setText(mSubjectInfos.get(2).getName());
									mTxtView4.setText(mSubjectInfos.get(3).getName());
									break;
								}
							}else {
								// With an empty or null list, all rows are hidden. Confirm then
								// refuses, because the size is not above mIndex.
								mRelativeLayout1.setVisibility(View.GONE);
								mTxtView1.setVisibility(View.GONE);
								mRelativeLayout2.setVisibility(View.GONE);
								mTxtView2.setVisibility(View.GONE);
								mRelativeLayout3.setVisibility(View.GONE);
								mTxtView3.setVisibility(View.GONE);
								mRelativeLayout4.setVisibility(View.GONE);
								mTxtView4.setVisibility(View.GONE);
							}
						}else {
							ToastUtils.centerToast(OrderActivity.this,"查询科目信息失败");
						}	                  
					} catch (Exception e)
					{
						e.printStackTrace();
					}
           }

    };
    
	@Override
	public int activityLayoutRes()
	{
		return R.layout.activity_order;
	}

	@Override
	public void initWeight()
	{
		// Static reference to the running instance, set before anything else.
		mActivity=this;
		getView();
		setLinstener();
		getSubjectInfo();
		// Start item 0 and end item 2 map through mDateArr to 7 and 9, a default range that passes
		// the two-hour check.
		initTime_2(0, 2);
		initDate();
	}
	
	/**
	 *  获取视图组件 
	 */

	private void getView(){
		mMyProgressDialog= new MyProgressDialog(this, "");
		mDetector =new GestureDetector(this);
		mBtnComfire = (LinearLayout) findViewById(R.id.activity_order_btn);
		//科目1
		mRelativeLayout1 = (RelativeLayout) findViewById(R.id.relative_1);
		mRelativeLayout2 = (RelativeLayout) findViewById(R.id.relative_2);
		mRelativeLayout3 = (RelativeLayout) findViewById(R.id.relative_3);
		mRelativeLayout4 = (RelativeLayout) findViewById(R.id.relative_4);
		mImageView1 = (ImageView) findViewById(R.id.image_1);
		mImageView2 = (ImageView) findViewById(R.id.image_2);
		mImageView3 = (ImageView) findViewById(R.id.image_3);
		mImageView4 = (ImageView) findViewById(R.id.image_4);
		mTxtView1 = (TextView) findViewById(R.id.subject_1);
		mTxtView2 = (TextView) findViewById(R.id.subject_2);
		mTxtView3 = (TextView) findViewById(R.id.subject_3);
		mTxtView4 = (TextView) findViewById(R.id.subject_4);
		mTxtTitle = (TextView) findViewById(R.id.title);
		//时间显示
		mTxtTime = (TextView) findViewById(R.id.activity_order_choose_time);
		mTxtAddress = (TextView) findViewById(R.id.activity_order_choose_place);
		//touming
		mLinearLayout = (RelativeLayout) findViewById(R.id.choose_date_time);
		// Makes the picker overlay's background translucent (alpha 100 of 255).
		mLinearLayout.getBackground().setAlpha(100);   
		//取消确定
		mTxtCancel = (TextView) findViewById(R.id.btn_datetime_cancel);
		mTxtSure = (TextView) findViewById(R.id.btn_datetime_sure);
		mStrArrayWheelViewHour = (StrArrayWheelView) findViewById(R.id.year);
		mStrArrayWheelViewSecond = (StrArrayWheelView) findViewById(R.id.month);
		mStrArrayWheelViewDay = (StrArrayWheelView) findViewById(R.id.day);
		//日期选择
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		mLinearSort = (LinearLayout) findViewById(R.id.scroll_content);
		mLinearDate = (LinearLayout) findViewById(R.id.activity_order_date_choose);
		mImageView = (ImageView) findViewById(R.id.scrollview_img);
		
		//处理 时间选择 
		mDateArr=new int[]{7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24};
		
		
		//判断陪驾
		Bundle extras = getIntent().getExtras();
		// Both extras hide every subject row and fix mIndex, 3 for "peijia" and 2 for "changxu".
		// If both are present the second block runs last, so mIndex ends as 2.
		if (null!=extras) {
			if(extras.containsKey("peijia")){
				mRelativeLayout1.setVisibility(View.GONE);
				mRelativeLayout2.setVisibility(View.GONE);
				mRelativeLayout3.setVisibility(View.GONE);
				mTxtView1.setVisibility(View.GONE);
				mTxtView2.setVisibility(View.GONE);
				mTxtView3.setVisibility(View.GONE);
				mRelativeLayout4.setVisibility(View.GONE);
				mTxtView4.setVisibility(View.GONE);
				findViewById(R.id.activity_order_line).setVisibility(View.GONE);
				mIndex=3;
				mTxtTitle.setText("预约陪驾");
			}
		}
		

		//判断长训
		if (null!=extras) {
			if(extras.containsKey("changxu")){
				mRelativeLayout1.setVisibility(View.GONE);
				mRelativeLayout2.setVisibility(View.GONE);
				mRelativeLayout3.setVisibility(View.GONE);
				mTxtView1.setVisibility(View.GONE);
				mTxtView2.setVisibility(View.GONE);
				mTxtView3.setVisibility(View.GONE);
				mRelativeLayout4.setVisibility(View.GONE);
				mTxtView4.setVisibility(View.GONE);
				findViewById(R.id.activity_order_line).setVisibility(View.GONE);
				mIndex=2;
				mTxtTitle.setText("预约长训");
			}
		}
	}
	
	 public void toMyOrder(View view){
		 startActivity(new Intent(this,MyOrderActivity.class));
	 }
	 
	 public void toFinish(View view){
		 finish();
	 }

	
	/**  加载日期 */
	private void initDate()
	{
		// Fourteen dates starting tomorrow. Index 0 shows a fixed label and the others show
		// day-of-month, e.g. i=1 is today plus 2 days.
		mStrArr=new String[14];
		mStrArr[0]="明天";
		for (int i = 1; i < mStrArr.length; i++)
		{
			mStrArr[i]=getDate(i+1, "dd");
		}
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		
		
		DisplayMetrics disMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
		
		// Margins depend on the exact screen width in pixels. Any width other than 480, 720 or
		// 1280 gets 20.
		switch (disMetrics.widthPixels)
		{
		case 480:
			layoutParams.setMargins(15, 10, 15, 10);
			break;
			
		case 720:
			layoutParams.setMargins(25, 10, 25, 10);
			break;
			
		case 1280:
			layoutParams.setMargins(30, 10, 30, 10);
			break;
			
		default:
			layoutParams.setMargins(20, 10, 20, 10);
			break;
		}
		mTextViews= new TextView[14];
		for (int i = 0; i < mStrArr.length; i++)
		{
			final int index=i;
			mTextViews[i]= new TextView(this);
			mTextViews[i].setText(mStrArr[i]);
			mTextViews[i].setGravity(Gravity.CENTER);
			mTextViews[i].setPadding(2, 2, 2, 2);
			mTextViews[i].setTextSize(14);
			mTextViews[i].setTextColor(this.getResources().getColor(R.color.text_color_66));
			
			LinearLayout.LayoutParams mainParms=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			mTextViews[i].setLayoutParams(mainParms);
			mLinearSort.addView(mTextViews[i], layoutParams);
			mTextViews[i].setClickable(true);
			// Entry 0 starts highlighted, matching mCurrentIndex = 0.
			if (0==i)
			{
				mCurrentIndex=0;
				mTextViews[i].setBackgroundResource(R.drawable.appointment_home_tomorrow);
				mTextViews[i].setTextColor(this.getResources().getColor(R.color.white));
			}
			mTextViews[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Tapping the selected date again does nothing unless mIndex is 2. Otherwise the old highlight is
					// cleared before the new one is set, so at most one date is highlighted.
					if (mCurrentIndex!=index || mIndex==2)
					{
						if (-1!=mCurrentIndex)
						{
							mTextViews[mCurrentIndex].setTextColor(OrderActivity.this.getResources().getColor(R.color.text_color_66));
							mTextViews[mCurrentIndex].setBackgroundResource(R.color.transparent);
							
						}
						mCurrentIndex=index;
						mTextViews[mCurrentIndex].setBackgroundResource(R.drawable.appointment_home_tomorrow);
						mTextViews[mCurrentIndex].setTextColor(OrderActivity.this.getResources().getColor(R.color.white));
						// With mIndex 2, a date tap books that whole day from 7 to 24 and closes
						// the overlay, so the time wheels are not needed. The date is today plus
						// index+1 days.
						if (mIndex==2)
						{
							mLinearLayout.setVisibility(View.GONE);
							mStartDate = getDate(mCurrentIndex+1,"yyyy-MM-dd");
							mStartTime = 7;
							mEndTime = 24;
							mTxtTime.setText(mStartDate+"   "+mStartTime+"点-"+mEndTime+"点");
						}
					}
				}
			});
		}
		
	}

	/**  设置监听 */
	private void setLinstener()
	{
		mBtnComfire.setOnClickListener(this);
		//科目1
		mRelativeLayout1.setOnClickListener(this);
		mRelativeLayout2.setOnClickListener(this);
		mRelativeLayout3.setOnClickListener(this);
		mRelativeLayout4.setOnClickListener(this);
		mTxtView1.setOnClickListener(this);
		mTxtView2.setOnClickListener(this);
		mTxtView3.setOnClickListener(this);
		mTxtView4.setOnClickListener(this);
		
		//取消确定
		mTxtCancel.setOnClickListener(this);
		mTxtSure.setOnClickListener(this);
		
		mImageView.setOnClickListener(this);
	}
	
	/**
	 * 获取科目信息
	 */
	private void getSubjectInfo()
	{
		try
		{
			// The dialog is shown only when a request is actually sent. The handler dismisses it
			// when the reply comes.
			if(NetWorkHelper.isNetworkAvailable(this,false)){
				mMyProgressDialog.show();
				mMyProgressDialog.setDialogBg(R.color.transparent);
				String url =	new  StringBuilder().append(getString(R.string.server_ip))
												.append(getString(R.string.querySubjectListByCityId)).toString();
				
				List<NameValuePair> nparams = new ArrayList<NameValuePair>();
				// City id and token come from static fields on BaseApplication, which must be set
				// before this screen runs.
				nparams.add(new BasicNameValuePair("cityId",BaseApplication.mCityInfo.getId()+""));
				nparams.add(new BasicNameValuePair("access_token",BaseApplication.TOKEN));
				VolleyService.dopost(url,nparams,handler,1);
			}
		} catch (Exception e)
		{
			// Closes the dialog if building or sending the request throws, since the handler will
			// not run in that case.
			mMyProgressDialog.dismiss();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.relative_1:
		case R.id.subject_1:
			
			// Each subject case sets mIndex and gives only the chosen row the selected icon.
			mIndex=0;
			mImageView1.setImageResource(R.drawable.appointment_home_car);
			mImageView2.setImageResource(R.drawable.appointment_home_line);
			mImageView3.setImageResource(R.drawable.appointment_home_line);
			mImageView4.setImageResource(R.drawable.appointment_home_line);
			break;
		case R.id.relative_2:
		case R.id.subject_2:
			mIndex=1;
			mImageView1.setImageResource(R.drawable.appointment_home_line);
			mImageView2.setImageResource(R.drawable.appointment_home_car);
			mImageView3.setImageResource(R.drawable.appointment_home_line);
			mImageView4.setImageResource(R.drawable.appointment_home_line);
			break;
		case R.id.relative_3:
		case R.id.subject_3:
			mIndex=2;
			mImageView1.setImageResource(R.drawable.appointment_home_line);
			mImageView2.setImageResource(R.drawable.appointment_home_line);
			mImageView3.setImageResource(R.drawable.appointment_home_car);
			mImageView4.setImageResource(R.drawable.appointment_home_line);
			break;
		case R.id.relative_4:
		case R.id.subject_4:
			mIndex=3;
			mImageView1.setImageResource(R.drawable.appointment_home_line);
			mImageView2.setImageResource(R.drawable.appointment_home_line);
			mImageView3.setImageResource(R.drawable.appointment_home_line);
			mImageView4.setImageResource(R.drawable.appointment_home_car);
			break;
		case R.id.activity_order_btn:
			if (NetWorkHelper.isNetworkAvailable(this,true)) {
				// Keeps mIndex inside the list. With two subjects and mIndex 3 the booking is
				// refused.
				if (null==mSubjectInfos || mSubjectInfos.size()<=mIndex ) {
					ToastUtils.centerToast(this,"没有查询到科目信息，无法预约");
					break;
				}
				String strAddress = mTxtAddress.getText().toString().trim();
				if (TextUtils.isEmpty(strAddress)) {
					ToastUtils.centerToast(this,"请选择接送地点");
					break;
				}
				String strTime = mTxtTime.getText().toString();
				if (TextUtils.isEmpty(strTime)) {
					ToastUtils.centerToast(this,"请选择练车时间");
					break;
				}
				Intent intent =null ;
				// An exact name match of "长训" routes to LongTrainingActivity. Every other subject
				// goes to OrderListActivity with the same extras.
				if (mSubjectInfos.get(mIndex).getName().equals("长训")) {
					 intent =new Intent(this,LongTrainingActivity.class);
				}else {
					 intent =new Intent(this,OrderListActivity.class);
				}
				 intent.putExtra("Subject", mSubjectInfos.get(mIndex).getId());
				 intent.putExtra("SubjectName", mSubjectInfos.get(mIndex).getName());
				 intent.putExtra("trainDate", mStartDate);
				 // Hours are sent as strings, while districtId is sent as an int.
				 intent.putExtra("beginTime", mStartTime+"");
				 intent.putExtra("endTime", mEndTime+"");
				 intent.putExtra("pickUpLocation", strAddress);
				 intent.putExtra("districtId", mAreaId);
				 startActivity(intent);
			}
			break;
		case R.id.scrollview_img:
			mClickCount++;
			// Steps the date strip 400 pixels further right per tap.
			mHorizontalScrollView.scrollTo(mClickCount*400, 0);
			break;
		case R.id.btn_datetime_cancel:
			mLinearLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_datetime_sure:
			// Wheel items are turned into hours through mDateArr before they are compared.
			mStartTime=mDateArr[mStrArrayWheelViewHour.getCurrentItem()];
			mEndTime=mDateArr[mStrArrayWheelViewSecond.getCurrentItem()];
			if (mStartTime>=mEndTime) {
				ToastUtils.centerToast(this,"结束时间必须大于开始时间");
				return;
			}
			// Start 9 and end 10 differ by 1 and are rejected. Start 9 and end 11 are accepted.
			if (mEndTime-mStartTime<2) {
				ToastUtils.centerToast(this,"预约时间应不小于两小时");
				return;
			}
			// The date comes from the strip's current selection, so the strip must be chosen
			// before the time is confirmed.
			mStartDate = getDate(mCurrentIndex+1,"yyyy-MM-dd");
			mTxtTime.setText(mStartDate+"   "+mStartTime+"点-"+mEndTime+"点");
			mLinearLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	/** 选择日期 */
	public void toChooseDate(View view){
		// With mIndex 2 the date part of the overlay is hidden, because date taps already set the
		// full-day range.
		if (mIndex==2)
		{
			mLinearDate.setVisibility(View.GONE);
		}
		else {
			mLinearDate.setVisibility(View.VISIBLE);
		}
		mLinearLayout.setVisibility(View.VISIBLE);
	}
	
	/** 选择地点 */
	public void toChooseAddress(View view){	
		Intent intent = new Intent(this,ChooseAddressActivity.class);
		// Request code 1. onActivityResult does not check the request or result code.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		  if(null!=data){
			  try
			{
				  // Any non-null result is read. A missing extras bundle throws, is caught, and
				  // leaves the address unchanged.
				  mTxtAddress.setText(data.getExtras().getString("address"));
				  mAreaId = data.getExtras().getInt("addressId");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		  }
		  
	}
	
	/**  初始化时间选择 */
	private void initTime_2(int hour, int minute) {
		// Both wheels cover hours 7–24 and wrap around. The selected item is converted back
		// through mDateArr.
		mStrArrayWheelViewHour.setAdapter(new NumericWheelAdapter(7, 24,4));
		mStrArrayWheelViewHour.setCurrentItem(hour);
		mStrArrayWheelViewHour.setCyclic(true);
		
		mStrArrayWheelViewSecond.setAdapter(new NumericWheelAdapter(7,24,4));
		mStrArrayWheelViewSecond.setCurrentItem(minute);
		mStrArrayWheelViewSecond.setCyclic(true);
		mStrArrayWheelViewDay.setVisibility(View.GONE);
		
	}
	// Returns today plus end days in the given pattern, e.g. end=1 with "yyyy-MM-dd" gives
	// tomorrow's date. It also prints the result to standard output.
	private String getDate(int end ,String format) {
	        Date date = new Date();
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(date);
	        calendar.add(Calendar.DATE, end);
	        date = calendar.getTime();
	        SimpleDateFormat formatter = new SimpleDateFormat(format);
	        String dateString = formatter.format(date);
	        System.out.println(dateString);
	        return dateString;
	}
	@Override
	public void onBackPressed()
	{
		// Back closes the picker overlay first, and only finishes the screen when the overlay is
		// not showing.
		if (null!=mLinearLayout && mLinearLayout.isShown())
		{
			mLinearLayout.setVisibility(View.GONE);
		}
		else {
			 finish();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		boolean result =true;
		// A leftward fling of more than 100 px is consumed with no action. A rightward one of more
		// than 100 px closes the screen, and anything shorter is not consumed.
		if (e1.getX() - e2.getX() >100) {  
        }else if (e1.getX() - e2.getX() < -100) {
        	finish();
        } else {
        	result = false;  
        }   
		return result;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	 
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		 
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		 
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hands every touch to the detector. Of the gesture callbacks, only onFling acts.
		return mDetector.onTouchEvent(event);
	}
	 
}
