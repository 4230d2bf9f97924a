/*
 * Shows a paged list of bookable coaches that match the search criteria carried in the launching
 * Intent's extras, and lets the user book one. Every list request posts the same criteria to the
 * search endpoint through VolleyService.doPost, with mode "S" and tag 1 or mode "M" and tag 2. The
 * results come back on the main thread through handler, which appends them to mOneBookingInfos or
 * mMoreBookingInfos, builds or refreshes the matching adapter, and advances the page counter. A
 * BookingEvent received over EventBus opens a confirmation dialog. Confirming posts a reservation
 * whose result goes to insertReservationHandler, which opens OrderDetailActivity on success.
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
import com.renrifen.driving.personal.edition.adapter.OneToOneAdapter;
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

/**
 * The two Handler fields are anonymous inner subclasses, which Android lint reports as possible
 * leaks; this annotation silences that warning for the class.
 */
@SuppressLint("HandlerLeak")
public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh list that both adapters attach to; its refresh and last-item callbacks drive
     * all paging requests after the first load.
     */
    private PullToRefreshListView mListView;

    private OneToOneAdapter mOneToOneAdapter;
    /**
     * Next page number to request in mode S. A successful response increments it, and a refresh
     * resets it to 1. A value of 1 when a response arrives tells the handler to replace the list
     * rather than append to it.
     */
    private int mPageOneNo = 1;
    /**
     * Sent as page.pageSize, so each mode S request asks for at most 10 rows.
     */
    private int mPageOneSize = 10;
    /**
     * Created on the first mode S response and handed to OneToOneAdapter; later pages are added to
     * this same list before notifyDataSetChanged. Booking confirmation indexes into it with
     * mPosition.
     */
    private List<BookingInfo> mOneBookingInfos;

    /**
     * Mode M counterpart of mOneToOneAdapter, built with the extra argument 2 and the two hour
     * strings.
     */
    private OneToMoreAdapter mOneToMoreAdapter;
    private int mPageMoreNo = 1;
    private int mPageMoreSize = 10;
    private List<BookingInfo> mMoreBookingInfos;

    /**
     * Loading dialog shown by getInitData and by a booking confirmation; both handlers dismiss it
     * when their response arrives.
     */
    private KProgressHUD mKProgressHUD;
    /**
     * Selects which mode refresh and load-more request: 1 for mode S, 2 for mode M. It starts at 1
     * and is not reassigned in this class.
     */
    private int mType = 1;

    private String mStartHour;  //开始时间
    private String mEndHour;    //结束时间
    private String mSubjectName;
    /**
     * Row index from the latest BookingEvent, stored here because it is read later, when the user
     * confirms the dialog.
     */
    private int mPosition;
    /**
     * Page number that load-more last requested in mode S, used to skip repeat requests. Example:
     * after the first response mPageOneNo is 2 and this is 0, so load-more runs and sets it to 2.
     * Until that response raises mPageOneNo to 3, further load-more calls see 2 == 2 and skip.
     * Refresh and every failure path reset it to 0.
     */
    private int mCurrentOneSize = 0;

    /**
     * Same guard for mode M; only the load-more callback assigns it.
     */
    private int mCurrentMoreSize = 0;
    private int mIndex; //判断是index 还是1 对一 1 对多
    @Override
    public int activityLayoutRes() {
        return R.layout.activity_order_list;
    }

    @Override
    public void initWeight() {
        // Registering before the first request ensures BookingEvents posted by list rows can reach
        // onEventMainThread; onDestroy undoes this.
        EventBus.getDefault().register(this);
        mListView = (PullToRefreshListView) findViewById(R.id.order_list);
        setLinstener();
        // Listeners are attached before the first request is sent.
        getInitData();
    }

    //设置Linstener
    private void setLinstener() {
        // A pull-down re-sends the launching Intent's criteria from page 1; without extras,
        // nothing is requested.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                Bundle bundle = getIntent().getExtras();
                switch (mType) {
                    case 1:
                        if (bundle != null) {
                            // Page 1 makes the handler clear the old rows, and resetting the guard
                            // lets load-more request page 2 again afterward.
                            mPageOneNo = 1;
                            mCurrentOneSize = 0;
                            String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                            params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                            params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                            params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                            params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                            params.add(new BasicNameValuePair("districtId", "" + bundle.getInt("districtId")));
                            params.add(new BasicNameValuePair("page.pageNo", "" + mPageOneNo));
                            params.add(new BasicNameValuePair("page.pageSize", "" + mPageOneSize));
                            // Mode "S" with tag 1 sends the response to case 1 of handler; the
                            // mode "M" branch uses tag 2.
                            params.add(new BasicNameValuePair("mode", "S"));
                            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                            VolleyService.doPost(url, params, handler, 1);
                        }
                        break;
                    case 2:
                        if (bundle != null) {
                            // Only the page number is reset here; mCurrentMoreSize keeps its
                            // value.
                            mPageMoreNo = 1;
                            String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                            params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                            params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                            params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                            params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                            params.add(new BasicNameValuePair("districtId", "" + bundle
                                    .getInt("districtId")));
                            params.add(new BasicNameValuePair("page.pageNo", "" + mPageMoreNo));
                            params.add(new BasicNameValuePair("page.pageSize", "" + mPageMoreSize));
                            params.add(new BasicNameValuePair("mode", "M"));
                            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                            VolleyService.doPost(url, params, handler, 2);
                        }
                        break;

                    default:
                        break;
                }

            }
        });
        // Reaching the bottom of the list asks for the next page of the current mode, unless that
        // page has already been requested.
        mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Bundle bundle = getIntent().getExtras();
                switch (mType) {
                    case 1:
                        if (bundle != null) {
                            //判断是请求的是不是同一个数据
                            if(mCurrentOneSize == mPageOneNo){
                                // The page is already in flight or was just loaded, so only the
                                // refresh indicator is stopped.
                                mListView.onRefreshComplete();
                            }else{
                                // Records the page being requested so repeat scroll events skip it
                                // until the response advances mPageOneNo.
                                mCurrentOneSize = mPageOneNo;
                                String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                                params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                                params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                                params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                                params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                                params.add(new BasicNameValuePair("districtId", "" + bundle
                                        .getInt("districtId")));
                                params.add(new BasicNameValuePair("page.pageNo", "" + mPageOneNo));
                                params.add(new BasicNameValuePair("page.pageSize", "" + mPageOneSize));
                                params.add(new BasicNameValuePair("mode", "S"));
                                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                                VolleyService.doPost(url, params, handler, 1);
                            }
                        }
                        break;
                    case 2:
                        if (bundle != null) {
                            // Same duplicate check for mode M, using mCurrentMoreSize and
                            // mPageMoreNo.
                            if(mCurrentMoreSize == mPageMoreNo){
                                mListView.onRefreshComplete();
                            }else{
                                mCurrentMoreSize = mPageMoreNo;
                                String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                                params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                                params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                                params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                                params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                                params.add(new BasicNameValuePair("districtId", "" + bundle
                                        .getInt("districtId")));
                                params.add(new BasicNameValuePair("page.pageNo", "" + mPageMoreNo));
                                params.add(new BasicNameValuePair("page.pageSize", "" + mPageMoreSize));
                                params.add(new BasicNameValuePair("mode", "M"));
                                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                                VolleyService.doPost(url, params, handler, 2);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * 返回上一级.
     */
    public void toFinish(View v) {
        // Closes this screen and returns to the previous one.
        finish();
    }

    /**
     * Sends the first request, for page 1 in mode S, with a loading dialog, and saves the hour
     * range for the adapters. Bundle.getString returns null for a missing key, so an absent
     * SubjectName throws on equals. The catch then prints the error, and no request is sent.
     */
    private void getInitData() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // mSubjectName is set only when SubjectName is exactly "陪驾"; otherwise it stays
                // null.
                if(bundle.getString("SubjectName").equals("陪驾")){
                    mSubjectName = "陪驾";
                }
                // Only this first load shows the dialog; refresh and load-more rely on the list's
                // own indicator.
                mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
                String url = getString(R.string.server_ip) + getString(R.string.seachBookingInformation);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                params.add(new BasicNameValuePair("trainDate", bundle.getString("trainDate")));
                // mStartHour and mEndHour must be set before any response arrives, because the
                // handler passes them to the adapter constructors.
                mStartHour = bundle.getString("beginTime");
                params.add(new BasicNameValuePair("beginTime", bundle.getString("beginTime")));
                mEndHour = bundle.getString("endTime");
                params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                params.add(new BasicNameValuePair("districtId", "" + bundle.getInt("districtId")));
                params.add(new BasicNameValuePair("page.pageNo", "" + mPageOneNo));
                params.add(new BasicNameValuePair("page.pageSize", "" + mPageOneSize));
                params.add(new BasicNameValuePair("mode", "S"));
                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                VolleyService.doPost(url, params, handler, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Handles every list response on the main thread. arg1 reports success, arg2 carries the tag
     * given to doPost, and obj holds the JSONObject body.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                // Stops both indicators before checking the result, so a failed or unparseable
                // response still ends the loading state.
                mListView.onRefreshComplete();
                mKProgressHUD.dismiss();
                // arg1 == VolleyService.SUCCESS marks a successful response. arg2 carries the tag given to doPost: 1
                // for the mode S list, 2 for the mode M list.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    switch (msg.arg2) {
                        case 1:
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            if (mOneBookingInfos == null) {
                                mOneBookingInfos = new ArrayList<BookingInfo>();
                            }
                            // Page 1 comes from the first load or a refresh, so the old rows are
                            // dropped before the new ones are added.
                            if (mPageOneNo == 1) {
                                mOneBookingInfos.clear();
                            }
                            // The "data" field is read as a JSON array string of BookingInfo. A
                            // missing field or bad JSON throws, and the outer catch shows the
                            // failure toast.
                            mOneBookingInfos.addAll(JSON.parseArray(jsonObject.getString("data"), BookingInfo.class));
                            if (mOneToOneAdapter != null) {
                                mOneToOneAdapter.notifyDataSetChanged();
                            } else {
                                // The adapter is built once, on the first mode S response; after
                                // that, only notifyDataSetChanged is needed, because the list is
                                // changed in place.
                                mOneToOneAdapter = new OneToOneAdapter(OrderListActivity.this, mOneBookingInfos, mStartHour,mEndHour);
                                mListView.setAdapter(mOneToOneAdapter);
                            }
                            // Advancing the page after success makes mPageOneNo differ from
                            // mCurrentOneSize, which allows the next load-more call.
                            mPageOneNo++;
                            // With no rows, the empty-data view replaces the list; otherwise the
                            // list is shown and the empty view hidden.
                            if (mOneBookingInfos == null || mOneBookingInfos.size() == 0) {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 2:
                            JSONObject jsonObject2 = (JSONObject) msg.obj;
                            if (mMoreBookingInfos == null) {
                                mMoreBookingInfos = new ArrayList<BookingInfo>();
                            }
                            // Mode M follows the same steps as case 1: clear on page 1, append,
                            // refresh or build the adapter, then advance mPageMoreNo.
                            if (mPageMoreNo == 1) {
                                mMoreBookingInfos.clear();
                            }
                            mMoreBookingInfos
                                    .addAll(JSON.parseArray(jsonObject2.getString("data"), BookingInfo.class));
                            if (mOneToMoreAdapter != null) {
                                mOneToMoreAdapter.notifyDataSetChanged();
                            } else {
                                mOneToMoreAdapter = new OneToMoreAdapter(OrderListActivity.this, mMoreBookingInfos, 2,mStartHour,mEndHour);
                                mListView.setAdapter(mOneToMoreAdapter);
                            }
                            mPageMoreNo++;
                            if (mMoreBookingInfos == null || mMoreBookingInfos.size() == 0) {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.activity_message_no_date).setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                            }
                        default:
                            break;
                    }
                    ;
                } else {
                    // Reset so the next load-more call can retry the same mode S page.
                    mCurrentOneSize = 0;
                    ToastUtils.centerToast(OrderListActivity.this, "查询数据失败");
                    ;
                }
            } catch (Exception e) {
                // Exceptions, such as a body without "data", follow the same path as a failed
                // response: the mode S guard is cleared and the failure toast is shown.
                mCurrentOneSize = 0;
                ToastUtils.centerToast(OrderListActivity.this, "查询数据失败");
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * Receives the result of a reservation request from either booking dialog; it reads only arg1
     * and obj, so the tag 3 is not checked.
     */
    Handler insertReservationHandler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    ToastUtils.centerToastWithPic(OrderListActivity.this, "预约成功", R.drawable.icon_toast_sucess);
                    // The new order is parsed from "data" and passed whole to OrderDetailActivity
                    // under the "orderInfo" extra.
                    OrderInfo orderInfo = JSON.parseObject(jsonObject.getString("data"), OrderInfo.class);
                    Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderInfo", orderInfo);
                    startActivity(intent);
                    // Finishing here removes the result list from the back stack, so going back
                    // from the order detail skips this screen.
                    finish();

                } else {
                    // On failure, the body's "code" selects the message: 511 means the user
                    // already has a booking in that time slot, 1000 means the system is busy, and
                    // any other code gives a generic failure. If the body is missing or has no
                    // code, the catch below shows the generic message.
                    JSONObject object = (JSONObject) msg.obj;
                    if(object.getInt("code") == 511)
                    {
                        ToastUtils.centerToast(OrderListActivity.this, "您这个时间段有预约了不能预约");
                    }else if(object.getInt("code") ==1000)
                    {
                        ToastUtils.centerToast(OrderListActivity.this, "系统繁忙");
                    }else{
                        ToastUtils.centerToast(OrderListActivity.this, "预约失败");
                    }
                }
            } catch (Exception e) {
                ToastUtils.centerToast(OrderListActivity.this, "预约失败");
                e.printStackTrace();
            }
        }
    };

    //得到这个position

    public void onEventMainThread(BookingEvent event) {
        try {
            int type = event.getType();
            // The position is kept in a field and read only in clickRight, so it indexes whichever
            // list contents exist when the user confirms.
            mPosition = event.getPosition();
            switch (type) {
                case 1:
                    // mIndex records which dialog type was opened last.
                    mIndex = 1;
                    TipDialog onedialog = new TipDialog(this, "确定预约该教练吗?");
                    onedialog.show();
                    onedialog.setListener(new TipDialog.ITipDialogListener() {
                        @Override
                        public void clickRight() {
                            Bundle bundle = getIntent().getExtras();
                            // The reservation repeats the search criteria from the launching
                            // Intent and adds the chosen row's coach and price.
                            if (bundle != null) {
                                mKProgressHUD = KProgressUtil.showLoadingDialog(OrderListActivity.this, "正在预约");
                                String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                                params.add(new BasicNameValuePair("trainDate",
                                        bundle.getString("trainDate")));
                                params.add(new BasicNameValuePair("beginTime",
                                        bundle.getString("beginTime")));
                                params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                                params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                                params.add(new BasicNameValuePair("districtId", "" + bundle.getInt("districtId")));
                                params.add(new BasicNameValuePair("mode", "S"));
                                // Mode S reservations send an empty trainingFieldId; the mode M
                                // request does not include this field.
                                params.add(new BasicNameValuePair("trainingFieldId", ""));
                                // coachId and price come from the mode S row at mPosition, so
                                // mOneBookingInfos must already hold that row.
                                params.add(new BasicNameValuePair("coachId", ""
                                        + mOneBookingInfos.get(mPosition).getCoachId()));
                                params.add(new BasicNameValuePair("price", ""
                                        + mOneBookingInfos.get(mPosition).getPrice()));
                                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                                // The result goes to insertReservationHandler instead of handler,
                                // so it never changes the list or its paging state.
                                VolleyService.doPost(url, params, insertReservationHandler, 3);
                            }
                        }

                        @Override
                        public void clickLeft() {

                        }
                    });

                    break;
                case 2:
                    mIndex = 2;
                    // For a mode M booking, the dialog asks whether the user agrees to switch
                    // automatically to one-to-one if no second partner is found.
                    TipDialog moredialog = new TipDialog(this, "如果没有找到另外一个伙伴,您是否愿意自动转换为1对1模式?");
                    moredialog.show();
                    moredialog.setShow();
                    moredialog.setListener(new TipDialog.ITipDialogListener() {
                        @Override
                        public void clickRight() {
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null) {
                                mKProgressHUD = KProgressUtil.showLoadingDialog(OrderListActivity.this, "正在预约");
                                String url = getString(R.string.server_ip) + getString(R.string.insertReservation);
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair("subject", "" + bundle.getInt("Subject")));
                                params.add(new BasicNameValuePair("trainDate",
                                        bundle.getString("trainDate")));
                                params.add(new BasicNameValuePair("beginTime",
                                        bundle.getString("beginTime")));
                                params.add(new BasicNameValuePair("endTime", bundle.getString("endTime")));
                                params.add(new BasicNameValuePair("pickUpLocation", bundle.getString("pickUpLocation")));
                                params.add(new BasicNameValuePair("districtId", "" + bundle.getInt("districtId")));
                                params.add(new BasicNameValuePair("mode", "M"));
                                // coachId and price come from the mode M list at the same stored
                                // position.
                                params.add(new BasicNameValuePair("coachId", ""
                                        + mMoreBookingInfos.get(mPosition).getCoachId()));
                                params.add(new BasicNameValuePair("price", ""
                                        + mMoreBookingInfos.get(mPosition).getPrice()));
                                // Confirming this dialog means agreeing to the switch, so
                                // changeMode is always sent as "true" from here.
                                params.add(new BasicNameValuePair("changeMode", "true"));
                                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                                VolleyService.doPost(url, params, insertReservationHandler, 3);
                            }
                        }

                        @Override
                        public void clickLeft() {

                        }
                    });

                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering prevents the bus from keeping and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
