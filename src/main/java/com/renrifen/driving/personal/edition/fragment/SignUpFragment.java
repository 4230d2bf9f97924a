/*
 * Hosts two sign-up pages, class sign-up and activity sign-up, in a ViewPager with swiping turned
 * off, so pages change only through the two tab labels. initView binds the tabs and hides the "my
 * activities" link. onViewCreated then builds the pager and selects page 0, and onClick moves the
 * pager and restyles the tabs. The "my activities" link shows only while the second page is
 * selected, and it asks for login when there is no token.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MyActionActivity;
import com.renrifen.driving.personal.edition.adapter.CustomViewPagerAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.view.CustomViewPager;
import com.renrifen.driving.personal.edition.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SignUpFragment extends Fragment implements View.OnClickListener {

    private CustomViewPager mViewPager;
    private List<Fragment> mFragmentList;
    private FragmentManager mFragmentManager;

    private TextView mDriveSign;
    private TextView mActionSign;
    private TextView mMyAction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.activity_sign_up, null);
        initView(vg);
        return vg;
    }

    private void initView(View view) {
        mViewPager = (CustomViewPager) view.findViewById(R.id.main_viewpager);
        mDriveSign = (TextView) view.findViewById(R.id.tv_drive_sign);
        mActionSign = (TextView) view.findViewById(R.id.tv_action_sign);
        mMyAction = (TextView) view.findViewById(R.id.tv_my_action);
        setListener();
        // Hidden at the start because page 0 is selected first, and the link belongs only to page
        // 1.
        mMyAction.setVisibility(View.GONE);
    }

    private void setListener() {
        mDriveSign.setOnClickListener(this);
        mActionSign.setOnClickListener(this);
        mMyAction.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPager();
        // initPager must run first; if it throws before the adapter is set, the pager stays empty.
        mViewPager.setCurrentItem(0);
    }

    // 驾校报名和活动报名两个页面的初始化
    private void initPager() {
        try {
            // The child fragment manager keeps both page fragments nested under this fragment
            // rather than the activity.
            mFragmentManager = getChildFragmentManager();
            DriveSignUpFragment driveSignUpFragment = new DriveSignUpFragment();
            ActionSignUpFragment actionSignUpFragment = new ActionSignUpFragment();
            mFragmentList = new ArrayList<Fragment>();
            // List order fixes the page indices: 0 is DriveSignUpFragment and 1 is
            // ActionSignUpFragment, matching the indices used in onClick.
            mFragmentList.add(driveSignUpFragment);
            mFragmentList.add(actionSignUpFragment);

            mViewPager.setSlipping(false); // 设置是否能滑动  

            // A limit of 2 keeps both pages created, so each keeps its loaded data when the user
            // switches tabs.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(new CustomViewPagerAdapter(mFragmentList,
                    mFragmentManager));

            // 下面的代码实现设置ViewPager左右滑动速度的作用  
            // 通过class找到mScroller属性  
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(mViewPager, new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab branch sets the pager page and swaps styles between the two labels: the
            // selected one gets its rounded drawable and white text, and the other gets a
            // transparent background and text_color_99.
            case R.id.tv_drive_sign:
                mViewPager.setCurrentItem(0);
                mDriveSign.setBackgroundResource(R.drawable.round_background_green_left);
                mActionSign.setBackgroundResource(R.color.transparent);

                mDriveSign.setTextColor(getResources().getColor(R.color.white));
                mActionSign.setTextColor(getResources().getColor(R.color.text_color_99));

                mMyAction.setVisibility(View.GONE);
                break;
            case R.id.tv_action_sign:
                mViewPager.setCurrentItem(1);
                mDriveSign.setBackgroundResource(R.color.transparent);
                mActionSign.setBackgroundResource(R.drawable.round_background_green_right);

                mDriveSign.setTextColor(getResources().getColor(R.color.text_color_99));
                mActionSign.setTextColor(getResources().getColor(R.color.white));

                mMyAction.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_my_action:
                // An empty token means no login, so the login screen opens in place of
                // MyActionActivity.
                if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MyActionActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
