/*
 * Shows a coach's profile header above a paged list of comments that can be filtered by rating.
 * getCoachAbout posts the page number, coach id, token and rank, and aboutHandler handles the
 * reply. The first successful reply builds the header and adapter, and each reply that carries
 * comments appends them and advances mPage. The list loads the next page when scrolling stops at
 * the last row. A filter tab resets to page 1 and clears the rows, and mReload defers the new
 * request until any request in flight has returned. isLoading and mReload are shared by the scroll
 * listener, onClick and the handler, and the hosting activity must be CoachOrderDetailsActivity or
 * CoachDetailActivity to supply the coach id.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.CoachDetailActivity;
import com.renrifen.driving.personal.edition.activity.CoachOrderDetailsActivity;
import com.renrifen.driving.personal.edition.adapter.CoachJudgeAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachDetailInfo;
import com.renrifen.driving.personal.edition.model.DriveJudgeInfo;
import com.renrifen.driving.personal.edition.model.JudgeCount;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * @Describe 教练关于Fragment
 */
public class CoachAboutFragment extends Fragment implements View.OnClickListener {
    /**
     * Filter tabs inside the list header; they are assigned only in updateHeaderView, so they stay
     * null until the first successful reply.
     */
    private TextView totalJudgeTv;
    private TextView goodJudgeTv;
    private TextView middleJudgeTv;
    private TextView badJudgeTv;

    /**
     * Underline bars under the four tabs; switchJudgeView makes exactly one visible.
     */
    private View lineBar1, lineBar2, lineBar3, lineBar4;

    private ListView listView;

    /**
     * Next page to request; it starts at 1 and advances only when a reply carries at least one
     * comment.
     */
    private int mPage = 1;
    private int mCoachId;
    /**
     * Current filter sent as "rank"; onClick maps all to 0, good to 3, middle to 2 and bad to 1.
     */
    private int mRankType;

    private CoachDetailInfo mCoachDetailInfo;
    private List<SubjectInfo> mSubjectInfos;
    private List<DriveJudgeInfo> mDriveJudgeInfos;

    private CoachJudgeAdapter mCoachJudgeAdapter;

    /**
     * Makes sure the header view and adapter are added only once, on the first successful page-1
     * reply.
     */
    private boolean isFirstRequest = true;

    /**
     * True from posting a request until its reply reaches the handler; it is set only when the
     * network check passes.
     */
    private boolean isLoading = false;

