/*
 * Lists sign-up activities for the current city with pull-to-refresh, opens an activity's details
 * on tap, and routes "my activities" through login when there is no token. initWeight wires the
 * listeners and fires the first queryActionList; refreshing repeats that GET. handler parses the
 * "data" array into mActionInfos, which both the adapter and the item click handler read.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ActionAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.util.EmptyViewUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;

public class ActionSignActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private List<ActionInfo> mActionInfos;
    private TextView mEmptyView;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_action_sign;
    }

    @Override
    public void initWeight() {
        mListView = (PullToRefreshListView) findViewById(R.id.activity_sign_up_list);
        // Built once and attached to the list only when a response yields no activities.
        mEmptyView = EmptyViewUtil.getEmptyView(this, "没有查询到活动信息");
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActionSignActivity.this, ActionDetailsActivity.class);
                // List positions are one ahead of mActionInfos, so position 1 maps to index 0.
                intent.putExtra("actionInfo", mActionInfos.get(position - 1));
                startActivity(intent);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                queryActionList();
            }
        });
        queryActionList();
    }

    private void queryActionList() {
        // Fallback id used when no city is selected in BaseApplication.
        String cityId = "200";
        if (BaseApplication.mCityInfo != null) {
            cityId = BaseApplication.mCityInfo.getId() + "";
        }
        String queryClaString = getString(R.string.server_ip) + getString(R.string.queryActionList) + "?cityId=" + cityId;
        VolleyService.doGet(queryClaString, handler, 0);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Stops the refresh indicator before parsing, so it also ends on failure.
            mListView.onRefreshComplete();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Each response replaces both the list and the adapter rather than appending
                    // to them.
                    mActionInfos = JSON.parseArray(jsonObject.getString("data"), ActionInfo.class);
                    ActionAdapter actionAdapter = new ActionAdapter(ActionSignActivity.this, mActionInfos);
                    mListView.setAdapter(actionAdapter);
                    // A null or empty parse result shows the empty view; otherwise it is hidden.
                    if (mActionInfos == null || mActionInfos.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(mEmptyView);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.centerToast(ActionSignActivity.this, "查询活动列表失败");
                }
            } catch (Exception e) {
                // Parse errors show the same toast as a failed request.
                ToastUtils.centerToast(ActionSignActivity.this, "查询活动列表失败");
                e.printStackTrace();
            }
        }
    };

    public void toFinish(View v) {
        finish();
    }

    /* 我的活动 */
    public void toMyAction(View v) {
        // An empty or null token is treated as logged out, so the login screen opens instead.
        if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, MyActionActivity.class));
        }
    }
}
