/*
 * Shows one booked training plan and lets the trainee call or open the coach, view the field on a
 * map, cancel the booking or rate the coach. The plan is loaded from the server by the id in the
 * launching intent. Each request is a VolleyService call whose reply reaches one of four Handlers
 * as msg.arg1 (a success flag) and msg.obj (a JSONObject whose "data" field fastjson parses). The
 * loaded detail fills mTookTrainingDetailInfo and mCoachInfo, which the click, cancel and comment
 * paths read, so those need the detail to have arrived. A successful cancel or comment reloads the
 * detail and posts a TrainingPlanEvent.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CancelReasonAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.TrainingPlanEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CancelReasonInfo;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.TookTrainingDetailInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.KeyBoardUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TookTrainingDetailActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shared by the detail, cancel and comment requests: each request overwrites it with a new
     * loading dialog, and that request's reply Handler dismisses whichever one is current.
     */
    private KProgressHUD mKProgressHUD;
    private String mTrainingPlanId;
    /**
     * Null until the first detail reply is parsed; updateView, onClick, cancelTraining and
     * toSubmit all read it.
     */
    private TookTrainingDetailInfo mTookTrainingDetailInfo;
    /**
     * Coach part of the detail, cached by updateView so that toSubmit can send its id.
     */
    private CoachInfo mCoachInfo;
    private TextView mStatus;

    private CircleImageView mCoachPhoto;
    private RatingBar mRatingBar;
    private TextView mCoachName,mCoachCode,mCoachScore;
    private TextView mStatusTxt;//状态
    private TextView mTrainingPlace,
            mTrainingTime,
            mTrainingAddress,
            mTrainingPrice,
            mTrainingAmount,//总费用
            mOptional;//可选操作:取消(不可评价，可取消）or评价（不可取消，可评价)，改为retext标示,
    /**
     * Comment panel. The optional button shows it when it reads 评价, and it is hidden again after a
     * successful cancel or comment, or by toCancelJudge.
     */
    private RelativeLayout mRelativeLayout;//评价内容
    private EditText mJudgeEt;
    private RatingBar mRatingBarComment;
    /**
     * Cancel dialog, rebuilt on each buildCancelDialog call; the OK and cancel buttons dismiss it
     * through this field.
     */
    private Dialog dialog;
    /**
     * Runs when this activity is reused for a new intent. Storing the intent first makes initData
     * read the new trainingPlanId instead of the one the activity started with, and then reload
     * the detail.
     */
    @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent); // 更新getIntent()

      initData();

  }

  @Override
    public int activityLayoutRes() {
        return R.layout.activity_took_training_detail;
    }

    /**
     * Views must be bound before initData, because updateView writes into them when the detail
     * reply arrives.
     */
    @Override
    public void initWeight() {
        getView();
        initData();
    }

    private void getView() {
        mCoachPhoto=(CircleImageView)findViewById(R.id.iv_coach_photo);
        mRatingBar=(RatingBar)findViewById(R.id.rating);
        mCoachName=(TextView)findViewById(R.id.tv_coach_name);
        mCoachCode=(TextView)findViewById(R.id.tv_coach_code);
        mCoachScore=(TextView)findViewById(R.id.tv_score);
        mStatusTxt=(TextView)findViewById(R.id.tv_status_txt);

        mTrainingPlace=(TextView)findViewById(R.id.tv_training_place);
        mTrainingTime=(TextView)findViewById(R.id.tv_training_time);
        mTrainingAddress=(TextView)findViewById(R.id.tv_training_address);
        mTrainingPrice=(TextView)findViewById(R.id.tv_training_price);
        mTrainingAmount=(TextView)findViewById(R.id.tv_training_amount);
        mOptional=(TextView)findViewById(R.id.tv_optional);
        mRelativeLayout= (RelativeLayout) findViewById(R.id.activity_order_detail_to_comment);
        mJudgeEt= (EditText) findViewById(R.id.et_judge_content);

        // Alpha runs from 0 to 255, so 100 leaves the panel background about 39% opaque.
        mRelativeLayout.getBackground().setAlpha(100);
        mRatingBarComment = (RatingBar) findViewById(R.id.comment_rating);
        // The call icon, coach header, training-field row and optional button all route to onClick
        // below.
        findViewById(R.id.iv_call).setOnClickListener(this);
        findViewById(R.id.center).setOnClickListener(this);
        findViewById(R.id.rl_training_place).setOnClickListener(this);
        findViewById(R.id.tv_optional).setOnClickListener(this);
    }

    private void initData() {

      // Reads from whichever intent is current, so after onNewIntent this is the new plan's id.
      mTrainingPlanId = getIntent().getStringExtra("trainingPlanId");
      queryReceivedPlansOfTraineeDetail();
    }

    /**
     * Receives the detail reply and always dismisses the loading dialog first. On success it
     * parses "data" into mTookTrainingDetailInfo and refreshes the views; a parse or view error is
     * only printed, and a failed request shows nothing beyond the dismissal.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            if (msg.arg1==VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mTookTrainingDetailInfo = JSON.parseObject(jsonObject.getString("data"),TookTrainingDetailInfo.class);
                    updateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Shows a new loading dialog and posts the plan Id with the session token; the reply goes to
     * handler. Called again after each successful cancel or comment to pull the updated status.
     */
    private void queryReceivedPlansOfTraineeDetail() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryReceivedPlansOfTraineeDetail);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Id",mTrainingPlanId ));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(subjectUrl, params, handler, 1);
    }

    /**
     * The optional button's text acts as a switch keyed by status: 0 shows 取消 and 3 shows 评价, and
     * onClick reads that text back to choose between cancel and comment. Statuses 4 and 5 hide the
     * button. Any other status leaves the status label and button as they were.
     */
    private void updateView() {
        mCoachInfo = mTookTrainingDetailInfo.getCoach();
        ImageLoaderUtils.loadImage(this,mCoachInfo.getImageUrl(),mCoachPhoto, R.drawable.default_avt);
        mCoachCode.setText(mCoachInfo.getPromotionCode());
        mCoachName.setText(mCoachInfo.getRealName());
        mRatingBar.setRating(mCoachInfo.getRanking());
        // Concatenating with "" turns the numeric ranking into text for setText.
        mCoachScore.setText(""+mCoachInfo.getRanking());
        if (mTookTrainingDetailInfo.getStatus()==0){//已接单
            mStatusTxt.setText("已接单,等待练车");
            mOptional.setText("取消");
            mOptional.setVisibility(View.VISIBLE);
        } else if (mTookTrainingDetailInfo.getStatus()==3){//完成练车
            mStatusTxt.setText("完成练车,等待评价");
            mOptional.setText("评价");
            mOptional.setVisibility(View.VISIBLE);
        }else if (mTookTrainingDetailInfo.getStatus()==4){//交易完成
            mStatusTxt.setText("交易完成");
            mOptional.setVisibility(View.GONE);
        } else if (mTookTrainingDetailInfo.getStatus()==5){//已取消
            mStatusTxt.setText("已取消");
            mOptional.setVisibility(View.GONE);
        }

        mTrainingPlace.setText(mTookTrainingDetailInfo.getTrainingFieldName());
        mTrainingAddress.setText(mTookTrainingDetailInfo.getRendezvous());
        // The date and time-of-day parts are joined with a single space.
        mTrainingTime.setText(mTookTrainingDetailInfo.getTrainDate()+" "+mTookTrainingDetailInfo.getDetailTrainDate());
        mTrainingPrice.setText(mTookTrainingDetailInfo.getPrice()+"元/小时");
        mTrainingAmount.setText("￥"+mTookTrainingDetailInfo.getAmount());
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // ACTION_DIAL only opens the dialer with the coach's number filled in; the user still
            // places the call. Any failure here, including the detail not being loaded yet, is
            // caught and printed.
            case R.id.iv_call:
                //拨号：调用系统的拨号服务
                try {
                    Intent callPhone = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mTookTrainingDetailInfo.getCoach().getTel()));
                    startActivity(callPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.center:
                // Passes the coach id from the loaded detail to CoachDetailActivity.
                Intent intentCoach=new Intent(TookTrainingDetailActivity.this,CoachDetailActivity.class);
                intentCoach.putExtra("coachId",mTookTrainingDetailInfo.getCoach().getId());
                startActivity(intentCoach);
                break;
            case R.id.rl_training_place:
                //查看地图
                Intent intent=new Intent(TookTrainingDetailActivity.this,TrainingFieldMapActivity.class);
                // The map screen gets the field name, rendezvous address and coordinates as
                // separate extras.
                intent.putExtra("trainingPlace",mTookTrainingDetailInfo.getTrainingFieldName());
                intent.putExtra("trainingAddress",mTookTrainingDetailInfo.getRendezvous());
                intent.putExtra("latitude",mTookTrainingDetailInfo.getLatitude());
                intent.putExtra("longitude",mTookTrainingDetailInfo.getLongitude());
                startActivity(intent);
                break;
            case R.id.tv_optional:
                // Compares the button's current text with the 评价 set by updateView; any other
                // text, including 取消, opens the cancel dialog.
                if ("评价".equals(mOptional.getText())) {
                    mRelativeLayout.setVisibility(View.VISIBLE);
                }else {
                    buildCancelDialog();
                }
                break;
        }
    }

    /**
     * Builds a fresh dialog and spinner each time and fetches the reasons in parallel. Until the
     * reasons reply sets an adapter, the spinner has none, so its selected position is
     * AdapterView.INVALID_POSITION (-1) and OK only shows the prompt.
     */
    private void buildCancelDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_cancel_training, null);
        dialog = new Dialog(this,R.style.wheelview_dialog_theme);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        spinner= (Spinner) dialogView.findViewById(R.id.spinner);
        queryCancelReason();
        dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder that the reasons handler inserts, so only
                // positions 1 and up are real reasons; -1 means the reasons have not arrived yet.
                if (spinner.getSelectedItemPosition() <= 0) {
                    ToastUtils.centerToast(TookTrainingDetailActivity.this, "请选择取消原因");
                } else {
                    dialog.dismiss();
                    cancelTraining();
                }
            }
        });
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the plan id and the chosen reason's id with the token; the reply goes to
     * cancelHandler. The spinner position indexes cancelReasonInfos directly because the
     * placeholder sits at 0. For example, with three server reasons the list has four entries, and
     * position 2 sends the id of the second server reason.
     */
    public void cancelTraining(){
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在取消");
        String commentUrl = getString(R.string.server_ip) + getString(R.string.cancelReservation);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + mTookTrainingDetailInfo.getId()));
        params.add(new BasicNameValuePair("cancelReason", "" + cancelReasonInfos.get(spinner.getSelectedItemPosition()).getId()));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(commentUrl, params, cancelHandler, 1);
    }
    /**
     * Holds the placeholder followed by the server's reasons. It is rebuilt on each reasons reply,
     * so spinner positions match list indices.
     */
    private List<CancelReasonInfo> cancelReasonInfos = new ArrayList<>();
    /**
     * Plain GET with no token and no loading dialog, so its handler does not touch mKProgressHUD.
     */
    public void queryCancelReason(){
        String commentUrl = getString(R.string.server_ip) + getString(R.string.queryCancelReason);
        VolleyService.doGet(commentUrl,queryCancelReasonHandler, 1);
    }
    /**
     * Points at the spinner of the most recently built cancel dialog; both the reasons handler and
     * cancelTraining use it.
     */
    private Spinner spinner;
    Handler queryCancelReasonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject json = (JSONObject) msg.obj;
                    // Clearing first keeps repeated openings of the dialog from stacking duplicate
                    // reasons after the placeholder.
                    cancelReasonInfos.clear();
                    cancelReasonInfos.add(new CancelReasonInfo("--请选择取消原因--"));
                    List<CancelReasonInfo> temp = JSON.parseArray(json.getString("data"), CancelReasonInfo.class);
                    cancelReasonInfos.addAll(temp);
                    spinner.setAdapter(new CancelReasonAdapter(TookTrainingDetailActivity.this, cancelReasonInfos));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancel reply: dismisses the dialog shown by cancelTraining. On success it hides the comment
     * panel, reloads the detail (which shows its own loading dialog) and posts the event;
     * otherwise it shows a failure toast.
     */
    Handler cancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    //取消成功 隐藏评价框，重新查询详情
                    mRelativeLayout.setVisibility(View.GONE);
                    ToastUtils.centerToastWithPic(TookTrainingDetailActivity.this, "取消练车需求成功", R.drawable.icon_toast_sucess);
                    queryReceivedPlansOfTraineeDetail();
                    EventBus.getDefault().post(new TrainingPlanEvent(1));
                } else {
                    ToastUtils.centerToast(TookTrainingDetailActivity.this, "取消练车需求失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Comment reply: follows the same pattern as cancelHandler, but posts the event before the
     * reload instead of after it.
     */
    Handler insertComment=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1==VolleyService.SUCCESS){
                    //评价成功 隐藏评价框，重新查询详情
                    mRelativeLayout.setVisibility(View.GONE);
                    ToastUtils.centerToastWithPic(TookTrainingDetailActivity.this,"提交评价成功", R.drawable.icon_toast_sucess);
                    EventBus.getDefault().post(new TrainingPlanEvent(1));
                    queryReceivedPlansOfTraineeDetail();
                }else {
                    ToastUtils.centerToast(TookTrainingDetailActivity.this,"提交评价失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the coach id, star score, booking id and trimmed comment text; the reply goes to
     * insertComment. Casting the rating to int drops any fraction, so 3.5 stars are sent as 3.
     */
    public void toSubmit(View view) {
        mKProgressHUD=KProgressUtil.showLoadingDialog(this,"正在提交");
        String commentUrl = getString(R.string.server_ip) + getString(R.string.insertComment);
        List<NameValuePair> params=new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("coachId",""+mCoachInfo.getId()));//教练Id
        params.add(new BasicNameValuePair("score",""+(int)mRatingBarComment.getRating()));//分数
        params.add(new BasicNameValuePair("reservationId",""+mTookTrainingDetailInfo.getId()));//预约Id
        params.add(new BasicNameValuePair("content", mJudgeEt.getText().toString().trim()));//评价内容
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(commentUrl,params,insertComment,1);
    }

    /**
     * Hides the comment panel and closes the keyboard opened for its text field; nothing is sent.
     */
    public void toCancelJudge(View view) {
        mRelativeLayout.setVisibility(View.GONE);
        KeyBoardUtils.closeKeyboard(mJudgeEt,this);
    }
}
