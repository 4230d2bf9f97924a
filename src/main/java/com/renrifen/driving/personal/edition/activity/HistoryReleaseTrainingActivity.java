/*
 * Shows the trainings the trainee has published for one selected day. A one-week strip and a
 * three-month calendar mark the days that have data. On start it builds the week grid and the
 * three month lists around today, then posts the access token. The response handler parses the
 * reply into the full list, flags every calendar day whose yyyy-MM-dd text appears in the raw
 * reply, and selects today. Every later date change (a week cell, the today button, or an
 * OrderEvent from the calendar) goes through setSelectedDateOfOrderList, which rebuilds the week
 * and refilters the shared fetched list.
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
import com.renrifen.driving.personal.edition.adapter.OrderCalendarAdapter;
import com.renrifen.driving.personal.edition.adapter.ReleasedTrainingListAdapter;
import com.renrifen.driving.personal.edition.adapter.WeekGridAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.OrderEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.DateInfo;
import com.renrifen.driving.personal.edition.model.ReleasedTrainingListInfo;
import com.renrifen.driving.personal.edition.util.CalendarUtil;
import com.renrifen.driving.personal.edition.util.KProgressUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用途：历史发布训练列表
 */
@SuppressLint("HandlerLeak")
public class HistoryReleaseTrainingActivity extends BaseActivity implements View.OnClickListener {

    private ReleasedTrainingListInfo mReleasedTrainingListInfo;
    /**
     * Full list parsed from the server's "data" array. It is replaced on each successful response
     * and is empty until then.
     */
    private List<ReleasedTrainingListInfo> mReleasedTrainingListInfos;
    /**
     * Subset of the full list for the selected day, cleared and refilled in place. The row-click
     * handler indexes it by position, so it must match the adapter's rows.
     */
    private List<ReleasedTrainingListInfo> mFilterReleasedTrainingListInfos;

