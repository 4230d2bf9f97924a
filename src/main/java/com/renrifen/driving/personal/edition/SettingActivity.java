/*
 * Settings screen whose handlers each open another screen, except toFinish, which closes it, and
 * toUpdateVersion, which checks for a newer app version. The version check first shows a progress
 * dialog. It then lets the update agent check on any network without popping up on its own,
 * registers a listener and starts the check. The listener closes the dialog and picks what to show
 * from the returned status.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.view.View;

import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {
	private MyProgressDialog mMyProgressDialog;
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_setting;
	}

	@Override
	public void initWeight() {

	}

	public void toFinish(View view) {
		finish();
	}

	public void toAddress(View view) {
		startActivity(new Intent(this, OftenUseAddressActivity.class));
	}

	public void toFeed(View view) {
		startActivity(new Intent(this, FeedBackActivity.class));
	}
	
	public void toAbout(View view) {
		startActivity(new Intent(this, AboutActivity.class));
	}
	
	public void toShare(View view) {
		startActivity(new Intent(this, ShareActivity.class));
	}
	
	public void toChangeCity(View view) {
		startActivity(new Intent(this, ChangeCityActivity.class));
	}
	
	public void toUpdateVersion(View view) {
		// A new dialog is created on every tap and stored in the field, so the listener always
		// dismisses the most recent one.
		mMyProgressDialog = new MyProgressDialog(this, "");
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				mMyProgressDialog.dismiss();
				// Status 0 shows the agent's update dialog, 1 reports that the app is current and
				// 3 reports a failed lookup. Any other status only closes the progress dialog.
				switch (updateStatus) {
				case 0: 
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);  
					break;
				case 1:
					ToastUtils.centerToast(SettingActivity.this, "当前已是最新版本");
					break;
	
				case 3:
					ToastUtils.centerToast(SettingActivity.this, "获取版本信息失败");
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
}
