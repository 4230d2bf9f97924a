/*
 * Shows one coach's profile and a paged, filterable list of that coach's student reviews. Each
 * page comes from a POST whose reply is handled on aboutHandler. The first successful reply builds
 * the profile header, which is added to the list once, and creates the adapter over
 * mDriveJudgeInfos. Later replies only append reviews. Scrolling to the bottom asks for the next
 * page. Tapping a filter tab in the header clears the list and restarts at page 1, deferring
 * through mReload if a request is still pending.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CoachJudgeAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachDetailInfo;
import com.renrifen.driving.personal.edition.model.DriveJudgeInfo;
import com.renrifen.driving.personal.edition.model.JudgeCount;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Description : 教练详情
 */
public class CoachDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Next page to request. It starts at 1 and only advances when a reply brings at least one
     * review, so an empty page is asked for again on the next bottom scroll.
     */
    private int mPage = 1;

    private TextView middleJudgeTv, badJudgeTv, totalJudgeTv, goodJudgeTv;

    /**
     * Underline bars for the total, good, middle and bad tabs, in that order. switchJudgeView
     * shows exactly one of them.
     */
    private View lineBar1, lineBar2, lineBar3, lineBar4;

    /**
     * Current review filter sent as "rank". It defaults to 0, which is the unfiltered list, until
     * a tab is tapped.
     */
    private int mRankType;

    private ListView listView;

    private CoachJudgeAdapter mCoachJudgeAdapter;

    /**
     * Coach id sent as "Id". It is 0 when the starting intent has no "coachId" extra.
     */
    public int mCoachId;

    /**
     * Backing list shared with mCoachJudgeAdapter. Replies append to it and a filter change clears
     * it, followed each time by notifyDataSetChanged.
     */
    private List<DriveJudgeInfo> mDriveJudgeInfos;

    /**
     * Most recent parsed reply. It is null until the first successful response, and
     * buildHeaderView and toCall read it.
     */
    private CoachDetailInfo mCoachDetailInfo;

    private List<SubjectInfo> mSubjectInfos;

    /**
     * Keeps the header and adapter from being created again. After a filter change mPage is 1
     * again, but this flag is already false.
     */
    private boolean isFirstRequest = true;

    /**
     * True while a request is pending. Only one request is in flight at a time.
     */
    private boolean mLoading;

    /**
     * Set when the filter changes while a request is pending; that response is dropped and the
     * current filter is requested instead.
     */
    private boolean mReload;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_coach_detail;
    }

    @Override
    public void initWeight() {
        mCoachId = getIntent().getIntExtra("coachId", 0);
        mDriveJudgeInfos = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        // Paging trigger. Only the idle state is acted on, so a fling loads once it stops rather
        // than on every onScroll.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://OnScrollListener.SCROLL_STATE_IDLE:空闲状态
                        // getCount includes the header row. With a header and 10 reviews the count
                        // is 11, so resting on position 10 requests mPage. The mLoading check
                        // stops a second request while one is pending.
                        if (!mLoading && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            getCoachAbout(mPage, mRankType);
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL: //OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:滚动状态
                        break;
                    case SCROLL_STATE_FLING: //OnScrollListener.SCROLL_STATE_FLING:惯性滑动状态
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The first request goes out with mPage 1 and mRankType 0, before any header or adapter
        // exists.
        getCoachAbout(mPage, mRankType);
    }


    /**
     * Builds the form parameters for one page of coach detail and reviews and posts them. The
     * reply arrives later as a Message on aboutHandler.
     */
    private void getCoachAbout(int page, int rankType) {
        //查询此教练的详情
        String url = getString(R.string.server_ip) + getString(R.string.queryCoachDetail);
        List<NameValuePair> params = new ArrayList<>();
        // Values are sent as strings. For example, page 2 with rank 3 goes out as "2" and "3".
        params.add(new BasicNameValuePair("page.pageNo", "" + page));
        params.add(new BasicNameValuePair("Id", "" + mCoachId));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("rank", "" + rankType));
        // This is set before posting and cleared at the start of aboutHandler, so at most one
        // request is pending.
        mLoading = true;
        VolleyService.doPost(url, params, aboutHandler, 1);
    }

    /**
     * Receives every reply for getCoachAbout, whatever its outcome, and always clears mLoading
     * first.
     */
    Handler aboutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLoading = false;
            // A filter tap during the request already reset mPage and the list, so this reply
            // belongs to the old filter. It is dropped and the current filter is requested. For
            // example, if page 2 of all reviews is pending when "bad" is tapped, its reply is
            // ignored and page 1 with rank 1 is fetched.
            if (mReload) {
                mReload = false;
                getCoachAbout(mPage, mRankType);
                return;
            }
            try {
                // Messages with any other arg1 only end the pending request.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The "data" field holds both the coach profile and the current page of
                    // reviews. Any parse or null failure from here on is caught below and only
                    // printed.
                    mCoachDetailInfo = JSON.parseObject(jsonObject.getString("data"), CoachDetailInfo.class);
                    // Only the first successful reply builds the header. The adapter is created in
                    // the same step, so it exists for every later notifyDataSetChanged and for any
                    // tap on the header tabs.
                    if (mPage == 1 && isFirstRequest) {
                        listView.addHeaderView(buildHeaderView());
                        mCoachJudgeAdapter = new CoachJudgeAdapter(CoachDetailActivity.this, mDriveJudgeInfos);
                        listView.setAdapter(mCoachJudgeAdapter);
                        isFirstRequest = false;
                    }
                    // An empty or missing review list leaves mPage unchanged. The list still
                    // refreshes, which matters after a filter change has just emptied it.
                    if (mCoachDetailInfo.getCommentInfoList() != null && mCoachDetailInfo.getCommentInfoList().size() > 0) {
                        mDriveJudgeInfos.addAll(mCoachDetailInfo.getCommentInfoList());
                        mPage += 1;
                    }
                    mCoachJudgeAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Inflates the profile header from mCoachDetailInfo and keeps the four filter tabs and their
     * bars in fields for onClick and switchJudgeView. It runs once, so the counts and profile it
     * shows are not refreshed by later replies.
     */
    private View buildHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_coach_about, null);
        mSubjectInfos = mCoachDetailInfo.getSubjectList();
        CircleImageView ivPhoto = (CircleImageView) headerView.findViewById(R.id.iv_coach_photo);
        TextView tvCoachName = (TextView) headerView.findViewById(R.id.tv_coach_name);
        TextView tvCoachAge = (TextView) headerView.findViewById(R.id.tv_coach_age);
        RelativeLayout subjectTwoRl = (RelativeLayout) headerView.findViewById(R.id.rl_subject_two);
        RelativeLayout subjectThreeRl = (RelativeLayout) headerView.findViewById(R.id.rl_subject_three);
        RelativeLayout subjectChangRl = (RelativeLayout) headerView.findViewById(R.id.rl_subject_chang);
        RelativeLayout subjectPeiRl = (RelativeLayout) headerView.findViewById(R.id.rl_subject_pei);
        TextView subjectTwoTv = (TextView) headerView.findViewById(R.id.tv_subject_two);
        TextView subjectThreeTv = (TextView) headerView.findViewById(R.id.tv_subject_three);
        TextView subjectChangTv = (TextView) headerView.findViewById(R.id.tv_subject_chang);
        TextView subjectPeiTv = (TextView) headerView.findViewById(R.id.tv_subject_pei);
        TextView coachContentTv = (TextView) headerView.findViewById(R.id.tv_coach_content);
        RatingBar rating = (RatingBar) headerView.findViewById(R.id.rating);
        TextView scoreTv = (TextView) headerView.findViewById(R.id.item_booking_score);
        TextView totalCountTv = (TextView) headerView.findViewById(R.id.tv_total_count);
        totalJudgeTv = (TextView) headerView.findViewById(R.id.tv_total_judge);
        goodJudgeTv = (TextView) headerView.findViewById(R.id.tv_good_judge);
        middleJudgeTv = (TextView) headerView.findViewById(R.id.tv_middle_judge);
        badJudgeTv = (TextView) headerView.findViewById(R.id.tv_bad_judge);
        lineBar1 = headerView.findViewById(R.id.lineBar1);
        lineBar2 = headerView.findViewById(R.id.lineBar2);
        lineBar3 = headerView.findViewById(R.id.lineBar3);
        lineBar4 = headerView.findViewById(R.id.lineBar4);
        totalJudgeTv.setOnClickListener(this);
        goodJudgeTv.setOnClickListener(this);
        middleJudgeTv.setOnClickListener(this);
        badJudgeTv.setOnClickListener(this);

        // Separators placed before the second, third and fourth price rows. Each one is shown
        // together with its row.
        View line1 = headerView.findViewById(R.id.line1);
        View line2 = headerView.findViewById(R.id.line2);
        View line3 = headerView.findViewById(R.id.line3);
        ImageLoaderUtils.loadImage(this, mCoachDetailInfo.getImageUrl(), ivPhoto, R.drawable.default_avt);
        tvCoachName.setText(mCoachDetailInfo.getRealName());
        tvCoachAge.setText(mCoachDetailInfo.getExperienceYears() + "年教龄");
        // Price rows are shown only for subject names matching one of the four cases, and other
        // names are skipped. Prices are per hour except the long-training row, which is per
        // person.
        for (SubjectInfo subjectInfo : mSubjectInfos) {
            switch (subjectInfo.getName()) {
                case "科目二":
                    subjectTwoRl.setVisibility(View.VISIBLE);
                    subjectTwoTv.setText("￥" + subjectInfo.getPrice() + "元/小时");
                    break;
                case "科目三":
                    subjectThreeRl.setVisibility(View.VISIBLE);
                    line1.setVisibility(View.VISIBLE);
                    subjectThreeTv.setText("￥" + subjectInfo.getPrice() + "元/小时");
                    break;
                case "长训":
                    subjectChangRl.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    subjectChangTv.setText("￥" + subjectInfo.getPrice() + "元/人");
                    break;
                case "陪驾":
                    subjectPeiRl.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    subjectPeiTv.setText("￥" + subjectInfo.getPrice() + "元/小时");
                    break;
            }
        }

        // An absent or empty introduction is shown as "无" (none).
        if (mCoachDetailInfo.getIntroduction() == null || "".equals(mCoachDetailInfo.getIntroduction())) {
            coachContentTv.setText("无");
        } else {
            coachContentTv.setText(mCoachDetailInfo.getIntroduction());
        }
        // The same ranking value sets the star bar and is shown as text beside it.
        rating.setRating(mCoachDetailInfo.getRanking());
        scoreTv.setText("" + mCoachDetailInfo.getRanking());
        // The tab labels show per-category totals from the server, such as "好评(12)", independent
        // of how many reviews are loaded.
        JudgeCount judgeCount = mCoachDetailInfo.getCommentCount();
        totalCountTv.setText("共" + judgeCount.getCount() + "位学员参加评论");
        totalJudgeTv.setText("全部评价(" + judgeCount.getCount() + ")");
        goodJudgeTv.setText("好评(" + judgeCount.getGood() + ")");
        middleJudgeTv.setText("中评(" + judgeCount.getNormal() + ")");
        badJudgeTv.setText("差评(" + judgeCount.getBad() + ")");

        return headerView;

    }

    /**
     * Closes the screen.
     */
    public void toFinish(View view) {
        finish();
    }

    /**
     * 打电话
     *
     * @param view
     */
    public void toCall(View view) {
        try {
            // ACTION_DIAL opens the dialer with the coach's number filled in without placing the
            // call. Before the first reply mCoachDetailInfo is null, and the resulting exception
            // is caught and printed.
            Intent callPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mCoachDetailInfo.getTel()));
            startActivity(callPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps on the four filter tabs, which are the only views given this listener, in
     * buildHeaderView.
     */
    @Override
    public void onClick(View v) {
        // rank: 0 全部, 1 差评, 2 中评, 3 好评
        switch (v.getId()) {
            case R.id.tv_total_judge:
                mRankType = 0;
                break;
            case R.id.tv_bad_judge:
                mRankType = 1;
                break;
            case R.id.tv_good_judge:
                mRankType = 3;
                break;
            case R.id.tv_middle_judge:
                mRankType = 2;
                break;
        }
        // Restarting at page 1 with an emptied list means the new filter's reviews are not mixed
        // with the old ones.
        mPage = 1;
        mDriveJudgeInfos.clear();
        mCoachJudgeAdapter.notifyDataSetChanged();
        // If a request is pending, the new one is deferred to aboutHandler, which discards the
        // stale reply and then requests page 1.
        if (mLoading) {
            mReload = true;
        } else {
            getCoachAbout(mPage, mRankType);
        }
        // Highlighting happens immediately, before the filtered reviews arrive.
        switchJudgeView(mRankType);
    }

    /**
     * Colors the selected tab green and the rest in the default text color, and shows only its
     * underline. The rank codes follow onClick, so 3 (good) maps to lineBar2 and 1 (bad) maps to
     * lineBar4. Other values change nothing.
     */
    private void switchJudgeView(int mRankType) {
        switch (mRankType) {
            case 0:
                totalJudgeTv.setTextColor(getResources().getColor(R.color.green));
                goodJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                middleJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                badJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                lineBar1.setVisibility(View.VISIBLE);
                lineBar2.setVisibility(View.GONE);
                lineBar3.setVisibility(View.GONE);
                lineBar4.setVisibility(View.GONE);
                break;
            case 1:
                totalJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                goodJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                middleJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                badJudgeTv.setTextColor(getResources().getColor(R.color.green));
                lineBar1.setVisibility(View.GONE);
                lineBar2.setVisibility(View.GONE);
                lineBar3.setVisibility(View.GONE);
                lineBar4.setVisibility(View.VISIBLE);
                break;
            case 3:
                totalJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                goodJudgeTv.setTextColor(getResources().getColor(R.color.green));
                middleJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                badJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                lineBar1.setVisibility(View.GONE);
                lineBar2.setVisibility(View.VISIBLE);
                lineBar3.setVisibility(View.GONE);
                lineBar4.setVisibility(View.GONE);
                break;
            case 2:
                totalJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                goodJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                middleJudgeTv.setTextColor(getResources().getColor(R.color.green));
                badJudgeTv.setTextColor(getResources().getColor(R.color.text_color_33));
                lineBar1.setVisibility(View.GONE);
                lineBar2.setVisibility(View.GONE);
                lineBar3.setVisibility(View.VISIBLE);
                lineBar4.setVisibility(View.GONE);
                break;
        }
    }
}
