/*
 * Finds a coach in three ways and opens SignInActivity for a scanned one. On start it loads the
 * user's past sign-in coaches into the history list, and hides that section when the list is
 * empty. The search button posts the trimmed keyword and fills the result list. The scan icon
 * opens CaptureActivity, and onActivityResult sends the decoded text as a coach id to the detail
 * lookup. coachHandler then passes the returned coach to SignInActivity. Each request shows a
 * loading dialog stored in the shared mKProgressHUD field, and its handler dismisses that field
 * first.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karics.library.zxing.android.CaptureActivity;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.SearchCoachListAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SearchCoachActivity extends BaseActivity implements View.OnClickListener {

    private EditText mTelOrCodeEt;
    private String mKeyWords;
    private KProgressHUD mKProgressHUD;
    private MyListView mListView;
    private List<CoachInfo> mCoachInfos;
    private String mCoachId;
    private CoachInfo mCoachInfo;
    /**
     * CaptureActivity's result intent carries the decoded text under this key.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    /**
     * Matched in onActivityResult so only this scan request is handled.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private List<CoachInfo> mHistoryCoachInfos;
    private MyListView mHistoryListView;
    private LinearLayout mHistoryCoachLl;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_search_coach;
    }

    @Override
    public void initWeight() {
        mTelOrCodeEt = (EditText) findViewById(R.id.et_tel_code);
        mListView = (MyListView) findViewById(R.id.listView);
        mHistoryListView = (MyListView) findViewById(R.id.lv_history_coach);
        mHistoryCoachLl = (LinearLayout) findViewById(R.id.ll_history_coach);
        findViewById(R.id.iv_code).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);

        // The history request starts as soon as the views are bound, with its own loading dialog.
        queryHistorySignInCoach();
    }

    /**
     * 根据手机号或者教练编号查询教练
     */
    private void queryCoachByTelAndCode() {
        // Without a network nothing is sent and no dialog is shown, so the handler never runs for
        // this call.
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            // The field holds only the latest dialog. Each handler dismisses whatever dialog the
            // field holds when its reply arrives.
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

            String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryCoachByTelAndCode);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // searchStr carries the trimmed text set in onClick, whether it is a phone number or a
            // coach code.
            params.add(new BasicNameValuePair("searchStr", mKeyWords));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

            VolleyService.doPost(subjectUrl, params, subjectHandler, 1);
        }
    }

    Handler subjectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first on every reply, success or failure.
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The "data" field is parsed as an array of CoachInfo. A missing field or a
                    // parse error lands in the catch, which only prints the error and shows no
                    // toast.
                    mCoachInfos = JSON.parseArray(jsonObject.getString("data"), CoachInfo.class);
                    // A null or empty result keeps the previous adapter and only shows a toast.
                    if (mCoachInfos == null || mCoachInfos.size() == 0) {
                        ToastUtils.centerToast(SearchCoachActivity.this, "未查询到教练");
                    } else {
                        SearchCoachListAdapter searchCoachListAdapter = new SearchCoachListAdapter(SearchCoachActivity.this, mCoachInfos);
                        mListView.setAdapter(searchCoachListAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.centerToast(SearchCoachActivity.this, "查询数据失败");
            }
        }
    };

    /**
     * 查询签到教练的历史
     */
    private void queryHistorySignInCoach() {
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

            String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryHistorySignInCoach);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

            VolleyService.doPost(subjectUrl, params, signInHandler, 1);
        }
    }

    Handler signInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            // A failed history reply is ignored silently, and the section keeps its layout
            // visibility.
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mHistoryCoachInfos = JSON.parseArray(jsonObject.getString("data"), CoachInfo.class);
                    if (mHistoryCoachInfos == null || mHistoryCoachInfos.size() == 0) {
                        // With no history the whole section is hidden rather than left as an empty
                        // list.
                        mHistoryCoachLl.setVisibility(View.GONE);
                    } else {
                        SearchCoachListAdapter searchCoachListAdapter = new SearchCoachListAdapter(SearchCoachActivity.this, mHistoryCoachInfos);
                        mHistoryListView.setAdapter(searchCoachListAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 扫描二维码回来后，查询教练
     */
    private void queryCoachById() {
        if (NetWorkHelper.isNetworkAvailable(this, true)) {
            mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

            String subjectUrl = getString(R.string.server_ip) + getString(R.string.queryCoachDetail);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Page "1" and rank "0" are fixed values sent with every lookup.
            params.add(new BasicNameValuePair("page.pageNo", "1"));
            // The id is the raw scanned text, sent as it stands.
            params.add(new BasicNameValuePair("Id", mCoachId));
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
            params.add(new BasicNameValuePair("rank", "0"));

            VolleyService.doPost(subjectUrl, params, coachHandler, 1);
        }
    }

    Handler coachHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mKProgressHUD.dismiss();
            if (msg.arg1 == VolleyService.SUCCESS) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // On success the detail object is passed to SignInActivity under "coachInfo".
                    // This screen stays open underneath.
                    mCoachInfo = JSON.parseObject(jsonObject.getString("data"), CoachInfo.class);
                    Intent intent = new Intent(SearchCoachActivity.this, SignInActivity.class);
                    intent.putExtra("coachInfo", mCoachInfo);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.centerToast(SearchCoachActivity.this, "未查询到该教练的信息");
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_code://扫码
                Intent intent = new Intent(this, CaptureActivity.class);
                // The result comes back through onActivityResult with REQUEST_CODE_SCAN.
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.btn_search:
                // The keyword is stored in the field because queryCoachByTelAndCode reads it from
                // there rather than taking a parameter.
                mKeyWords = mTelOrCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyWords)) {
                    ToastUtils.centerToast(this, "请输入查询关键字");
                } else {
                    queryCoachByTelAndCode();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes are ignored. A RESULT_OK with null data is
        // ignored too.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                mCoachId = data.getStringExtra(DECODED_CONTENT_KEY);
                queryCoachById();
            }
        }
    }

    public void toFinish(View view) {
        finish();
    }
}
