/*
 * Shows the paged list of comments for one activity id taken from the launching intent. A
 * pull-to-refresh resets to page 1, and reaching the last row asks for the next page. Both go
 * through getJudgesById, which posts the id and page number and tags each reply with the page it
 * asked for. The shared handler compares that tag with mPage to drop stale replies, rebuild the
 * list on page 1, append on later pages, or roll mPage back after a failure. mPage and mJudgeInfos
 * are the state these paths share.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.ActionJudgeListAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.JudgeInfo;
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

public class JudgeActionListActivity extends BaseActivity {
    private PullToRefreshListView pullListView ;
    private int mPage = 1;
    private ActionJudgeListAdapter mActionJudgeListAdapter ;
    private int actionId ;
    private List<JudgeInfo> mJudgeInfos ;
    private TextView mNoDataTv ;
    private KProgressHUD mKProgressHUD;
    @Override
    public int activityLayoutRes() {
        return R.layout.activity_judge_action_list;
    }

    @Override
    public void initWeight() {
        // An intent without the extra queries id 0.
        actionId = getIntent().getIntExtra("actionId", 0);
        pullListView = (PullToRefreshListView) findViewById(R.id.activity_judge_list);
        mNoDataTv = (TextView) findViewById(R.id.data_content);
        // The first reply the handler receives dismisses this dialog, whether the request
        // succeeded or failed.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this,"查询评论中");
        // The first fetch runs before the listeners are registered, so page 1 is always the first
        // page requested.
        getJudgesById(mPage);
        setListener();
    }

    private void setListener(){
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
                                                  @Override
                                                  public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                                                      // Resetting mPage here is what lets the handler
                                                      // discard replies for higher pages that are still in
                                                      // flight.
                                                      mPage = 1;
                                                      getJudgesById(mPage);
                                                  }
                                              }
        );
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                                                          @Override
                                                          public void onLastItemVisible() {
                                                              // mPage moves ahead before the reply arrives, and
                                                              // the handler moves it back if that page fails.
                                                              mPage++;
                                                              getJudgesById(mPage);
                                                          }
                                                      }
        );
    }

    private void getJudgesById(int page){
        String queryCommentUrl = getString(R.string.server_ip) + getString(R.string.queryActivityComment);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", "" + actionId));
        params.add(new BasicNameValuePair("page.pageNo", "" + page));
        // Replies arrive on handler with what set to the page that was requested.
        final int requestPage = page;
        // The wrapper handler overwrites what and then calls handler.handleMessage directly on its
        // own thread rather than posting to it.
        VolleyService.doPost(queryCommentUrl, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                msg.what = requestPage;
                handler.handleMessage(msg);
            }
        }, 0);
    }

    /**
     * 关闭此界面
     * @param view
     */
    public void toFinish(View view) {
        finish();
    }

    /**
     * Handles every comment reply. An arg1 of 1 is treated as success, and obj is the JSON
     * response whose data field holds the array of comments.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                // A later page requested before the last refresh is dropped.
                if (msg.what > 1 && msg.what > mPage) return;
                // The branch below is picked from the page the request carried, held in what.
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Page 1 replaces the whole list and builds a new adapter, so a refresh never
                    // mixes old and new rows.
                    if ( msg.what == 1 ){
                        pullListView.onRefreshComplete();
                        mJudgeInfos = JSON.parseArray(jsonObject.getString("data"), JudgeInfo.class);
                        // An empty or missing array hides the list and shows the no-data text
                        // instead.
                        if (mJudgeInfos == null || mJudgeInfos.size() == 0){
                            pullListView.setVisibility(View.GONE);
                            mNoDataTv.setVisibility(View.VISIBLE);
                        }else {
                            pullListView.setVisibility(View.VISIBLE);
                            mNoDataTv.setVisibility(View.GONE);
                            mActionJudgeListAdapter = new ActionJudgeListAdapter(JudgeActionListActivity.this, mJudgeInfos);
                            pullListView.setAdapter(mActionJudgeListAdapter);
                        }
                    }else {
                       // Later pages add their items to mJudgeInfos, the list handed to the
                       // adapter, and then ask the adapter to redraw.
                       List<JudgeInfo>  mTemps = JSON.parseArray(jsonObject.getString("data"), JudgeInfo.class);
                       mJudgeInfos.addAll(mTemps);
                        mActionJudgeListAdapter.notifyDataSetChanged();
                    }

                }else {
                    // If page 3 fails, mPage becomes 2, so the next last-row event requests page 3
                    // again. A failed page 1 only stops the refresh indicator.
                    if (msg.what > 1) mPage = msg.what - 1; else pullListView.onRefreshComplete();
                    ToastUtils.centerToast(JudgeActionListActivity.this,"获取评论列表失败");
                }
            }catch (Exception e){
                // Any exception, such as a reply without a data field, is handled the same way as
                // a failed request.
                if (msg.what > 1) mPage = msg.what - 1; else pullListView.onRefreshComplete();
                ToastUtils.centerToast(JudgeActionListActivity.this,"获取评论列表失败");
                e.printStackTrace();
            }
        }
    };


}
