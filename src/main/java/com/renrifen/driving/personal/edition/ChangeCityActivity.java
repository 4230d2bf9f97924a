/*
 * Lets the user switch the training city. initData fills two grids from the database opened by
 * DaoSession.getInstance_2, one of cities and one of past choices, and shows the saved city name.
 * Tapping a city asks for confirmation, records the choice in mCityName and mCityId, and posts it
 * through VolleyService. On success, the handler saves the choice to preferences and
 * BaseApplication.mCityInfo, adds it to the history table and rebuilds the history grid; on
 * failure it only shows a toast.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.adapter.CityChooseAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.model.CityHistoryInfo;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class ChangeCityActivity extends BaseActivity {

	private MyGridView mMyGridViewCity;
	private MyGridView mMyGridViewHis;
	private TextView mTxtCity;
	private MyProgressDialog mMyProgressDialog;

	private CityChooseAdapter mCityChooseAdapter;
	private List<CityInfo> mCityInfos;

	private CityChooseAdapter mCityHisAdapter;
	private List<CityHistoryInfo> mCityHistoryInfos;

	/**
	 * Pending choice, set when the user confirms and before the request is sent, then read by
	 * handler when the reply arrives; a second confirmation before that reply overwrites it.
	 */
	private int mCityId;
	private String mCityName;

	@Override
	public int activityLayoutRes() {

		return R.layout.activity_change_city;
	}

	@Override
	public void initWeight() {

		mMyProgressDialog = new MyProgressDialog(this, "");

		mMyGridViewCity = (MyGridView) findViewById(R.id.city_list_grid_view);
		mMyGridViewHis = (MyGridView) findViewById(R.id.near_by_city_grid_view);
		mTxtCity = (TextView) findViewById(R.id.my_city);

		initData();
		setLinstener();
	}

	private void initData() {

		// Both queries filter on the same fixed city name, and the history query orders by _id
		// descending.
		mCityInfos = DaoSession.getInstance_2(this).queryArray("CityInfo", CityInfo.class, " name = '深圳市' ", null);
		// Each grid gets its own adapter; the list that grid does not show is passed as null.
		mCityChooseAdapter = new CityChooseAdapter(this, mCityInfos, null);
		mMyGridViewCity.setAdapter(mCityChooseAdapter);

		mCityHistoryInfos = DaoSession.getInstance_2(this).queryArray("CityHistoryInfo", CityHistoryInfo.class, " name = '深圳市' ", "  _id desc");
		mCityHisAdapter = new CityChooseAdapter(this, null, mCityHistoryInfos);
		mMyGridViewHis.setAdapter(mCityHisAdapter);

		mCityName = SharedPreferencesUtil.getStringPreferences(this, "cityName", "深圳市");
		mTxtCity.setText(mCityName);
		mCityId = SharedPreferencesUtil.getIntPreferences(this, "cityId");

	}

	private void setLinstener() {


		mMyGridViewCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Declared final so the dialog callbacks can still use the tapped city after
				// onItemClick returns.
				final CityInfo cityInfo = mCityInfos.get(position);

				final TipDialog dialog = new TipDialog(ChangeCityActivity.this, "是否确认切换到" + cityInfo.getName() + "?");
				dialog.show();

				dialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {

						mCityName = cityInfo.getName();
						mCityId = cityInfo.getId();

						mMyProgressDialog.show();
						mMyProgressDialog.setDialogBg(R.color.transparent);

						String changeCityUrl = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("cityId", cityInfo.getId() + ""));
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

						// The reply goes to handler, and only there do the grids and preferences
						// change.
						VolleyService.dopost(changeCityUrl, params, handler, 1);
					}

					// Cancel keeps the current city and sends nothing.
					@Override
					public void clickLeft() {

					}
				});

			}
		});

	}

	public void toFinish(View v) {
		this.finish();
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}

				// On success the order is preferences first, then the shared mCityInfo, then the
				// history table; BaseActivity rebuilds mCityInfo from the same cityName and cityId
				// preferences in later activities, so the two stay in step.
				if (msg.arg1 == 1) {
					ToastUtils.centerToastWithPic(ChangeCityActivity.this, "切换城市成功！",R.drawable.icon_toast_sucess);
					mTxtCity.setText(mCityName);
					SharedPreferencesUtil.setStringPreferences(ChangeCityActivity.this, "cityName", mCityName);
					SharedPreferencesUtil.setIntPreferences(ChangeCityActivity.this, "cityId", mCityId);
					
					BaseApplication.mCityInfo.setId(mCityId);
					BaseApplication.mCityInfo.setName(mCityName);

					// sqlEscapeString quotes the name and escapes its single quotes, so any city
					// name forms a valid SQL literal.
					CityHistoryInfo info1 = DaoSession.getInstance_2(ChangeCityActivity.this).query("CityHistoryInfo", CityHistoryInfo.class, " name = " + DatabaseUtils.sqlEscapeString(mCityName));

					// With no match, or a row without a name, a new history entry is added; an
					// existing row is deleted by id and inserted again with the current id and
					// name.
					if (info1 == null || TextUtils.isEmpty(info1.getName())) {
						CityHistoryInfo info = new CityHistoryInfo();
						info.setId(mCityId);
						info.setName(mCityName);
						DaoSession.getInstance_2(ChangeCityActivity.this).insert("CityHistoryInfo", CityHistoryInfo.class, info);
					} else {
						DaoSession.getInstance_2(ChangeCityActivity.this).delete("CityHistoryInfo", " id = " + mCityId);
						info1.setId(mCityId);
						info1.setName(mCityName);
						DaoSession.getInstance_2(ChangeCityActivity.this).insert("CityHistoryInfo", CityHistoryInfo.class, info1);
					}

					// The grid gets a new adapter over the reloaded list instead of a refresh of
					// the old one.
					mCityHistoryInfos = DaoSession.getInstance_2(ChangeCityActivity.this).queryArray("CityHistoryInfo", CityHistoryInfo.class,
							" name = '深圳市' ", "  _id desc ");

					mCityHisAdapter = new CityChooseAdapter(ChangeCityActivity.this, null, mCityHistoryInfos);
					mMyGridViewHis.setAdapter(mCityHisAdapter);

				} else {
					ToastUtils.centerToast(ChangeCityActivity.this, "切换城市失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

}
