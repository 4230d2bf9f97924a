/*
 * Displays a ten-stage training progress timeline, either for the current user or for another
 * trainee passed in as a ClassSignInfo extra. initWeight builds four parallel lists of ten stage
 * views, shows a loading dialog, and picks the request based on whether the "classSignInfo" extra
 * exists. A trainee gets a GET with trainId, and the user gets a POST with the token. The photo
 * and name come from that same source. handler parses the "data" array and, if it is non-empty,
 * shows the scroll view and runs updateView. updateView styles each stage by its finish flag, then
 * marks the current stage found by getCurrentProgressPosition.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ClassSignInfo;
import com.renrifen.driving.personal.edition.model.TrainingProgressInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyStudyProgressActivity extends BaseActivity {
    private CircleImageView mPhotoIv;
    private TextView mCurrentDateTv;
    private TextView mNameTv;
    /**
     * These four lists are aligned by index, so position i in each holds stage i's view; initView
     * fills all of them in order 0 to 9.
     */
    private List<TextView> mTimeTvs;
    private List<ImageView> mFLagTvs;
    private List<TextView> mNameTvs;
    private List<TextView> mFutureTvs;
    private KProgressHUD mKProgressHUD;
    private String name;
    private String photoUrl;
    private ClassSignInfo mClassSignInfo;
    /**
     * Null until a reply parses. Its size sets how many stage rows updateView touches, and it must
     * not exceed the ten views per list.
     */
    private List<TrainingProgressInfo> mTrainingProgressInfos;
    private ScrollView scrollView;

    /**
     * Dismisses the dialog first. A non-success reply or an empty list leaves the scroll view at
     * its layout visibility, and exceptions are only logged.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mTrainingProgressInfos = JSON.parseArray(jsonObject.getString("data"), TrainingProgressInfo.class);
                    if (mTrainingProgressInfos.size() != 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        updateView();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_study_progress;
    }

    @Override
    public void initWeight() {
        // Runs first so the view lists and scrollView exist before any reply can reach updateView.
        initView();
        mPhotoIv = (CircleImageView) findViewById(R.id.civ_photo);
        mCurrentDateTv = (TextView) findViewById(R.id.tv_current_date);
        mNameTv = (TextView) findViewById(R.id.tv_name);
        // Shows the device's current date in yyyy-MM-dd form, independent of the server data.
        mCurrentDateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Bundle bundle = getIntent().getExtras();
        // Shown before either request is sent, so handler always has a dialog to dismiss.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        if (bundle != null && bundle.containsKey("classSignInfo")) {
            // mClassSignInfo must be set before the next call, which reads its id to build the
            // URL.
            mClassSignInfo = (ClassSignInfo) getIntent().getSerializableExtra("classSignInfo");
            queryTrainingProgressListForOther();
            photoUrl = mClassSignInfo.getImageUrl();
            name = mClassSignInfo.getRealName();
        } else {
            queryTrainingProgressList();
            // The user branch reads photo and name from BaseApplication.mUserInfo instead of the
            // extra.
            photoUrl = BaseApplication.mUserInfo.getImageUrl();
            name = BaseApplication.mUserInfo.getRealName();
        }
        ImageLoaderUtils.loadImage(this, photoUrl, mPhotoIv, R.drawable.default_avt);
        mNameTv.setText(name);
    }

    private void initView() {
        mTimeTvs = new ArrayList<>();
        mFLagTvs = new ArrayList<>();
        mNameTvs = new ArrayList<>();
        mFutureTvs = new ArrayList<>();
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_0));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_1));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_2));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_3));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_4));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_5));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_6));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_7));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_8));
        mTimeTvs.add((TextView) findViewById(R.id.tv_time_9));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_0));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_1));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_2));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_3));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_4));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_5));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_6));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_7));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_8));
        mFLagTvs.add((ImageView) findViewById(R.id.iv_9));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_0));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_1));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_2));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_3));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_4));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_5));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_6));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_7));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_8));
        mNameTvs.add((TextView) findViewById(R.id.tv_name_9));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_0));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_1));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_2));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_3));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_4));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_5));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_6));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_7));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_8));
        mFutureTvs.add((TextView) findViewById(R.id.tv_future_9));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    private void queryTrainingProgressList() {
        String queryTrainingProgressList = getString(R.string.server_ip) + getString(R.string.queryTrainingProgressList);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(queryTrainingProgressList, params, handler, 0);
    }

    private void queryTrainingProgressListForOther() {
        // Appends the trainee's id as the trainId query parameter; this GET sends no access token.
        String queryTrainingProgressList = getString(R.string.server_ip) + getString(R.string.queryTrainingProgressListById) + "?trainId=" + mClassSignInfo.getId();
        VolleyService.doGet(queryTrainingProgressList, handler, 0);
    }

    /**
     * For each stage, a non-empty remark is shown and an empty one is made INVISIBLE, which keeps
     * its space in the layout. Only stages whose finish flag is 1 get a date, green name text and
     * the past icon. Other stages keep their layout state.
     */
    private void updateView() {
        for (int i = 0; i < mTrainingProgressInfos.size(); i++) {
            TrainingProgressInfo trainingProgressInfo = mTrainingProgressInfos.get(i);
            TextView timeTv = mTimeTvs.get(i);
            ImageView flagIv = mFLagTvs.get(i);
            TextView nameTv = mNameTvs.get(i);
            TextView futureTv = mFutureTvs.get(i);
            if (TextUtils.isEmpty(trainingProgressInfo.getRemark())) {
                futureTv.setVisibility(View.INVISIBLE);
            } else {
                futureTv.setText(trainingProgressInfo.getRemark());
                futureTv.setVisibility(View.VISIBLE);
            }
            if (trainingProgressInfo.getFinishFlag() ==1) {
                if (TextUtils.isEmpty(trainingProgressInfo.getCreatedTime())) {
                    timeTv.setVisibility(View.INVISIBLE);
                } else {
                    // Keeps only the first ten characters of createdTime, which is the date part
                    // when the value starts in yyyy-MM-dd form.
                    timeTv.setText(trainingProgressInfo.getCreatedTime().substring(0, 10));
                }
                if (trainingProgressInfo.getFinishFlag() ==1) {
                    nameTv.setTextColor(getResources().getColor(R.color.green));
                    flagIv.setImageResource(R.drawable.icon_progress_past);
                } else {
                    flagIv.setImageResource(R.drawable.icon_progress_future);
                }
            }

        }

        // Runs after the loop so the current-stage icon overwrites the past icon at that index.
        // For flags 1, 1, 0, position 1 gets the now icon.
        int position = getCurrentProgressPosition();
        if (position != -1) {
            mFLagTvs.get(position).setImageResource(R.drawable.icon_progress_now);
        }
    }

    // Index of the stage before the first unfinished one; -1 if the first is unfinished, 9 if none is.
    private int getCurrentProgressPosition() {
        for (int i = 0; i < mTrainingProgressInfos.size(); i++) {
            TrainingProgressInfo trainingProgressInfo = mTrainingProgressInfos.get(i);
            if(trainingProgressInfo.getFinishFlag () != 1){
                if(i == 0){
                    return -1;
                }else {
                    return  i-1;
                }
            }
        }
        // Reached only when every entry is finished, and returns 9 whatever the list's size, so
        // the last of the ten flag views gets the now icon.
        return 9;
    }

    /**
     * Closes this screen.
     */
    public void toFinish(View view) {
        finish();
    }
}