    /**
     * Set when a filter changes while a request is in flight, so the stale reply is dropped and
     * the new filter is requested.
     */
    private boolean mReload;

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coach_about, null);
        // initData must run first, because the request needs mCoachId and the adapter later wraps
        // mDriveJudgeInfos.
        initData();
        initView(view);
        getCoachAbout(mPage, mRankType);
        return view;
    }

    private void initView(View view) {
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads only when scrolling stops, nothing is loading and the last row,
                        // counted with the header, is visible.
                        if(!isLoading && view.getLastVisiblePosition() == view.getCount()-1){
                            getCoachAbout(mPage, mRankType);
                        }
                        break;
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData(){
        mDriveJudgeInfos = new ArrayList<DriveJudgeInfo>();
        // Reads the coach id from the host activity; any other host type fails the cast.
        if(getActivity() instanceof CoachOrderDetailsActivity){
            mCoachId = ((CoachOrderDetailsActivity)getActivity()).mCoachId;
        }else{
            mCoachId = ((CoachDetailActivity)getActivity()).mCoachId;
        }
    }

    /**
     * Only the four header tabs register this listener, so the adapter already exists when it
     * runs.
     */
    @Override public void onClick(View v) {
        switch (v.getId()){
                case R.id.tv_total_judge:
                    mRankType = 0;
                    break;
                case R.id.tv_good_judge:
                    mRankType = 3;
                    break;
                case R.id.tv_middle_judge:
                    mRankType = 2;
                    break;
                case R.id.tv_bad_judge:
                    mRankType = 1;
                    break;
        }
        mPage = 1;
        // Clearing and notifying at once removes the old filter's rows before the new page
        // arrives.
        mDriveJudgeInfos.clear();
        mCoachJudgeAdapter.notifyDataSetChanged();
        // A second request is not sent while one is pending; the handler sends it when the pending
        // reply returns.
        if (isLoading) {
            mReload = true;
        } else {
            getCoachAbout(mPage, mRankType);
        }
        switchJudgeView(mRankType);
    }

    /**
     * The parameter shadows the field. It highlights the chosen tab in green with its underline
     * and greys the others; for example, 3 marks the good tab and lineBar2.
     */
    private void switchJudgeView(int mRankType){
        switch (mRankType){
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
        }
    }

    Handler aboutHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Cleared on every reply so that later scrolls or taps can request again.
            isLoading = false;
            // The reply belongs to the previous filter, so it is ignored and page 1 of the current
            // rank is requested instead.
            if (mReload) {
                mReload = false;
                getCoachAbout(mPage, mRankType);
                return;
            }
            try {
                // A reply with arg1 other than 1 changes no list data and shows no message.
                if(msg.arg1==VolleyService.SUCCESS){
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    mCoachDetailInfo = JSON.parseObject(jsonObject.getString("data"),CoachDetailInfo.class);

                    // Later page-1 replies after a filter change keep the first header, so its
                    // counts and prices come from the first reply.
                    if(mPage == 1  && isFirstRequest){
                        listView.addHeaderView(updateHeaderView());
                        mCoachJudgeAdapter = new CoachJudgeAdapter(getActivity(),mDriveJudgeInfos);
                        listView.setAdapter(mCoachJudgeAdapter);
                        isFirstRequest = false;
                    }

                    // An empty page leaves mPage unchanged, so reaching the bottom again requests
                    // the same page.
                    if(mCoachDetailInfo.getCommentInfoList() != null && mCoachDetailInfo.getCommentInfoList().size()>0){
                        mDriveJudgeInfos.addAll(mCoachDetailInfo.getCommentInfoList());
                        mPage++;
                    }
                    mCoachJudgeAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void getCoachAbout(int page,int rankType){
        // With no network nothing is sent and isLoading stays false, so a later scroll or tap can
        // retry.
        if (NetWorkHelper.isNetworkAvailable(getActivity(), true)) {
            String url = getString(R.string.server_ip) + getString(R.string.queryCoachDetail);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // For example, the second page of good comments sends page.pageNo=2 and rank=3.
            params.add(new BasicNameValuePair("page.pageNo", page + ""));
            params.add(new BasicNameValuePair("Id", mCoachId + ""));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            params.add(new BasicNameValuePair("rank", rankType + ""));
            VolleyService.doPost(url, params, aboutHandler, 1);
            // Set after the post call, so a reply that returns before this line would leave
            // isLoading stuck at true.
            isLoading = true;
        }
    }

    private View updateHeaderView(){
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.header_coach_about_list,null);
        // Builds the header from the latest parsed details and also binds the filter tabs and
        // underline fields used by onClick and switchJudgeView.
        mSubjectInfos = mCoachDetailInfo.getSubjectList();

        RelativeLayout subjectTwoRl = (RelativeLayout)view.findViewById(R.id.rl_subject_two);
        RelativeLayout subjectThreeRl = (RelativeLayout)view.findViewById(R.id.rl_subject_three);
        RelativeLayout subjectChangRl = (RelativeLayout)view.findViewById(R.id.rl_subject_chang);
        RelativeLayout subjectPeiRl = (RelativeLayout)view.findViewById(R.id.rl_subject_pei);

        TextView subjectTwoTv = (TextView)view.findViewById(R.id.tv_subject_two);
        TextView subjectThreeTv = (TextView)view.findViewById(R.id.tv_subject_three);
        TextView subjectChangTv = (TextView)view.findViewById(R.id.tv_subject_chang);
        TextView subjectPeiTv = (TextView)view.findViewById(R.id.tv_subject_pei);

        TextView coachContentTv = (TextView)view.findViewById(R.id.tv_coach_content);

        RatingBar rating = (RatingBar)view.findViewById(R.id.rating);
        TextView scoreTv = (TextView)view.findViewById(R.id.item_booking_score);
        TextView totalCountTv = (TextView)view.findViewById(R.id.tv_total_count);

        totalJudgeTv = (TextView)view.findViewById(R.id.tv_total_judge);
        goodJudgeTv = (TextView)view.findViewById(R.id.tv_good_judge);
        middleJudgeTv = (TextView)view.findViewById(R.id.tv_middle_judge);
        badJudgeTv = (TextView)view.findViewById(R.id.tv_bad_judge);

        lineBar1 = view.findViewById(R.id.lineBar1);
        lineBar2 = view.findViewById(R.id.lineBar2);
        lineBar3 = view.findViewById(R.id.lineBar3);
        lineBar4 = view.findViewById(R.id.lineBar4);

        totalJudgeTv.setOnClickListener(this);
        goodJudgeTv.setOnClickListener(this);
        middleJudgeTv.setOnClickListener(this);
        badJudgeTv.setOnClickListener(this);

        View line1 = view.findViewById(R.id.line1);
        View line2 = view.findViewById(R.id.line2);
        View line3 = view.findViewById(R.id.line3);

        // Rows start hidden in the layout and are shown only for subject names matched exactly
        // here; separators line1 to line3 appear with the second to fourth rows.
        for(SubjectInfo subjectInfo : mSubjectInfos){
            switch (subjectInfo.getName()){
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
                    // This subject is priced per person, and the other three are priced per hour.
                    subjectChangTv.setText("￥" + subjectInfo.getPrice() + "元/人");
                    break;
                case "陪驾":
                    subjectPeiRl.setVisibility(View.VISIBLE);
                    line3.setVisibility(View.VISIBLE);
                    subjectPeiTv.setText("￥" + subjectInfo.getPrice() + "元/小时");
                    break;
            }
        }

        // A null or empty introduction shows the placeholder "无".
        if(null != mCoachDetailInfo.getIntroduction() && !"".equals(mCoachDetailInfo.getIntroduction())){
            coachContentTv.setText(mCoachDetailInfo.getIntroduction());
        }else{
            coachContentTv.setText("无");
        }

        // The bar and the text both show the same ranking value.
        rating.setRating(mCoachDetailInfo.getRanking());
        scoreTv.setText(mCoachDetailInfo.getRanking() + "");

        JudgeCount judgeCount =  mCoachDetailInfo.getCommentCount();

        // The total count appears in both the summary line and the "all" tab label, and each other
        // tab shows its own count.
        totalCountTv.setText("共" + judgeCount.getCount() + "位学员参加评论");
        totalJudgeTv.setText("全部评价(" + judgeCount.getCount() + ")");
        goodJudgeTv.setText("好评" + "(" + judgeCount.getGood() + ")");
        middleJudgeTv.setText("中评" + "(" + judgeCount.getNormal() + ")");
        badJudgeTv.setText("差评" + "(" + judgeCount.getBad() + ")");


        return view;
    }



}
