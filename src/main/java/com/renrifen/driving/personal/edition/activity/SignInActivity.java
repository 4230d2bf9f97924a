/*
 * Shows a coach's profile and lets the learner sign in for a practice session already held with
 * that coach. initWeight reads the CoachInfo extra, fills the header and requests the city's
 * subject list; subjectHandler stores that list and the id and price of the selected subject. The
 * user then picks a subject through DrivingTypeDialog and a day and hour range in a bottom wheel
 * dialog, and onClick handles the clicks from both. toSignIn posts the reservation from the shared
 * fields mSubjectId, mPrice, mStartDate, mStartTime and mEndTime, and insertReservationHandler
 * either opens the order detail or shows a toast for the error code.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;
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
 * 给教练签到界面
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView mCircleImageView;
	private TextView mTxtCoachName, mTxtScore, mTxtSubjectChoose, mTxtTime, mTxtPrice;
	private RatingBar mRatingBar;
	private StrArrayWheelView mStartTimeWv, mEndTimeWv;
	// 选择科目dialog
	private String[] mStrSubjectArr;

	/**
	 * Hours offered on the two wheels. A wheel's current item is used as an index into this array,
	 * so the wheel items and this array must have the same order and length.
	 */
	private int[] mDateArr;
	/**
	 * mStartDate stays null until the time dialog is confirmed, and toSignIn refuses to post while
	 * it is empty.
	 */
	private String mSubjectName, mStartDate;
	/**
	 * mCurrentIndex is the selected day chip, 0 to 6, where 6 is today and the day offset is
	 * mCurrentIndex - 6.
	 */
	private int mStartTime, mEndTime, mCurrentIndex;
	private Dialog wheelDialog;
	private List<TextView> mTextViews;

	/**
	 * Stays 0 until a subject name matches an entry of the loaded list.
	 */
	private int mSubjectId;// 科目ID

	private CoachInfo mCoachInfo;

	private float mPrice;// 价格

	private KProgressHUD mKProgressHUD;

	/**
	 * Null until the list loads and reset to null when parsing fails, which toSignIn treats as
	 * "not loaded".
	 */
	private List<SubjectInfo> mSubjectInfos;// 科目列表

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_sign_in;
	}

	@Override
	public void initWeight() {
		// Nineteen whole hours, 6 through 24.
		mDateArr = new int[] { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };

		mTxtTime = (TextView) findViewById(R.id.activity_sign_in_time);
		mTxtPrice = (TextView) findViewById(R.id.price);
		mCircleImageView = (CircleImageView) findViewById(R.id.activity_order_detail_photo);
		mTxtCoachName = (TextView) findViewById(R.id.activity_order_detail_coach_name);
		mTxtScore = (TextView) findViewById(R.id.activity_order_detail_score);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mTxtSubjectChoose = (TextView) findViewById(R.id.activity_coach_subject_choose);
		// These labels are compared with the server's subject names, so a match needs exactly the
		// same text.
		mStrSubjectArr = new String[] { "科目二", "科目三" };

		// The caller must pass a CoachInfo under "coachInfo", because the lines below read it
		// without a null check.
		mCoachInfo = (CoachInfo) getIntent().getSerializableExtra("coachInfo");

		// 加载图片
		ImageLoaderUtils.loadImage(this, mCoachInfo.getImageUrl(), mCircleImageView, R.drawable.default_avt);
		mTxtCoachName.setText(mCoachInfo.getRealName());
		mTxtScore.setText("(" + mCoachInfo.getRanking() + "分)");
		mRatingBar.setRating(mCoachInfo.getRanking());

		// The default matches the first choice label, so the price of 科目二 is shown once the list
		// arrives.
		mSubjectName = "科目二";

		getSubjectInfo();

		setListener();
	}

	/**
	 * ACTION_DIAL only opens the dialer with the coach's number filled in, and the user still
	 * places the call.
	 */
	public void toCall(View view) {
		try {
			Intent callPhone = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mCoachInfo.getTel()));
			startActivity(callPhone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		mTxtTime.setOnClickListener(this);
		mTxtSubjectChoose.setOnClickListener(this);
		findViewById(R.id.ll_coach_about).setOnClickListener(this);
	}

	Handler subjectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			// Only arg1 == VolleyService.SUCCESS is handled. On any other result the subject id stays 0 and the price
			// stays 0.0 until a subject is picked.
			if (msg.arg1 == VolleyService.SUCCESS) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// If several entries share the selected name, the loop leaves the id and price
					// of the last one.
					mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
					for (SubjectInfo subjectInfo : mSubjectInfos) {
						if (subjectInfo.getName().equals(mSubjectName)) {
							mSubjectId = subjectInfo.getId();
							mPrice = subjectInfo.getPrice();
							mTxtPrice.setText(mPrice + "元/小时");
						}
					}
				} catch (Exception e) {
					// The handler does nothing else on failure, so the price text keeps its
					// previous value.
					mSubjectInfos = null;
					e.printStackTrace();
				}
			}
		}
	};

	// 获取科目列表
	private void getSubjectInfo() {
		// The HUD is kept in a field because the response handler dismisses it.
		mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
		String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListWithPriceByCityId);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Needs BaseApplication.mCityInfo to be set before this screen opens.
		params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(subjectUrl, params, subjectHandler, 1);
	}

	/**
	 * 获取日期
	 */
	private String getDate(int changeDay, String format) {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, changeDay);
		date = calendar.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String dateString = formatter.format(date);
		System.out.println(dateString);
		return dateString;
	}

	public void toFinish(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_coach_about:
			Intent intentCoach = new Intent(this, CoachDetailActivity.class);
			intentCoach.putExtra("coachId", mCoachInfo.getId());
			startActivity(intentCoach);
			break;
		// Each day chip stores its index and re-highlights the chips. The date itself is only
		// computed when the dialog is confirmed.
		case R.id.tv_date_0:
			mCurrentIndex = 0;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_1:
			mCurrentIndex = 1;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_2:
			mCurrentIndex = 2;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_3:
			mCurrentIndex = 3;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_4:
			mCurrentIndex = 4;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_5:
			mCurrentIndex = 5;
			setTextView(mCurrentIndex);
			break;
		case R.id.tv_date_6:
			mCurrentIndex = 6;
			setTextView(mCurrentIndex);
			break;
		case R.id.activity_coach_subject_choose:
			final DrivingTypeDialog drivingTypeDialog = new DrivingTypeDialog(this, mStrSubjectArr);
			drivingTypeDialog.show();
			drivingTypeDialog.setTitleMsg("请选择预约科目");
			drivingTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// mPosition is -1 when the dialog closes without a choice, and the current
					// subject is then kept.
					if (drivingTypeDialog.mPosition != -1) {
						mSubjectName = mStrSubjectArr[drivingTypeDialog.mPosition];
						// 科目列表可能尚未加载成功
						if (mSubjectInfos != null) {
							for (SubjectInfo subjectInfo : mSubjectInfos) {
								if (subjectInfo.getName().equals(mSubjectName)) {
									mSubjectId = subjectInfo.getId();
									mPrice = subjectInfo.getPrice();
								}
							}
						}
						mTxtSubjectChoose.setText(mSubjectName);
						// If the list has not loaded, the label changes but the price shown is the
						// old value, which is 0.0 at first.
						mTxtPrice.setText(mPrice + "元/小时");
					}
				}
			});
			break;
		case R.id.activity_sign_in_time:
			buildChoiceTimeDialog();
			break;
		case R.id.btn_cancel:
			wheelDialog.dismiss();
			break;
		case R.id.btn_sure:
			// Wheel positions become hours, for example item 2 gives mDateArr[2] = 8.
			mStartTime = mDateArr[mStartTimeWv.getCurrentItem()];
			mEndTime = mDateArr[mEndTimeWv.getCurrentItem()];
			// Equal hours are rejected as well, so every session lasts at least one hour.
			if (mStartTime >= mEndTime) {
				ToastUtils.centerToast(this, "结束时间必须大于开始时间");
				return;
			}

			// Index 6 gives today and index 0 gives six days ago.
			String startDay = getDate(mCurrentIndex - 6, "yyyyMMdd");
			String currentDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String currentHour = new SimpleDateFormat("HH").format(new Date());
			if (startDay.equals(currentDay)) {
				// Only for today, the session must already be over: at 15:40 currentHour is 15, so
				// an end of 16 is rejected and an end of 15 is accepted.
				if (mEndTime > Integer.parseInt(currentHour)) {
					ToastUtils.centerToast(this, "结束时间必须小于当前时间");
					return;
				}
			}

			// 选中日期
			mStartDate = getDate(mCurrentIndex - 6, "yyyy-MM-dd");
			// Shows the choice, for example "yyyy-MM-dd   8点-10点".
			mTxtTime.setText(mStartDate + "   " + mStartTime + "点-" + mEndTime + "点");
			wheelDialog.dismiss();
			break;
		}
	}

	/**
	 * 设置日期TextView
	 */
	private void setTextView(int index) {
		// Only the chip at index gets the green circle, and all the others get black text on
		// white.
		for (int i = 0; i < mTextViews.size(); i++) {
			TextView textView = mTextViews.get(i);
			if (i == index) {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.setBackgroundResource(R.drawable.bg_circle_green);
			} else {
				textView.setTextColor(getResources().getColor(R.color.black));
				textView.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}

	///////////////////////////////////////////////// 时间选择器 ///////////////////////////////////////////////////////////

	private void buildChoiceTimeDialog() {
		// Every opening starts from today, which matches the chip highlighted in getDialogSubView.
		mCurrentIndex = 6;
		View dialogView = View.inflate(this, R.layout.dialog_wheel_time, null);
		getDialogSubView(dialogView);
		wheelDialog = new Dialog(this, R.style.action_sheet);
		wheelDialog.setContentView(dialogView);
		wheelDialog.setCanceledOnTouchOutside(true);
		Window window = wheelDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ScreenUtils.getScreenWidth(this);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.action_sheet_animation);
		wheelDialog.show();
	}

	/**
	 * 获取dialog的控件
	 */
	private void getDialogSubView(View dialogView) {
		// The list order must match the tv_date_N ids, because onClick and setTextView both use
		// the same index.
		mTextViews = new ArrayList<TextView>();

		TextView tvDate0 = (TextView) dialogView.findViewById(R.id.tv_date_0);
		TextView tvDate1 = (TextView) dialogView.findViewById(R.id.tv_date_1);
		TextView tvDate2 = (TextView) dialogView.findViewById(R.id.tv_date_2);
		TextView tvDate3 = (TextView) dialogView.findViewById(R.id.tv_date_3);
		TextView tvDate4 = (TextView) dialogView.findViewById(R.id.tv_date_4);
		TextView tvDate5 = (TextView) dialogView.findViewById(R.id.tv_date_5);
		TextView tvDate6 = (TextView) dialogView.findViewById(R.id.tv_date_6);
		tvDate0.setOnClickListener(this);
		tvDate1.setOnClickListener(this);
		tvDate2.setOnClickListener(this);
		tvDate3.setOnClickListener(this);
		tvDate4.setOnClickListener(this);
		tvDate5.setOnClickListener(this);
		tvDate6.setOnClickListener(this);

		mTextViews.add(tvDate0);
		mTextViews.add(tvDate1);
		mTextViews.add(tvDate2);
		mTextViews.add(tvDate3);
		mTextViews.add(tvDate4);
		mTextViews.add(tvDate5);
		mTextViews.add(tvDate6);

		for (int i = 0; i < mTextViews.size(); i++) {
			// Each chip shows its day of month, running from six days ago up to today.
			mTextViews.get(i).setText(getDate(i - 6, "dd"));
		}

		mTextViews.get(6).setTextColor(getResources().getColor(R.color.white));
		mTextViews.get(6).setBackgroundResource(R.drawable.bg_circle_green);

		mStartTimeWv = (StrArrayWheelView) dialogView.findViewById(R.id.wv_start_time);
		mEndTimeWv = (StrArrayWheelView) dialogView.findViewById(R.id.wv_end_time);

		dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_sure).setOnClickListener(this);

		// Both wheels start at item 0, that is 6 o'clock, so confirming without scrolling fails
		// the end-after-start check.
		mStartTimeWv.setAdapter(new NumericWheelAdapter(6, 24, 4));
		mStartTimeWv.setCurrentItem(0);
		mStartTimeWv.setCyclic(true);

		mEndTimeWv.setAdapter(new NumericWheelAdapter(6, 24, 4));
		mEndTimeWv.setCurrentItem(0);
		mEndTimeWv.setCyclic(true);

	}

	////////////////////////////////////// 给教练签到 ////////////////////////////////////////////////

	Handler insertReservationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before parsing, so the HUD closes even when the parsing below throws.
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					// The order returned in "data" is passed to OrderDetailActivity, and this
					// screen closes so that Back does not return to it.
					OrderInfo orderInfo = JSON.parseObject(((JSONObject) msg.obj).getString("data"), OrderInfo.class);
					// 提示签到成功
					ToastUtils.centerToastWithPic(SignInActivity.this, "签到成功", R.drawable.icon_toast_sucess);
					Intent intent = new Intent(SignInActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderInfo", orderInfo);
					startActivity(intent);
					finish();

				} else {
					JSONObject object = (JSONObject) msg.obj;
					// Known server codes get their own message, and any other code gets the
					// generic failure toast. A response without "code" throws and is caught below,
					// so no toast is shown.
					if (object.getInt("code") == 511) {
						ToastUtils.centerToast(SignInActivity.this, "您在这个时间段已经签到");
					} else if (object.getInt("code") == 1000) {
						ToastUtils.centerToast(SignInActivity.this, "系统繁忙");
					} else if (object.getInt("code") == 125) {
						ToastUtils.centerToast(SignInActivity.this, "教练在该时段已被签到");
					} else {
						ToastUtils.centerToast(SignInActivity.this, "签到失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 给教练签到
	 */
	public void toSignIn(View view) {
		// The checks run in order: the time must be chosen first, then the subject list must have
		// loaded. A missing list starts a new request, and the user has to tap again.
		if (TextUtils.isEmpty(mStartDate)) {
			ToastUtils.centerToast(this, "请选择练车时间");
		} else if (mSubjectInfos == null) {
			ToastUtils.centerToast(this, "科目信息加载失败，请重试");
			getSubjectInfo();
		} else {
			mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在签到");
			String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The subject id and price come from the last successful match. If the subject list
			// never loaded, it is requested again instead of signing in.
			params.add(new BasicNameValuePair("subject", mSubjectId + ""));
			params.add(new BasicNameValuePair("trainDate", mStartDate));
			params.add(new BasicNameValuePair("beginTime", mStartTime + ""));
			params.add(new BasicNameValuePair("endTime", mEndTime + ""));
			// The fixed values pickUpLocation "无", mode "S", changeMode "true" and
			// isTrainingRegister "2" are always sent unchanged.
			params.add(new BasicNameValuePair("pickUpLocation", "无"));
			params.add(new BasicNameValuePair("mode", "S"));
			params.add(new BasicNameValuePair("coachId", mCoachInfo.getId() + ""));
			params.add(new BasicNameValuePair("price", mPrice + ""));
			params.add(new BasicNameValuePair("changeMode", "true"));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			params.add(new BasicNameValuePair("isTrainingRegister", "2"));
			// The request code 3 is passed on with the request, as 1 is for the subject list.
			VolleyService.doPost(url, params, insertReservationHandler, 3);
		}
	}

}
