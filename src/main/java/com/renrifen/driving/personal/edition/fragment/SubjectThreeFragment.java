/*
 * Lists the third subject's videos in a grid and opens VideoPlayActivity for a tapped item.
 * getVideoList shows a loading dialog and requests the list with subjectId=5. videoHandler
 * dismisses the dialog, parses the reply, gives every video a file name from GetMD5Code of its URL
 * along with a local flag, and installs the adapter. Download events from EventBus then mark
 * videos with a matching file name as local and refresh the grid.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.VideoPlayActivity;
import com.renrifen.driving.personal.edition.adapter.VideoAdapter;
import com.renrifen.driving.personal.edition.event.VideoDownloadEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.VideoInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.MD5;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

/**
 * 科目详情——》科目三
 */
public class SubjectThreeFragment extends Fragment implements View.OnClickListener {

    private GridView mGridView;
    private List<VideoInfo> mVideoInfos;
    private VideoAdapter mVideoAdapter;
    private KProgressHUD mKProgressHUD;
    /**
     * Set to true by getVideoList and by setUserVisibleHint, and never reset.
     */
    private boolean isRequest;

    Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The dialog is dismissed before the result is checked, so it also closes on
                // failure; this requires getVideoList to have created mKProgressHUD first.
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mVideoInfos = JSON.parseArray(jsonObject.getString("data"),
                            VideoInfo.class);
                    // The file name derived here is the key onEventMainThread compares download
                    // events against, and isVideoExist sets each video's initial local flag; an
                    // empty "data" array gives an empty grid.
                    for (VideoInfo videoInfo : mVideoInfos) {
                        videoInfo.setVideoFileName(MD5.GetMD5Code(videoInfo.getVedioURL()));
                        videoInfo.setIsLocal(videoInfo.isVideoExist());
                    }
                    mVideoAdapter = new VideoAdapter(getActivity(), mVideoInfos);
                    mGridView.setAdapter(mVideoAdapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_three, null);

        mGridView = (GridView) view.findViewById(R.id.grid_view);
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * EventBus delivers onEventMainThread events on the main thread. Only type 1 is handled: every
     * video whose file name equals the event's is marked local and the grid redraws. A successful
     * load must already have set mVideoInfos and mVideoAdapter.
     */
    public void onEventMainThread(VideoDownloadEvent videoDownloadEvent) {
        switch (videoDownloadEvent.getType()) {
            case 1:
                for (VideoInfo videoInfo : mVideoInfos) {
                    if (videoDownloadEvent.getVideoFileName().equals(videoInfo.getVideoFileName())) {
                        videoInfo.setIsLocal(true);
                    }
                }
                mVideoAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call does not check isRequest, so if setUserVisibleHint has already loaded the
        // list, another request is sent here.
        getVideoList();
        // position indexes mVideoInfos directly, because the adapter was built from that same
        // list.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("videoInfo", mVideoInfos.get(position));
                getActivity().startActivity(intent);
            }
        });
    }

    private void getVideoList() {
        // With no network, nothing is sent and no dialog is shown.
        if (NetWorkHelper.isNetworkAvailable(getActivity(), true)) {
            isRequest = true;
            mKProgressHUD = KProgressUtil.showLoadingDialog(
                    getActivity(), null);
            String url = getString(R.string.server_ip)
                    + getString(R.string.getVideoTutorialList) + "?subjectId=5";
            VolleyService.doGet(url, videoHandler, 1);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreateView, so the bus stops delivering to this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isRequest makes the load triggered by visibility happen at most once per instance, and
        // not at all once onViewCreated has sent one.
        if (isVisibleToUser && !isRequest) {

            // isRequest is set before the call, so even when getVideoList sends nothing for lack
            // of network, later visibility changes do not try again.
            isRequest = true;
            getVideoList();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
