/*
 * Shows a coach's profile, taken from the launching intent's extras, above two tabs that swap a
 * booking-time fragment and a coach-about fragment in one container. When a CoachBookEvent arrives
 * over EventBus, the user confirms in a dialog and a reservation request is posted. Its reply
 * comes back on insertReservationHandler, which opens the order detail screen and caches the
 * booked coach in the local store. The fields filled by initData are shared state, read both when
 * the request is built and when the reply is cached. initWeight registers with EventBus and
 * onDestroy unregisters, so events only arrive between those two calls.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.CoachBookEvent;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.fragment.CoachAboutFragment;
import com.renrifen.driving.personal.edition.fragment.YuyueTimeFragment;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.CoachTrainingPlanInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 教练信息和时间选择的界面
 */
@SuppressLint("HandlerLeak")
public class CoachOrderDetailsActivity extends BaseActivity implements View.OnClickListener {


    private FragmentTransaction fragmentTransaction;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    private CircleImageView mCircleImageView;
    private TextView mTxtCoachName,
            mTxtYears,
            mTxtScore,
            mTxtYuyueTime,
            mTxtCoachAbout,
            mTxtAddTextView;

    private View mViewYuyue,
            mViewCoach;


    private KProgressHUD mKProgressHUD;
    /**
     * Index in mFragments of the fragment currently shown, or -1 before the first switch;
     * switchFragment hides this one before showing another.
     */
    private int last = -1;
    private YuyueTimeFragment yuyueTimeFragment;
    private CoachAboutFragment coachAboutFragment;

    /**
     * mTrainingFieldId is "" when the extra is missing or equals "0", otherwise the extra's text;
     * both it and mPrice go into the request and the cached CoachInfo.
     */
    public  String mTrainingFieldId,
            mPrice;
    private String mSubjectName,
            mAddress;
    public int mCoachId;
    private int mSubjectId;
    private int mCoachYear;
    private float mRanking;
    private String mDistrictId;
    private String mCoachName;
    private String mImageUrl;
    private ListView mListView;
    private RatingBar mRatingBar;

