/*
 * Shows one driving-lesson reservation and lets the student act on it according to its status
 * code. The screen is opened with either a serialized order in the "orderInfo" extra, drawn at
 * once, or only an "orderId" extra, and in both cases asks the server for the current record. The
 * queryReservationInfo handler parses that reply, stores the order and its coach, and calls
 * initData to redraw. The main button (toOp) branches on status to cancel, pay, rate, rebook or
 * confirm; each of those replies arrives on its own Handler, which posts an OrderEvent and
 * requests the order again so the screen shows the new status. A BookDetailEvent also triggers a
 * delayed refresh, which is why getView registers with EventBus and onDestroy unregisters.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookDetailEvent;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.DateHelper;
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

/**
 * 订单详情
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views bound once in getView; initData writes into them again on every refresh from
     * mOrderInfo and mCoachInfo.
     */
    private CircleImageView mRoundedImageView;
    private TextView mTxtCoachName, mTxtTitle;
    private TextView mTxtCoachRank, mTxtCoachDate;
    private TextView mTxtSubName, mTxtDateDur;
    private TextView mTxtAddress, mTxtTel;
    private TextView mTxtPrice, mTxtSum;
    /**
     * mRatingBar shows the coach's ranking on the page; mRatingBarComment lives in the rating
     * dialog and stays null until buildDialog has run.
     */
    private RatingBar mRatingBar, mRatingBarComment;
    private TextView mTxtBtn, mTxtStatus, mTxtCancel;

    /**
     * Current order; a refresh replaces it only when the reply holds a record with a nonzero id,
     * so an empty or failed reply leaves the previous data on screen.
     */
    private OrderInfo mOrderInfo;
    /**
     * Parsed from the order's coach JSON string and reparsed every time mOrderInfo is replaced, so
     * the two always describe the same reservation.
     */
    private CoachInfo mCoachInfo;
    /**
     * Most recent loading dialog; each request stores a new one here, and the reply handlers
     * dismiss whichever one is current.
     */
    private KProgressHUD mKProgressHUD;
    private EditText mJudgeEt;
    /**
     * Id used for every refresh query and as the comment's reservationId; init sets it from the
     * order extra or from the "orderId" extra.
     */
    private int mOrderId;
    /**
     * Rating dialog, rebuilt by each buildDialog call; the dialog's cancel button and the
     * insertComment reply both dismiss it.
     */
    private Dialog dialog;
    /**
     * Receives every order-detail reply, both from queryReservationInfo() and from the refreshes
     * the other handlers send. The order is read from the "data" field of the JSON reply;
     * non-success replies are ignored, and a parsing exception is printed while the screen keeps
     * its previous content.
     */
    Handler queryReservationInfo = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    OrderInfo order = JSON
                            .parseObject(((JSONObject) msg.obj).getString("data"),
                                    OrderInfo.class);
                    // A reply whose order id is 0 counts as no order, so mOrderInfo and mCoachInfo
                    // are left untouched and initData is not called.
                    if (order != null && order.getId()!=0) {
                        mOrderInfo = order;
                        mCoachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
                        initData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reply to the confirmation POST that toOp sends for a status-7 order.
     */
    Handler confirmHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            // arg1 == VolleyService.SUCCESS is a successful response, and arg2 is the request code
            // given with the request (1 below). Only 1 acts; any other arg2 just closes the
            // progress dialog.
            if (VolleyService.SUCCESS == msg.arg1) {
                switch (msg.arg2) {
                    case 1:
                        ToastUtils.centerToastWithPic(OrderDetailActivity.this, "确认预约成功",
                                R.drawable.icon_toast_sucess);
                        // Posts an OrderEvent so other EventBus subscribers can react to the
                        // changed order; what -100 means is decided by those receivers.
                        EventBus.getDefault().post(new OrderEvent(-100,null));
                        // Repeats the request of queryReservationInfo() with the same id and
                        // token, but without opening a new loading dialog, so the page redraws
                        // with the confirmed status.
                        String detailUrl = getString(R.string.server_ip)
                                + getString(R.string.queryReservationInfo);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("id", "" + mOrderId));
                        params.add(new BasicNameValuePair("access_token",
                                BaseApplication.TOKEN));
                        VolleyService.doPost(detailUrl, params, queryReservationInfo, 1);
                        break;
                }
            } else {
                ToastUtils.centerToast(OrderDetailActivity.this, "确认预约失败");
            }
        }
    };
    /**
     * Reply to the cancellation GETs sent by toCancel and by toOp for statuses 0 and 1, all of
     * them sent with request code 1.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (VolleyService.SUCCESS == msg.arg1) {
                    switch (msg.arg2) {
                        case 1:
                            ToastUtils.centerToastWithPic(OrderDetailActivity.this, "取消预约成功",
                                    R.drawable.icon_toast_sucess);
                            // Same OrderEvent and refresh as after a confirmation, so other
                            // listeners and this page both pick up the cancelled status.
                            EventBus.getDefault().post(new OrderEvent(-100,null));
                            String detailUrl = getString(R.string.server_ip)
                                    + getString(R.string.queryReservationInfo);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("id", "" + mOrderId));
                            params.add(new BasicNameValuePair("access_token",
                                    BaseApplication.TOKEN));
                            VolleyService.doPost(detailUrl, params, queryReservationInfo, 1);
                            break;
                    }
                } else {
                    ToastUtils.centerToastWithPic(OrderDetailActivity.this, "取消预约失败",
                            R.drawable.icon_toast_sucess);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reply to the comment POST from toSubmit; on success it refreshes the order the same way the
     * cancel and confirm handlers do.
     */
    Handler insertComment = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The rating dialog closes before the result is checked, so it closes on failure
                // too, and the student must press the button again to retry.
                dialog.dismiss();
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    ToastUtils.centerToastWithPic(OrderDetailActivity.this, "提交评价成功",
                            R.drawable.icon_toast_sucess);
                    // Posted only on success, followed by the refresh that lets initData show the
                    // order's new status.
                    EventBus.getDefault().post(new OrderEvent(-100,null));
                    String detailUrl = getString(R.string.server_ip)
                            + getString(R.string.queryReservationInfo);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", "" + mOrderId));
                    params.add(new BasicNameValuePair("access_token",
                            BaseApplication.TOKEN));
                    VolleyService.doPost(detailUrl, params, queryReservationInfo, 1);
                } else {
                    ToastUtils.centerToast(OrderDetailActivity.this, "提交评价失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_order_detail;
    }

    /**
     * Views are bound before init runs, because init may call initData at once, and initData
     * writes into those views.
     */
    @Override
    public void initWeight() {
        getView();
        init();
    }

    /**
     * With a new intent delivered to the running screen, setIntent makes init read the new extras;
     * without it getIntent would still return the old ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    public void toFinish(View view) {
        finish();
    }

    /**
     * Besides binding views, this registers the screen for EventBus, paired with the unregister in
     * onDestroy; the R.id.center area is routed to onClick, which opens the coach's page.
     */
    private void getView() {
        EventBus.getDefault().register(this);
        mRoundedImageView = (CircleImageView) findViewById(R.id.activity_order_detail_photo);
        mTxtCoachName = (TextView) findViewById(R.id.activity_order_detail_coach_name);
        mTxtTitle = (TextView) findViewById(R.id.tv_title);
        mTxtCoachRank = (TextView) findViewById(R.id.activity_order_detail_score);
        mTxtCoachDate = (TextView) findViewById(R.id.activity_order_detail_date_time);
        mTxtSubName = (TextView) findViewById(R.id.activity_order_detail_sub_name);
        mTxtDateDur = (TextView) findViewById(R.id.activity_order_detail_dur);
        mTxtAddress = (TextView) findViewById(R.id.activity_order_detail_address);
        mTxtTel = (TextView) findViewById(R.id.activity_order_detail_tel);
        mTxtPrice = (TextView) findViewById(R.id.activity_order_detail_price);
        mTxtSum = (TextView) findViewById(R.id.activity_order_detail_sum);
        mRatingBar = (RatingBar) findViewById(R.id.rating);
        mTxtBtn = (TextView) findViewById(R.id.activity_order_detail_btn);
        mTxtStatus = (TextView) findViewById(R.id.activity_order_detail_status);
        mTxtCancel = (TextView) findViewById(R.id.activity_order_detail_cancel_btn);

        findViewById(R.id.center).setOnClickListener(this);
    }

    /**
     * Two entry modes: with an "orderInfo" extra the page is drawn from it first and then
     * refreshed from the server; with only "orderId" the fields stay empty until the reply
     * arrives.
     */
    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("orderInfo")) {
            mOrderInfo = (OrderInfo) bundle.getSerializable("orderInfo");
            mCoachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
            mOrderId = mOrderInfo.getId();
            initData();
            queryReservationInfo();
        } else {
            // Bundle.getInt yields 0 when the key is absent, in which case the request goes out
            // with id 0.
            mOrderId = bundle.getInt("orderId");
            queryReservationInfo();
        }
    }

    /**
     * Shows a loading dialog and posts the order id and access token; the reply goes to the
     * queryReservationInfo handler under request code 1.
     */
    private void queryReservationInfo() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String detailUrl = getString(R.string.server_ip)
                + getString(R.string.queryReservationInfo);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + mOrderId));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(detailUrl, params, queryReservationInfo, 1);
    }

    /**
     * The whole body sits in a try block, so a field that throws (for example a null start hour)
     * stops drawing at that point; views already set keep their values and the activity keeps
     * running.
     */
    private void initData() {
        try {
            // Any nonzero order type switches the title to the sign-in wording; type 0 leaves the
            // layout's title.
            if (mOrderInfo.getType() != 0){
                mTxtTitle.setText("签到详情");
            }
            // initData runs again after each server refresh, so the cancel link is hidden and the
            // button shown first. Only statuses 2, 8 and 7 show the link again, and the statuses
            // below that offer nothing hide the button again.
            mTxtCancel.setVisibility(View.GONE);
            mTxtBtn.setVisibility(View.VISIBLE);
            // The coach name falls back from real name to username to phone number, taking the
            // first that is non-empty.
            ImageLoaderUtils.loadImage(this, mCoachInfo.getImageUrl(), mRoundedImageView,
                    R.drawable.default_avt);
            if (!TextUtils.isEmpty(mCoachInfo.getRealName())) {
                mTxtCoachName.setText(mCoachInfo.getRealName());
            } else if (!TextUtils.isEmpty(mCoachInfo.getUsername())) {
                mTxtCoachName.setText(mCoachInfo.getUsername());
            } else {
                mTxtCoachName.setText(mCoachInfo.getTel());
            }
            mTxtCoachRank.setText("(" + mCoachInfo.getRanking() + ")");
            mRatingBar.setRating(mCoachInfo.getRanking());
            // A start hour longer than 5 characters is cut to its first 5, e.g. "08:30:00" becomes
            // "08:30". The end hour is cut only in that same case, so both hours are expected to
            // share one format.
            if (mOrderInfo.getStartHour().length() > 5) {
                mTxtCoachDate.setText(mOrderInfo.getTrainDate() + " "
                        + mOrderInfo.getStartHour().substring(0, 5));
            } else {
                mTxtCoachDate.setText(mOrderInfo.getTrainDate() + " " + mOrderInfo.getStartHour());
            }
            mTxtSubName.setText(mOrderInfo.getSubjectName());
            if (mOrderInfo.getStartHour().length() > 5) {
                mTxtDateDur.setText(mOrderInfo.getTrainDate() + " "
                        + mOrderInfo.getStartHour().substring(0, 5)
                        + " - " + mOrderInfo.getEndHour().substring(0, 5));
            } else {
                mTxtDateDur.setText(
                        mOrderInfo.getTrainDate() + " " + mOrderInfo.getStartHour()
                                + " - " + mOrderInfo.getEndHour());
            }
            mTxtAddress.setText(mOrderInfo.getRendezvous());
            mTxtTel.setText(mCoachInfo.getTel());
            // Only the subject "长训" is priced per order; every other subject gets a per-hour unit,
            // so a price of 150 shows as "150元" or "150元/小时".
            if ("长训".equals(mOrderInfo.getSubjectName())) {
                mTxtPrice.setText(mOrderInfo.getPrice() + "元");
            }else {
                mTxtPrice.setText(mOrderInfo.getPrice() + "元/小时");
            }
            // The total comes from the order's amount, separate from the unit price above.
            mTxtSum.setText("￥" + mOrderInfo.getAmount() + "元");
            // Status codes: 0 paid and cancellable, 1 paid with no button, 2 and 8 unpaid, 3
            // awaiting a rating, 4 completed, 5 cancelled, 6 expired, 7 awaiting confirmation. Any
            // other value leaves the status label and the button text as they were.
            switch (mOrderInfo.getStatus()) {
                case 0:
                    mTxtBtn.setText("取消预约");
                    mTxtStatus.setText("已支付");
                    break;
                case 1:
                    mTxtBtn.setVisibility(View.GONE);
                    mTxtStatus.setText("已支付");
                    break;
                case 2:
                case 8:
                    mTxtBtn.setText("去付款");
                    mTxtStatus.setText("未支付");
                    mTxtCancel.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTxtBtn.setText("去评价");
                    mTxtStatus.setText("已支付");
                    break;
                case 4:
                    // Rebooking is offered only for type-0 orders outside the "长训" subject;
                    // statuses 5 and 6 also exclude "陪驾".
                    if (mOrderInfo.getSubjectName().equals("长训") || mOrderInfo.getType() != 0) {
                        mTxtBtn.setVisibility(View.GONE);
                    } else {
                        mTxtBtn.setText("再次预约");
                    }
                    mTxtStatus.setText("已完成");
                    break;
                case 5:
                    if (mOrderInfo.getSubjectName().equals("长训") || mOrderInfo.getSubjectName().equals("陪驾")
                            || mOrderInfo.getType() != 0) {
                        mTxtBtn.setVisibility(View.GONE);
                    } else {
                        mTxtBtn.setText("再次预约");
                    }
                    mTxtStatus.setText("已取消");
                    break;
                case 6:
                    mTxtStatus.setText("已过期");
                    if (mOrderInfo.getSubjectName().equals("长训") || mOrderInfo.getType() != 0 || mOrderInfo.getSubjectName().equals("陪驾")) {
                        mTxtBtn.setVisibility(View.GONE);
                    } else {
                        mTxtBtn.setVisibility(View.VISIBLE);
                        mTxtBtn.setText("再次预约");
                    }
                    break;
                case 7:
                    mTxtStatus.setText("待确定");
                    mTxtBtn.setText("确定");
                    mTxtCancel.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for the separate cancel link that initData shows. The right button sends a GET with
     * the id and token in the query string, and its reply goes to handler; the left button just
     * closes the prompt.
     */
    public void toCancel(View view) {
        TipDialog dialog = new TipDialog(OrderDetailActivity.this, "确认取消该次预约吗?");
        dialog.show();
        dialog.setListener(new TipDialog.ITipDialogListener() {

            @Override
            public void clickRight() {
                mKProgressHUD = KProgressUtil.showLoadingDialog(OrderDetailActivity.this, "正在取消");
                String cancelOrder = getString(R.string.server_ip)
                        + getString(R.string.cancelReservation) + "?id="
                        + mOrderInfo.getId()
                        + "&access_token=" + BaseApplication.TOKEN;
                VolleyService.doGet(cancelOrder, handler, 1);
            }

            @Override
            public void clickLeft() {

            }
        });
    }

    /**
     * Branches on the same status codes initData uses for the labels. Before any order data is
     * loaded there is nothing to act on, so the click is ignored.
     */
    public void toOp(View view) {
        if (mOrderInfo == null) {
            return;
        }
        switch (mOrderInfo.getStatus()) {
            case 0:
                TipDialog dialog = new TipDialog(OrderDetailActivity.this, "确认取消该次预约吗?");
                dialog.show();
                dialog.setListener(new TipDialog.ITipDialogListener() {

                    @Override
                    public void clickRight() {
                        mKProgressHUD = KProgressUtil.showLoadingDialog(OrderDetailActivity.this,
                                "正在取消");
                        String cancelOrder = getString(R.string.server_ip)
                                + getString(R.string.cancelReservation) + "?id="
                                + mOrderInfo.getId()
                                + "&access_token=" + BaseApplication.TOKEN;
                        VolleyService.doGet(cancelOrder, handler, 1);
                    }

                    @Override
                    public void clickLeft() {

                    }
                });
                break;
            case 1:
                // The lesson start is built from the training date plus start hour and compared
                // with System.currentTimeMillis(). The limit 12 * 60 * 60 * 1000 = 43,200,000 is
                // twelve hours in milliseconds: a lesson 30 hours away can be cancelled, one 5
                // hours away cannot.
                long startTime = DateHelper.getDayTimeToLongToSecondByStr(mOrderInfo.getTrainDate() + " " + mOrderInfo.getStartHour());
                long currentTime = System.currentTimeMillis();
                if (startTime - currentTime > 12 * 60 * 60 * 1000) {//大于12小时 可以取消预约
                    TipDialog cancelDialog = new TipDialog(OrderDetailActivity.this, "确认取消该次预约吗?");
                    cancelDialog.show();
                    cancelDialog.setListener(new TipDialog.ITipDialogListener() {
                        @Override
                        public void clickRight() {
                            mKProgressHUD = KProgressUtil.showLoadingDialog(OrderDetailActivity.this,
                                    "正在取消");
                            String cancelOrder = getString(R.string.server_ip)
                                    + getString(R.string.cancelReservation) + "?id="
                                    + mOrderInfo.getId()
                                    + "&access_token=" + BaseApplication.TOKEN;
                            VolleyService.doGet(cancelOrder, handler, 1);
                        }

                        @Override
                        public void clickLeft() {

                        }
                    });
                } else {//小于12小时可以去练车
                    // Inside the 12-hour window no request is sent; only the button text changes,
                    // until the next refresh redraws the page.
                    mTxtBtn.setText("等待练车");
                    break;
                }
                break;
            case 2:
            case 8:
                // The payment screen receives the whole order under the same "orderInfo" key this
                // screen reads in init.
                Intent intentToPay = new Intent(OrderDetailActivity.this, PayChooseActivity.class);
                intentToPay.putExtra("orderInfo", mOrderInfo);
                startActivity(intentToPay);
                break;
            case 3:
                // Status 3 opens the bottom rating dialog, whose buttons are handled in onClick.
                buildDialog();
                break;
            case 4:
            case 5:
            case 6:
                // Rebooking opens the coach's booking screen with coach and location extras,
                // parsing the coach again from the order instead of using mCoachInfo. This screen
                // then finishes, so back does not return to the old order.
                Intent intent = new Intent(OrderDetailActivity.this,
                        CoachOrderDetailsActivity.class);
                CoachInfo coachInfo = JSON.parseObject(mOrderInfo.getCoach(),
                        CoachInfo.class);
                intent.putExtra("coachName", coachInfo.getRealName());
                intent.putExtra("coachAvt", coachInfo.getImageUrl());
                intent.putExtra("coachYear", coachInfo.getExperienceYears());
                intent.putExtra("coachPrice", coachInfo.getPrice());
                intent.putExtra("coachId", coachInfo.getId());
                intent.putExtra("coachScore", coachInfo.getRanking());
                // The district and training-field ids are sent as strings, built by concatenating
                // with "".
                intent.putExtra("district", "" + mOrderInfo.getDistinctId());
                intent.putExtra("trainingFieldId", "" + mOrderInfo.getTrainingFieldId());
                intent.putExtra("address", mOrderInfo.getRendezvous());
                startActivity(intent);
                finish();
                break;
            case 7:
                // Status 7 asks for confirmation, then POSTs the id and token to
                // confirmReservationInfo; the reply goes to confirmHandler with request code 1.
                TipDialog confirmDialog = new TipDialog(OrderDetailActivity.this, "您确认预约吗?");
                confirmDialog.show();
                confirmDialog.setListener(new TipDialog.ITipDialogListener() {

                    @Override
                    public void clickRight() {
                        mKProgressHUD = KProgressUtil.showLoadingDialog(OrderDetailActivity.this,
                                "正在确认");
                        String confirmReservationInfo = getString(R.string.server_ip)
                                + getString(R.string.confirmReservationInfo);
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("id", "" + mOrderInfo.getId()));
                        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                        VolleyService.doPost(confirmReservationInfo, params, confirmHandler, 1);
                    }

                    @Override
                    public void clickLeft() {

                    }
                });
                break;
        }
    }

    /**
     * Each call builds a new dialog and a new rating bar and text field, so no earlier rating or
     * text carries over. The window is anchored at the bottom, given the screen width from
     * BaseApplication.mScreenWidth and the action-sheet animation.
     */
    private void buildDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_order_judge, null);
        dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = BaseApplication.mScreenWidth;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        mRatingBarComment = (RatingBar) dialogView.findViewById(R.id.comment_rating);
        mJudgeEt = (EditText) dialogView.findViewById(R.id.et_judge_content);
        // Both dialog buttons use this activity as listener, so their clicks arrive in onClick
        // alongside the coach area.
        dialogView.findViewById(R.id.btn_cancel_judge).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_commit_judge).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Handles three views: the coach area opens the coach detail page, the dialog's cancel button
     * hides the keyboard and closes the dialog, and the commit button submits.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.center:
                Intent intentCoach = new Intent(this, CoachDetailActivity.class);
                intentCoach.putExtra("coachId", mCoachInfo.getId());
                startActivity(intentCoach);
                break;
            case R.id.btn_cancel_judge:
                KeyBoardUtils.closeKeyboard(mJudgeEt, this);
                dialog.dismiss();
                break;
            case R.id.btn_commit_judge:
                // A rating of 0 means no star was picked, so submission is refused with a prompt
                // instead of sending an empty score.
                if (mRatingBarComment.getRating() == 0) {
                    ToastUtils.centerToast(OrderDetailActivity.this, "请对教练做出评价");
                } else {
                    toSubmit();
                }
                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the coach's number filled in; the user still places
     * the call. Any exception from starting it is printed and ignored.
     */
    public void toCall(View view) {
        try {
            Intent callPhone = new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                    + mCoachInfo.getTel()));
            startActivity(callPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toBill(View view) {
        startActivity(new Intent(this, MyBillActivity.class));
    }

    /**
     * Posts the coach id, the rating, the reservation id, the trimmed comment text and the token;
     * the reply goes to insertComment.
     */
    private void toSubmit() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "提交评论中");
        String commentUrl = getString(R.string.server_ip) + getString(R.string.insertComment);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("coachId", "" + mCoachInfo.getId()));
        // The rating is truncated to an int, so 3.5 stars are sent as "3".
        params.add(new BasicNameValuePair("score", "" + (int) mRatingBarComment.getRating()));
        params.add(new BasicNameValuePair("reservationId", "" + mOrderId));
        params.add(new BasicNameValuePair("content", mJudgeEt.getText().toString().trim()));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(commentUrl, params, insertComment, 1);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy ends event delivery to this screen, matching the
        // register call in getView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 定义处理接收方法
    public void onEventMainThread(BookDetailEvent event) {
        // greenrobot EventBus calls a method named onEventMainThread on the main thread, so the
        // Handler created below is bound to the main looper.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task runs rather than when the event arrives, because
                // the screen may have begun finishing during the 2000 ms wait.
                if (!isFinishing()) {
                    queryReservationInfo();
                }
            }
        };
        // Each event schedules its own query 2000 ms later, so several events close together
        // produce several requests. A screen closed meanwhile sends none.
        Handler handler = new Handler();
        handler.postDelayed(r, 2000);
    }
}
