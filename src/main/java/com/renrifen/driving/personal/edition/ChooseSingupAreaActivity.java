/*
 * Lets the user change their exam sign-up area by choosing a province and then one of its cities,
 * from two lists backed by the local ProviceInfo and CityInfo tables. Clicking a province
 * highlights it and reloads the city list. Clicking a city asks for confirmation and then posts
 * the combined province-and-city name to the server. The chosen province and city are kept in
 * fields that the response handler reads later. On success the handler broadcasts MainEvent and
 * MyInfoEvent over EventBus and then finishes.
 */
package com.renrifen.driving.personal.edition;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.adapter.CityAdapter;
import com.renrifen.driving.personal.edition.adapter.ProAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.event.MyInfoEvent;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择报名地区
 */
public class ChooseSingupAreaActivity extends BaseActivity {

	private TextView mTxtName;
	private ListView mProListView, mCityListView;
	private List<ProviceInfo> mProviceInfos;
	private List<CityInfo> mCityInfos;
	private ProAdapter mProAdapter;
	private CityAdapter mCityAdapter;
	private ProviceInfo mProviceInfo;
	private CityInfo mCityInfo;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_choose_singup_area;
	}

	@Override
	public void initWeight() {

		mProListView = (ListView) findViewById(R.id.activity_pro_list_view);
		mCityListView = (ListView) findViewById(R.id.activity_city_list_view);
		mTxtName = (TextView) findViewById(R.id.activity_name);
		// When no global city is set, the header falls back to a fixed default name.
		if (BaseApplication.mCityInfo == null) {
			mTxtName.setText("深圳市");
		} else {
			mTxtName.setText(BaseApplication.mCityInfo.getName());
		}

		bindData();
		setLinstener();
	}

	public void toFinish(View view) {
		finish();
	}

	private void bindData() {
		try {
			// Provinces are listed in descending _id order. The first one is preselected both in
			// the adapter highlight and in mProviceInfo, so its cities show before any click.
			mProviceInfos = DaoSession.getInstance_2(ChooseSingupAreaActivity.this)
					.queryArray("ProviceInfo", ProviceInfo.class, null,
							" _id desc");
			mProAdapter = new ProAdapter(ChooseSingupAreaActivity.this,
					mProviceInfos);
			mProAdapter.setSelect(0);
			mProListView.setAdapter(mProAdapter);
			// With no provinces, mProviceInfo stays null and no city adapter is set, so the city
			// list stays empty and no city can be clicked.
			if (mProviceInfos != null && mProviceInfos.size() > 0) {
				mProviceInfo = mProviceInfos.get(0);
				mCityInfos = DaoSession.getInstance_2(ChooseSingupAreaActivity.this)
						.queryArray(
								"CityInfo",
								CityInfo.class,
								" provinceId = "
										+ mProviceInfos.get(0).getId(), null);
				mCityAdapter = new CityAdapter(ChooseSingupAreaActivity.this,
						mCityInfos);
				mCityListView.setAdapter(mCityAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLinstener() {
		mProListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				mProAdapter.setSelect(position);
				mProAdapter.notifyDataSetChanged();
				// The clicked position indexes mProviceInfos directly, which is the list passed to
				// ProAdapter.
				mProviceInfo = mProviceInfos.get(position);
				mCityInfos = DaoSession.getInstance_2(ChooseSingupAreaActivity.this)
						.queryArray(
								"CityInfo",
								CityInfo.class,
								" provinceId = "
										+ mProviceInfo
												.getId(), null);
				mCityAdapter = new CityAdapter(ChooseSingupAreaActivity.this,
						mCityInfos);
				mCityListView.setAdapter(mCityAdapter);
			}

		});

		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 选择了某个城市
				mCityInfo = mCityInfos.get(position);
				// mCityInfo is assigned before the dialog opens, so this city and the current
				// mProviceInfo are what the request, and later the handler, use.
				TipDialog dialog = new TipDialog(ChooseSingupAreaActivity.this,
						"确定将" + mProviceInfo.getName() + "-"
								+ mCityInfo.getName() + "更改为您的报考地区么?");
				dialog.show();
				dialog.setListener(new TipDialog.ITipDialogListener() {
					@Override
					public void clickRight() {
						String url = getString(R.string.server_ip)
								+ getString(R.string.updateTrainInfoEach);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// examLocation is the province and city names joined with no separator,
						// e.g. P and C give "PC". The handler sends the same string in MyInfoEvent
						// on success.
						params.add(new BasicNameValuePair("examLocation",
								mProviceInfo.getName() + mCityInfo.getName()));
						params.add(new BasicNameValuePair("access_token",
								BaseApplication.TOKEN));
						VolleyService.dopost(url, params, handler, 1);
					}

					@Override
					public void clickLeft() {

					}
				});
			}

		});

	}

	/**
	 * Built with the no-argument Handler constructor while the activity is being constructed, so
	 * it runs on the main thread's looper. It reads mProviceInfo and mCityInfo when the reply
	 * arrives, so choosing another province or city before then changes the names in the event.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An arg1 of 1 is treated as success. Any other value only shows a failure toast
				// and leaves the screen open.
				if (msg.arg1 == 1) {
					ToastUtils.centerToastWithPic(ChooseSingupAreaActivity.this,
							"保存成功",
							R.drawable.icon_toast_sucess);
					EventBus.getDefault().post(new MainEvent(2));
					EventBus.getDefault().post(
							new MyInfoEvent(mProviceInfo.getName()
									+ mCityInfo.getName()));
					finish();
				} else {
					ToastUtils.centerToast(ChooseSingupAreaActivity.this, "保存失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

}
