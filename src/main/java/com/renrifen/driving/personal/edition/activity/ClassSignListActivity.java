/*
 * Lists everyone signed up for the class given as the "classInfo" extra, page by page, with
 * pull-down to reload and more rows loaded when the last row shows. Every request goes through
 * queryFirstPageSignList, which sets mLoading. The handler clears it and uses mPage to choose
 * between replacing the list (page 1) and appending to it. mPage names the next page to fetch and
 * advances only after a page returns rows, so an empty or failed page is requested again next
 * time. Tapping a row opens MyStudyProgressActivity for that entry.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.SignClassListAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ClassInfo;
import com.renrifen.driving.personal.edition.model.ClassSignInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClassSignListActivity extends BaseActivity {

    private TextView mSignCountTv;
    private TextView mNoDataTv;
    private PullToRefreshListView mPullListView;
    /**
     * Shown once in initWeight and dismissed by the handler, which calls dismiss on every
     * response.
     */
    private KProgressHUD mKProgressHUD;
    private SignClassListAdapter mSignClassListAdapter;
    private ClassInfo mClassInfo;
    /**
     * A page-1 response replaces this list. Later pages are appended to it in place, so the
     * adapter built on it sees them after notifyDataSetChanged.
     */
    private List<ClassSignInfo> mClassSignInfos;

    /**
     * The next page to request; it starts at 1.
     */
    private int mPage = 1;
    /**
     * True from a request until its response. Both list listeners skip while it is set, so only
     * one request is pending at a time.
     */
    private boolean mLoading = false;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_class_sign_list;
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    public void initWeight() {
        mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        mSignCountTv = (TextView) findViewById(R.id.tv_sign_count);
        // The header count comes from ClassInfo, not from the number of rows loaded.
        mSignCountTv.setText(mClassInfo.getTraineeCount() + "人");
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_sign_people);
        mNoDataTv = (TextView) findViewById(R.id.data_content);
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        queryFirstPageSignList(1);
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClassSignListActivity.this, MyStudyProgressActivity.class);
                // One is subtracted from the click position to index mClassSignInfos, so position
                // 1 opens entry 0.
                intent.putExtra("classSignInfo",mClassSignInfos.get(position-1));
                startActivity(intent);
            }
        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                // A pull-down restarts from page 1; the page-1 branch of the handler then replaces
                // the list and adapter. While a request is pending its response ends the indicator.
                if (mLoading) {
                    return;
                }
                mPage = 1;
                queryFirstPageSignList(mPage);
            }
        });
        mPullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (mLoading) {
                    return;
                }
                // Requests mPage, which after each page with rows is the following page number.
                // For example, once page 1 has returned rows, mPage is 2.
                queryFirstPageSignList(mPage);
            }
        });
    }

    /**
     * Requests the given page of the class sign-up list.
     *
     * @param page page number, starting at 1
     */
    private void queryFirstPageSignList(int page) {
        String queryClaString = getString(R.string.server_ip)
                + getString(R.string.queryClassSignList);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Id", mClassInfo.getId() + ""));
        params.add(new BasicNameValuePair("page.pageNo", page + ""));
        // Set before posting so that a second pull or last-item event arriving before the reply is
        // ignored.
        mLoading = true;
        VolleyService.doPost(queryClaString, params, handler, 0);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared, and the refresh indicator ended, before any parsing, so failed or throwing
            // responses also allow the next request.
            mLoading = false;
            mPullListView.onRefreshComplete();
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // mPage is read when the response arrives. It is still 1 for the first load
                    // and after a pull-down, because it only advances below.
                    if (mPage == 1) {
                        mPullListView.onRefreshComplete();
                        mClassSignInfos = JSON.parseArray(jsonObject.getString("data"), ClassSignInfo.class);
                        if (mClassSignInfos != null && mClassSignInfos.size() != 0) {
                            mPullListView.setVisibility(View.VISIBLE);
                            mNoDataTv.setVisibility(View.GONE);
                            // Advances to 2 only when page 1 had rows.
                            mPage++;
                            mSignClassListAdapter = new SignClassListAdapter(ClassSignListActivity.this, mClassSignInfos);
                            mPullListView.setAdapter(mSignClassListAdapter);
                        } else {
                            // With no rows, the no-data text replaces the list. mPage stays 1, so
                            // the next request asks for page 1 again.
                            mPullListView.setVisibility(View.GONE);
                            mNoDataTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        List<ClassSignInfo> tempClassSignInfos = JSON.parseArray(jsonObject.getString("data"), ClassSignInfo.class);
                        // An empty later page leaves mPage unchanged. For example, after pages 1
                        // and 2 returned rows mPage is 3, and if page 3 comes back empty the next
                        // last-item event asks for page 3 again.
                        if (tempClassSignInfos != null && tempClassSignInfos.size() > 0) {
                            mClassSignInfos.addAll(tempClassSignInfos);
                            mSignClassListAdapter.notifyDataSetChanged();
                            mPage++;
                        }
                    }
                } else {
                    // On failure mPage is unchanged, so the next refresh or last-item event asks
                    // for the same page.
                    ToastUtils.centerToast(
                            ClassSignListActivity.this,
                            "获取报名人信息列表失败");
                }
            } catch (Exception e) {
                ToastUtils.centerToast(ClassSignListActivity.this,
                        "获取报名人信息列表失败");
                e.printStackTrace();
            }
        }
    };
}
