/*
 * Shows a list of coaches for a training field and subject, taken from the intent extras, and
 * opens a coach's detail screen when an item is picked. Loading runs in two chained POST requests:
 * getSubjectInfo asks for the city's subjects, subjectHandler finds the id whose name matches the
 * passed subject name, and then getCoachList asks for coaches, whose reply handler fills the list
 * or shows the empty view. The progress dialog opened before the first request stays up across
 * both and is dismissed by whichever handler ends the chain. Picks arrive as OrderNewEvent on the
 * EventBus, which is registered in initWeight and unregistered in onDestroy.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.adapter.CoachAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.OrderNewEvent;
import com.renrifen.driving.personal.edition.model.CoachInfo;
import com.renrifen.driving.personal.edition.model.SubjectInfo;
import com.renrifen.driving.personal.edition.pulltorefresh.library.PullToRefreshListView;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OrderNewActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;
    private CoachAdapter mCoachAdapter;
    private RelativeLayout mRelativeLayout;
    private MyProgressDialog mMyProgressDialog;
    private TextView mTxtTextView;
    private List<CoachInfo> mCoachInfos;
    /**
     * Stays 0 when no subject name in the server reply matches mSubjectName, and 0 is then sent as
     * the subjectId.
     */
    private int mSubjectId;//科目id
    private String mDistrictId;//区域id
    private String mAddress;
    private int mTrainingId;
    private String mSubjectName;
    private RelativeLayout mRLayout;
    private List<SubjectInfo> mSubjectInfos;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_oder_new;
    }

    @Override
    public void initWeight() {
        // Registered before any view work so that pick events are received for the whole life of
        // the screen; onDestroy undoes it.
        EventBus.getDefault().register(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_message_no_date);
        mTxtTextView = (TextView) findViewById(R.id.data_content);
        mRLayout = (RelativeLayout) findViewById(R.id.relativie_no_net);
        // getExtras() must be non-null here, so callers have to start this screen with these four
        // extras.
        mTrainingId = getIntent().getExtras().getInt("trainingField");
        mSubjectName = getIntent().getExtras().getString("subjectName");
        mDistrictId = getIntent().getExtras().getString("district");
        mAddress = getIntent().getExtras().getString("address");
        if (NetWorkHelper.isNetworkAvailable(this, false)) {
            getSubjectInfo();
        } else {
            // Without a network the empty-state container is shown with its no-network part and
            // without the "no data" text, and its refresh button retries the whole load.
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRLayout.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
            mTxtTextView.setVisibility(View.GONE);
            findViewById(R.id.shuaxin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getSubjectInfo();
                }
            });
        }
    }

    Handler subjectHandler = new Handler() {
        public void handleMessage(Message msg) {
            // When arg1 is 1 the reply is parsed; any other value, or a parse error, shows a
            // failure toast and closes the dialog, since no coach request follows to close it.
            if (msg.arg1 == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mSubjectInfos = JSON.parseArray(jsonObject.getString("data"),
                            SubjectInfo.class);
                    // The loop does not stop at a match, so if two subjects share the name, the
                    // last one wins.
                    for (SubjectInfo subjectInfo : mSubjectInfos) {
                        if (subjectInfo.getName().equals(mSubjectName)) {
                            mSubjectId = subjectInfo.getId();
                        }
                    }
                    // The coach request is posted 100 ms later, and the dialog is left open for
                    // the coach handler to dismiss.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCoachList();
                        }
                    },100);

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.centerToast(OrderNewActivity.this, "查询数据失败");
                    mMyProgressDialog.dismiss();
                }
            } else {
                ToastUtils.centerToast(OrderNewActivity.this, "查询数据失败");
                mMyProgressDialog.dismiss();
            }
        }
    };

    /**
     * 查询科目
     */
    private void getSubjectInfo() {
        try {
            // The network is checked again because the refresh button also calls this method. A
            // new dialog is created on each call, and handler later dismisses that latest one.
            if (NetWorkHelper.isNetworkAvailable(this, true)){
                mMyProgressDialog = new MyProgressDialog(this, "");
                mMyProgressDialog.show();
                mMyProgressDialog.setDialogBg(R.color.transparent);
                String subjectUrl = getString(R.string.server_ip) + getString(R.string.querySubjectListByCityId);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("cityId", BaseApplication.mCityInfo.getId() + ""));
                params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                VolleyService.dopost(subjectUrl, params, subjectHandler, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Safe only because getSubjectInfo always runs first and sets the dialog.
            mMyProgressDialog.dismiss();
            if (msg.arg1 == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("data")) {
                        mCoachInfos = JSON.parseArray(jsonObject.getString("data"),
                                CoachInfo.class);
                        // A null or empty list is treated like a reply without a "data" key: the
                        // empty container shows the "no data" text and hides the no-network part.
                        if (mCoachInfos != null && mCoachInfos.size() > 0) {
                            mCoachAdapter = new CoachAdapter(OrderNewActivity.this, mCoachInfos);
                            mPullToRefreshListView.setAdapter(mCoachAdapter);
                            mRelativeLayout.setVisibility(View.GONE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                        } else {
                            mRelativeLayout.setVisibility(View.VISIBLE);
                            mRLayout.setVisibility(View.GONE);
                            mTxtTextView.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.setVisibility(View.GONE);
                        }
                    } else {
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        mPullToRefreshListView.setVisibility(View.GONE);
                        mRLayout.setVisibility(View.GONE);
                        mTxtTextView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.centerToast(OrderNewActivity.this, "查询数据失败");
                }
            } else {
                ToastUtils.centerToast(OrderNewActivity.this, "查询数据失败");
            }
        }
    };

    private void getCoachList() {
        String getCoachByTrainingField = getString(R.string.server_ip) + getString(R.string.getCoachByTrainingField);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("trainingField", mTrainingId + ""));
        // Uses the id resolved in subjectHandler, so this must run only after the subject reply
        // has been handled.
        params.add(new BasicNameValuePair("subjectId", mSubjectId + ""));
        VolleyService.dopost(getCoachByTrainingField, params, handler, 0);
    }

    public void onEventMainThread(OrderNewEvent orderNewEvent){
        int mPosition = orderNewEvent.getPosition();
        // The event's position indexes the same list handed to the adapter, so it stays valid
        // until a reload replaces mCoachInfos.
        CoachInfo coachInfo = mCoachInfos.get(mPosition);
        Intent intent = new Intent(this, CoachOrderDetailsActivity.class);
        intent.putExtra("coachName", coachInfo.getRealName());
        intent.putExtra("coachAvt", coachInfo.getImageUrl());
        intent.putExtra("coachYear", coachInfo.getExperienceYears());
        intent.putExtra("coachPrice", coachInfo.getPrice());
        intent.putExtra("coachId", coachInfo.getId());
        intent.putExtra("coachScore", coachInfo.getRanking());
        intent.putExtra("subjectName", mSubjectName);
        // The district and training-field ids are sent as strings, though the training field
        // arrived as an int extra.
        intent.putExtra("district", mDistrictId + "");
        intent.putExtra("trainingFieldId", mTrainingId + "");
        intent.putExtra("address", mAddress);
        startActivity(intent);
    }

    public void toFinish(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initWeight so that the bus does not keep delivering events
        // to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
