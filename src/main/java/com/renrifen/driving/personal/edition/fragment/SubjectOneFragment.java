/*
 * Shows the first subject's page: a looping advertisement banner and four entry buttons that open
 * PracticeActivity, SimulationActivity, MyWorryActivity and MyCollectActivity, each with the extra
 * "type" set to 1. onCreateView inflates the view, sends the advertisement request with avtHandler
 * as its reply target, and configures the banner pager. When a successful reply reaches
 * avtHandler, it parses the ad list and drops ads with status "H" or no photo URL. Only after that
 * does it give the banner its adapter, start auto scroll and bind the dot indicator.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MyCollectActivity;
import com.renrifen.driving.personal.edition.activity.MyWorryActivity;
import com.renrifen.driving.personal.edition.activity.PracticeActivity;
import com.renrifen.driving.personal.edition.activity.SimulationActivity;
import com.renrifen.driving.personal.edition.adapter.BannerAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.AdvertisementInfo;
import com.renrifen.driving.personal.edition.view.pagerindicator.AutoLoopViewPager;
import com.renrifen.driving.personal.edition.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 科目详情——》科目一
 */
public class SubjectOneFragment extends Fragment implements View.OnClickListener {

    /**
     * This list is static, so it outlives the fragment and is shared by every instance; each
     * successful reply replaces it entirely.
     */
    public static List<AdvertisementInfo> mAdvertisementInfos;
    private CirclePageIndicator circlePagerIndicator;
    private AutoLoopViewPager bannerViewPager;

    /**
     * The handler is created with the fragment on the main thread, so handleMessage runs on the
     * main looper and may update the banner views directly.
     */
    Handler avtHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both arg1 == VolleyService.SUCCESS and arg2 == 0 are required. Any other message is ignored.
                if (msg.arg2 == 0 && VolleyService.SUCCESS == msg.arg1) {
                    // If the reply has no "data" field, getString throws, execution lands in the
                    // catch below, and the banner stays without an adapter.
                    mAdvertisementInfos = JSON.parseArray(((JSONObject) msg.obj).getString("data"), AdvertisementInfo.class);
                    // Ads to drop are collected here and removed afterwards with a single
                    // removeAll, because removing from mAdvertisementInfos inside its own for-each
                    // loop would throw ConcurrentModificationException.
                    List<AdvertisementInfo> advertisementInfos = new ArrayList<AdvertisementInfo>();
                    if (mAdvertisementInfos != null) {
                        // 去掉状态为"H"或没有图片的广告
                        for (AdvertisementInfo advertisementInfo : mAdvertisementInfos) {
                            // Example: given three ads whose status and photo are ("H", set),
                            // (other, set) and (other, empty), the first and third are collected,
                            // and only the second reaches the banner. A null status makes this
                            // equals call throw, which ends in the catch with no banner.
                            if (advertisementInfo.getStatus().equals("H")
                                    || TextUtils.isEmpty(advertisementInfo.getPhotoURL())) {
                                advertisementInfos.add(advertisementInfo);
                            }
                        }

                        mAdvertisementInfos.removeAll(advertisementInfos);
                        BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), mAdvertisementInfos);
                        bannerViewPager.setAdapter(bannerAdapter);

                        // Both steps wait until the adapter is set, so a failed reply or a null
                        // list leaves the banner idle and the indicator unbound.
                        bannerViewPager.startAutoScroll();
                        circlePagerIndicator.setViewPager(bannerViewPager);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subject_one, null);
        circlePagerIndicator = (CirclePageIndicator) view.findViewById(R.id.circlePagerIndicator);
        bannerViewPager = (AutoLoopViewPager) view.findViewById(R.id.bannerViewPager);
        view.findViewById(R.id.ll_TiKu).setOnClickListener(this);
        view.findViewById(R.id.ll_KaoShi).setOnClickListener(this);
        view.findViewById(R.id.ll_ChuTi).setOnClickListener(this);
        view.findViewById(R.id.ll_ShouCang).setOnClickListener(this);

        String avtUrl = getString(R.string.server_ip) + "/advertisement/api/queryAdvertisementList";
        VolleyService.doGet(avtUrl, avtHandler, 0);

        // This call only configures scrolling behaviour and sets no adapter, so the banner shows
        // nothing until avtHandler supplies the filtered list.
        initAutoLoopViewPager();

        return view;
    }

    /**
     * 初始化AutoLoopViewPager
     */
    private void initAutoLoopViewPager() {
        bannerViewPager.setBoundaryCaching(true);
        //设置是否循环
        bannerViewPager.setCycle(true);
        //设置滚动方向
        bannerViewPager.setDirection(1);
        //支持边缘动画效果
        bannerViewPager.setBorderAnimation(true);
        //调整数字 可以更改滚动时长，数值越大，滚动时长越大
        bannerViewPager.setAutoScrollDurationFactor(10d);
        bannerViewPager.setInterval(3000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_TiKu:
                // The intent variable declared in this case is reused by the later cases, because
                // a switch shares one scope; every target receives the extra "type" set to 1.
                Intent intent = new Intent(getActivity(), PracticeActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_KaoShi:
                // An empty or null TOKEN is treated as not logged in, so LoginActivity opens
                // instead and no type extra is sent.
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    intent = new Intent(getActivity(), SimulationActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.ll_ChuTi:
                intent = new Intent(getActivity(), MyWorryActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_ShouCang:
                intent = new Intent(getActivity(), MyCollectActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }
}
