/*
 * Shows a coach's training plan through two chained POST requests. getSubjectInfo, started from
 * onCreateView, asks for the city's subjects. subjectHandler keeps the id of the subject named
 * "科目二" in mSubjectId and, 100 ms later, calls queryingCoachTrainingPlan, which posts that id with
 * the coach and training field ids read from the hosting CoachOrderDetailsActivity. handler then
 * fills mListView through CoachDetailsAdapter, or hides it and shows mNoDataTv. Both handlers
 * dismiss the HUD that getSubjectInfo shows, so they rely on getSubjectInfo having run first.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.CoachOrderDetailsActivity;
import com.renrifen.driving.personal.edition.adapter.CoachDetailsAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachTrainingPlanInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class YuyueTimeFragment extends Fragment {

    private TextView mNoDataTv;
    private List<CoachTrainingPlanInfo> mCoachTrainingPlanInfos;
    private ListView mListView;
    private KProgressHUD mKProgressHUD;
    private List<SubjectInfo> mSubjectInfos;
    public int mSubjectId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout_ attributes on the layout's root element are not applied.
        View view = inflater.inflate(R.layout.fragment_yuyue_time, null);

        mListView = (ListView) view.findViewById(R.id.activity_book_again_list);
        mNoDataTv = (TextView) view.findViewById(R.id.tv_no_data);

        // Each time the view is created the whole request chain starts again, for example when the
        // fragment comes back from the back stack.
        getSubjectInfo();

        return view;
    }

    /*
   获取科目的信息，默认，我们这里只取 科目二的
    */
    private void getSubjectInfo() {
        // With no network nothing is requested and no HUD is shown, so neither handler runs and
        // the list stays unfilled.
        if (NetWorkHelper.isNetworkAvailable(getActivity(), true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(getActivity(),null);
            String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
            List<NameValuePair> params = new ArrayList<>();
            // Appending "" turns the id into its string form; BaseApplication.mCityInfo must
            // already be set or this throws.
            params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            VolleyService.doPost(subjectUrl, params, subjectHandler, VolleyService.SUCCESS);
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. It only receives the messages that VolleyService.doPost sends for the subject
     * request.
     */
    Handler subjectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before arg1 is checked, so the HUD closes on every outcome, failures
            // included.
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // "data" must hold a JSON array of SubjectInfo; a missing key or bad array
                    // throws, and the catch below handles it.
                    mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
                    // When several subjects carry the name, the last match wins. When none does,
                    // mSubjectId keeps 0, or the value from an earlier run, and that value is
                    // still sent.
                    for (SubjectInfo subjectInfo : mSubjectInfos) {
                        // A subject with a null name throws NullPointerException here, which ends
                        // the loop at the catch below.
                        if (subjectInfo.getName().equals("科目二"))
                            mSubjectId = subjectInfo.getId();
                    }

                    // Runs even when no subject matched. Any exception above skips it, and the
                    // user sees nothing. A page left meanwhile queries nothing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                queryingCoachTrainingPlan();
                            }
                        }
                    },100);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // Any code other than SUCCESS shows this toast, whether it is FAIL, ERROER or
                // JSONEXCEPTION; the server JSON that FAIL carries in msg.obj is not read.
                ToastUtils.centerToast(getActivity(), "查询数据失败");
            }
        }
    };


    /**
     * Needs an attached fragment hosted by CoachOrderDetailsActivity; any other host makes the
     * casts below throw ClassCastException.
     */
    private void queryingCoachTrainingPlan() {
        String queryingCoachTrainingPlan = getString(R.string.server_ip) + getString(R.string.queryingCoachTrainingPlan);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("subjectId", mSubjectId + ""));
        params.add(new BasicNameValuePair("coachId", ((CoachOrderDetailsActivity) getActivity()).mCoachId + ""));
        params.add(new BasicNameValuePair("trainingFieldId", ((CoachOrderDetailsActivity) getActivity()).mTrainingFieldId + ""));
        // The requestCode only ends up in msg.arg2, and handler never reads arg2.
        VolleyService.doPost(queryingCoachTrainingPlan, params, handler, VolleyService.FAIL);
    }

    /**
     * Receives the training plan reply and picks which of the two views is visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            // A code other than SUCCESS changes nothing on screen, so the list keeps whatever it
            // showed before.
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mCoachTrainingPlanInfos = JSON.parseArray(jsonObject.getString("data"), CoachTrainingPlanInfo.class);
                    // Either a null or an empty list leads to the no-data view, and the return
                    // skips building the adapter.
                    if (mCoachTrainingPlanInfos == null || mCoachTrainingPlanInfos.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mNoDataTv.setVisibility(View.VISIBLE);
                        return;
                    }
                    CoachDetailsAdapter coachDetailsAdapter = new CoachDetailsAdapter(getActivity(), mCoachTrainingPlanInfos);
                    mListView.setAdapter(coachDetailsAdapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also falls back to the no-data text rather than leaving an
                    // unfilled list.
                    mListView.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
