/*
 * Lists the training fields tied to one training plan. initWeight reads the plan id from the
 * intent, shows a loading dialog and posts the id with the session token. queryHandler then
 * dismisses that dialog, parses the reply's "data" array with fastjson and hands it to a
 * ReleasedTrainingFieldAdapter on the ListView.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ReleasedTrainingFieldAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TrainingFieldListActivity extends BaseActivity {

    private String mTrainPlanId;
    private List<TrainingFieldInfo> mTrainingFieldInfos;
    private KProgressHUD mKProgressHUD;
    private ListView mListViewField;
    @Override
    public int activityLayoutRes() {
        return R.layout.activity_training_field_list;
    }

    @Override
    public void initWeight() {
        mTrainPlanId=getIntent().getStringExtra("trainPlanId");
        mListViewField = (ListView) findViewById(R.id.listView_field);
        // The dialog is shown before the request so that queryHandler can dismiss it whatever the
        // result.
        mKProgressHUD= KProgressUtil.showLoadingDialog(this, null);
        queryListTrainingFieldByTrainPlan();
    }

    private void queryListTrainingFieldByTrainPlan() {
        String subjectUrl = getString(R.string.server_ip) + getString(R.string.listTrainingFieldByTrainPlan);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("trainPlanId", ""+mTrainPlanId));
        VolleyService.doPost(subjectUrl, params, queryHandler, 1);
    }


    /**
     * A parse failure is printed and shows "查询失败", as does a non-success result.
     */
    private Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the result is checked, so the dialog closes on success and failure
            // alike.
            mKProgressHUD.dismiss();
            if (msg.arg1==VolleyService.SUCCESS){
                try {
                    JSONObject jsonObject=(JSONObject)msg.obj;
                    mTrainingFieldInfos= JSON.parseArray(jsonObject.getString("data"),TrainingFieldInfo.class);
                    // A new adapter is built from the parsed list whenever a reply arrives,
                    // replacing any earlier one.
                    ReleasedTrainingFieldAdapter releasedTrainingListAdapter=new ReleasedTrainingFieldAdapter(TrainingFieldListActivity.this,mTrainingFieldInfos);
                    mListViewField.setAdapter(releasedTrainingListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.centerToast(TrainingFieldListActivity.this,"查询失败");
                }

            }else {
                ToastUtils.centerToast(TrainingFieldListActivity.this,"查询失败");
            }
        }
    };

    /**
     * Closes the screen; it takes a View so it can serve as a click callback.
     */
    public void toFinish(View view) {
        finish();
    }
}
