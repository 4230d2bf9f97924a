/*
 * Shows three guide images as swipeable pages, with a circle indicator that follows the pager.
 */
package com.renrifen.driving.personal.edition.activity;

import android.support.v4.view.ViewPager;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.GuideAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.view.pagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private List<Integer> mGuideResIds;

	private CirclePageIndicator circlePagerIndicator;

	private ViewPager viewPager;



	@Override
	public int activityLayoutRes() {
		return R.layout.activity_guide;
	}

	@Override
	public void initWeight() {

		circlePagerIndicator = (CirclePageIndicator) findViewById(R.id.circlePagerIndicator);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// Page order follows the order in which these drawables are added.
		mGuideResIds = new ArrayList<Integer>();
		mGuideResIds.add(R.drawable.bg_guide_1);
		mGuideResIds.add(R.drawable.bg_guide_2);
		mGuideResIds.add(R.drawable.bg_guide_3);

		GuideAdapter guideAdapter = new GuideAdapter(this, mGuideResIds);
		viewPager.setAdapter(guideAdapter);
		// The adapter is attached before the indicator is linked, so the pager already holds its
		// pages when the indicator binds to it.
		circlePagerIndicator.setViewPager(viewPager);

	}

}
