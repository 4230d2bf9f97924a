/*
 * Shows a pull-to-refresh list of activities for the current city and opens a details screen when
 * a row is tapped. queryActionList sends a GET request whose reply reaches the handler. The
 * handler parses the "data" array, installs a fresh adapter and shows an empty view when nothing
 * came back. The query runs after the view is created, the first time the fragment becomes
 * visible, on each pull-to-refresh and on a DriveSignUpFragmentEvent of type 1. That event arrives
 * over EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ActionDetailsActivity;
import com.renrifen.driving.personal.edition.adapter.ActionAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.DriveSignUpFragmentEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.util.EmptyViewUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.pulltorefresh.MyListView;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshBase;
import com.renrifen.driving.personal.edition.view.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * @Describe 报名活动列表
 */
@SuppressLint("HandlerLeak") public class ActionSignUpFragment extends Fragment {
    private PullToRefreshListView mListView;
    private TextView mEmptyView;

    /**
     * Each successful reply replaces this whole list, and the item click listener reads from it,
     * so it stays null until the first reply is parsed.
     */
    private List<ActionInfo> mActionInfos;

    /**
     * Set on the first visible hint and never reset, so that path queries at most once per
     * fragment instance.
     */
    private boolean isRequest;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_action_sign_up, null);
        mListView = (PullToRefreshListView)vg.findViewById(R.id.activity_sign_up_list);
        mEmptyView = EmptyViewUtil.getEmptyView(getActivity(),"没有查询到活动信息");

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getActivity(), ActionDetailsActivity.class);
                // List positions run one ahead of mActionInfos indexes, so position 1 reads
                // element 0.
                intent.putExtra("actionInfo", mActionInfos.get(position - 1));
                startActivity(intent);
            }
        });
        //刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MyListView>() {
            @Override public void onRefresh(PullToRefreshBase<MyListView> refreshView) {
                queryActionList();
            }
        });
        return  vg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        queryActionList();
    }

    @Override public void onDestroy() {
        //注销EventBus
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //查询活动列表
    private void queryActionList(){
        // Falls back to city id 200 when the application holds no city info.
        String cityId = "200";
        if(null != BaseApplication.mCityInfo){
            cityId = BaseApplication.mCityInfo.getId() + "";
        }
        // For example, city 200 gives server_ip + queryActionList + "?cityId=200".
        String queryClaString = getActivity().getString(R.string.server_ip) + getActivity().getString(R.string.queryActionList)
        + "?cityId="+ cityId;
        VolleyService.doGet(queryClaString, handler, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The query runs only when the fragment becomes visible and no visible-hint query has run
        // yet.
        if (isVisibleToUser && !isRequest) {
            isRequest = true;
            queryActionList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    //获取数据
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            //刷新完成 隐藏刷新提示条
            mListView.onRefreshComplete();
            try {
                if(msg.arg1==VolleyService.SUCCESS){
                    JSONObject jsonObject = (JSONObject)msg.obj;
                    // Whatever "data" parses to replaces the previous list, even an empty one.
                    mActionInfos = JSON.parseArray(jsonObject.getString("data"),ActionInfo.class);

                    ActionAdapter actionAdapter = new ActionAdapter(getActivity(), mActionInfos);
                    mListView.setAdapter(actionAdapter);
                    // The empty view is attached to the list only in this branch; a non-empty
                    // reply just hides it.
                    if(null==mActionInfos||mActionInfos.size()==0){
                        mEmptyView.setVisibility(View.VISIBLE);
                        mListView.setEmptyView(mEmptyView);
                    }else{
                        mEmptyView.setVisibility(View.GONE);
                    }
                }else{
                    ToastUtils.centerToast(getActivity(), "查询活动列表失败");
                }
            } catch (Exception e) {
                ToastUtils.centerToast(getActivity(), "查询活动列表失败");
                e.printStackTrace();
            }
        }

    };

    /**
     * Only event type 1 triggers a reload; any other type is ignored.
     */
    public void onEventMainThread(DriveSignUpFragmentEvent driveSignUpFragmentEvent) {
        switch (driveSignUpFragmentEvent.getType()) {
            case 1:
                queryActionList();
                break;
        }
    }

}
