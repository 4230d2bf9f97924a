/*
 * Shows a training plan the trainee has published and lets them cancel it. On start it shows a
 * loading HUD and posts the plan id and access token to the server. queryHandler dismisses the
 * HUD, parses the response's data field into a detail object and fills the time, place, total and
 * coach grid. Cancelling asks for confirmation, shows a new HUD and posts a delete request.
 * cancelHandler then broadcasts a TrainingPlanEvent and closes the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.NotifyCoachGridAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.TrainingPlanEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ReleasedTrainingDetailInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReleasedTrainingDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTrainingTimeTv;
    private TextView mTrainingPlaceTv;
    private TextView mTrainingMoneyTv;
    private TextView mCancelReleaseTv;
    private GridView mGridCoach;
    private KProgressHUD mKProgressHUD;
    private String mTrainingPlanId;
    private ReleasedTrainingDetailInfo mReleasedTrainingDetailInfo;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_released_training_detail;
    }

    @Override
    public void initWeight() {
        // The plan id from the intent keys both the detail query and the cancel request.
        mTrainingPlanId = getIntent().getStringExtra("trainingPlanId");
        mTrainingTimeTv = (TextView) findViewById(R.id.tv_training_time);
        mTrainingPlaceTv = (TextView) findViewById(R.id.tv_training_place);
        mTrainingMoneyTv = (TextView) findViewById(R.id.tv_training_money);
        mCancelReleaseTv = (TextView) findViewById(R.id.tv_cancel_release);
        mGridCoach = (GridView) findViewById(R.id.grid_coach);
        mTrainingPlaceTv.setOnClickListener(this);
        mCancelReleaseTv.setOnClickListener(this);
        // The HUD is kept in a field so the response handler can dismiss it once the query
        // returns.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        queryIssuedPlansOfTraineeDetail();
    }

    private void queryIssuedPlansOfTraineeDetail() {
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryIssuedPlansOfTraineeDetail);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        // The detail query sends the plan id under "Id", while the cancel request below sends it
        // under "id".
        params.add(new BasicNameValuePair("Id", mTrainingPlanId));
        VolleyService.doPost(subjectUrl, params, queryHandler, 1);
    }

    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The HUD is dismissed first, whatever the outcome, so a failed request never leaves
            // the spinner up.
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Only the data field of the response is mapped; a parse failure is printed
                    // and the views keep their layout text.
                    mReleasedTrainingDetailInfo = JSON.parseObject(jsonObject.getString("data"), ReleasedTrainingDetailInfo.class);
                    updateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.centerToast(ReleasedTrainingDetailActivity.this, "查询失败");
            }
        }
    };

    private void updateView(){
        // The date and serve time are joined with a space into one time line.
        String time = mReleasedTrainingDetailInfo.getDateStr() + " " + mReleasedTrainingDetailInfo.getServeTime();
        mTrainingTimeTv.setText("练车时间:" + time);
        mTrainingPlaceTv.setText(mReleasedTrainingDetailInfo.getTrainingFieldName() + " " + mReleasedTrainingDetailInfo.getTrainingFieldNumber() + "个场地");
        // Html.fromHtml renders the amount in red after the total label; the amount is inserted as
        // it comes from the server.
        String totalPriceStr = "合计：<font color=\"#FF0000\">¥" + mReleasedTrainingDetailInfo.getOrderAmount() + "</font>";
        mTrainingMoneyTv.setText(Html.fromHtml(totalPriceStr));
        mGridCoach.setAdapter(new NotifyCoachGridAdapter(this, mReleasedTrainingDetailInfo.getCoachList()));

    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the list of grounds for this plan, passing the id under the key "trainPlanId".
            case R.id.tv_training_place:
                Intent intent = new Intent(this , TrainingFieldListActivity.class);
                intent.putExtra("trainPlanId" , mTrainingPlanId);
                startActivity(intent);
                break;
            case R.id.tv_cancel_release:
                // Only the right button of the confirm dialog cancels the plan; the left button
                // does nothing.
                TipDialog tipDialog = new TipDialog(this, "确认取消发布吗?");
                tipDialog.show();
                tipDialog.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickLeft() {

                    }

                    @Override
                    public void clickRight() {
                        cancelPlanByTrainee();
                    }
                });
                break;
        }
    }

    private Handler cancelHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // This dismisses the HUD created in cancelPlanByTrainee, which replaced the loading
            // one in the field.
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS){
                try {
                    ToastUtils.centerToast(ReleasedTrainingDetailActivity.this, "取消成功");
                    // Other screens subscribed to EventBus learn the plan list changed, with code
                    // 1, before this screen closes.
                    EventBus.getDefault().post(new TrainingPlanEvent(1));
                    finish();
                }catch (Exception e){
                    ToastUtils.centerToast(ReleasedTrainingDetailActivity.this, "取消失败");
                }
            }else {
                ToastUtils.centerToast(ReleasedTrainingDetailActivity.this, "系统异常");
            }
        }
    };

    private void cancelPlanByTrainee() {
        // A new HUD is shown and stored so cancelHandler can dismiss it when the server answers.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在取消");
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.deletePlanByTrainee);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("id", mTrainingPlanId));
        VolleyService.doPost(subjectUrl, params, cancelHandler, 1);
    }
}
