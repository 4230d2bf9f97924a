/*
 * Lets the user book an accompanied-driving session by choosing a pickup place, a day and an hour
 * range, then forwards the choice to OrderListActivity. On start it shows a loading dialog and
 * posts a subject-list request whose reply the handler parses into mSubjectInfos. The time dialog
 * is rebuilt on each open: initDate fills the day chips and hour wheels, and the confirm button
 * turns the day chip index and wheel positions into mStartDate, mStartTime and mEndTime. Booking
 * only goes ahead once subjects have loaded, a place has come back through onActivityResult and a
 * time has been confirmed.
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
 * @description: 陪驾预约
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class PeiJiaOrderActivity extends BaseActivity implements View.OnClickListener {

    // Static handle to the live instance, set in initWeight and cleared in onDestroy.
    public static Activity mActivity;
    private int mAreaId;
    private TextView mTime;
    private TextView mPlace;
    private StrArrayWheelView wvStartTime;
    private StrArrayWheelView wvEndTime;
    private Dialog mDateDialog;
    private LinearLayout mDateLl;
    private TextView[] mTextViews;
    private String[] mStrArr;
    // Selected day chip, where 0 means tomorrow; it is kept across dialog openings, so a rebuilt
    // dialog highlights the last chosen day.
    private int mCurrentIndex = 0;
    private List<SubjectInfo> mSubjectInfos;
    private KProgressHUD mKProgressHUD;
    private String mStartDate;
    private int mStartTime, mEndTime;
    // Hours 8 to 20 indexed by wheel position, so position 0 is 8 and position 12 is 20.
    private int[] mDateArr;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_pei_jia_order;
    }

    @Override
    public void initWeight() {
        mActivity = this;
        getView();
        // The dialog stays up until the handler gets the subject-list reply, whether it succeeds
        // or fails.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        getSubjectInfo();
        mDateArr = new int[]{8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    }

    private void getView() {
        mTime = (TextView) findViewById(R.id.tv_time);
        mPlace = (TextView) findViewById(R.id.tv_place);
        findViewById(R.id.rl_time).setOnClickListener(this);
        findViewById(R.id.rl_place).setOnClickListener(this);
        findViewById(R.id.ll_yuyue).setOnClickListener(this);
    }

    public void toFinish(View v) {
        finish();
    }

    private void getSubjectInfo() {
        String querySubjectUrl = getString(R.string.server_ip)
                + getString(R.string.querySubjectListByCityId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Reads the city from BaseApplication.mCityInfo, so a city must already be set before this
        // screen opens.
        params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(querySubjectUrl, params, handler, 1);
    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The dismiss runs before the result check, so the loading dialog closes even when the
            // request fails; on failure mSubjectInfos stays null.
            mKProgressHUD.dismiss();
            try {
                if (VolleyService.SUCCESS == msg.arg1) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_time:
                buildDateDialog();
                break;
            case R.id.rl_place:
                Intent intent = new Intent(this, ChooseAddressActivity.class);
                // The request code is not checked on return; onActivityResult treats any result
                // that carries data as a picked address.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_yuyue:
                if (NetWorkHelper.isNetworkAvailable(this, true)) {
                    // A null here covers two cases: the subject list has not loaded or failed, or
                    // no subject has the name 陪驾.
                    SubjectInfo peijia = getLongTrain();
                    if (peijia == null) {
                        ToastUtils.centerToast(this, "没有查询到科目信息，无法预约");
                        return;
                    }

                    String address = mPlace.getText().toString().trim();
                    if (TextUtils.isEmpty(address)) {
                        ToastUtils.centerToast(this, "请选择接送地点");
                        return;
                    }
                    // This text is only filled by the confirm button, so a non-empty value means
                    // mStartDate and the hours are set.
                    String date = mTime.getText().toString();

                    if (TextUtils.isEmpty(date)) {
                        ToastUtils.centerToast(this, "请选择练车时间");
                        return;
                    }

                    Intent it = new Intent(this, OrderListActivity.class);
                    it.putExtra("Subject", peijia.getId());// 科目对应的id
                    it.putExtra("SubjectName", peijia.getName());// 科目对应的名字
                    it.putExtra("trainDate", mStartDate);// 预约日期
                    it.putExtra("beginTime", mStartTime + "");// 开始时间
                    it.putExtra("endTime", mEndTime + "");// 结束时间
                    it.putExtra("pickUpLocation", address);// 接送地点
                    it.putExtra("districtId", mAreaId);// 接送地点的地区id

                    startActivity(it);

                }
                break;
            case R.id.btn_cancel:
                mDateDialog.dismiss();
                break;
            case R.id.btn_sure:
                mStartTime = mDateArr[wvStartTime.getCurrentItem()];
                mEndTime = mDateArr[wvEndTime.getCurrentItem()];
                // Example: start 9 and end 9 fails here, start 9 and end 10 fails the two-hour
                // check below, and start 9 and end 11 passes.
                if (mStartTime >= mEndTime) {
                    ToastUtils.centerToast(this, "结束时间必须大于开始时间");
                    return;
                }

                if (mEndTime - mStartTime < 2) {
                    ToastUtils.centerToast(this, "预约时间应不小于两小时");
                    return;
                }

                // Chip index 0 is tomorrow, so one day is added to the index; chip 3 gives the
                // date four days ahead, matching the label initDate gave it.
                mStartDate = getDate(mCurrentIndex + 1, "yyyy-MM-dd");
                // The label shows, for example, the date followed by three spaces and "9点-11点".
                mTime.setText(mStartDate + "   " + mStartTime + "点-" + mEndTime + "点");
                mDateDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 时间选择
     */
    private void buildDateDialog() {
        View view = View.inflate(this, R.layout.dialog_peijia_wheel_time, null);
        // The dialog layout is inflated again on every opening, so the wheel and chip-row fields
        // are rebound to the new views here before initDate uses them.
        getView(view);
        mDateDialog = new Dialog(this, R.style.action_sheet);
        mDateDialog.setContentView(view);
        mDateDialog.setCanceledOnTouchOutside(true);
        Window window = mDateDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.getScreenWidth(this); // 设置宽度
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        initDate();
        mDateDialog.show();
    }

    private void getView(View view) {
        mDateLl = (LinearLayout) view.findViewById(R.id.ll_date);
        wvStartTime = (StrArrayWheelView) view.findViewById(R.id.wv_start_time);
        wvEndTime = (StrArrayWheelView) view.findViewById(R.id.wv_end_time);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    // Builds 14 day chips covering tomorrow through 14 days ahead; chip i stands for today plus
    // i+1 days.
    private void initDate() {
        mStrArr = new String[14];
        mStrArr[0] = "明天";
        for (int i = 1; i < 14; i++) {
            // Chips after the first show only the day of the month, such as "07".
            mStrArr[i] = getDate(i + 1, "dd");
        }

        mTextViews = new TextView[14];
        for (int i = 0; i < 14; i++) {
            final int index = i;
            mTextViews[i] = new TextView(this);
            int padding = DensityUtil.dip2px(this, 5);
            int size = DensityUtil.dip2px(this, 36);
            mTextViews[i].setPadding(padding, padding, padding, padding);
            mTextViews[i].setText(mStrArr[i]);
            mTextViews[i].setTextSize(12);
            mTextViews[i].setGravity(Gravity.CENTER);
            mTextViews[i].setTextColor(getResources().getColor(R.color.text_color_66));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(size, size, 1);
            mDateLl.addView(mTextViews[i], textParams);
            mTextViews[i].setClickable(true);

            // Starts the highlight on the remembered chip rather than always on the first.
            if (mCurrentIndex == i) {
                mTextViews[i].setBackgroundResource(R.drawable.bg_circle_green);
                mTextViews[i].setTextColor(getResources().getColor(R.color.white));
            }

            mTextViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears the old highlight before moving mCurrentIndex, so only one chip is
                    // green at a time.
                    mTextViews[mCurrentIndex].setTextColor(getResources().getColor(
                            R.color.text_color_66));
                    mTextViews[mCurrentIndex].setBackgroundResource(R.color.transparent);

                    mCurrentIndex = index;
                    mTextViews[mCurrentIndex].setBackgroundResource(R.drawable.bg_circle_green);
                    mTextViews[mCurrentIndex].setTextColor(getResources()
                            .getColor(R.color.white));
                }
            });
        }

        wvStartTime.setAdapter(new NumericWheelAdapter(8, 20, 4));
        wvStartTime.setCyclic(true);

        wvEndTime.setAdapter(new NumericWheelAdapter(8, 20, 4));
        wvEndTime.setCyclic(true);
    }

    // 获取科目里边陪驾的
    private SubjectInfo getLongTrain() {
        // Returns the first subject named 陪驾, or null if the list is not loaded or has no such
        // entry.
        if (mSubjectInfos == null) {
            return null;
        }
        for (SubjectInfo info : mSubjectInfos) {
            if ("陪驾".equals(info.getName())) {
                return info;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries an Intent updates the place; if the Intent has no extras, the
        // exception is caught and the old place and area id are kept.
        if (data != null) {
            try {
                mPlace.setText(data.getExtras().getString("address"));
                mAreaId = data.getExtras().getInt("addressId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Adds day days to the current time, then formats the result; a day of 1 with "yyyy-MM-dd"
    // gives tomorrow's date.
    private String getDate(int day, String format) {
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DATE, day);
        d = calendar.getTime();
        SimpleDateFormat s = new SimpleDateFormat(format);
        String wDate = s.format(d);
        System.out.println(wDate);
        return wDate;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this instance, so destroying an old
        // instance does not wipe the reference to a newer one.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }
}
