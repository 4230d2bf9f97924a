/*
 * Prepares a mock theory exam. It maps the intent's type (1 or 2) to a subject name and looks up
 * that subject's id among the subjects listed for the current city. When the user starts the exam,
 * it passes the type and id to ExaminationActivity.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SimulationActivity extends BaseActivity {
    private TextView mTxtName, mTxtCount;
    private int mType;
    private String mSubjectName;
    private KProgressHUD mKProgressHUD;
    /**
     * Stays 0 until the lookup finds a subject with a matching name; toExamination sends whatever
     * value it holds at that time.
     */
    private int mSubjectId;
    private List<SubjectInfo> mSubjectInfos;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_simulation;
    }

    @Override
    public void initWeight() {
        mTxtName = (TextView) findViewById(R.id.activity_sumulation);
        mTxtCount = (TextView) findViewById(R.id.activity_simulation_count);
        // Requires a "type" extra; any value other than 1 or 2 leaves mSubjectName null, so no
        // subject name can match it.
        mType = getIntent().getExtras().getInt("type");
        switch (mType) {
            case 1:
                mSubjectName = "科目一";
                break;
            case 2:
                mSubjectName = "科目四";
                mTxtName.setText("考试科目:科目四理论考试");
                mTxtCount.setText("试题数量:50题");
                break;
        }
        getSubjectInfo();
    }

    public void toFinish(View view) {
        finish();
    }

    /**
     * Finishing here means going back from the exam skips this screen.
     */
    public void toExamination(View view) {
        Intent intent = new Intent(this, ExaminationActivity.class);
        intent.putExtra("type", mType);
        intent.putExtra("subjectId", mSubjectId);
        startActivity(intent);
        finish();
    }

    private void getSubjectInfo() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The subject list is requested for the city in the app-wide city info.
        params.add(new BasicNameValuePair("cityId", "" + BaseApplication.mCityInfo.getId()));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(subjectUrl, params, subjectHandler, 1);
    }

    Handler subjectHandler = new Handler() {
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            // Only a successful request is processed; a failed one just closes the dialog.
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mSubjectInfos = JSON.parseArray(jsonObject.getString("data"), SubjectInfo.class);
                    // There is no break, so when several subjects share the name, the last one's
                    // id is kept.
                    for (SubjectInfo subjectInfo : mSubjectInfos) {
                        if (subjectInfo.getName().equals(mSubjectName))
                            mSubjectId = subjectInfo.getId();
                    }
                } catch (Exception e) {
                    // A parse error shows a toast and closes the screen.
                    e.printStackTrace();
                    ToastUtils.centerToast(SimulationActivity.this, "获取科目信息失败");
                    finish();
                }
            }
        }
    };

}
