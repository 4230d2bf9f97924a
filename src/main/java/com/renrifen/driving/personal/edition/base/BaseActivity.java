/*
 * Common base for the app's screens. onCreate applies a no-title window and the subclass layout,
 * then loads the token, user and city into BaseApplication's static fields. Only after that does
 * it call initWeight, so subclasses can rely on those fields and on findViewById. onResume and
 * onPause report to MobclickAgent, and takeRestoredFragments lets subclasses reuse fragments the
 * framework restored.
 */
package com.renrifen.driving.personal.edition.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract  class  BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(activityLayoutRes());
		
		BaseApplication.TOKEN = SharedPreferencesUtil.getStringPreferences(this, "token", "");
		
		// The user is looked up by the saved telephone only when missing or without a tel, and is
		// never left null, which BillDetailActivity depends on.
		if(BaseApplication.mUserInfo == null || TextUtils.isEmpty(BaseApplication.mUserInfo.getTel())){
			BaseApplication.mUserInfo = DaoSession.getInstance(this).query("UserInfo", UserInfo.class, " tel = "+DatabaseUtils.sqlEscapeString(SharedPreferencesUtil.getStringPreferences(this, "telephone", "")));
			if(BaseApplication.mUserInfo == null){
				BaseApplication.mUserInfo = new UserInfo();
			}
		}
		

		
		// With no saved city name, the city comes from the database by the fixed name; otherwise
		// it is rebuilt from the cityId and cityName preferences that ChangeCityActivity writes.
		if(TextUtils.isEmpty(SharedPreferencesUtil.getStringPreferences(this, "cityName", ""))){
			BaseApplication.mCityInfo = DaoSession.getInstance(this).query("CityInfo", CityInfo.class, " name = '深圳市' ");
		}else{
			BaseApplication.mCityInfo = new CityInfo();
			BaseApplication.mCityInfo.setId(SharedPreferencesUtil.getIntPreferences(this, "cityId"));
			BaseApplication.mCityInfo.setName(SharedPreferencesUtil.getStringPreferences(this, "cityName", ""));
		}
		
		initWeight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPause(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After the activity is recreated, puts the fragments the manager restored under the tags
	 * "0", "1", ... in place of the new ones, and returns the index of the one shown (-1 if none).
	 */
	protected int takeRestoredFragments(FragmentManager manager, List<Fragment> fragments) {
		int shown = -1;
		// If several restored fragments are visible, the highest index wins; for example, with
		// three slots, tags "0" and "2" restored and "2" visible, entries 0 and 2 are replaced and
		// 2 is returned.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment restored = manager.findFragmentByTag(String.valueOf(i));
			if (restored != null) {
				fragments.set(i, restored);
				if (!restored.isHidden()) {
					shown = i;
				}
			}
		}
		return shown;
	}

	public abstract int activityLayoutRes();

	public abstract void initWeight();

}
