/*
 * Fills the side menu header with the current user's avatar and name, first when its view is
 * created and again each time MainEvent(1) arrives. The name falls back from real name to user
 * name to phone number. The avatar loads through ImageLoaderUtils, with default_avt passed as the
 * fallback image.
 */
package com.renrifen.driving.personal.edition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

public class MenuListFragment extends Fragment{
	private CircleImageView mCircleImageView;
	private TextView mTxtName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 读取布局文件sliding_menu
		View mView = inflater.inflate(R.layout.sliding_menu, null);
		mCircleImageView = (CircleImageView) mView.findViewById(R.id.activity_main_user_avt);
		mTxtName = (TextView) mView.findViewById(R.id.activity_main_user_name);
		// onCreateView can run again for the same instance when its view is rebuilt, so this check
		// prevents registering twice; onDestroy unregisters once.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return mView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Before MainActivity has loaded a user, mUserInfo may be null, and the header then keeps
		// its layout defaults.
		if (BaseApplication.mUserInfo != null) {
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
				mTxtName.setText(BaseApplication.mUserInfo.getRealName());
			}else if(!TextUtils.isEmpty(BaseApplication.mUserInfo.getUserName())){
				mTxtName.setText(BaseApplication.mUserInfo.getUserName());
			}else {
				mTxtName.setText(BaseApplication.mUserInfo.getTel());
			}
			ImageLoaderUtils.loadImage(getActivity(), BaseApplication.mUserInfo.getImageUrl(), mCircleImageView,R.drawable.default_avt);
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(MainEvent event) {
		int type = event.getType();
		switch (type) {
		case 1:
			// No null check here: this relies on MainActivity setting mUserInfo before each
			// MainEvent(1) it posts.
			ImageLoaderUtils.loadImage(getActivity(), BaseApplication.mUserInfo.getImageUrl(), mCircleImageView,R.drawable.default_avt);
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
				mTxtName.setText(BaseApplication.mUserInfo.getRealName());
			}else if(!TextUtils.isEmpty(BaseApplication.mUserInfo.getUserName())){
				mTxtName.setText(BaseApplication.mUserInfo.getUserName());
			}else {
				mTxtName.setText(BaseApplication.mUserInfo.getTel());
			}
			
			break;

		default:
			break;
		}
	}

}