    private boolean mIsAgain;// 区分是不是再次预约

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_coach_order_details;
    }

    @Override
    public void initWeight() {
        mListView = (ListView) findViewById(R.id.activity_book_again_list);
        mCircleImageView = (CircleImageView) findViewById(R.id.item_booking_photo);
        mTxtCoachName = (TextView) findViewById(R.id.item_booking_name);
        mTxtYears = (TextView) findViewById(R.id.item_booking_year);
        mTxtScore = (TextView) findViewById(R.id.item_booking_score);
        mTxtAddTextView = (TextView) findViewById(R.id.address);
        mRatingBar = (RatingBar) findViewById(R.id.rating);

        mTxtYuyueTime = (TextView) findViewById(R.id.tv_yuyue_time);
        mTxtCoachAbout = (TextView) findViewById(R.id.tv_coach_about);
        findViewById(R.id.ll_yuyue_time).setOnClickListener(this);
        findViewById(R.id.ll_coach_about).setOnClickListener(this);

        mViewYuyue = findViewById(R.id.view_yuyue);
        mViewCoach = findViewById(R.id.view_coach);
        EventBus.getDefault().register(this);

        mStrArr = new String[]{"科目二", "科目三", "陪驾"};
        initView();
        initData();

        mSubjectInfos = new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initView() {
        mFragments = new ArrayList<>();
        mFragmentManager = getSupportFragmentManager();
        fragmentTransaction = mFragmentManager.beginTransaction();

        yuyueTimeFragment = new YuyueTimeFragment();
        coachAboutFragment = new CoachAboutFragment();
        mFragments.add(yuyueTimeFragment);
        mFragments.add(coachAboutFragment);
        // The result becomes the starting value of last. Both fragment fields are then read back
        // from the list, so they refer to whatever instances the list holds after the call rather
        // than only the ones just created.
        last = takeRestoredFragments(mFragmentManager, mFragments);
        yuyueTimeFragment = (YuyueTimeFragment) mFragments.get(0);
        coachAboutFragment = (CoachAboutFragment) mFragments.get(1);

        // Tab 0, the booking-time fragment, is the one shown when the screen opens.
        switchFragment(0);


    }

    private void initData() {
        // getExtras() is dereferenced on every line here, so the caller must start this activity
        // with extras; missing numeric keys fall back to 0 and missing strings to null.
        mCoachId = getIntent().getExtras().getInt("coachId");
        mImageUrl = getIntent().getExtras().getString("coachAvt");
        mCoachName = getIntent().getExtras().getString("coachName");
        mCoachYear = getIntent().getExtras().getInt("coachYear");
        mPrice = getIntent().getExtras().getString("coachPrice");
        mRanking = getIntent().getExtras().getFloat("coachScore");
        mDistrictId = getIntent().getExtras().getString("district");

        // A training-field id of "0" is treated the same as no id and stored as "", which the
        // reply handler turns back into 0 when caching.
        if (getIntent().getExtras().containsKey("trainingFieldId")) {
            if (!getIntent().getExtras().getString("trainingFieldId").equals("0"))
                mTrainingFieldId = getIntent().getExtras().getString("trainingFieldId");
            else
                mTrainingFieldId = "";
        } else {
            mTrainingFieldId = "";
        }
        mAddress = getIntent().getExtras().getString("address");
        mTxtAddTextView.setText("练车地点:" + mAddress);

        Bundle bundle = getIntent().getExtras();
        // A "subjectName" extra marks a first booking. Without it the screen counts as a repeat
        // booking, and the subject label defaults to "科目二".
        if (bundle.containsKey("subjectName")) {
            mSubjectName = bundle.getString("subjectName");
            mIsAgain = false;
        } else {
            mIsAgain = true;
            mSubjectName = "科目二";
        }
        ImageLoaderUtils.loadImage(this, mImageUrl, mCircleImageView, R.drawable.default_avt);

        mTxtCoachName.setText(mCoachName);
        mTxtYears.setText(mCoachYear + "年驾龄");
        // For a score of 4.5 the label reads "(4.5分)", and the rating bar gets the same 4.5.
        mTxtScore.setText("(" + mRanking + "分)");
        mRatingBar.setRating(mRanking);


    }

    public void toFinish(View view) {
        finish();
    }

    Handler insertReservationHandler = new Handler() {
        // The progress dialog is dismissed first so it closes whatever the outcome. Any exception
        // on either branch, such as a reply without the expected keys, is caught and only printed.
        public void handleMessage(android.os.Message msg) {
            try {
                mKProgressHUD.dismiss();

                // `arg1 == VolleyService.SUCCESS` means success. Otherwise `obj` holds the error reply, and its `code`
                // picks the message: 511 for a slot that is already booked, 1000 for a busy
                // system, and a generic failure for anything else.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    // The reply's "data" string is parsed into the OrderInfo that is handed to
                    // OrderDetailActivity.
                    OrderInfo orderInfo = JSON.parseObject(((JSONObject) msg.obj).getString("data"), OrderInfo.class);
                    //提示预约成功
                    ToastUtils.centerToastWithPic(CoachOrderDetailsActivity.this, "预约成功", R.drawable.icon_toast_sucess);

                    //再来一次预约的订单完成之后，所有页面都退出，跳到预约详情的界面
                    if (mIsAgain) {
                        // Only repeat bookings post OrderEvent with -100 and no payload. Both
                        // branches then open the order detail screen and finish this one.
                        EventBus.getDefault().post(new OrderEvent(-100, null));
                        Intent intent = new Intent(CoachOrderDetailsActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(CoachOrderDetailsActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                        finish();
                    }

                    // delete is called on the CoachInfo table with no filter before the insert
                    // below. The cache is then filled from this screen's fields, not from the
                    // server reply.
                    DaoSession.getInstance(CoachOrderDetailsActivity.this).delete("CoachInfo", null);
                    CoachInfo coachInfo = new CoachInfo();
                    coachInfo.setId(mCoachId);
                    coachInfo.setImageUrl(mImageUrl);
                    coachInfo.setRealName(mCoachName);
                    coachInfo.setExperienceYears(mCoachYear);
                    coachInfo.setPrice(mPrice + "");
                    coachInfo.setRanking(mRanking);
                    coachInfo.setWorkDistrict(mDistrictId);
                    // This reverses the "" mapping from initData, storing 0 for an empty id. A
                    // non-numeric id makes Integer.valueOf throw, which the outer catch swallows
                    // after the toasts and screen change have already happened.
                    if (TextUtils.isEmpty(mTrainingFieldId)) {
                        coachInfo.setTrainingFieldId(0);
                    } else {
                        coachInfo.setTrainingFieldId(Integer.valueOf(mTrainingFieldId));
                    }
                    if (TextUtils.isEmpty(mAddress)) {
                        coachInfo.setHomeAddress("");
                    } else {
                        coachInfo.setHomeAddress(mAddress);
                    }
                    DaoSession.getInstance(CoachOrderDetailsActivity.this).insert("CoachInfo", CoachInfo.class, coachInfo);
                } else {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj.getInt("code") == 511) {
                        ToastUtils.centerToast(CoachOrderDetailsActivity.this, "您这个时间段有预约了不能预约");
                    } else if (obj.getInt("code") == 1000) {
                        ToastUtils.centerToast(CoachOrderDetailsActivity.this, "系统繁忙");
                    } else {
                        ToastUtils.centerToast(CoachOrderDetailsActivity.this, "预约失败");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called by EventBus on the main thread for each CoachBookEvent. The request is sent only if
     * the right button of the confirm dialog is pressed; the left button does nothing.
     */
    public void onEventMainThread(final CoachBookEvent event) {
        final TipDialog tipDialog = new TipDialog(this, "您确定要预约吗?");
        tipDialog.show();
        tipDialog.setListener(new TipDialog.ITipDialogListener() {
            @Override
            public void clickRight() {
                // The loading dialog is kept in mKProgressHUD so the reply handler can dismiss it.
                mKProgressHUD = KProgressUtil.showLoadingDialog(CoachOrderDetailsActivity.this, null);
                String httpUrl = getString(R.string.server_ip) + getString(R.string.insertReservation);
                List<NameValuePair> params = new ArrayList<>();
                // The subject comes from the booking-time fragment's mSubjectId, not from this
                // activity, so it reflects what the user picked in that tab.
                params.add(new BasicNameValuePair("subject", yuyueTimeFragment.mSubjectId + ""));//subject:科目
                params.add(new BasicNameValuePair("trainDate", event.getTrainTime()));//trainDate:日期
                params.add(new BasicNameValuePair("beginTime", event.getStartTime() + ""));//beginTime:开始时间
                params.add(new BasicNameValuePair("endTime", event.getEndTime() + ""));//endTime:结束时间
                params.add(new BasicNameValuePair("pickUpLocation", mAddress));//pickUpLocation:地址
                // String concatenation turns a null district into the text "null" rather than an
                // empty value.
                params.add(new BasicNameValuePair("districtId", mDistrictId + ""));//districtId:地址id
                params.add(new BasicNameValuePair("mode", "S"));//mode:到达方式
                params.add(new BasicNameValuePair("coachId", mCoachId + ""));//coachId:教练id
                params.add(new BasicNameValuePair("price", mPrice + ""));// price:价格
                params.add(new BasicNameValuePair("changeMode", "true"));
                // An empty mTrainingFieldId is sent as an empty string.
                params.add(new BasicNameValuePair("trainingFieldId", mTrainingFieldId + ""));// 训练场id
                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));// 用户口令
                // The reply comes back to `insertReservationHandler` on its looper.
                VolleyService.doPost(httpUrl, params, insertReservationHandler, 3);
            }

            @Override
            public void clickLeft() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the register in initWeight, so a destroyed screen no longer
        // gets CoachBookEvent.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_yuyue_time:
                mTxtYuyueTime.setTextColor(Color.parseColor("#029E75"));
                mTxtCoachAbout.setTextColor(Color.parseColor("#000000"));
                mViewYuyue.setBackgroundColor(getResources().getColor(R.color.green));
                mViewCoach.setBackgroundColor(getResources().getColor(R.color.white));
                switchFragment(0);
                break;
            case R.id.ll_coach_about:
                mTxtYuyueTime.setTextColor(Color.parseColor("#000000"));
                mTxtCoachAbout.setTextColor(Color.parseColor("#029E75"));
                mViewYuyue.setBackgroundColor(getResources().getColor(R.color.white));
                mViewCoach.setBackgroundColor(getResources().getColor(R.color.green));
                switchFragment(1);
                break;

        }
    }

    /**
     * tag is both the index into mFragments and the fragment's tag in the manager. For example,
     * with last at -1, switchFragment(0) adds fragment 0 under tag "0" and sets last to 0.
     * switchFragment(1) then hides 0 and adds 1 under "1". A later switchFragment(0) finds "0",
     * hides 1 and shows 0.
     */
    private void switchFragment(int tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mFragmentManager.findFragmentByTag(String.valueOf(tag)) == null) {
            // The hide is skipped only before anything has been shown, when last is still -1.
            if (last >= 0) {
                fragmentTransaction.hide(mFragments.get(last));
            }
            fragmentTransaction.add(R.id.fragment, mFragments.get(tag), String.valueOf(tag));
        } else {
            fragmentTransaction.hide(mFragments.get(last));
            fragmentTransaction.show(mFragments.get(tag));
        }
        // commitAllowingStateLoss still commits after the activity state has been saved, at the
        // cost that this switch may not be restored later.
        fragmentTransaction.commitAllowingStateLoss();
        last = tag;
    }


    /**
     * Filled in initWeight with the three subject labels; mSubjectInfos is also created there, but
     * only after initView and initData have run.
     */
    private String[] mStrArr;
    private List<SubjectInfo> mSubjectInfos;
    private List<CoachTrainingPlanInfo> mCoachTrainingPlanInfos;
}