    private ListView mListView;
    /**
     * Index of the selected day within its week, from CalendarUtil.getIndexOfWeek, used to
     * highlight the week grid cell.
     */
    private int mPosition;
    private WeekGridAdapter mWeekGridAdapter;
    private List<DateInfo> mWeekDateInfos;
    /**
     * sdf gives yyyy-MM-dd, the form compared with each item's date string and searched for in the
     * raw JSON. sdf1 gives the two-digit month, which is parsed to an int so "03" shows as 3月.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdf1 = new SimpleDateFormat("MM");
    private List<Date> mWeekDates;
    private Date mSelectedDate;
    /**
     * Month lists for offsets -1, 0 and 1 from the current month, in that order, backing the
     * calendar list.
     */
    private List<List<DateInfo>> mDatesOfThreeMonth;
    private OrderCalendarAdapter mOrderCalendarAdapter;
    private TextView mSelectedMonthTv;
    /**
     * Raw server response, kept so day markers can be set by a text search for a date. It is null
     * until the first successful reply.
     */
    private JSONObject mOrderListJson;
    private List<TextView> mTextViews;
    private TextView mTxtTextView;
    private RelativeLayout mRelativeNoData;
    private KProgressHUD mKProgressHUD;
    private LinearLayout mLinearAllData;
    private ListView mCalendarLv;
    private GridView mWeekGrid;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_history_released;
    }

    @Override
    public void initWeight() {
        initView();
        initData();
    }

    private void initData() {
        mDatesOfThreeMonth = new ArrayList<>();
        mReleasedTrainingListInfos = new ArrayList<>();
        mFilterReleasedTrainingListInfos = new ArrayList<>();
        mWeekDateInfos = new ArrayList<>();

        // The week strip starts on today without markers, because mOrderListJson is still null
        // here. Markers appear only after updateCalendarData reselects today.
        mSelectedDate = new Date();
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(mSelectedDate)) + "月");
        mPosition = CalendarUtil.getIndexOfWeek(mSelectedDate);
        mWeekDates = CalendarUtil.getWeekOfDate(mSelectedDate);
        getDateInfosOfWeek(mWeekDates);
        mWeekGridAdapter = new WeekGridAdapter(this, mWeekDateInfos);
        mWeekGrid.setAdapter(mWeekGridAdapter);
        mWeekGridAdapter.setPosition(mPosition);
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(-1));
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(0));
        mDatesOfThreeMonth.add(CalendarUtil.getDateInfoList(1));
        mOrderCalendarAdapter = new OrderCalendarAdapter(this, mDatesOfThreeMonth);
        mCalendarLv.setAdapter(mOrderCalendarAdapter);
        // Started last, once both adapters exist, because the response handler updates them.
        getReleasedTrainingInfo();
    }

    private void initView() {
        // Paired with the unregister in onDestroy so that OrderEvent reaches onEventMainThread.
        EventBus.getDefault().register(this);
        mTextViews = new ArrayList<>();
        mSelectedMonthTv = (TextView) findViewById(R.id.tv_month);
        mSelectedMonthTv.setOnClickListener(this);
        findViewById(R.id.tv_today).setOnClickListener(this);
        mWeekGrid = (GridView) findViewById(R.id.grid_week);
        mTxtTextView = (TextView) findViewById(R.id.data_content);
        mRelativeNoData = (RelativeLayout) findViewById(R.id.rl_no_data);
        mLinearAllData = (LinearLayout) findViewById(R.id.ll_all_date);
        mListView = ((ListView) findViewById(R.id.lv_order));
        mCalendarLv = (ListView) findViewById(R.id.lv_calendar);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the filtered list because the adapter was built
                // from that same list.
                ReleasedTrainingListInfo releasedTrainingListInfo = mFilterReleasedTrainingListInfos.get(position);

                Intent intent = new Intent(HistoryReleaseTrainingActivity.this, TookTrainingDetailActivity.class);
                intent.putExtra("trainingPlanId", releasedTrainingListInfo.getId() + "");
                startActivity(intent);

            }

        });
        mWeekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mWeekDates has the same order as the grid's DateInfo list, so the position picks
                // the tapped day.
                setSelectedDateOfOrderList(mWeekDates.get(position));
            }
        });
    }


    /**
     * Back first closes the month calendar overlay if it is open; only the next press leaves the
     * activity.
     */
    public void toFinish(View view) {
        if (mLinearAllData.getVisibility() == View.VISIBLE)
            mLinearAllData.setVisibility(View.GONE);
        else
            finish();
    }

    private void getReleasedTrainingInfo() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryTrainPlanByTrainee);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        // The reply arrives on handler with code 1. Only the token is sent, so the server decides
        // whose plans are returned.
        VolleyService.doPost(subjectUrl, params, handler, 1);
    }


    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Dismissed before parsing so the dialog clears whether the reply succeeds or fails.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    mOrderListJson = (JSONObject) msg.obj;
                    // If "data" is missing or malformed the exception is only printed, and the
                    // list and markers stay as they were.
                    mReleasedTrainingListInfos = JSON.parseArray(mOrderListJson.getString("data"), ReleasedTrainingListInfo.class);
                    updateCalendarData();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives a day picked in the month calendar, selects it and hides the overlay.
     */
    public void onEventMainThread(OrderEvent event) {
        setSelectedDateOfOrderList(event.getDate());
        mLinearAllData.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                mLinearAllData.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_today:
                setSelectedDateOfOrderList(new Date());
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the week is recomputed first, then the list is filtered, then the list or the
     * empty view is shown. With no matches the old adapter stays on the hidden list.
     */
    private void setSelectedDateOfOrderList(Date date) {
        mSelectedDate = date;
        mSelectedMonthTv.setText(Integer.valueOf(sdf1.format(date)) + "月");
        mWeekDates = CalendarUtil.getWeekOfDate(date);
        mPosition = CalendarUtil.getIndexOfWeek(date);
        getDateInfosOfWeek(mWeekDates);
        // The week adapter holds mWeekDateInfos, which getDateInfosOfWeek refilled in place, so it
        // sees the new days.
        mWeekGridAdapter.setPosition(mPosition);
        filterDataByDate(date);
        if (mFilterReleasedTrainingListInfos.size() == 0) {
            mRelativeNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mRelativeNoData.setVisibility(View.GONE);
            // A new adapter is built each time; it wraps the same filtered list object.
            mListView.setAdapter(new ReleasedTrainingListAdapter(this, mFilterReleasedTrainingListInfos));
        }
    }

    private void filterDataByDate(Date date) {
        mFilterReleasedTrainingListInfos.clear();
        for (ReleasedTrainingListInfo releasedTrainingListInfo : mReleasedTrainingListInfos) {
            // Exact string match, so getDateStr must use the yyyy-MM-dd form to be found.
            if (releasedTrainingListInfo.getDateStr().equals(sdf.format(date)))
                mFilterReleasedTrainingListInfos.add(releasedTrainingListInfo);
        }

    }

    private void getDateInfosOfWeek(List<Date> dates) {
        mWeekDateInfos.clear();
        for (Date date : dates) {
            DateInfo dateInfo = new DateInfo();
            dateInfo.setDate(date);
            // The marker is set when the date text appears anywhere in the raw response, not just
            // in a date field.
            if (mOrderListJson != null && !"".equals(mOrderListJson) && mOrderListJson.toString().contains(sdf.format(date)))
                dateInfo.setHas(true);
            mWeekDateInfos.add(dateInfo);
        }
    }

    private void updateCalendarData() {
        for (List<DateInfo> list : mDatesOfThreeMonth) {
            for (DateInfo dateInfo : list) {
                // Entries with no date are skipped. This runs only from the handler after
                // mOrderListJson is set, so it is non-null here.
                if (dateInfo.getDate() != null && mOrderListJson.toString().contains(sdf.format(dateInfo.getDate())))
                    dateInfo.setHas(true);
            }
        }
        mOrderCalendarAdapter.notifyDataSetChanged();
        // Resets the selection to today, which also re-marks the week strip now that the JSON is
        // present.
        setSelectedDateOfOrderList(new Date());
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
