/*
 * Lets the user pick a province and city as the exam location and saves the choice to the server.
 * Provinces come from DaoSession and fill the left list, with the first one preselected. Tapping a
 * province reloads the right list with the CityInfo rows whose provinceId matches. Tapping a city
 * confirms through a TipDialog, then posts the joined name with the access token through
 * VolleyService.doPost, and the reply arrives in handler. On success it shows a toast, posts
 * MainEvent(2) and a MyInfoEvent with the same name over EventBus, and finishes.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.CityAdapter;
import com.renrifen.driving.personal.edition.adapter.ProAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.event.MyInfoEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 选择报考地区
 * 
 * 
 */
public class ChooseSingupAreaActivity extends BaseActivity {
	private ListView mProListView, mCityListView;
	private TextView mTxtName;
	private ProAdapter mProAdapter;
	private CityAdapter mCityAdapter;
	private List<ProviceInfo> mProviceInfos;
	private List<CityInfo> mCityInfos;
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
		// The header shows the current city from BaseApplication.mCityInfo and falls back to a
		// fixed city name when that is null.
		if (BaseApplication.mCityInfo == null) {
			mTxtName.setText("深圳市");
		} else {
			mTxtName.setText(BaseApplication.mCityInfo.getName());
		}
		bindData();
		setLinstener();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void toFinish(View v) {
		finish();
	}

	private void bindData() {
		// Any failure while loading is only printed, which can leave the lists partly or wholly
		// unbound.
		try {
			mProviceInfos = DaoSession.getInstance(this).queryArray(
					"ProviceInfo", ProviceInfo.class, null, " _id desc");
			mProAdapter = new ProAdapter(this, mProviceInfos);
			// Index 0 is highlighted even before the list is known to be non-empty; when it is
			// non-empty, this matches mProviceInfo set just below.
			mProAdapter.setSelect(0);
			mProListView.setAdapter(mProAdapter);
			if (mProviceInfos != null && mProviceInfos.size() > 0) {
				mProviceInfo = mProviceInfos.get(0);
				mCityInfos = DaoSession.getInstance(this).queryArray(
						"CityInfo", CityInfo.class,
						" provinceId = " + mProviceInfos.get(0).getId(), null);
				mCityAdapter = new CityAdapter(this, mCityInfos);
				mCityListView.setAdapter(mCityAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLinstener() {
		mProListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mProAdapter.setSelect(position);
				mProAdapter.notifyDataSetChanged();
				// mProviceInfo and mCityInfo are shared state: the dialog text, the POST
				// parameters and the success handler all build the location from them.
				mProviceInfo = mProviceInfos.get(position);
				mCityInfos = DaoSession.getInstance(
						ChooseSingupAreaActivity.this).queryArray("CityInfo",
						CityInfo.class,
						" provinceId = " + mProviceInfo.getId(), null);
				mCityAdapter = new CityAdapter(ChooseSingupAreaActivity.this,
						mCityInfos);
				mCityListView.setAdapter(mCityAdapter);
			}
		});
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mCityInfos, which was replaced by the last province click, so
				// it always refers to the list currently shown.
				mCityInfo = mCityInfos.get(position);
				TipDialog dialog = new TipDialog(ChooseSingupAreaActivity.this,
						"确定将" + mProviceInfo.getName() + "-"
								+ mCityInfo.getName() + "更改为您的报考地区么?");
				dialog.show();
				dialog.setListener(new TipDialog.ITipDialogListener() {

					@Override
					public void clickRight() {
						String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// The names are joined with no separator, e.g. "广东省" + "深圳市" gives
						// "广东省深圳市", while the dialog shows them with a dash.
						params.add(new BasicNameValuePair("examLocation",mProviceInfo.getName() + mCityInfo.getName()));
						params.add(new BasicNameValuePair("access_token",BaseApplication.TOKEN));
						// The reply is delivered to handler, which looks only at msg.arg1 to
						// decide the outcome.
						VolleyService.doPost(url, params, handler, 1);
					}

					@Override
					public void clickLeft() {

					}
				});
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Any arg1 other than VolleyService.SUCCESS is reported as a save failure, and the
				// screen stays open.
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(ChooseSingupAreaActivity.this, "保存成功", R.drawable.icon_toast_sucess);
					EventBus.getDefault().post(new MainEvent(2));
					// The same concatenated name that was sent to the server is broadcast, so
					// listeners show what was saved.
					EventBus.getDefault().post(new MyInfoEvent(mProviceInfo.getName() + mCityInfo.getName()));
					finish();
				} else {
					ToastUtils.centerToast(ChooseSingupAreaActivity.this, "保存失败");
				}
			} catch (Exception e) {
				// Exceptions while handling the reply are printed only, so no toast or event
				// follows them.
				e.printStackTrace();
			}
		}
	};
}
