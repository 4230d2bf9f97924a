/*
 * Feeds a fixed, ordered list of fragments to a ViewPager. FragmentPagerAdapter calls getItem only
 * when the fragment for a position is not already held by the FragmentManager, so a fragment comes
 * from this list once and is reused after that.
 */
package com.renrifen.driving.personal.edition.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面即传入的 Fragment 列表，列表顺序就是页序号。
 */
public class CustomViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public CustomViewPagerAdapter(List<Fragment> fragmentList, FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return mFragmentList != null ? mFragmentList.size() : 0;
    }
}
