/*
 * Shows a paged, pull-to-refresh list of bookable coaches for the training slot passed in the
 * launching Intent's extras, and lets the user book one. initWeight shows a loading dialog and
 * calls getData, which posts the search with the current page number. handler merges each page
 * into mBookingInfos, builds or refreshes the adapter, advances the page counter and switches
 * between the list and the empty view. A type 3 BookingEvent from EventBus carries a list
 * position; after confirmation it posts a reservation built from the same extras plus that row's
 * coach and price, and insertReservationHandler opens the resulting order and closes this screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.OneToMoreAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.BookingEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.BookingInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LongTrainingActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    /**
     * Number of the next page to request: reset to 1 on pull-to-refresh and incremented after each
     * successful page, so a value of 1 in handler means the list is replaced rather than appended
     * to.
     */
    private int mPageOneNo = 1;
    private int mPageOneSize = 10;
    private KProgressHUD mKProgressHUD;
    private List<BookingInfo> mBookingInfos;
    private OneToMoreAdapter mOneToMoreAdapter;
    /**
     * Slot start and end, read from the extras in getData and handed to the adapter when it is
     * first built.
     */
    private String mStartHour;
    private String mEndHour;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_long_training;
    }

    @Override
    public void initWeight() {
        mListView = (PullToRefreshListView) findViewById(R.id.long_training_list);
        // Kept in a field so handler can dismiss it; the reservation flow later puts its own
        // dialog in this field.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        getData();
        EventBus.getDefault().register(this);
        setLinstener();
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing when the activity was started without extras, so no request is sent. The final
     * argument 1 is matched by case 1 on msg.arg2 in handler. Example: the first call sends
     * page.pageNo=1 and page.pageSize=10; once that page succeeds the counter is 2, so the next
     * call asks for the second ten results.
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("subject", bundle.getInt("Subject") + ""));
            params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
            mStartHour = bundle.getString("beginTime");
            params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
            mEndHour = bundle.getString("endTime");
            params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
            params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
            params.add(new BasicNameValuePair("districtId", bundle.getInt("districtId") + ""));
            params.add(new BasicNameValuePair("mode", "R"));
            params.add(new BasicNameValuePair("page.pageNo", mPageOneNo + ""));
            params.add(new BasicNameValuePair("page.pageSize", mPageOneSize + ""));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(url, params, handler, 1);
        }
    }

    private void setLinstener() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                //下拉刷新重新开始
                mPageOneNo = 1;
                getData();
            }
        });
        // Reaching the last row loads the page numbered by mPageOneNo, which is already one past
        // the last page received.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                getData();
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Ends the pull indicator and hides the loading dialog before anything else, so
                // both stop for every response, including failures and responses that later throw.
                mListView.onRefreshComplete();
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    switch (msg.arg2) {
                        case 1:
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            if (mBookingInfos == null) {
                                mBookingInfos = new ArrayList<>();
                            }
                            // Page 1 means a first load or a refresh, so the earlier rows are
                            // dropped before the new ones are added.
                            if (mPageOneNo == 1) {
                                mBookingInfos.clear();
                            }
                            // The "data" field is parsed as a JSON array of BookingInfo; if
                            // parsing throws, the catch below only prints it and the page counter
                            // is not advanced.
                            mBookingInfos.addAll(JSON.parseArray(jsonObject.getString("data"), BookingInfo.class));
                            // The adapter is built once, on the first successful page, over
                            // mBookingInfos itself, so later pages only need a change
                            // notification.
                            if (mOneToMoreAdapter != null) {
                                mOneToMoreAdapter.notifyDataSetChanged();
                            } else {
                                mOneToMoreAdapter = new OneToMoreAdapter(LongTrainingActivity.this, mBookingInfos, 3, mStartHour, mEndHour);
                                mListView.setAdapter(mOneToMoreAdapter);
                            }
                            mPageOneNo++;
                            // The empty view appears only when no rows have accumulated; an empty
                            // later page leaves the earlier rows visible.
                            if (mBookingInfos != null && mBookingInfos.size() > 0) {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EventBus calls this on the main thread for each posted BookingEvent. Only type 3 is handled,
     * and its position indexes mBookingInfos, so it must refer to a row of the current list.
     */
    public void onEventMainThread(BookingEvent event) {
        final int type = event.getType();
        final int position = event.getPosition();
        switch (type) {
            case 3:
                TipDialog onedialog = new TipDialog(this, "确定预约该教练吗?");
                onedialog.show();
                onedialog.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickRight() {
                        Bundle bundle = getIntent().getExtras();
                        if (bundle != null) {
                            // This replaces the earlier dialog reference, and insertReservationHandler dismisses
                            // this one.
                            mKProgressHUD = KProgressUtil.showLoadingDialog(LongTrainingActivity.this, "正在预约");
                            // Same slot parameters as the search, without paging, plus the chosen
                            // row's coachId and price; the request code 3 is passed along with
                            // insertReservationHandler.
                            String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
                            List<NameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("subject", bundle.getInt("Subject") + ""));
                            params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                            params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                            params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                            params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                            params.add(new BasicNameValuePair("districtId", bundle.getInt("districtId") + ""));
                            params.add(new BasicNameValuePair("mode", "R"));
                            params.add(new BasicNameValuePair("trainingFieldId", ""));
                            params.add(new BasicNameValuePair("coachId", mBookingInfos.get(position).getCoachId() + ""));
                            params.add(new BasicNameValuePair("price", mBookingInfos.get(position).getPrice() + ""));
                            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                            VolleyService.doPost(url, params, insertReservationHandler, 3);
                        }
                    }

                    @Override
                    public void clickLeft() {

                    }
                });
                break;
        }
    }

    Handler insertReservationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the try block, so the "正在预约" dialog closes whatever the outcome.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject data = (JSONObject) msg.obj;
                    // On success the parsed OrderInfo goes to OrderDetailActivity as the
                    // "orderInfo" extra, and finish removes this screen so going back does not
                    // return to the coach list.
                    OrderInfo orderInfo = JSON.parseObject(data.getString("data"), OrderInfo.class);
                    ToastUtils.centerToastWithPic(LongTrainingActivity.this, "预约成功", R.drawable.icon_toast_sucess);
                    Intent intent = new Intent(LongTrainingActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderInfo", orderInfo);
                    startActivity(intent);
                    finish();
                } else {
                    // Every result other than arg1 == VolleyService.SUCCESS is shown as a time conflict.
                    ToastUtils.centerToast(LongTrainingActivity.this, "您这个时间段有预约了不能预约");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
