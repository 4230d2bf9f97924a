/*
 * Shows an auto-looping banner of server adverts above four tiles that open the question bank,
 * exam, wrong-question and favourites screens. The advert list is fetched only once, the first
 * time the fragment becomes visible to the user. avtHandler then filters the list and installs the
 * banner adapter. Every tile passes the extra "type" with value 2 to the activity it opens.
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

public class SubjectFourFragment extends Fragment implements View.OnClickListener {

	private AutoLoopViewPager bannerViewPager;
	private CirclePageIndicator circlePagerIndicator;
	/**
	 * Set once the advert request has been sent, so later visibility changes do not send it again.
	 */
	private boolean isRequest;
	private List<AdvertisementInfo> mAdvertisementInfos;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subject_four, null);
		circlePagerIndicator = (CirclePageIndicator) view.findViewById(R.id.circlePagerIndicator);
		bannerViewPager = (AutoLoopViewPager) view.findViewById(R.id.bannerViewPager);

		view.findViewById(R.id.ll_TiKu).setOnClickListener(this);
		view.findViewById(R.id.ll_KaoShi).setOnClickListener(this);
		view.findViewById(R.id.ll_ChuTi).setOnClickListener(this);
		view.findViewById(R.id.ll_ShouCang).setOnClickListener(this);

		// Banner settings are applied now; the adapter arrives only later, in avtHandler.
		initAutoLoopViewPager();
		return view;
	}
	//初始化pagerView
	private void initAutoLoopViewPager() {
		bannerViewPager.setBoundaryCaching(true);
		bannerViewPager.setCycle(true);
		bannerViewPager.setDirection(1);
		bannerViewPager.setBorderAnimation(true);
		bannerViewPager.setAutoScrollDurationFactor(10.0);
		bannerViewPager.setInterval(3000);
	}

	//查询首页Banner广告列表
	private void getAdvertisementList() {
		String avtUrl = getString(R.string.server_ip) + "/advertisement/api/queryAdvertisementList";
		// avtHandler accepts only a reply whose arg2 is 1, the same value passed here.
		VolleyService.doGet(avtUrl, avtHandler, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//题库
		case R.id.ll_TiKu:
			Intent intent = new Intent(getActivity(), PracticeActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		//考试
		case R.id.ll_KaoShi:
			// Only the exam tile requires login; an empty token sends the user to LoginActivity
			// instead.
			if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
				Intent intent2 = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent2);
			} else {
				Intent intent3 = new Intent(getActivity(), SimulationActivity.class);
				intent3.putExtra("type", 2);
				startActivity(intent3);
			}
			break;
		//错题
		case R.id.ll_ChuTi:
			Intent intent4 = new Intent(getActivity(), MyWorryActivity.class);
			intent4.putExtra("type", 2);
			startActivity(intent4);
			break;
		//收藏
		case R.id.ll_ShouCang:
			Intent intent5 = new Intent(getActivity(), MyCollectActivity.class);
			intent5.putExtra("type", 2);
			startActivity(intent5);
			break;

		default:
			break;
		}
	}

	Handler avtHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Both checks must hold. Any other reply, and any exception while parsing, leaves
				// the banner without an adapter.
				if (1 == msg.arg2 && VolleyService.SUCCESS == msg.arg1) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mAdvertisementInfos = JSON.parseArray(jsonObject.getString("data"), AdvertisementInfo.class);
					// Adverts to drop are collected first and removed after the loop, because
					// removing from mAdvertisementInfos while iterating over it would throw
					// ConcurrentModificationException.
					List<AdvertisementInfo> advertisementInfos = new ArrayList<AdvertisementInfo>();
					if (mAdvertisementInfos != null) {
						for (AdvertisementInfo advertisementInfo : mAdvertisementInfos) {
							// An advert is dropped when its status is "H" or it has no photo URL;
							// for example, of three adverts, one with status "H" and one without a
							// photo, only the third is shown.
							if (advertisementInfo.getStatus().equals("H") || TextUtils.isEmpty(advertisementInfo.getPhotoURL())) {
								advertisementInfos.add(advertisementInfo);
							}
						}
						mAdvertisementInfos.removeAll(advertisementInfos);
						BannerAdapter bannerAdapter = new BannerAdapter(getActivity(), mAdvertisementInfos);
						// Auto scroll starts, and the indicator is attached, only after the
						// filtered adapter is on the pager.
						bannerViewPager.setAdapter(bannerAdapter);
						bannerViewPager.startAutoScroll();
						circlePagerIndicator.setViewPager(bannerViewPager);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The request goes out on the first true hint only; swiping away and back later sends
		// nothing more.
		if (isVisibleToUser && !isRequest) {
			isRequest = true;
			getAdvertisementList();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
