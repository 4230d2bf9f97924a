/*
 * A booking form for a long-training session. On init it shows a HUD and fetches the subject list
 * for the current city; the handler stores the list and dismisses the HUD. A bottom dialog of 14
 * day buttons sets the date, with the hours fixed at 7 to 24. `ChooseAddressActivity` returns the
 * pickup address and district id. The booking click needs network, a subject named "长训", an
 * address and a date, and then opens `LongTrainingActivity` with all of these as extras.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.DensityUtil;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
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
 * 在线预约长训
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class LongTrainOrderActivity extends BaseActivity implements View.OnClickListener {
	// Static handle to the live instance; `onDestroy` clears it only if it still points to this
	// instance, so a newer instance's handle is not erased.
	public static Activity mActivity;
	private TextView mTime;
	private TextView mPlace;
	// Index of the highlighted day button, where 0 is tomorrow; it survives dialog rebuilds, so
	// reopening shows the last pick highlighted.
	private int mCurrentIndex=0;
	private KProgressHUD mKProgressHUD;
	private List<SubjectInfo> mSubjectInfos;
	private Dialog mDateDialog;
	private LinearLayout mDateLl;
	private String[] mStrArr;
	private TextView[] mTextViews;
	private  int mAreaId;
	// Null until a day button is clicked; the day click also sets `mStartTime` and `mEndTime`.
	private String   mStartDate;
	private int   mStartTime;
	private int  mEndTime;
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_long_train_order;
	}

	@Override
	public void initWeight() {
		mActivity=this;
		getView();
		mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
		getSubjectInfo();
	}

	private void getView() {
		mTime = (TextView) findViewById(R.id.tv_time);
		mPlace = (TextView) findViewById(R.id.tv_place);
		findViewById(R.id.rl_time).setOnClickListener(this);
		findViewById(R.id.rl_place).setOnClickListener(this);
		findViewById(R.id.ll_yuyue).setOnClickListener(this);
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取科目，判断是否有长训
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (VolleyService.SUCCESS == msg.arg1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// If the request fails, `mSubjectInfos` stays null and booking is refused
					// later by `getLongTrain`.
					mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 获取科目信息
	 */
	private void getSubjectInfo() {
		String url = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Dereferences `BaseApplication.mCityInfo` directly, so city info must be loaded before
		// this screen opens.
		params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(url, params, handler, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_time:
			buildDateDialog();
			break;
		case R.id.rl_place:
			Intent intent = new Intent(this, ChooseAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.ll_yuyue:
			// 预约
			if (NetWorkHelper.isNetworkAvailable(this, true)) {
				SubjectInfo longTrain = getLongTrain();
				if (longTrain == null) {
					ToastUtils.centerToast(this, "没有查询到科目信息，无法预约");
					break;
				}
				String address = mPlace.getText().toString().trim();
				if (TextUtils.isEmpty(address)) {
					ToastUtils.centerToast(this, "请选择接送地点");
					break;
				}
				// `mTime` is only filled by a day click, so passing this check means `mStartDate`,
				// `mStartTime` and `mEndTime` are set.
				String date = mTime.getText().toString();
				if (TextUtils.isEmpty(date)) {
					ToastUtils.centerToast(this, "请选择练车时间");
					break;
				}
				intent = new Intent(this, LongTrainingActivity.class);
				intent.putExtra("Subject",  longTrain.getId());
				intent.putExtra("SubjectName", longTrain.getName());
				intent.putExtra("trainDate", mStartDate);
				intent.putExtra("beginTime", mStartTime+"");
				intent.putExtra("endTime", mEndTime+"");
				intent.putExtra("pickUpLocation", address);
				// Sent as an int; it is 0 if no address result has set it.
				intent.putExtra("districtId", mAreaId);
				startActivity(intent);
				break;
			}
		}
	}

	// Inflates a fresh layout on every open, so `mDateLl` starts empty and day buttons are never
	// added twice.
	private void buildDateDialog() {
		 View dateView = View.inflate(LongTrainOrderActivity.this, R.layout.dialog_long_train_date,null);
		 mDateLl = (LinearLayout) dateView.findViewById(R.id.ll_date);
		 mDateDialog = new Dialog(this, R.style.action_sheet);
		 mDateDialog.setContentView(dateView);
		 mDateDialog.setCanceledOnTouchOutside(true);
		 Window window = mDateDialog.getWindow();
		 WindowManager.LayoutParams lp = window.getAttributes();
		 lp.width = ScreenUtils.getScreenWidth(this); 
		 window.setGravity(Gravity.BOTTOM);
		 window.setWindowAnimations(R.style.action_sheet_animation);
		 initDate();
		 mDateDialog.show();
	}
	
	private void initDate() {
		mStrArr = new String[14];
		// Index `i` stands for today plus `i+1` days; index 0 gets a fixed label instead of a day
		// number.
		mStrArr[0] = "明天";
		for (int dateDay = 1; dateDay < 14; dateDay++) {
			// For example, `dateDay` 1 shows the day of the month two days from today.
			mStrArr[dateDay] = getDate(dateDay+1, "dd");
		}
		mTextViews = new TextView[14];
		for (int i = 0; i < 14; i++) {
			final int index=i;
			mTextViews[i] = new TextView(this);
			int textPadding = DensityUtil.dip2px(this, 5);
			int textWidth = DensityUtil.dip2px(this, 36);
			mTextViews[i].setPadding(textPadding, textPadding, textPadding, textPadding);
			mTextViews[i].setText(mStrArr[i]);
			mTextViews[i].setTextSize(12);
			mTextViews[i].setGravity(Gravity.CENTER);
			mTextViews[i].setTextColor(getResources().getColor(R.color.text_color_66));
			// Each button is 36dp square with weight 1, sharing the row's spare width.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(textWidth, textWidth, 1);
			mDateLl.addView(mTextViews[i], layoutParams);
			mTextViews[i].setClickable(true);
			if(mCurrentIndex==i){
				mTextViews[i].setBackgroundResource(R.drawable.bg_circle_green);
				mTextViews[i].setTextColor(getResources().getColor(R.color.white));
			}
			mTextViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the old selection's colors before highlighting the clicked one, so
					// only one button is green.
					mTextViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.text_color_66));
					mTextViews[mCurrentIndex].setBackgroundResource(R.color.transparent);
					mCurrentIndex=index;
					mTextViews[mCurrentIndex].setBackgroundResource(R.drawable.bg_circle_green);
					mTextViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.white));
					// Uses the same `+1` offset as the labels; for example, index 3 gives the date
					// four days from today as yyyy-MM-dd.
					mStartDate=getDate(mCurrentIndex+1, "yyyy-MM-dd");
					mStartTime=7;
					mEndTime=24;
					mTime.setText(mStartDate+"   "+mStartTime+"点-"+mEndTime+"点");
					mDateDialog.dismiss();
				}
			});
		}
	}

	private SubjectInfo getLongTrain() {
		// 科目列表未取到时视为没有长训
		if (mSubjectInfos == null) {
			return null;
		}
		for (SubjectInfo subjectInfo : mSubjectInfos) {
			// Matches on the exact name, and the first match wins.
			if ("长训".equals(subjectInfo.getName())) {
				return subjectInfo;
			}
		}
		return null;
	}
	
	 @Override 
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	        // Neither `requestCode` nor `resultCode` is checked; any returned intent with extras
	        // updates the address, and backing out with no data leaves it unchanged.
	        if (null != data) { 
	            try {
					 mPlace.setText(data.getExtras().getString("address"));
					 // `Bundle.getInt` yields 0 when "addressId" is absent.
					 mAreaId = data.getExtras().getInt("addressId");
				} catch (Exception e) {
					e.printStackTrace();
				} 
	            
	        } 
	    } 
	 
	 // Adds `day` calendar days to the current time in the default time zone and formats the
	 // result with the pattern in `style`.
	 private String getDate(int day,String style){
	        Date   d=new Date();   
	        Calendar   ca   =   Calendar.getInstance();  
	        ca.setTime(d);   
	        ca.add(Calendar.DATE,day);   
	        d=ca.getTime();
	        SimpleDateFormat   formatter=new SimpleDateFormat(style);     
	        String   ctime=formatter.format(d);  
	        System.out.println(ctime);
	        return ctime;
	 }
}
