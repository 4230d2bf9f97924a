/*
 * Shows one coach's profile and training plans and lets the learner book a session with that
 * coach. On setup it reads the coach's details from the launching intent and fills the header. It
 * then chains two server calls: the city's subject list is fetched, the chosen subject name is
 * matched to its id, and only then are the coach's plans for that subject fetched into the list. A
 * CoachBookEvent received over EventBus opens a confirmation dialog whose accept button posts the
 * reservation; on success the coach is saved locally as the last booked coach. The progress dialog
 * field is shared by these requests, and the response handlers dismiss whichever instance is
 * current.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.CoachDetailsAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog.ITipDialogListener;
import com.renrifen.driving.personal.edition.event.CoachBookEvent;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.CoachTrainingPlanInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 教练预约界面
 * 
 */
@SuppressLint("HandlerLeak")
public class CoachOrderDetailsActivity extends BaseActivity implements
		OnClickListener {
	private ListView mListView;
	private CircleImageView mCircleImageView;
	private RelativeLayout mRelativeLayout;
	private RatingBar mRatingBar;
	private TextView mTxtPrice, mTxtYears, mTxtScore, mTxtCoachName,mTxtSubjectChoose,mTxtAddTextView;
	private int mCoachId;// 教练id
	private String mImageUrl;// 教练头像
	private String mCoachName;// 教练姓名
	private int mCoachYear;// 教练驾龄
	private String mPrice;// 价格
	private float mRanking;// 评分
	private String mSubjectName;// 科目名称
	/**
	 * Subjects returned for the city; used to turn a subject name into its id, both after the
	 * first load and when the user picks another subject.
	 */
	private List<SubjectInfo> mSubjectInfos;
	private List<CoachTrainingPlanInfo> mCoachTrainingPlanInfos;
	/**
	 * Replaced each time a request that shows a progress indicator starts; handlers dismiss
	 * whatever instance is current.
	 */
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Stays 0 until a subject name is matched in the subject list, and is sent as-is in both the
	 * plan query and the reservation.
	 */
	private int mSubjectId;
	private boolean mIsAgain;//辨別是再次预约过来的还是教练培训过来的
	/**
	 * mTrainingFieldId is never null after initData: a missing extra or "0" becomes an empty
	 * string.
	 */
	private String mDistrictId,mTrainingFieldId,mAddress;
	/**
	 * Labels offered by the subject chooser; the chosen index maps straight into this array, and
	 * the label must equal a server subject name for the id to change.
	 */
	private String mStrArr[];
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_coach_order_details;
	}

	@Override
	public void initWeight() {
		mListView = (ListView) findViewById(R.id.activity_book_again_list);
		mCircleImageView = (CircleImageView) findViewById(R.id.item_booking_photo);
		mTxtCoachName = (TextView) findViewById(R.id.item_booking_name);
		mTxtPrice = (TextView) findViewById(R.id.item_booking_price);
		mTxtYears = (TextView) findViewById(R.id.item_booking_year);
		mTxtScore = (TextView) findViewById(R.id.item_booking_score);
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_coach_relative);
		mTxtSubjectChoose = (TextView) findViewById(R.id.activity_coach_subject_choose);
		mTxtAddTextView = (TextView) findViewById(R.id.address);
		// Lets onEventMainThread receive CoachBookEvent; undone in onDestroy.
		EventBus.getDefault().register(this);
		mStrArr = new String[]{"科目二","科目三","陪驾"};
		mTxtSubjectChoose.setOnClickListener(this);
		// Must run after the views are bound, since it writes into the header and address views.
		initData();
		// getSubjectInfo has only queued its request here; the response arrives later on the main
		// thread, so subjectHandler replaces this empty list rather than being overwritten by it.
		mSubjectInfos = new ArrayList<SubjectInfo>();
		// Only sent if a subject id is already known; otherwise subjectHandler queries once the
		// id is resolved.
		if (mSubjectId != 0) {
			queryingCoachTrainingPlan();
		}
	}

	private void initData() {
		// Every value comes from the launching intent's extras, so the activity expects to be
		// started with them present.
		mCoachId = getIntent().getExtras().getInt("coachId");
		mImageUrl = getIntent().getExtras().getString("coachAvt");
		mCoachName = getIntent().getExtras().getString("coachName");
		mCoachYear = getIntent().getExtras().getInt("coachYear");
		mPrice = getIntent().getExtras().getString("coachPrice");
		mRanking = getIntent().getExtras().getFloat("coachScore");
		mDistrictId = getIntent().getExtras().getString("district");
		if (getIntent().getExtras().containsKey("trainingFieldId")) {
			// A field id of "0" is treated like no field: both leave an empty string, which the
			// reservation sends and which is saved later as field id 0.
			if (!getIntent().getExtras().getString("trainingFieldId").equals("0")) {
				mTrainingFieldId = getIntent().getExtras().getString("trainingFieldId");
			}else {
				mTrainingFieldId = "";
			}
		}else {
			mTrainingFieldId = "";
		}
		mAddress = getIntent().getExtras().getString("address");
		mTxtAddTextView.setText("练车场:"+mAddress);
		Bundle bundle = getIntent().getExtras();
		// A "subjectName" extra marks a booking that already knows its subject, so the chooser row
		// is hidden; without it the screen defaults to 科目二 and shows the chooser.
		if (bundle.containsKey("subjectName")) {
			mSubjectName = bundle.getString("subjectName");
			mIsAgain = false;
			mRelativeLayout.setVisibility(View.GONE);
		}else {
			mIsAgain = true;
			mSubjectName = "科目二";
			mRelativeLayout.setVisibility(View.VISIBLE);
		}

		ImageLoaderUtils.loadImage(this, mImageUrl, mCircleImageView,
				R.drawable.default_avt);
		mTxtCoachName.setText(mCoachName);
		// The shown rate is fixed text and does not use the coachPrice extra; mPrice is only
		// written into the saved CoachInfo.
		mTxtPrice.setText("100.0/小时");
		mTxtYears.setText(mCoachYear+"年驾龄");
		mTxtScore.setText("("+mRanking+"分)");
		mRatingBar.setRating(mRanking);
		// Starts the request chain; its progress dialog stays up until the plan query returns or
		// the subject query fails.
		getSubjectInfo();
	}

	/**
	 * 获取科目信息
	 */
	private void getSubjectInfo() {
		try {
			mMyProgressDialog = new MyProgressDialog(CoachOrderDetailsActivity.this, "");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Depends on BaseApplication.mCityInfo being set before this screen opens.
			params.add(new BasicNameValuePair("cityId",BaseApplication.mCityInfo.getId()+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(subjectUrl, params, subjectHandler, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the subject list response, treating an arg1 of 1 as success. Each subject whose name
	 * equals mSubjectName sets mSubjectId, so with duplicate names the last wins and with no match
	 * the id is unchanged. The plan query is then posted 100 ms later. On a parse error or
	 * non-success result the dialog is dismissed and no plan query is sent; only the non-success
	 * path shows a toast.
	 */
	Handler subjectHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mSubjectInfos = JSON.parseArray(jsonObject.getString("data"),
							SubjectInfo.class);
					for (SubjectInfo subjectInfo : mSubjectInfos) {
						if (subjectInfo.getName().equals(mSubjectName)) {
							mSubjectId = subjectInfo.getId();
						}
					}
					new Handler().postDelayed(new Runnable() {
						public void run() {
							queryingCoachTrainingPlan();
						}
					}, 100L);
				} catch (Exception e) {
					mMyProgressDialog.dismiss();
					return;
				}
			} else {
				ToastUtils.centerToast(CoachOrderDetailsActivity.this,"查询数据失败");
				mMyProgressDialog.dismiss();
				return;
			}
		}
	};

	/**
	 * 查询培训方案
	 */
	private void queryingCoachTrainingPlan() {
		// Called after the subject list loads and after each subject change; its response replaces
		// the list adapter.
		String queryingCoachTrainingPlan = getString(R.string.server_ip) + 
				getString(R.string.queryingCoachTrainingPlan);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		params.add(new BasicNameValuePair("subjectId", mSubjectId+""));
		params.add(new BasicNameValuePair("coachId", mCoachId+""));
		VolleyService.dopost(queryingCoachTrainingPlan, params, handler, 0);
	}

	/**
	 * 返回上个界面
	 * 
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	/**
	 * Handles the plan response. The null and isShowing checks matter because a query started from
	 * the subject chooser opens no dialog of its own, so the earlier one may already be gone. On
	 * success a new adapter replaces the old list; on failure the list stays unchanged with no
	 * message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
				mMyProgressDialog.dismiss();
			}
			if (msg.arg1 == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mCoachTrainingPlanInfos = JSON.parseArray(jsonObject.getString("data"),
							CoachTrainingPlanInfo.class);
					mListView.setAdapter(new CoachDetailsAdapter(CoachOrderDetailsActivity.this,
							mCoachTrainingPlanInfos));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Each CoachBookEvent opens its own confirmation dialog. Only the right button sends a
	 * reservation, combining the event's date, start and end times with this screen's subject,
	 * coach, district, field and address; the left button does nothing further.
	 */
	public void onEventMainThread(final CoachBookEvent coachBookEvent) {
		final TipDialog tipDialog = new TipDialog(CoachOrderDetailsActivity.this, "您确定要预约吗?");
		tipDialog.show();
		tipDialog.setListener(new ITipDialogListener() {

			@Override
			public void clickRight() {
				mMyProgressDialog = new MyProgressDialog(CoachOrderDetailsActivity.this, "");
				mMyProgressDialog.show();
				mMyProgressDialog.setDialogBg(R.color.transparent);
				String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Whatever the last subject match produced, or 0 if none matched yet.
				params.add(new BasicNameValuePair("subject", mSubjectId + ""));
				params.add(new BasicNameValuePair("trainDate", coachBookEvent.getTrainTime()));
				params.add(new BasicNameValuePair("beginTime", coachBookEvent.getStartTime() + ""));
				params.add(new BasicNameValuePair("endTime", coachBookEvent.getEndTime() + ""));
				params.add(new BasicNameValuePair("pickUpLocation", mAddress));
				params.add(new BasicNameValuePair("districtId",mDistrictId+""));
				params.add(new BasicNameValuePair("mode", "S"));
				params.add(new BasicNameValuePair("coachId", mCoachId+""));
				// Fixed price, independent of the coachPrice extra.
				params.add(new BasicNameValuePair("price", "100.0"));
				params.add(new BasicNameValuePair("changeMode", "true"));
				params.add(new BasicNameValuePair("trainingFieldId", mTrainingFieldId+""));
				params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
				VolleyService.dopost(url, params, insertReservationHandler, 3);
			}

			@Override
			public void clickLeft() {

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Handles the reservation result. On success the screen closes either way: a repeat booking
	 * posts MyOrderEvent(-100, null), while a first booking opens MyOrderActivity first. finish()
	 * does not end this method, so the local save below still runs.
	 */
	Handler insertReservationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mMyProgressDialog.dismiss();
			if (msg.arg1 == 1) {
				ToastUtils.centerToastWithPic(CoachOrderDetailsActivity.this, "预约成功",
						R.drawable.icon_toast_sucess);
				if (mIsAgain) {
					EventBus.getDefault().post(new MyOrderEvent(-100, null));
					finish();
				}else {
					startActivity(new Intent(CoachOrderDetailsActivity.this,
							MyOrderActivity.class));
					finish();
				}
				// Clearing the whole CoachInfo table before inserting keeps at most one saved
				// coach, the last one booked.
				DaoSession.getInstance_2(CoachOrderDetailsActivity.this).delete("CoachInfo", null);//删除教练表中所有保存数据
				CoachInfo coachInfo = new CoachInfo();
				coachInfo.setId(mCoachId);
				coachInfo.setImageUrl(mImageUrl);
				coachInfo.setRealName(mCoachName);
				coachInfo.setExperienceYears(mCoachYear);
				coachInfo.setPrice(mPrice+"");
				coachInfo.setRanking(mRanking);
				coachInfo.setWorkDistrict(mDistrictId);
				if(TextUtils.isEmpty(mTrainingFieldId)){
					coachInfo.setTrainingFieldId(0);
				}else{
					// A non-empty field id must be numeric, or Integer.valueOf throws; "12" is
					// stored as 12.
					coachInfo.setTrainingFieldId(Integer.valueOf(mTrainingFieldId));
				}
				if(TextUtils.isEmpty(mAddress)){
					coachInfo.setHomeAddress("");
				}else{
					coachInfo.setHomeAddress(mAddress);
				}
				DaoSession.getInstance_2(CoachOrderDetailsActivity.this).insert("CoachInfo", CoachInfo.class, coachInfo);//保存上次预约教练数据
			}else {
				// A failed booking keeps the screen open so the user can try again.
				ToastUtils.centerToast(CoachOrderDetailsActivity.this, "预约失败");
				return;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_coach_subject_choose:// 选择预约科目
			final DrivingTypeDialog drivingTypeDialog = new DrivingTypeDialog(this, mStrArr);
			drivingTypeDialog.show();
			drivingTypeDialog.setTitleMsg("请选择预约科目");
			drivingTypeDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					// A position of -1 means the dialog closed without a choice, so subject and
					// list stay as they are.
					if (drivingTypeDialog.mPosition == -1) {
						return;
					}
					// Example: position 1 gives 科目三; if the subject list holds a 科目三 entry its id
					// replaces mSubjectId, otherwise the old id stays while the label still
					// changes.
					mSubjectName = mStrArr[drivingTypeDialog.mPosition];
					for (SubjectInfo subjectInfo : mSubjectInfos) {
						if (subjectInfo.getName().equals(mSubjectName)) {
							mSubjectId = subjectInfo.getId();
						}
					}
					mTxtSubjectChoose.setText(mSubjectName);
					queryingCoachTrainingPlan();
				}
			});
			break;

		default:
			break;
		}
	}
}
