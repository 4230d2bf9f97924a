/*
 * Builds the profile page: it shows the signed-in user's photo and display name and routes each
 * menu row to its activity. Display data comes from the static BaseApplication.TOKEN and
 * mUserInfo. updateView reads them once when the view is built, and the event handler reads them
 * again whenever a MainEvent arrives over EventBus. A non-empty TOKEN stands for being logged in;
 * until it is set, every row handled by onClick goes to the login screen. The settings row has its
 * own listener and opens without that check.
 */
package com.renrifen.driving.personal.edition.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.activity.ChangeCityActivity;
import com.renrifen.driving.personal.edition.activity.LoginActivity;
import com.renrifen.driving.personal.edition.activity.MessageActivity;
import com.renrifen.driving.personal.edition.activity.MyBillActivity;
import com.renrifen.driving.personal.edition.activity.MyInfoActivity;
import com.renrifen.driving.personal.edition.activity.MyOrderActivity;
import com.renrifen.driving.personal.edition.activity.MySignUpActivity;
import com.renrifen.driving.personal.edition.activity.MyStudyProgressActivity;
import com.renrifen.driving.personal.edition.activity.MyTrainingProgressActivity;
import com.renrifen.driving.personal.edition.activity.SettingActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Captured in onCreateView and used as the Context for every intent built in onClick.
     */
    private Activity mActivity;
    private CircleImageView mCircleImageView;
    private TextView mTxtName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_my, null);
        mCircleImageView = (CircleImageView) view.findViewById(R.id.civ_photo);
        mTxtName = (TextView) view.findViewById(R.id.activity_main_user_name);
        // The photo view and each menu row share onClick, which branches on the clicked view's id.
        view.findViewById(R.id.civ_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_my_yuyue).setOnClickListener(this);
        view.findViewById(R.id.rl_study_progress).setOnClickListener(this);
        view.findViewById(R.id.rl_train_progress).setOnClickListener(this);
        view.findViewById(R.id.rl_my_sign).setOnClickListener(this);
        view.findViewById(R.id.rl_my_bill).setOnClickListener(this);
        view.findViewById(R.id.rl_message).setOnClickListener(this);
        view.findViewById(R.id.rl_change_city).setOnClickListener(this);
        //设置
        view.findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

        // Registered here and unregistered in onDestroy, so MainEvents reach this fragment from
        // its first view onward.
        EventBus.getDefault().register(this);
        updateView();

        return view;
    }
    //更新头像和名字

    private void updateView() {
        // With no token nothing is set, so the layout's own defaults stay; with a token, mUserInfo
        // is read directly, so it must already be loaded.
        if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {

            // 通过姓名显示
            if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
                mTxtName.setText(BaseApplication.mUserInfo.getRealName());
                // 通过昵称显示
            } else if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getUserName())) {
                mTxtName.setText(BaseApplication.mUserInfo.getUserName());
                // 通过手机号显示
            } else {
                mTxtName.setText(BaseApplication.mUserInfo.getTel());
            }

            ImageLoaderUtils.loadImage(getActivity(), BaseApplication.mUserInfo.getImageUrl(), mCircleImageView,R.drawable.default_photo);

        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers MainEvent here on the main thread. Type 1 reloads the photo and name with
     * the same fallback as updateView but without checking the token. Type 100 resets the photo to
     * default_photo and clears the name. Any other type does nothing.
     */
    public void onEventMainThread(MainEvent mainEvent) {
        int type = mainEvent.getType();
        switch (type) {
            //刷新用户信息
            case 1:
                ImageLoaderUtils.loadImage(getActivity(), BaseApplication.mUserInfo.getImageUrl(), mCircleImageView,R.drawable.default_photo);
                if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
                    mTxtName.setText(BaseApplication.mUserInfo.getRealName());
                } else if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getUserName())) {
                    mTxtName.setText(BaseApplication.mUserInfo.getUserName());
                } else {
                    mTxtName.setText(BaseApplication.mUserInfo.getTel());
                }
                break;
            //清空头像和名字
            case 100:
                mCircleImageView.setImageResource(R.drawable.default_photo);
                mTxtName.setText("");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        //未登录时跳转登录页
        if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            // An id not listed below falls through the switch with no action.
            switch (v.getId()) {
                case R.id.civ_photo:
                    startActivity(new Intent(mActivity, MyInfoActivity.class));
                    break;
                //我的预约
                case R.id.rl_my_yuyue:
                    startActivity(new Intent(mActivity, MyOrderActivity.class));
                    break;
                //学习进度
                case R.id.rl_study_progress:
                    startActivity(new Intent(mActivity, MyStudyProgressActivity.class));
                    break;
                //陪练进度
                case R.id.rl_train_progress:
                    startActivity(new Intent(mActivity, MyTrainingProgressActivity.class));
                    break;
                //我的报名
                case R.id.rl_my_sign:
                    startActivity(new Intent(mActivity, MySignUpActivity.class));
                    break;
                //我的账单
                case R.id.rl_my_bill:
                    startActivity(new Intent(mActivity, MyBillActivity.class));
                    break;
                //消息
                case R.id.rl_message:
                    startActivity(new Intent(mActivity, MessageActivity.class));
                    break;
                //切换城市
                case R.id.rl_change_city:
                    startActivity(new Intent(mActivity, ChangeCityActivity.class));
                    break;
            }
        }

    }
}
