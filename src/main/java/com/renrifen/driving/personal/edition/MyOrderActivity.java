/*
 * Shows the user's reservations under a Monday-first calendar of the current month, and picking a
 * day filters the list to orders whose training date is that day. The screen fetches up to 200
 * orders in one request and keeps them in mOrderInfos. It then marks each calendar cell that has
 * an order in mIntHasData and re-filters the selected day through sort. Row actions arrive as
 * MyOrderEvent on the main thread and become cancel, delete, pay or detail navigation, while
 * network replies come back through the two Handlers, which refresh the list and the marks.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.GridViewAdapter;
import com.renrifen.driving.personal.edition.adapter.MyOrderAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.MyOrderEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    private MyProgressDialog mMyProgressDialog;
    private RelativeLayout mRelativeNodata, mRLayout;
    private ListView mListView;
    /**
     * All orders from the latest list reply; sort and sortData filter it per day, and a successful
     * delete removes the current order from it.
     */
    private List<OrderInfo> mOrderInfos;
    private MyOrderAdapter mMyOrderAdapter;
    // 日历的日期文本控件
    private TextView mTxtView1;
    private TextView mTxtView2;
    private TextView mTxtView3;
    private TextView mTxtView4;
    private TextView mTxtView5;
    private TextView mTxtView6;
    private TextView mTxtView7;
    private TextView mTxtAll;
    /**
     * Order carried by the latest MyOrderEvent; it is kept when an event carries none, so the
     * dialogs act on the last order seen.
     */
    private OrderInfo mOrderInfo;
    // 日历的星期文本控件
    private TextView mTxtViewWeek1;
    private TextView mTxtViewWeek2;
    private TextView mTxtViewWeek3;
    private TextView mTxtViewWeek4;
    private TextView mTxtViewWeek5;
    private TextView mTxtViewWeek6;
    private TextView mTxtViewWeek7;
    // gridView
    private GridView mGridView;
    // gridView的适配器
    private GridViewAdapter mGridViewAdapter;
    // 数据源
    private int[] mIntArray;
    /**
     * Parallel to mIntArray, which holds the day numbers per grid cell with 0 for blanks; each
     * cell here holds its day number when that day has at least one order, else 0. getIntArray
     * allocates it and sortData fills it.
     */
    private int[] mIntHasData;
    // 是否有数据文本
    private TextView mTxtTextView;
    /**
     * Points at the live screen from initWeight until onDestroy sets it back to null.
     */
    public static Activity sMyOrDerActivity;
    private Button mBtn;
    /**
     * Selected day of the current month, 1-based and starting at today; sort(mPosition) re-applies
     * the filter after each refresh.
     */
    private int mPosition;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initWeight() {
        sMyOrDerActivity = this;
        findViewById(R.id.finish).setVisibility(View.VISIBLE);
        mMyProgressDialog = new MyProgressDialog(this, "");
        mGridView = (GridView) findViewById(R.id.grid_view);
        // Must run before setIntArray below, because getIntArray also allocates mIntHasData; in
        // the other order the adapter would receive null.
        mIntArray = getIntArray();
        mTxtTextView = (TextView) findViewById(R.id.data_content);
        mRelativeNodata = (RelativeLayout) findViewById(R.id.activity_message_no_date);
        mRLayout = (RelativeLayout) findViewById(R.id.relativie_no_net);
        mBtn = (Button) findViewById(R.id.shuaxin);
        mGridViewAdapter = new GridViewAdapter(this, mIntArray);
        mGridView.setAdapter(mGridViewAdapter);
        // DAY_OF_MONTH is 1-based, which matches the day numbers stored in mIntArray rather than
        // grid indexes.
        mPosition = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        mGridViewAdapter.setPosition(mPosition);
        // mIntHasData is all zeros at this point; the marks are filled only after the list reply
        // arrives.
        mGridViewAdapter.setIntArray(mIntHasData);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The grid position maps to a day number; blank leading or trailing cells hold 0
                // and are ignored.
                int mInt = mIntArray[position];
                if (mInt != 0) {
                    sort(mInt);
                    mPosition = mInt;
                    mGridViewAdapter.setPosition(mInt);
                }
            }
        });
        mOrderInfos = new ArrayList<OrderInfo>(); // 数据源
        // Pairs with unregister in onDestroy, so onEventMainThread receives events only while the
        // screen exists.
        EventBus.getDefault().register(this);
        mListView = (ListView) findViewById(R.id.activity_my_order_list);
        // When offline at start, the no-network panel is shown and the refresh button retries the
        // fetch.
        if (NetWorkHelper.isNetworkAvailable(this, false)) {
            mMyProgressDialog.show();
            mMyProgressDialog.setDialogBg(R.color.transparent);
            getMyOrderList();
        } else {
            mRelativeNodata.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTxtTextView.setVisibility(View.GONE);
            mRLayout.setVisibility(View.VISIBLE);
            mBtn.setVisibility(View.VISIBLE);
            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getMyOrderList();
                }
            });
        }
        setLinstener();
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Requests only the first page with a page size of 200, so orders beyond 200 are never loaded;
     * handler treats a reply with arg2 of 1 as this list reply.
     */
    private void getMyOrderList() {
        if (NetWorkHelper.isNetworkAvailable(MyOrderActivity.this, true)) {
            String serverUrlAtcion =
                    getString(R.string.server_ip) + getString(R.string.queryUserReservationList) + "?access_token="
                            + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
            VolleyService.doGet(serverUrlAtcion, handler, 1);
        }
    }

    private void setLinstener() {

    }

    /**
     * Adds day to today's date and returns only the day of month as text; the lenient Calendar
     * rolls overflow into the next month, so on the 30th of a 31-day month, day 3 gives "2".
     */
    public static String getDateAfter(int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.get(Calendar.DATE) + "";
    }

    /**
     * Applies the same shift as getDateAfter but returns epoch milliseconds, keeping the current
     * time of day.
     */
    public static long getLong(int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTimeInMillis();
    }

    // 获取当月的天数
    public static int getDayOfMonth() {
        // getActualMaximum gives the real length of the current month, for example 28 or 29 for
        // February.
        Calendar aCalendar = Calendar.getInstance(Locale.CHINA);
        int day = aCalendar.getActualMaximum(Calendar.DATE);
        return day;
    }

    // 我需要获取gridView的数据源，用一个方法来获得这个数组。
    public int[] getIntArray() {
        // Builds the grid cells as blanks before the 1st, then days 1 to the month length, padded
        // with zeros up to whole weeks of seven.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 0); // 本月要加0
        c.set(Calendar.DAY_OF_MONTH, 1);// 本月第一天
        String first = format.format(c.getTime());
        System.out.println("===============first:" + first);
        int before;
        // 周日为1周六为7，日历以周一为每行第一天
        if (c.get(Calendar.DAY_OF_WEEK) - 1 == 0) {
            // Calendar counts Sunday as 1, so a Sunday 1st needs six blanks in a Monday-first row;
            // otherwise before is DAY_OF_WEEK minus 2, so a Wednesday (4) gives 2.
            before = 6;
        } else {
            before = c.get(Calendar.DAY_OF_WEEK) - 1 - 1; // 这个月第一天前面有几位
        }
        int sum = before + getDayOfMonth(); // 这个月day前面要加before和这个月的总天数
        System.out.println(sum);

        // 计算需要的行数
        int n;
        // Example: before of 2 and a 31-day month give a sum of 33, so n is 5 rows and 35 cells,
        // with days 1 to 31 at indexes 2 to 32 and zeros at 0, 1, 33 and 34.
        if (sum % 7 == 0) {// 刚好整行
            n = sum / 7;
        } else { // 有余下的天数 所以要多加一行
            n = sum / 7 + 1;
        }

        System.out.println(n);
        // 7*n就是实际应该有的格数 没有日期的格子值为0 显示为空
        int[] intArr = new int[7 * n];
        // Rebuilt at the same size as the grid, so every index of mIntArray is also valid here.
        mIntHasData = new int[7 * n];
        for (int i = before; i < sum; i++) {
            intArr[i] = i - before + 1;
            mIntHasData[i] = 0;
        }
        System.out.println(intArr);
        return intArr;
    }

    /**
     * The event type selects the action: 0 and 1 cancel, 2 pays, 4 to 6 open the coach screen, -1
     * and 3 show details, -100 reloads the list and -2 deletes; other values do nothing.
     */
    public void onEventMainThread(MyOrderEvent event) {
        int orderStatus = event.getType();
        if (event.getOrderInfo() != null) {
            mOrderInfo = event.getOrderInfo();
        }
        switch (orderStatus) {
            case 0:
            case 1:
                // 取消预约
                TipDialog dialog = new TipDialog(this, "确认取消该次预约吗?");
                dialog.show();
                // The right button confirms, and handler treats a reply with arg2 of 2 as the
                // cancel reply, reloading the list on success.
                dialog.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickRight() {
                        mMyProgressDialog.show();
                        mMyProgressDialog.setTextMsg("正在取消预约");
                        mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
                        String cancelOrder =
                                getString(R.string.server_ip) + getString(R.string.cancelReservation) + "?id="
                                        + mOrderInfo.getId() + "&access_token=" + BaseApplication.TOKEN;
                        VolleyService.doGet(cancelOrder, handler, 2);
                    }

                    @Override
                    public void clickLeft() {

                    }
                });
                break;
            case 2:
                Intent intentToPay = new Intent(this, PayChooseActivity.class);
                intentToPay.putExtra("orderInfo", mOrderInfo);
                startActivity(intentToPay);
                break;
            case 4:
            case 5:
            case 6:
                Intent intent = new Intent(this, CoachOrderDetailsActivity.class);
                // The coach is stored on the order as a JSON string and is parsed here into
                // CoachInfo to fill the extras.
                CoachInfo coachInfo = JSON.parseObject(mOrderInfo.getCoach(), CoachInfo.class);
                intent.putExtra("coachName", coachInfo.getRealName());
                intent.putExtra("coachAvt", coachInfo.getImageUrl());
                intent.putExtra("coachYear", coachInfo.getExperienceYears());
                intent.putExtra("coachPrice", coachInfo.getPrice());
                intent.putExtra("coachId", coachInfo.getId());
                intent.putExtra("coachScore", coachInfo.getRanking());
                // District and field IDs are sent as strings by appending empty text.
                intent.putExtra("district", mOrderInfo.getDistinctId() + "");
                intent.putExtra("trainingFieldId", mOrderInfo.getTrainingFieldId() + "");
                intent.putExtra("address", mOrderInfo.getRendezvous());
                startActivity(intent);
                break;
            case -1:
            case 3:
                Intent intentToDetail = new Intent(this, OrderDetailActivity.class);
                intentToDetail.putExtra("orderInfo", mOrderInfo);
                startActivity(intentToDetail);
                break;
            // Repeats the same first-page request as getMyOrderList but skips the network check
            // and the progress dialog.
            case -100:
                String serverUrlAtcion =
                        getString(R.string.server_ip) + getString(R.string.queryUserReservationList) + "?access_token="
                                + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
                VolleyService.doGet(serverUrlAtcion, handler, 1);
                break;
            case -2:
                // 删除订单
                TipDialog dialog2 = new TipDialog(this, "是否要删除该订单信息?");
                dialog2.show();
                dialog2.setListener(new TipDialog.ITipDialogListener() {
                    @Override
                    public void clickRight() {
                        // Only statuses 4, 5 and 6 may be deleted; any other status only shows a
                        // toast and sends no request.
                        if (mOrderInfo.getStatus() == 4 || mOrderInfo.getStatus() == 5 || mOrderInfo.getStatus() == 6) {
                            mMyProgressDialog.show();
                            mMyProgressDialog.setTextMsg("正在删除订单信息。。。");
                            mMyProgressDialog.setDialogBg(R.drawable.dialog_loading_bg);
                            String url = getString(R.string.server_ip) + getString(R.string.trainDelete);
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("id", mOrderInfo.getId() + ""));
                            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                            // The delete reply goes to trainDelete, not handler, so a successful
                            // delete updates the local list without refetching.
                            VolleyService.dopost(url, params, trainDelete, 1);
                        } else {
                            ToastUtils.centerToast(MyOrderActivity.this, "只有已经完成的和取消的订单才可以删除哦");
                        }
                    }

                    @Override
                    public void clickLeft() {

                    }
                });
                break;
        }
    }

    /**
     * Handles the delete reply, where an arg1 of 1 means success; any exception is caught and only
     * printed.
     */
    Handler trainDelete = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                mMyProgressDialog.dismiss();
                if (msg.arg1 == 1) {
                    ToastUtils.centerToastWithPic(MyOrderActivity.this, "删除成功", R.drawable.icon_toast_sucess);
                    mOrderInfos.remove(mOrderInfo);
                    // Recomputes each cell's mark from the reduced list, so a day whose last order
                    // was deleted loses its mark, then re-filters the selected day.
                    for (int i = 0; i < mIntArray.length; i++) {
                        sortData(i, mIntArray[i]);
                        mGridViewAdapter.setIntArray(mIntHasData);

                    }
                    sort(mPosition);
                } else {
                    ToastUtils.centerToast(MyOrderActivity.this, "删除失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * When arg1 is 1, arg2 of 1 is the list reply and 2 the cancel reply; any other arg1 reads a
     * code from the reply JSON and shows a matching toast.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // Reloads started by event -100 or after a cancel do not show the dialog, so it is
                // dismissed only if it is showing.
                if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    switch (msg.arg2) {
                        case 1:
                            jsonObject = (JSONObject) msg.obj;
                            if (mOrderInfos == null) {
                                mOrderInfos = new ArrayList<OrderInfo>();
                            }
                            // Clears then refills so sort and sortData see only the latest reply.
                            mOrderInfos.clear();
                            mOrderInfos.addAll(JSON.parseArray(jsonObject.getString("data"), OrderInfo.class));
                            // On an empty reply the no-data view is shown and every mark is reset
                            // to 0, then sort still updates the panels for the selected day.
                            if (mOrderInfos == null || mOrderInfos.size() == 0) {
                                mRelativeNodata.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                                for (int i = 0; i < mIntArray.length; i++) {
                                    sortData(i, mIntArray[i]);
                                }
                                mGridViewAdapter.setIntArray(mIntHasData);
                                sort(mPosition);
                            } else {
                                for (int i = 0; i < mIntArray.length; i++) {
                                    sortData(i, mIntArray[i]);
                                    mGridViewAdapter.setIntArray(mIntHasData);

                                }
                                sort(mPosition);
                            }
                            break;
                        case 2:
                            String serverUrlAtcion =
                                    getString(R.string.server_ip) + getString(R.string.queryUserReservationList)
                                            + "?access_token=" + BaseApplication.TOKEN + "&page.pageNo=1&page.pageSize=200";
                            // After a successful cancel the list is fetched again, so the order's
                            // new status and the calendar marks come from the server.
                            VolleyService.doGet(serverUrlAtcion, handler, 1);

                            ToastUtils.centerToastWithPic(MyOrderActivity.this, "取消预约成功", R.drawable.icon_toast_sucess);

                            break;
                    }
                } else {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Codes 125 and 1000 get specific toasts; an exception here, such as a missing
                    // code field, is caught and only printed.
                    if (jsonObject.getInt("code") == 125) {
                        ToastUtils.centerToast(MyOrderActivity.this, "取消预约失败");
                    } else if (jsonObject.getInt("code") == 1000) {
                        ToastUtils.centerToast(MyOrderActivity.this, "系统错误");
                    } else {
                        ToastUtils.centerToast(MyOrderActivity.this, "请求失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference and unregistering stops events from reaching this finished
        // screen.
        sMyOrDerActivity = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lists the orders whose trainDate text equals the yyyy-MM-dd form of day index in the current
     * month, so index 5 gives the current year and month with day 05; a fresh adapter is set on
     * each call.
     */
    public void sort(int index) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 0); // 本月要加0
        c.set(Calendar.DAY_OF_MONTH, index);// 本月的第index天
        String trainDate = format.format(c.getTime());
        List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
        for (OrderInfo info : mOrderInfos) {
            if (trainDate.equals(info.getTrainDate())) {
                orderInfoList.add(info);
            }
        }
        // With no match the empty panel is shown, and when offline the no-network panel and retry
        // button replace the no-data text.
        if (orderInfoList != null && orderInfoList.size() > 0) {
            mRelativeNodata.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mMyOrderAdapter = new MyOrderAdapter(MyOrderActivity.this, orderInfoList);
            mListView.setAdapter(mMyOrderAdapter);
        } else {
            mRelativeNodata.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mTxtTextView.setVisibility(View.VISIBLE);
            mRLayout.setVisibility(View.GONE);
            if (!NetWorkHelper.isNetworkAvailable(this, false)) {
                mTxtTextView.setVisibility(View.GONE);
                mRLayout.setVisibility(View.VISIBLE);
                mBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getMyOrderList();
                    }
                });
            }
        }
    }

    /**
     * Marks one grid cell, where position is the cell index and index its day number; blank cells
     * (0) and days without orders get 0, while days with orders keep their number.
     */
    public void sortData(int position, int index) {
        if (index != 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 0); // 本月要加0
            c.set(Calendar.DAY_OF_MONTH, index);// 本月的第index天
            String trainDate = format.format(c.getTime());
            List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
            for (OrderInfo info : mOrderInfos) {
                if (trainDate.equals(info.getTrainDate())) {
                    orderInfoList.add(info);
                }
            }
            if (orderInfoList != null && orderInfoList.size() > 0) {
                mIntHasData[position] = index;
            } else {
                mIntHasData[position] = 0;
            }
        } else {
            mIntHasData[position] = 0;
        }

    }
}
