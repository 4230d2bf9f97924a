/*
 * Shows a splash screen for two seconds and then opens MainActivity. In the meantime it starts
 * GetCityService if the local DistrictInfo table is empty or missing.
 */
package com.renrifen.driving.personal.edition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.service.GetCityService;

import java.util.List;

public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);

		// The two-second wait runs on the main thread while the database check below proceeds.
		handler.postDelayed(runnable, 2000);

		try {
			List<DistrictInfo> districtInfo = DaoSession.getInstance_2(
					LoadingActivity.this).queryArray("DistrictInfo",DistrictInfo.class,
					null, null);

			// A failing query is only logged, and the switch to MainActivity still happens.
			if (districtInfo == null || districtInfo.size() == 0) {
				GetCityService.startService(LoadingActivity.this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only forwards to handler, whose empty message leads to toMain.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	// 定义Handler对象
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			toMain();
		}
	};

	private void toMain() {
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		LoadingActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// Clears both the delayed runnable and any queued message, so leaving during the wait does
		// not launch MainActivity afterwards.
		handler.removeCallbacks(runnable);
		handler.removeMessages(0);
		super.onDestroy();
	}
}
