/*
 * Shows the user's booked training orders day by day. A week strip and a three-month calendar mark
 * the days that have bookings, and a list shows the orders for the selected day. At startup the
 * activity fetches the booked dates and keeps that JSON reply, which it searches as text to flag
 * days; it then selects today, which requests that day's orders. Taps on the week strip, the today
 * label and OrderEvents from the bus all go through setSelectedDateOfOrderList, which rebuilds the
 * week and reloads the orders. A long press on a finished order asks for confirmation and posts a
 * delete, and the reply updates the list in place.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.MyOrderAdapter;
import com.renrifen.driving.personal.edition.adapter.OrderCalendarAdapter;
import com.renrifen.driving.personal.edition.adapter.WeekGridAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.DateInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.CalendarUtil;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 预约订单列表
 */
@SuppressLint("HandlerLeak")
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView mSelectedMonthTv;
    private GridView mWeekGrid;
    private List<List<DateInfo>> mDatesOfThreeMonth;
    private WeekGridAdapter mWeekGridAdapter;
    private List<Date> mWeekDates;
    private List<DateInfo> mWeekDateInfos;
    private OrderCalendarAdapter mOrderCalendarAdapter;
    private Date mSelectedDate;
    private RelativeLayout mRelativeNoData;
    private LinearLayout mLinearAllData;
    private ListView mListView, mCalendarLv;
    /**
     * sdf makes the day key that is sent as selectDate and searched for in the date-list JSON.
     * sdf1 gives the two-digit month, and Integer.valueOf turns "03" into 3 for the label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
    private List<OrderInfo> mOrderInfos;
    private List<TextView> mTextViews;
    private MyOrderAdapter myOrderAdapter;
    private KProgressHUD mKProgressHUD;
    /**
     * Holds the last successful reply of the booked-date request. It stays null until that reply
     * arrives, so weeks built before then show no marks.
     */
    private JSONObject mOrderListJson;
    private int mPosition;
    /**
     * Holds the order picked by the last long press; the delete dialog and the trainDelete handler
     * both act on it.
     */
    private OrderInfo mOrderInfo;
    /**
     * Static reference to the live instance, set in initWeight and cleared in onDestroy.
     */
    public static MyOrderActivity sMyOrDerActivity;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initWeight() {
        sMyOrDerActivity = this;
        // initView must run first because initData writes to the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        mDatesOfThreeMonth = new ArrayList<>();
        mOrderInfos = new ArrayList<>();
        // Must exist before getDateInfosOfWeek fills it. The week adapter is handed this same list
        // instance, and later weeks clear and refill it.
        mWeekDateInfos = new ArrayList<>();
        mSelectedDate = new Date();
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(mSelectedDate)) + "月");
        mPosition = CalendarUtil.getIndexOfWeek(mSelectedDate);
        mWeekDates = CalendarUtil.getWeekOfDate(mSelectedDate);
        getDateInfosOfWeek(mWeekDates);
        mWeekGridAdapter = new WeekGridAdapter(this, mWeekDateInfos);
        mWeekGrid.setAdapter(mWeekGridAdapter);
        mWeekGridAdapter.setPosition(mPosition);
        // Three lists are built with offsets -1, 0 and 1 and kept in that order;
        // updateCalendarData later walks all of them to set the has flag.
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(-1));
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(0));
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(1));
        mOrderCalendarAdapter = new OrderCalendarAdapter(this, mDatesOfThreeMonth);
        mCalendarLv.setAdapter(mOrderCalendarAdapter);
        // The order list is not requested here. It is requested only after this reply reaches
        // handler and updateCalendarData selects today.
        getHasOrderDateList();
    }

    private void initView() {
        EventBus.getDefault().register(this);
        mTextViews = new ArrayList<>();
        mSelectedMonthTv = (TextView) findViewById(R.id.tv_month);
        mSelectedMonthTv.setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);
        mWeekGrid = (GridView) findViewById(R.id.grid_week);
        mRelativeNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
        mLinearAllData = (LinearLayout) findViewById(R.id.ll_all_date);
        mListView = (ListView) findViewById(R.id.lv_order);
        mCalendarLv = (ListView) findViewById(R.id.lv_calendar);
        // Row positions index mOrderInfos, the sorted list the adapter was built from in
        // orderHandler.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentToDetail = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                intentToDetail.putExtra("orderInfo", mOrderInfos.get(position));
                startActivity(intentToDetail);
            }
        });
        // Returning true consumes the long press, so the normal click does not also open the
        // detail page.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mOrderInfo = mOrderInfos.get(position);
                delOrder();
                return true;
            }
        });
        mWeekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mWeekDates holds the dates in the same order as the grid cells, so the cell
                // position picks its day.
                setSelectedDateOfOrderList(mWeekDates.get(position));
            }
        });
    }

    private void delOrder() {
        TipDialog dialog = new TipDialog(this, "是否要删除该订单信息?");
        dialog.show();
        dialog.setListener(new TipDialog.ITipDialogListener() {
            @Override
            public void clickLeft() {
            }

            @Override
            public void clickRight() {
                // Only statuses 4, 5 and 6, the ones sort places last, may be deleted; any other
                // status just shows the not-finished toast. The post carries the order id and
                // token, and its reply goes to trainDelete.
                if (mOrderInfo.getStatus() == 4 || mOrderInfo.getStatus() == 5 || mOrderInfo.getStatus() == 6) {
                    mKProgressHUD = KProgressUtil.showLoadingDialog(MyOrderActivity.this, "正在删除");
                    String deleteUrl = getString(R.string.server_ip) + getString(R.string.trainDelete);
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("id", mOrderInfo.getId() + ""));
                    params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                    VolleyService.doPost(deleteUrl, params, trainDelete, 1);
                } else {
                    ToastUtils.centerToast(MyOrderActivity.this, "您的预约还未完成，不能删除");
                }
            }
        });
    }

    /**
     * 返回键
     */
    public void toFinish(View view) {
        // Back first closes the full calendar panel if it is open, and leaves the screen only when
        // the panel is already hidden.
        if (mLinearAllData.getVisibility() == View.VISIBLE) {
            mLinearAllData.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void getHasOrderDateList() {
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
            String orderListUrl = getString(R.string.server_ip) + getString(R.string.queryUserReservationDateList);
            List<NameValuePair> params = new ArrayList<>();
            // Page 1 with size 200 asks for up to 200 entries in one request; no further pages are
            // fetched.
            params.add(new BasicNameValuePair("page.pageNo", "1"));
            params.add(new BasicNameValuePair("page.pageSize", "200"));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(orderListUrl, params, handler, 1);
        }
    }

    private void getOrderList() {
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
            String orderListUrl = getString(R.string.server_ip) + getString(R.string.queryUserReservationListWithDate);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("page.pageNo", "1"));
            params.add(new BasicNameValuePair("page.pageSize", "200"));
            params.add(new BasicNameValuePair("selectDate", sdf.format(mSelectedDate)));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(orderListUrl, params, orderHandler, 1);
        }
    }

    /**
     * EventBus delivers OrderEvent here on the main thread while the activity is registered. Type
     * 1 opens the order's detail page, -100 reloads the orders for the selected day, and any other
     * type jumps to the event's date and closes the calendar panel.
     */
    public void onEventMainThread(OrderEvent event) {
        if (event.getType() == 1) {
            Intent intentToDetail = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
            intentToDetail.putExtra("orderInfo", event.getOrderInfo());
            startActivity(intentToDetail);
        } else if (event.getType() == -100) {
            setSelectedDateOfOrderList(mSelectedDate);
        } else {
            setSelectedDateOfOrderList(event.getDate());
            mLinearAllData.setVisibility(View.GONE);
        }
    }

    /**
     * Every change of day goes through here. It updates the month label, rebuilds the week strip
     * and its highlight index around the date, then requests the orders for that day, which also
     * shows a loading dialog when the network is available.
     */
    private void setSelectedDateOfOrderList(Date date) {
        mSelectedDate = date;
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(date)) + "月");
        mWeekDates = CalendarUtil.getWeekOfDate(date);
        mPosition = CalendarUtil.getIndexOfWeek(date);
        getDateInfosOfWeek(mWeekDates);
        mWeekGridAdapter.setPosition(mPosition);
        getOrderList();
    }

    /**
     * Rebuilds the week cells in place. A day is flagged when its yyyy-MM-dd text appears anywhere
     * in the string form of the stored reply, so the match is a substring search, not a parsed
     * field.
     */
    private void getDateInfosOfWeek(List<Date> dates) {
        mWeekDateInfos.clear();
        for (Date date : dates) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDate(date);
            if (mOrderListJson != null && !"".equals(mOrderListJson) && mOrderListJson.toString().contains(sdf.format(date)))
                dateInfo.setHas(true);
            mWeekDateInfos.add(dateInfo);
        }
    }

    /**
     * Flags every calendar day whose formatted text occurs in the reply and skips entries with no
     * date; flags are only ever set, never cleared. It ends by selecting today, which starts the
     * order request.
     */
    private void updateCalendarData() {
        for (List<DateInfo> list : mDatesOfThreeMonth) {
            for (DateInfo dateInfo : list) {
                if (dateInfo.getDate() != null && mOrderListJson.toString().contains(sdf.format(dateInfo.getDate())))
                    dateInfo.setHas(true);
            }
        }
        mOrderCalendarAdapter.notifyDataSetChanged();
        setSelectedDateOfOrderList(new Date());
    }

    @Override
    protected void onDestroy() {
        sMyOrDerActivity = null;
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 未完成的预约排在前面，已完成的排在后面
    private List<OrderInfo> sort(List<OrderInfo> orderInfos) {
        List<OrderInfo> temp = new ArrayList<>();
        for (OrderInfo orderInfo : orderInfos) {
            if (orderInfo.getStatus() == 4 || orderInfo.getStatus() == 5 || orderInfo.getStatus() == 6) {
                temp.add(orderInfo);
            } else {
                temp.add(0, orderInfo);
            }
        }
        return temp;
    }

    /**
     * Handles the reply to the delete post, where arg1 carries the outcome. On success it removes
     * the order from mOrderInfos; if none remain, the list is replaced by the no-data view,
     * otherwise the adapter built from that list is refreshed.
     */
    Handler trainDelete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The dialog is dismissed before the outcome check, so it closes on failure too.
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    ToastUtils.centerToastWithPic(MyOrderActivity.this, "删除成功", R.drawable.icon_toast_sucess);
                    mOrderInfos.remove(mOrderInfo);
                    if (mOrderInfos.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRelativeNoData.setVisibility(View.VISIBLE);
                    } else {
                        myOrderAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.centerToast(MyOrderActivity.this, "删除失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the reply to the booked-date request. On success it stores the JSON object and
     * re-flags the calendars, which also loads today's orders; on failure nothing further is
     * loaded.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    mOrderListJson = (JSONObject) msg.obj;
                    updateCalendarData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Handler orderHandler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // fastjson parses the data field into OrderInfo objects; a null or empty
                    // result shows the no-data view instead of the list.
                    mOrderInfos = JSON.parseArray(jsonObject.getString("data"), OrderInfo.class);
                    if (mOrderInfos == null || mOrderInfos.size() == 0) {
                        mRelativeNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mRelativeNoData.setVisibility(View.GONE);
                        // Sorting happens before the adapter is built, so the positions the click
                        // listeners receive index this sorted list.
                        mOrderInfos = sort(mOrderInfos);
                        myOrderAdapter = new MyOrderAdapter(MyOrderActivity.this, mOrderInfos);
                        mListView.setAdapter(myOrderAdapter);
                    }
                } else {
                    // An empty list replaces the previous day's orders, and the no-data view is
                    // shown with an error toast.
                    mOrderInfos = new ArrayList<>();
                    mRelativeNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    ToastUtils.centerToast(MyOrderActivity.this, "获取订单失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The month label opens the full three-month calendar panel; the today label reselects
            // the current date and reloads its orders.
            case R.id.tv_month:
                mLinearAllData.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_today:
                setSelectedDateOfOrderList(new Date());
                break;
        }
    }
}
