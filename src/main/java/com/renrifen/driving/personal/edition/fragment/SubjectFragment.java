/*
 * Hosts four subject pages in a swipeable pager and switches between them from a row of four text
 * tabs. onCreateView inflates the layout and wires the tabs to onClick. onViewCreated then calls
 * initPager, which builds the four page fragments, hands them to the pager through the child
 * fragment manager and replaces the pager's scroller with a FixedSpeedScroller. Each tab click
 * restyles all four tabs so that only the chosen one is highlighted, then moves the pager to the
 * matching index, 0 to 3, in the order the fragments were added to mFragmentList.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CustomViewPagerAdapter;
import com.renrifen.driving.personal.edition.view.CustomViewPager;
import com.renrifen.driving.personal.edition.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 科目详情界面
 */
public class SubjectFragment extends Fragment implements View.OnClickListener {
    /**
     * Page indexes of this pager follow the order of mFragmentList, and onClick moves it with
     * setCurrentItem.
     */
    private CustomViewPager mViewPager;

    private SubjectOneFragment mSubjectOneFragment;
    private SubjectTwoFragment mSubjectTwoFragment;
    private SubjectThreeFragment mSubjectThreeFragment;
    private SubjectFourFragment mSubjectFourFragment;
    private TextView mTxtSubjectOne;
    private TextView mTxtSubjectTwo;
    private TextView mTxtSubjectThree;
    private TextView mTxtSubjectFour;
    /**
     * The order of this list fixes the tab-to-index mapping: the first tab shows index 0 and the
     * fourth tab shows index 3.
     */
    private List<Fragment> mFragmentList;
    private FragmentManager mFragmentManager;
    /**
     * Set to 1 by the first tab and to 2 by the fourth tab; the second and third tabs leave it
     * unchanged.
     */
    private int mType = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_subject_one, null);

        mTxtSubjectOne = (TextView) vg.findViewById(R.id.activity_subject_one);
        mTxtSubjectTwo = (TextView) vg.findViewById(R.id.activity_subject_two);
        mTxtSubjectThree = (TextView) vg.findViewById(R.id.activity_subject_three);
        mTxtSubjectFour = (TextView) vg.findViewById(R.id.activity_subject_four);
        mViewPager = (CustomViewPager) vg.findViewById(R.id.main_viewpager);
        // All four tabs share this fragment's onClick, which tells them apart by view id.
        mTxtSubjectOne.setOnClickListener(this);
        mTxtSubjectTwo.setOnClickListener(this);
        mTxtSubjectThree.setOnClickListener(this);
        mTxtSubjectFour.setOnClickListener(this);

        return vg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned, so mViewPager is already found when initPager
        // configures it.
        initPager();
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        try {
            // The child manager ties the page fragments to this fragment, so they are created and
            // torn down with it rather than directly with the activity.
            mFragmentManager = getChildFragmentManager();
            mSubjectOneFragment = new SubjectOneFragment();
            mSubjectTwoFragment = new SubjectTwoFragment();
            mSubjectThreeFragment = new SubjectThreeFragment();
            mSubjectFourFragment = new SubjectFourFragment();
            mFragmentList = new ArrayList<>();
            mFragmentList.add(mSubjectOneFragment);
            mFragmentList.add(mSubjectTwoFragment);
            mFragmentList.add(mSubjectThreeFragment);
            mFragmentList.add(mSubjectFourFragment);
            mViewPager.setSlipping(false);
            // A limit of 4 is more than the three neighbours any of the four pages can have, so
            // every page stays created once built, and jumping between tabs does not recreate
            // them.
            mViewPager.setOffscreenPageLimit(4);
            // The adapter is set before the reflection below, so if the reflection fails the pager
            // still works with its default scroller.
            mViewPager.setAdapter(new CustomViewPagerAdapter(mFragmentList, mFragmentManager));

            // ViewPager keeps its scroll animator in the private field mScroller, and replacing it
            // through reflection makes animated page changes use FixedSpeedScroller with an
            // accelerating interpolator.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(mViewPager, new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case resets the background and text colour of all four tabs, so the previously
        // active tab loses its highlight without being tracked.
        switch (view.getId()) {
            case R.id.activity_subject_one:
                // The first and last tabs use rounded-left and rounded-right green drawables,
                // while the two middle tabs use a plain green colour.
                mTxtSubjectOne.setBackgroundResource(R.drawable.round_background_green_left);
                mTxtSubjectTwo.setBackgroundResource(R.color.transparent);
                mTxtSubjectThree.setBackgroundResource(R.color.transparent);
                mTxtSubjectFour.setBackgroundResource(R.color.transparent);

                mTxtSubjectOne.setTextColor(getResources().getColor(R.color.white));
                mTxtSubjectTwo.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectThree.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectFour.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mType = 1;
                // Index 0 is mSubjectOneFragment; the other cases move to indexes 1, 2 and 3 in
                // the same list order.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.activity_subject_two:
                mTxtSubjectOne.setBackgroundResource(R.color.transparent);
                mTxtSubjectTwo.setBackgroundResource(R.color.green);
                mTxtSubjectThree.setBackgroundResource(R.color.transparent);
                mTxtSubjectFour.setBackgroundResource(R.color.transparent);

                mTxtSubjectOne.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectTwo.setTextColor(getResources().getColor(R.color.white));
                mTxtSubjectThree.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectFour.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mViewPager.setCurrentItem(1);
                break;
            case R.id.activity_subject_three:
                mTxtSubjectOne.setBackgroundResource(R.color.transparent);
                mTxtSubjectTwo.setBackgroundResource(R.color.transparent);
                mTxtSubjectThree.setBackgroundResource(R.color.green);
                mTxtSubjectFour.setBackgroundResource(R.color.transparent);

                mTxtSubjectOne.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectTwo.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectThree.setTextColor(getResources().getColor(R.color.white));
                mTxtSubjectFour.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mViewPager.setCurrentItem(2);
                break;
            case R.id.activity_subject_four:
                mTxtSubjectOne.setBackgroundResource(R.color.transparent);
                mTxtSubjectTwo.setBackgroundResource(R.color.transparent);
                mTxtSubjectThree.setBackgroundResource(R.color.transparent);
                mTxtSubjectFour.setBackgroundResource(R.drawable.round_background_green_right);

                mTxtSubjectOne.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectTwo.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectThree.setTextColor(getResources().getColor(R.color.bg_subject_gray));
                mTxtSubjectFour.setTextColor(getResources().getColor(R.color.white));
                mType = 2;
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

}
