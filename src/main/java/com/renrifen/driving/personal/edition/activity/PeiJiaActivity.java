/*
 * Shows a user's accompanied-driving bookings as a week strip, a three-month calendar and a list
 * of one day's orders. On start it builds the week and month date lists, then requests every date
 * that has orders. When that reply arrives it flags those dates, selects today and requests
 * today's orders. Week taps, the today button and EventBus events all go through
 * setSelectedDateOfOrderList, which rebuilds the week and loads that day's list. A long press
 * offers to delete an order; one progress-dialog field is shared by all requests, and each reply
 * handler dismisses whatever that field holds.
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
 * 陪驾界面
 */
@SuppressLint("HandlerLeak")
public class PeiJiaActivity extends BaseActivity implements View.OnClickListener {


    private GridView mWeekGrid;// 星期栏
    private List<TextView> mTextViews;// 存储星期
    private TextView mSelectedMonthTv;// 当前选中日期所在月份
    private LinearLayout mLinearAllData;
    private ListView mListView;
    private TextView mTxtTextView;
    private RelativeLayout mRelativeNoData;

    /**
     * Week dates from CalendarUtil.getWeekOfDate for mSelectedDate; a week-grid click position
     * indexes straight into this list, so its order must match mWeekDateInfos.
     */
    private List<Date> mWeekDates;//星期日期
    /**
     * The same list instance is handed to WeekGridAdapter, so getDateInfosOfWeek clears and
     * refills it in place rather than replacing it.
     */
    private List<DateInfo> mWeekDateInfos;// 某一星期
    /**
     * Holds three month lists in the order previous, current, next; updateCalendarData flips the
     * has-order flag on their DateInfo objects in place.
     */
    private List<List<DateInfo>> mDatesOfThreeMonth;// 选中的日期及其前后的月份的日期（共3个月）
    private OrderCalendarAdapter mOrderCalendarAdapter;// 日历列表Adapter
    private int mPosition;// 星期栏当前选中日期的索引位置
    private WeekGridAdapter mWeekGridAdapter;
    /**
     * Used both for the selectDate request value and as the text searched for inside
     * mOrderListJson, so both must use the same yyyy-MM-dd pattern as the server reply.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 日期格式化对象
    /**
     * Integer.valueOf drops the leading zero, so month "03" is shown as "3月".
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("MM");// 日期格式化对象

    private Date mSelectedDate;// 当前选中的日期
    private List<OrderInfo> mOrderInfos;// 某一天的预约列表
    /**
     * Stays null until the first date-list reply; order dates are found by searching its whole
     * string form, not by reading specific fields.
     */
    private JSONObject mOrderListJson;// 有订单的日期列表
    /**
     * Each request overwrites this, so a reply dismisses the most recently shown dialog, not
     * necessarily the one its own request opened.
     */
    private KProgressHUD mKProgressHUD;
    private MyOrderAdapter myOrderAdapter;
    /**
     * Order picked by the last long press; read by the delete dialog and then removed from
     * mOrderInfos by the delete reply handler.
     */
    private OrderInfo mOrderInfo;
    private ListView mCalendarLv;


    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_peijia;
    }


    @Override
    public void initWeight() {
        // Must run first, because initData writes into views that initView looks up.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mDatesOfThreeMonth = new ArrayList<>();
        mOrderInfos = new ArrayList<>();
        mWeekDateInfos = new ArrayList<>();
        mSelectedDate = new Date();
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(mSelectedDate)) + "月");
        mPosition = CalendarUtil.getIndexOfWeek(mSelectedDate);
        mWeekDates = CalendarUtil.getWeekOfDate(mSelectedDate);
        // mOrderListJson is still null here, so no day in the week is flagged yet; flags arrive
        // after the date-list reply.
        getDateInfosOfWeek(mWeekDates);
        mWeekGridAdapter = new WeekGridAdapter(this, mWeekDateInfos);
        mWeekGrid.setAdapter(mWeekGridAdapter);
        mWeekGridAdapter.setPosition(mPosition);
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(-1));//上个月的日期
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(0));//这个月的日期
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(1));//下个月的日期
        mOrderCalendarAdapter = new OrderCalendarAdapter(this, mDatesOfThreeMonth);
        mCalendarLv.setAdapter(mOrderCalendarAdapter);
        // The reply goes to handler, which calls updateCalendarData and from there selects today
        // and loads its orders.
        getHasOrderDateList();//获取到有订单的日期列表
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Paired with the unregister in onDestroy; events arrive in onEventMainThread.
        EventBus.getDefault().register(this);
        mTextViews = new ArrayList<>();
        //顶部布局
        mSelectedMonthTv = (TextView) findViewById(R.id.tv_month);
        mSelectedMonthTv.setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);

        //星期布局
        mWeekGrid = (GridView) findViewById(R.id.grid_week);  //上方星期日历点击第几个
        //日期布局
        mTxtTextView = (TextView) findViewById(R.id.data_content);
        mRelativeNoData = (RelativeLayout) findViewById(R.id.rl_no_data);

        mLinearAllData = (LinearLayout) findViewById(R.id.ll_all_date);

        mListView = (ListView) findViewById(R.id.lv_order);
        mCalendarLv = (ListView) findViewById(R.id.lv_calendar);
        findViewById(R.id.tv_peijia).setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentToDetail = new Intent(PeiJiaActivity.this, OrderDetailActivity.class);
                // The position matches mOrderInfos because the adapter was built from this same
                // sorted list.
                intentToDetail.putExtra("orderInfo", mOrderInfos.get(position));
                startActivity(intentToDetail);
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true below consumes the long press, so the normal item click does not
                // also open the detail screen.
                mOrderInfo = mOrderInfos.get(position);
                delOrder();
                return true;
            }
        });


        mWeekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into mWeekDates.
                setSelectedDateOfOrderList(mWeekDates.get(position));
            }
        });
    }

    private void delOrder() {
        // Asks for confirmation; the left button does nothing here, and only the right button can
        // send a delete request.
        final TipDialog dialog2 = new TipDialog(this, "是否要删除该订单信息?");
        dialog2.show();
        dialog2.setListener(new TipDialog.ITipDialogListener() {

            @Override
            public void clickRight() {
                // The status check runs only after confirmation, so an order with another status
                // still shows the dialog and then just gets a toast.
                if (mOrderInfo.getStatus() == 4 || mOrderInfo.getStatus() == 5 || mOrderInfo.getStatus() == 6) {//订单必须已经取消,拒绝或评价以后才能删除
                    //删除请求
                    mKProgressHUD = KProgressUtil.showLoadingDialog(PeiJiaActivity.this, "正在删除");
                    String deleteUrl = getString(R.string.server_ip) + getString(R.string.trainDelete);
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair("id", "" + mOrderInfo.getId()));
                    params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                    VolleyService.doPost(deleteUrl, params, trainDelete, 1);
                } else {
                    ToastUtils.centerToast(PeiJiaActivity.this, "您的预约还未完成，不能删除");
                }
            }

            @Override
            public void clickLeft() {

            }
        });
    }

    /**
     * Handles the delete reply; any exception, including one from a missing adapter, is caught and
     * only printed.
     */
    Handler trainDelete = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Dismissed before checking the result, so the dialog closes on success and
                // failure alike.
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {//成功
                    ToastUtils.centerToastWithPic(PeiJiaActivity.this, "删除成功", R.drawable.icon_toast_sucess);
                    // Removes by object equality using the order saved at long-press time.
                    mOrderInfos.remove(mOrderInfo);
                    // When the last order is gone, the empty-state view replaces the list instead
                    // of refreshing an empty adapter.
                    if (mOrderInfos.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRelativeNoData.setVisibility(View.VISIBLE);
                    } else {
                        //刷新订单列表
                        myOrderAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.centerToast(PeiJiaActivity.this, "删除失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Acts as a two-step back action: the first call hides an open calendar panel, and only a
     * later call closes the screen.
     */
    public void toFinish(View view) {
        if (mLinearAllData.getVisibility() == View.VISIBLE) {//日历布局被显示
            mLinearAllData.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * 获得有订单预约的时间列表
     */
    private void getHasOrderDateList() {
        // With no network, no dialog is shown and no request is sent, so the calendar stays
        // unflagged.
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
            String orderListUrl = getString(R.string.server_ip) + getString(R.string.queryUserReservationDateList);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("page.pageNo", "1"));
            params.add(new BasicNameValuePair("subjectName", "isDrive"));//陪驾
            // Only the first page of up to 200 entries is requested; dates beyond that would not
            // be flagged.
            params.add(new BasicNameValuePair("page.pageSize", "200"));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(orderListUrl, params, handler, 1);
        }
    }

    /**
     * 获取某天的订单列表
     */
    private void getOrderList() {
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
            String orderListUrl = getString(R.string.server_ip) + getString(R.string.queryUserReservationListWithDate);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("page.pageNo", "1"));
            params.add(new BasicNameValuePair("page.pageSize", "200"));
            params.add(new BasicNameValuePair("subjectName", "isDrive"));
            // The day is sent as yyyy-MM-dd taken from mSelectedDate, so callers must set
            // mSelectedDate before calling this.
            params.add(new BasicNameValuePair("selectDate", sdf.format(mSelectedDate)));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(orderListUrl, params, orderHandler, 1);
        }
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    // The reply is stored whole; its string form is what later date lookups
                    // search.
                    mOrderListJson = (JSONObject) msg.obj;
                    updateCalendarData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 查询订单列表回调
     */
    Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) { // 成功
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The "data" field is parsed with fastjson into OrderInfo objects; a null
                    // result is handled by the check below.
                    mOrderInfos = JSON.parseArray(jsonObject.getString("data"), OrderInfo.class);
                    if (mOrderInfos == null || mOrderInfos.size() == 0) { //显示无订单提示
                        mRelativeNoData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mRelativeNoData.setVisibility(View.GONE);
                        //排序，将完成，取消，拒绝订单排到后面！
                        mOrderInfos = sort(mOrderInfos);
                        // A new adapter is built for each day's reply, so the long-press delete
                        // later refreshes the adapter built for the day shown.
                        myOrderAdapter = new MyOrderAdapter(PeiJiaActivity.this, mOrderInfos);
                        mListView.setAdapter(myOrderAdapter);
                    }
                } else {
                    // On failure the list is reset to empty, so it no longer holds the previous
                    // day's orders.
                    mOrderInfos = new ArrayList<>();
                    mRelativeNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    ToastUtils.centerToast(PeiJiaActivity.this, "获取订单失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * EventBus回调函数
     */
    public void onEventMainThread(OrderEvent orderEvent) {
        // Type 1 opens an order's detail, -100 reloads the current day, and any other type is
        // treated as a date picked in the calendar.
        if (orderEvent.getType() == 1) {//跳转订单详情1
            Intent intentToDetail = new Intent(this,
                    OrderDetailActivity.class);
            intentToDetail.putExtra("orderInfo", orderEvent.getOrderInfo());
            startActivity(intentToDetail);//订单详情
        } else if (orderEvent.getType() == -100) {//跟新my订单列表
            setSelectedDateOfOrderList(mSelectedDate); //  重新获取当前选中日期的数据
        } else {
            setSelectedDateOfOrderList(orderEvent.getDate()); // 获取选择日期的订单数据
            // Hides the calendar panel after a date is picked in it.
            mLinearAllData.setVisibility(View.GONE);
        }
    }

    /**
     * 更新星期信息
     */
    private void setSelectedDateOfOrderList(Date date) {
        // The order here matters: the date is stored before the request reads it, and week infos
        // are rebuilt before the adapter's position is set.
        mSelectedDate = date;
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(date)) + "月");
        mWeekDates = CalendarUtil.getWeekOfDate(date);
        mPosition = CalendarUtil.getIndexOfWeek(date);
        getDateInfosOfWeek(mWeekDates);
        mWeekGridAdapter.setPosition(mPosition);
        getOrderList();// 获取预约数据
    }


    /**
     * 初始化星期日历
     */
    private void getDateInfosOfWeek(List<Date> weekDates) {
        // Each date's has-order flag starts false and is set only if its yyyy-MM-dd text appears
        // in the stored reply.
        mWeekDateInfos.clear();
        for (Date date : weekDates) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDate(date);
            if (mOrderListJson != null && !"".equals(mOrderListJson) && mOrderListJson.toString().contains(sdf.format(date))) {
                dateInfo.setHas(true);
            }
            mWeekDateInfos.add(dateInfo);
        }
    }

    /**
     * 初始化日历数据
     */
    private void updateCalendarData() {
        // Flags are only ever set to true here, never cleared, so a date keeps its mark until the
        // adapter data is rebuilt.
        for (List<DateInfo> dateInfos : mDatesOfThreeMonth) {//循环三个月
            for (DateInfo dateInfo : dateInfos) {//循环日期
                if (dateInfo.getDate() != null) {
                    if (mOrderListJson.toString().contains(sdf.format(dateInfo.getDate()))) {
                        //有订单的日期标记为有订单
                        dateInfo.setHas(true);
                    }
                }
            }
        }
        mOrderCalendarAdapter.notifyDataSetChanged();
        // Selecting today rebuilds the week strip now that order dates are known, and also starts
        // the request for today's orders.
        setSelectedDateOfOrderList(new Date());// 没有外面的星期视图，去掉此句
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches the activity after it is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 将取消，完成，拒绝订单排到最后！！
     */

    private List<OrderInfo> sort(List<OrderInfo> list) {
        // Closed orders (status 4, 5 or 6) are appended at the end and any other order is inserted
        // at index 0; for A(1), B(5), C(2), D(4) the steps give [A], [A,B], [C,A,B], [C,A,B,D], so
        // open orders come out in reverse and closed ones keep their order.
        List<OrderInfo> temp = new ArrayList<OrderInfo>();
        for (OrderInfo orderInfo : list) {
            int status = orderInfo.getStatus();
            if (status == 4 || status == 5 || status == 6) {// 完成，取消，拒绝
                temp.add(orderInfo);
                continue;
            }
            temp.add(0, orderInfo);

        }
        return temp;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month://点击  选择日期

                // Shows the calendar panel; toFinish or picking a date in it hides it again.
                mLinearAllData.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_today://点击今日
                // Jumps back to today and reloads that day's orders.
                setSelectedDateOfOrderList(new Date());
                break;
            case R.id.tv_peijia:// 发布陪驾
                Intent intent = new Intent(this, PeiJiaOrderActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
