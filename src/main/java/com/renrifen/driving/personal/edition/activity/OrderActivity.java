/*
 * Lets the user pick a training subject, a pickup address, a day in the next two weeks and an hour
 * range, then opens a follow-up screen carrying those choices. initWeight binds the views and
 * listeners and shows a loading dialog. It then posts a subject query, whose reply reaches the
 * handler, which closes the dialog and fills up to four subject rows; last it sets up the hour
 * wheels and builds fourteen day tabs. mIndex is shared state: intent extras or subject taps set
 * it, and it picks the subject sent on; when it is 2, picking a day fills a fixed 7 to 24 slot. A
 * rightward fling finishes the activity.
 */
package com.renrifen.driving.personal.edition.activity;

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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.datewheel.NumericWheelAdapter;
import com.renrifen.driving.personal.edition.view.datewheel.StrArrayWheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 首页预约类
 *
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class OrderActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener {
	// The "Hour" wheel gives the start hour and the "Second" wheel the end hour; initTime_2 hides
	// the day wheel.
	private StrArrayWheelView		mStrArrayWheelViewHour;
	private StrArrayWheelView		mStrArrayWheelViewSecond;
	private StrArrayWheelView		mStrArrayWheelViewDay;
	private LinearLayout			mBtnComfire;
	private ImageView				mImageView1, mImageView2, mImageView3, mImageView4;
	private TextView				mTxtView1, mTxtView2, mTxtView3, mTxtView4;
	private RelativeLayout			mRelativeLayout1, mRelativeLayout2, mRelativeLayout3, mRelativeLayout4;
	private TextView				mTxtTitle, mTxtTime, mTxtAddress;
	private TextView				mTxtCancel, mTxtSure;
	private RelativeLayout			mLinearLayout;
	private HorizontalScrollView	mHorizontalScrollView;
	private LinearLayout			mLinearSort, mLinearDate;

	// mStrArr holds the fourteen tab labels, where index i means i + 1 days from today; mDateArr
	// turns a wheel position into an hour.
	private String[]				mStrArr;
	private int[]					mDateArr;

	// Index of the highlighted day tab; initDate sets it to 0, so tomorrow is the default, and
	// getDate(mCurrentIndex + 1) turns it into a date.
	private int						mCurrentIndex			= -1;					// 当前选定的日期
	private String					mStartDate;										// 预约开车日期保存下来
	// mClickCount counts taps on the scroll arrow; mIndex is the position in mSubjectInfos of the
	// chosen subject and starts at 0.
	private int						mClickCount, mIndex;;
	// Whole hours that are set only by the sure button or by a day tap in mode 2; until then both
	// are 0.
	private int						mStartTime, mEndTime;							// 保存预约的时间段
	private ImageView				mImageView;
	private TextView[]				mTextViews;

	// Static handle to the live instance; onDestroy clears it only while it still points to this
	// one.
	public static Activity			mActivity;

	private List<SubjectInfo>		mSubjectInfos;

	// Filled from the "addressId" extra returned by ChooseAddressActivity and sent on as
	// "districtId".
	private int						mAreaId;

	private GestureDetector			mDetector;										// 定义手势监听对象

	private KProgressHUD			mKProgressHUD;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_order;
	}

	@Override
	public void initWeight() {
		mActivity = this;
		getView();
		setLinstener();
		// The dialog opens before the request and is dismissed at the start of every reply the
		// handler receives.
		mKProgressHUD = KProgressUtil.showLoadingDialog(OrderActivity.this, null);
		getSubjectInfo(); // 获取科目信息
		initTime_2(0, 2); // 初始化这个时候的开始和结束时间
		initDate(); // 初始化日期
	}

	private void getView() {
		// The activity is its own gesture listener, so onFling below gets the swipes passed in by
		// onTouchEvent.
		mDetector = new GestureDetector(this);
		mBtnComfire = (LinearLayout)findViewById(R.id.activity_order_btn);
		mRelativeLayout1 = (RelativeLayout)findViewById(R.id.relative_1);
		mRelativeLayout2 = (RelativeLayout)findViewById(R.id.relative_2);
		mRelativeLayout3 = (RelativeLayout)findViewById(R.id.relative_3);
		mRelativeLayout4 = (RelativeLayout)findViewById(R.id.relative_4);
		mImageView1 = (ImageView)findViewById(R.id.image_1);
		mImageView2 = (ImageView)findViewById(R.id.image_2);
		mImageView3 = (ImageView)findViewById(R.id.image_3);
		mImageView4 = (ImageView)findViewById(R.id.image_4);
		mTxtView1 = (TextView)findViewById(R.id.subject_1);
		mTxtView2 = (TextView)findViewById(R.id.subject_2);
		mTxtView3 = (TextView)findViewById(R.id.subject_3);
		mTxtView4 = (TextView)findViewById(R.id.subject_4);
		mTxtTitle = (TextView)findViewById(R.id.title);
		mTxtTime = (TextView)findViewById(R.id.activity_order_choose_time);
		mTxtAddress = (TextView)findViewById(R.id.activity_order_choose_place);
		mLinearLayout = (RelativeLayout)findViewById(R.id.choose_date_time);
		// Alpha 100 of 255 leaves the overlay background partly see-through.
		mLinearLayout.getBackground().setAlpha(100);
		mTxtCancel = (TextView)findViewById(R.id.btn_datetime_cancel);
		mTxtSure = (TextView)findViewById(R.id.btn_datetime_sure);
		mStrArrayWheelViewHour = (StrArrayWheelView)findViewById(R.id.year);
		mStrArrayWheelViewSecond = (StrArrayWheelView)findViewById(R.id.month);
		mStrArrayWheelViewDay = (StrArrayWheelView)findViewById(R.id.day);
		// 日期选择
		mHorizontalScrollView = (HorizontalScrollView)findViewById(R.id.scrollview);
		mLinearSort = (LinearLayout)findViewById(R.id.scroll_content);
		mLinearDate = (LinearLayout)findViewById(R.id.activity_order_date_choose);
		mImageView = (ImageView)findViewById(R.id.scrollview_img);
		// The sure handler indexes this array by wheel position, so it must list the same hours,
		// in the same order, as the wheel adapters built in initTime_2.
		mDateArr = new int[] {8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
		// 判断是不是陪驾

		Bundle bundle = getIntent().getExtras();
		// "peijia" hides every subject row and the divider and fixes mIndex at 3, so confirm uses
		// the fourth subject from the server.
		if (bundle != null && bundle.containsKey("peijia")) {
		    mRelativeLayout1.setVisibility(View.GONE);
            mRelativeLayout2.setVisibility(View.GONE);
            mRelativeLayout3.setVisibility(View.GONE);
            mTxtView1.setVisibility(View.GONE);
            mTxtView2.setVisibility(View.GONE);
            mTxtView3.setVisibility(View.GONE);
            
			mRelativeLayout4.setVisibility(View.GONE);
			mTxtView4.setVisibility(View.GONE);
			findViewById(R.id.activity_order_line).setVisibility(View.GONE);
			mIndex = 3;
			mTxtTitle.setText("预约陪驾");
		}
		// 判断是不是长训
        if (bundle != null && bundle.containsKey("changxu")) {
            mRelativeLayout1.setVisibility(View.GONE);
            mRelativeLayout2.setVisibility(View.GONE);
            mRelativeLayout3.setVisibility(View.GONE);
            mTxtView1.setVisibility(View.GONE);
            mTxtView2.setVisibility(View.GONE);
            mTxtView3.setVisibility(View.GONE);
            
            mRelativeLayout4.setVisibility(View.GONE);
            mTxtView4.setVisibility(View.GONE);
            findViewById(R.id.activity_order_line).setVisibility(View.GONE);
            mIndex = 2;
            mTxtTitle.setText("预约长训");
        }
	
		
	}

	/**
	 * 跳转我的预约界面
	 * 
	 * @param view
	 */
	public void toMyOrder(View view) {
		Intent intent = new Intent(OrderActivity.this, MyOrderActivity.class);
		startActivity(intent);
	}

	public void toFinish(View view) {
		finish();
	}

	/**
	 * 初始化显示日期
	 */
	@SuppressWarnings("deprecation")
	private void initDate() {
		// Index 0 is the fixed "tomorrow" label and the rest are day-of-month numbers; if today is
		// the 10th, mStrArr[1] is "12".
		mStrArr = new String[14];
		int index;

		mStrArr[0] = "明天";

		for (int i = 1; i < 14; i++) {
			mStrArr[i] = getDate(i + 1, "dd");
		}

		// 创建一个LinearLayout.LayoutParams的一个属性变形器对象
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2);

		p.gravity = Gravity.CENTER;

		DisplayMetrics disMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
		int width = disMetrics.widthPixels;
		// Only exact widths of 480, 720 or 1280 pixels match; a 1080-pixel screen gets the default
		// 20-pixel margins.
		switch (width) {
			case 480:
				p.setMargins(15, 10, 15, 10);
				break;
			case 720:
				p.setMargins(25, 10, 25, 10);
				break;
			case 1280:
				p.setMargins(30, 10, 30, 10);
				break;
			default:
				p.setMargins(20, 10, 20, 10);
		}
		mTextViews = new TextView[14];
		for (index = 0; index < 14; index++) {
			// Each listener captures its own copy of the loop index.
			final int i = index;
			mTextViews[i] = new TextView(this);
			mTextViews[i].setText(mStrArr[i]);
			mTextViews[i].setGravity(Gravity.CENTER);
			mTextViews[i].setPadding(2, 2, 2, 2);
			mTextViews[i].setTextSize(14);
			mTextViews[i].setTextColor(getResources().getColor(R.color.text_color_66));
			LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			mTextViews[i].setLayoutParams(textParms);
			mLinearSort.addView(mTextViews[i], p);
			mTextViews[i].setClickable(true);
			// 如果为第一个时候让其显示深色背景
			if (i == 0) {
				mCurrentIndex = 0;
				mTextViews[i].setBackgroundResource(R.drawable.appointment_home_tomorrow);
				mTextViews[i].setTextColor(getResources().getColor(R.color.white));
			}
			mTextViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tapping the day that is already selected keeps its highlight; in mode 2 the
					// fixed slot is still filled in for it.
					if (mCurrentIndex != i) {
						if (mCurrentIndex != -1) {
							mTextViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.text_color_66));
							mTextViews[mCurrentIndex].setBackgroundResource(R.color.transparent);
						}
						mCurrentIndex = i;
						mTextViews[mCurrentIndex].setBackgroundResource(R.drawable.appointment_home_tomorrow);
						mTextViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.white));
					}
					// In mode 2 a day tap closes the overlay and fills the fixed slot straight
					// away; tapping tab 3 gives the date four days ahead and the text "<date>
					// 7点-24点".
					if (mIndex == 2) {
						mLinearLayout.setVisibility(View.GONE);
						mStartDate = getDate(mCurrentIndex + 1, "yyyy-MM-dd");
						mStartTime = 7;
						mEndTime = 24;
						mTxtTime.setText(mStartDate + "   " + mStartTime + "点-" + mEndTime + "点");
					}
				}
			});
		}
	}

	private void setLinstener() {
		mBtnComfire.setOnClickListener(this);
		mRelativeLayout1.setOnClickListener(this);
		mRelativeLayout2.setOnClickListener(this);
		mRelativeLayout3.setOnClickListener(this);
		mRelativeLayout4.setOnClickListener(this);
		mTxtView1.setOnClickListener(this);
		mTxtView2.setOnClickListener(this);
		mTxtView3.setOnClickListener(this);
		mTxtView4.setOnClickListener(this);
		mTxtCancel.setOnClickListener(this);
		mTxtSure.setOnClickListener(this);
		mImageView.setOnClickListener(this);
	}

	/**
	 * 获取科目信息
	 */
	private void getSubjectInfo() {
		// The city id comes from BaseApplication; the reply comes back as a Message to handler
		// below.
		String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(subjectUrl, params, handler, 1);
	}

	// Created with the no-argument constructor while the activity is built, so it runs on that
	// thread's looper, the main thread.
	Handler						handler	= new Handler() {
											@Override
											public void handleMessage(Message msg) {
												// Dismissed first so the dialog closes on failure
												// too; any exception in parsing or view updates is
												// only printed.
												mKProgressHUD.dismiss();
												try {
													if (VolleyService.SUCCESS == msg.arg1) {
														JSONObject jsonObject = (JSONObject)msg.obj;
														mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
														// With no subjects every row is hidden, and confirm
														// then refuses to go on.
														if (mSubjectInfos == null || mSubjectInfos.size() <= 0) {
															mRelativeLayout1.setVisibility(View.GONE);
															mTxtView1.setVisibility(View.GONE);
															mRelativeLayout2.setVisibility(View.GONE);
															mTxtView2.setVisibility(View.GONE);
															mRelativeLayout3.setVisibility(View.GONE);
															mTxtView3.setVisibility(View.GONE);
															mRelativeLayout4.setVisibility(View.GONE);
															mTxtView4.setVisibility(View.GONE);
														} else {
															// Sizes 1 to 3 fill that many rows and hide the
															// rest, and 4 fills all four. Any other size leaves
															// the rows as the layout drew them, while
															// mSubjectInfos still holds every entry.
															switch (mSubjectInfos.size()) {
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
																	// With "peijia" the fourth row's icon shows the car
																	// even though getView already hid that row.
																	Bundle bundle = getIntent().getExtras();
																	if (bundle != null && bundle.containsKey("peijia")) {
																		mImageView4.setImageResource(R.drawable.appointment_home_car);
																	}
																	mTxtView1.setText(mSubjectInfos.get(0).getName());
																	mTxtView2.setText(mSubjectInfos.get(1).getName());
																	mTxtView3.setText(mSubjectInfos.get(2).getName());
																	mTxtView4.setText(mSubjectInfos.get(3).getName());
																	break;
																default:
																	break;
															}
														}
													} else {
														ToastUtils.centerToast(OrderActivity.this, "查询科目信息失败");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

	/**
	 * 选择日期
	 * 
	 * @param view
	 */
	public void toChooseDate(View view) {
		// In mode 2 the part held by mLinearDate is hidden before the overlay opens; in every
		// other mode it is shown.
		if (mIndex == 2) {
			mLinearDate.setVisibility(View.GONE);
		} else {
			mLinearDate.setVisibility(View.VISIBLE);
		}
		mLinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择地址
	 * 
	 * @param view
	 */
	public void toChooseAddress(View view) {
		Intent intent = new Intent(this, ChooseAddressActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.relative_1:
			case R.id.subject_1:
				// Each subject row stores its position in mIndex and moves the car icon to itself;
				// the other three get the line icon.
				mIndex = 0;
				mImageView1.setImageResource(R.drawable.appointment_home_car);
				mImageView2.setImageResource(R.drawable.appointment_home_line);
				mImageView3.setImageResource(R.drawable.appointment_home_line);
				mImageView4.setImageResource(R.drawable.appointment_home_line);
				break;

			case R.id.relative_2:
			case R.id.subject_2:
				mIndex = 1;
				mImageView1.setImageResource(R.drawable.appointment_home_line);
				mImageView2.setImageResource(R.drawable.appointment_home_car);
				mImageView3.setImageResource(R.drawable.appointment_home_line);
				mImageView4.setImageResource(R.drawable.appointment_home_line);
				break;

			case R.id.relative_3:
			case R.id.subject_3:
				mIndex = 2;
				mImageView1.setImageResource(R.drawable.appointment_home_line);
				mImageView2.setImageResource(R.drawable.appointment_home_line);
				mImageView3.setImageResource(R.drawable.appointment_home_car);
				mImageView4.setImageResource(R.drawable.appointment_home_line);
				break;

			case R.id.relative_4:
			case R.id.subject_4:
				mIndex = 3;
				mImageView1.setImageResource(R.drawable.appointment_home_line);
				mImageView2.setImageResource(R.drawable.appointment_home_line);
				mImageView3.setImageResource(R.drawable.appointment_home_line);
				mImageView4.setImageResource(R.drawable.appointment_home_car);
				break;

			case R.id.activity_order_btn:
				// Stops quietly if NetWorkHelper reports no network.
				if (!NetWorkHelper.isNetworkAvailable(this, true))
					return;
				// 检验
				if (mSubjectInfos == null || mSubjectInfos.size() == 0) {
					ToastUtils.centerToast(this, "没有查询到科目信息，无法预约");
					return;
				}
				String address = mTxtAddress.getText().toString().trim();
				if (TextUtils.isEmpty(address)) {
					ToastUtils.centerToast(this, "请选择接送地点");
					return;
				}
				// Inside this class the time text is set only where mStartDate and both hours are
				// set too.
				String date = mTxtTime.getText().toString();
				if (TextUtils.isEmpty(date)) {
					ToastUtils.centerToast(this, "请选择练车时间");
					return;
				}

				Intent intent = null;
				// mIndex must be a valid position in mSubjectInfos; with "peijia", for example,
				// the server must return at least four subjects. A subject named "长训" opens
				// LongTrainingActivity and any other name opens OrderListActivity.
				if (mSubjectInfos.get(mIndex).getName().equals("长训")) {
					intent = new Intent(this, LongTrainingActivity.class);
				} else {
					intent = new Intent(this, OrderListActivity.class);
				}
				intent.putExtra("Subject", mSubjectInfos.get(mIndex).getId());
				intent.putExtra("SubjectName", mSubjectInfos.get(mIndex).getName());
				intent.putExtra("trainDate", mStartDate);
				// The hours go out as strings, while districtId goes out as an int.
				intent.putExtra("beginTime", mStartTime + "");
				intent.putExtra("endTime", mEndTime + "");
				intent.putExtra("pickUpLocation", address);
				intent.putExtra("districtId", mAreaId);
				startActivity(intent);
				break;

			case R.id.scrollview_img:
				// scrollTo takes an absolute offset, so the third tap asks for x = 1200;
				// HorizontalScrollView stops at its end, but the count keeps growing.
				mClickCount++;
				mHorizontalScrollView.scrollTo(mClickCount * 400, 0);
				break;

			case R.id.btn_datetime_cancel:
				mLinearLayout.setVisibility(View.GONE);
				break;

			case R.id.btn_datetime_sure:
				// Wheel positions are turned into hours through mDateArr; positions 1 and 4 give 9
				// and 12, a span of 3 that passes.
				mStartTime = mDateArr[mStrArrayWheelViewHour.getCurrentItem()];
				mEndTime = mDateArr[mStrArrayWheelViewSecond.getCurrentItem()];
				// The end must be later than the start and at least two hours after it; 9 to 10 is
				// rejected. On rejection the overlay stays open.
				if (mStartTime >= mEndTime) {
					ToastUtils.centerToast(OrderActivity.this, "结束时间必须大于开始时间");
				} else if (mEndTime - mStartTime < 2) {
					ToastUtils.centerToast(OrderActivity.this, "预约时间应不小于两小时");
				} else {
					// The date always comes from the highlighted tab; tab 0 gives getDate(1),
					// tomorrow.
					mStartDate = getDate(mCurrentIndex + 1, "yyyy-MM-dd");
					mTxtTime.setText(mStartDate + "   " + mStartTime + "点-" + mEndTime + "点");
					mLinearLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every non-null result is read, whatever the request or result code; a missing extras
		// bundle throws, and the catch below only prints it.
		if (data != null) {
			try {
				mTxtAddress.setText(data.getExtras().getString("address"));
				mAreaId = data.getExtras().getInt("addressId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// hour and minute are start and end wheel positions; the call (0, 2) maps through mDateArr to
	// 8 and 10. Both wheels wrap around.
	private void initTime_2(int hour, int minute) {
		mStrArrayWheelViewHour.setAdapter(new NumericWheelAdapter(8, 20, 4));
		mStrArrayWheelViewHour.setCurrentItem(hour);
		mStrArrayWheelViewHour.setCyclic(true);

		mStrArrayWheelViewSecond.setAdapter(new NumericWheelAdapter(8, 20, 4));
		mStrArrayWheelViewSecond.setCurrentItem(minute);
		mStrArrayWheelViewSecond.setCyclic(true);

		mStrArrayWheelViewDay.setVisibility(View.GONE);
	}

	// Adds i days to the current time and formats it with the default time zone; getDate(1,
	// "yyyy-MM-dd") is tomorrow's full date, and "dd" gives only the day of the month.
	private String getDate(int i, String format) {
		Date date = new Date();// 取时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, i);// 把日期往后增加i天.整数往后推,负数往前移动
		date = calendar.getTime(); // 这个时间就是日期往后推i天的结果
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(date);
		System.out.println(dateString);
		return dateString;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the overlay if it is showing; only a second press leaves.
		if (mLinearLayout != null && mLinearLayout.isShown()) {
			mLinearLayout.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the detector, which calls onFling.
		return mDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		// The distance is start x minus end x. A swipe more than 100 pixels to the left is
		// consumed and does nothing; more than 100 pixels to the right finishes.
		if (e1.getX() - e2.getX() > 100) {
			return true;
		} else if (e1.getX() - e2.getX() < -100) {
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance's reference if it was created before this one is
		// destroyed.
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}
}
