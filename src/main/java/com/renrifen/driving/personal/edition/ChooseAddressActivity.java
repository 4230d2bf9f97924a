/*
 * Lets the user pick a pickup address and returns it to the caller through setResult with an
 * "address" string and an "addressId" extra, then finishes. The user can choose their home or work
 * address, an address saved earlier in the local AddressInfo table, or a new one built from a
 * province/city/district wheel picker plus typed detail. The wheels cascade: a province change
 * reloads cities, which reloads districts. Each wheel's name array is index-aligned with its
 * entity list, so a wheel position can index that list. A new address is stored in AddressInfo
 * unless the same text is already there.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.adapter.AddressAdapter;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.model.AddressInfo;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.KeyboardUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;
import com.renrifen.driving.personal.edition.wheel.ArrayWheelAdapter;
import com.renrifen.driving.personal.edition.wheel.OnWheelChangedListener;
import com.renrifen.driving.personal.edition.wheel.WheelView;

import java.util.List;

public class ChooseAddressActivity extends BaseActivity implements
		OnWheelChangedListener, View.OnClickListener {
	/**
	 * 选择工作地址或是家庭地址
	 */
	private LinearLayout mHomeLayout, mWorkLayout, mCityPicker;
	private TextView mTxtHome, mTxtWork;

	// 详细的省市区
	private TextView mTxtNewDis;
	private EditText mEdNewAddressDetail;

	/**
	 * 地址选择
	 */
	private WheelView mProWheelView;
	private WheelView mCityWheelView;
	private WheelView mDisWheelView;

	/**
	 * 地址数据
	 */
	private String mProvinceDatas[];

	/**
	 * Like mProvinceDatas and mDisDatas, entry i is the name of item i in the matching info list,
	 * except for the one-item placeholder used when that list is empty.
	 */
	private String mCityDatas[];

	// 区
	private String mDisDatas[];

	private TextView mTxtCancel, mTxtSure;

	private List<ProviceInfo> mProviceInfos;// 省份列表
	private List<CityInfo> mCityInfos;// 当前省份下的市列表
	/**
	 * updateAreas sets this to null when its lookup fails, and the sure button then treats the
	 * picker as having no district.
	 */
	private List<DistrictInfo> mDistrictInfos;// 当前市下的区列表

	/**
	 * 其他地址
	 */
	private LinearLayout mNearLayout;
	private MyListView mMyListView;
	private List<AddressInfo> mAddressInfos;

	/**
	 * Holds the district id from the last confirm of the picker; it stays 0 if that confirm had no
	 * district or no confirm has happened yet.
	 */
	private int mAreaId;// 省市区ID

	@Override
	public void initWeight() {
		// getView must run first because init, setUpListener and setUpData all dereference the
		// view fields it assigns.
		getView();
		init();
		setUpListener();
		setUpData();
	}

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_choose_address;
	}

	private void setUpListener() {
		mHomeLayout.setOnClickListener(this);
		mWorkLayout.setOnClickListener(this);
		// 添加change事件
		mProWheelView.addChangingListener(this);
		// 添加change事件
		mCityWheelView.addChangingListener(this);
		// 添加change事件
		mDisWheelView.addChangingListener(this);
		// 添加onclick事件
		mTxtCancel.setOnClickListener(this);
		mTxtSure.setOnClickListener(this);

	}

	/**
	 * Fills the province wheel from every ProviceInfo row, then calls updateCities, which sets up
	 * the city and district wheels for the current province.
	 */
	private void setUpData() {
		try {
			mProviceInfos = DaoSession.getInstance_2(ChooseAddressActivity.this)
					.queryArray("ProviceInfo", ProviceInfo.class, null, null);
			if (mProviceInfos != null && mProviceInfos.size() > 0) {
				int length = mProviceInfos.size();
				mProvinceDatas = new String[length];
				for (int i = 0; i < length; i++) {
					mProvinceDatas[i] = mProviceInfos.get(i).getName();
				}
			} else {
				// With no provinces the wheel shows one blank entry, and updateCities then fails
				// on mProviceInfos.get. Its catch only prints the trace, so the city and district
				// wheels get no adapter here.
				mProvinceDatas = new String[] { "" };
			}

			mProWheelView.setAdapter(new ArrayWheelAdapter<String>(
					mProvinceDatas));
			// 设置可见条目数量
			mProWheelView.setVisibleItems(5);
			mCityWheelView.setVisibleItems(5);
			mDisWheelView.setVisibleItems(5);
			updateCities();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities() {
		try {
			int pCurrent = mProWheelView.getCurrentItem();
			// Filters by the selected province id and also by one fixed city name. The city wheel
			// therefore lists only rows with that exact name, and the result is empty for any
			// province without such a row.
			mCityInfos = DaoSession.getInstance_2(ChooseAddressActivity.this)
					.queryArray(
							"CityInfo",
							CityInfo.class,
							" provinceId = "
									+ mProviceInfos.get(pCurrent).getId()
									+ " and  name = '深圳市' ", null);

			if (mCityInfos != null && mCityInfos.size() > 0) {
				int length = mCityInfos.size();
				mCityDatas = new String[length];
				for (int i = 0; i < length; i++) {
					mCityDatas[i] = mCityInfos.get(i).getName();
				}
			} else {
				// mCityInfos is left null or empty here, so updateAreas throws on get and its catch
				// clears the district list. The district wheel then shows the "--" placeholder.
				mCityDatas = new String[] { "--" };
			}
			mCityWheelView.setAdapter(new ArrayWheelAdapter<String>(mCityDatas));
			// Resetting to 0 before updateAreas keeps the city wheel index inside the new list,
			// because updateAreas uses that index on mCityInfos. A stale position from a longer
			// list could run past the end.
			mCityWheelView.setCurrentItem(0);
			updateAreas();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据当前市，更新区WheelView的信息
	 */
	private void updateAreas() {
		try {
			// The city wheel position picks the CityInfo whose id filters the districts, relying
			// on the same index alignment as updateCities.
			int pCurrent = mCityWheelView.getCurrentItem();
			mDistrictInfos = DaoSession.getInstance_2(ChooseAddressActivity.this)
					.queryArray(
							"DistrictInfo",
							DistrictInfo.class,
							" cityId = " + mCityInfos.get(pCurrent).getId(),
							null);
			if (mDistrictInfos != null && mDistrictInfos.size() > 0) {
				int length = mDistrictInfos.size();
				mDisDatas = new String[length];
				for (int i = 0; i < length; i++) {
					mDisDatas[i] = mDistrictInfos.get(i).getName();
				}
			} else {
				mDisDatas = new String[] { "--" };
			}
			mDisWheelView.setAdapter(new ArrayWheelAdapter<String>(mDisDatas));
			mDisWheelView.setCurrentItem(0);
		} catch (Exception e) {
			// Nulling the list is what makes the sure button treat this state as no district,
			// which gives an area id of 0.
			mDistrictInfos = null;
			mDisDatas = new String[] { "--" };
			mDisWheelView.setAdapter(new ArrayWheelAdapter<String>(mDisDatas));
		}
	}

	public void toFinish(View view) {
		finish();
	}

	// 添加其他地址
	public void toAdd(View view) {
		// Only reveals the picker. The area text changes only when the sure button confirms, and
		// cancel or back hides the picker without changing anything.
		mCityPicker.setVisibility(View.VISIBLE);
	}

	// 选择新的地址
	public void toUserNewAddress(View view) {
		// After trimming, both the area text and the typed detail must be non-empty. The stored
		// and returned address is their plain concatenation, e.g. area "AB" and detail "12" give
		// "AB12".
		final String addressArea = mTxtNewDis.getText().toString().trim();
		final String addressDetail = mEdNewAddressDetail.getText().toString()
				.trim();

		if (!TextUtils.isEmpty(addressArea) && !TextUtils.isEmpty(addressDetail)) {
			TipDialog workDialog = new TipDialog(ChooseAddressActivity.this,
					"确定使用该地址作为接送地点吗?");
			workDialog.show();
			workDialog.setListener(new TipDialog.ITipDialogListener() {
				@Override
				public void clickRight() {
					// 转义单引号，避免拼接到查询条件中出错
					String escapedAddress = (addressArea + addressDetail).replace("'", "''");
					AddressInfo addressInfo = DaoSession.getInstance_2(ChooseAddressActivity.this)
							.query("AddressInfo", AddressInfo.class,
									" address = '" + escapedAddress + "'");
					// A match means this exact address text is already saved, so nothing is
					// inserted and the saved list gets no duplicate.
					if (addressInfo == null
							|| TextUtils.isEmpty(addressInfo.getAddress())) {

						AddressInfo info = new AddressInfo();
						info.setAddress(addressArea + addressDetail);
						// The saved row keeps the same mAreaId that is returned below, so picking
						// it later from the saved list returns the same id.
						info.setAddressId(mAreaId);

						DaoSession.getInstance_2(ChooseAddressActivity.this)
								.insert("AddressInfo", AddressInfo.class, info);
					}

					Intent intent = new Intent();
					intent.putExtra("address", addressArea + addressDetail);
					intent.putExtra("addressId", mAreaId);
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void clickLeft() {

				}
			});
		} else {
			ToastUtils.centerToast(ChooseAddressActivity.this, "请填写完整的地址信息");
		}

	}

	private void getView() {
		// 选择工作地址或是家庭地址
		mHomeLayout = (LinearLayout) findViewById(R.id.choose_home_linearlayout);
		mWorkLayout = (LinearLayout) findViewById(R.id.choose_work_linearlayout);
		mCityPicker = (LinearLayout) findViewById(R.id.city_picker);
		mTxtHome = (TextView) findViewById(R.id.change_home_address_destail);
		mTxtWork = (TextView) findViewById(R.id.change_work_address_destail);

		// 详细的省市区
		mTxtNewDis = (TextView) findViewById(R.id.home_address_dis);
		mEdNewAddressDetail = (EditText) findViewById(R.id.home_address_details);

		// 地址选择
		mProWheelView = (WheelView) findViewById(R.id.id_province);
		mCityWheelView = (WheelView) findViewById(R.id.id_city);
		mDisWheelView = (WheelView) findViewById(R.id.id_district);
		mTxtCancel = (TextView) findViewById(R.id.cancel);
		mTxtSure = (TextView) findViewById(R.id.sure);

		// 其他地址
		mMyListView = (MyListView) findViewById(R.id.activity_choose_address_list_view);
		mNearLayout = (LinearLayout) findViewById(R.id.choose_near_linearlayout);
	}

	private void init() {
		// Reads the global user info directly, so BaseApplication.mUserInfo must be non-null
		// before this activity opens. An empty home or work address hides that row, so it cannot
		// be clicked.
		if (TextUtils.isEmpty(BaseApplication.mUserInfo.getHomeAddress())) {
			mHomeLayout.setVisibility(View.GONE);
		} else {
			mHomeLayout.setVisibility(View.VISIBLE);
			mTxtHome.setText(BaseApplication.mUserInfo.getHomeAddress());
		}

		if (TextUtils.isEmpty(BaseApplication.mUserInfo.getWorkAddress())) {
			mWorkLayout.setVisibility(View.GONE);
		} else {
			mWorkLayout.setVisibility(View.VISIBLE);
			mTxtWork.setText(BaseApplication.mUserInfo.getWorkAddress());
		}

		// 从数据库中拿地址
		mAddressInfos = DaoSession.getInstance_2(ChooseAddressActivity.this)
				.queryArray("AddressInfo", AddressInfo.class, null,
						" _id desc");
		// Saved addresses come newest first because of the descending _id order. The whole section
		// is hidden when there are none.
		if (mAddressInfos != null && mAddressInfos.size() > 0) {
			mNearLayout.setVisibility(View.VISIBLE);
			mMyListView.setAdapter(new AddressAdapter(ChooseAddressActivity.this,
					mAddressInfos));
			mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int position, long arg3) {

					// The position indexes mAddressInfos, the same list given to AddressAdapter,
					// so the row the user taps matches the address returned.
					TipDialog workDialog = new TipDialog(ChooseAddressActivity.this,
							"确定使用"+mAddressInfos.get(position).getAddress()+"作为接送地点吗?");
					workDialog.show();
					workDialog.setListener(new TipDialog.ITipDialogListener() {
						@Override
						public void clickRight() {
							Intent intent = new Intent();
							intent.putExtra("address", mAddressInfos.get(
									position).getAddress());
							intent.putExtra("addressId", mAddressInfos.get(
									position).getAddressId());
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void clickLeft() {

						}
					});
				}
			});
		} else {
			mNearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each confirm path in this activity ends the same way: RESULT_OK with "address" and
		// "addressId" extras, then finish.
		switch (v.getId()) {
		case R.id.choose_home_linearlayout:
			TipDialog homeDialog = new TipDialog(ChooseAddressActivity.this,
					"确定使用家庭地址作为接送地点吗?");
			homeDialog.show();
			homeDialog.setListener(new TipDialog.ITipDialogListener() {
				@Override
				public void clickRight() {
					Intent intent = new Intent();
					intent.putExtra("address",
							BaseApplication.mUserInfo.getHomeAddress());
					// The home choice returns the home district value as its addressId, the same
					// way the work case uses the work district.
					intent.putExtra("addressId",
							BaseApplication.mUserInfo.getHomeDistinct());
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void clickLeft() {

				}
			});
			break;
		case R.id.choose_work_linearlayout:
			TipDialog workDialog = new TipDialog(ChooseAddressActivity.this,
					"确定使用工作地址作为接送地点吗?");
			workDialog.show();
			workDialog.setListener(new TipDialog.ITipDialogListener() {
				@Override
				public void clickRight() {
					// Closes the soft keyboard before the result is set and the activity finishes.
					KeyboardUtil.closeInputMethod(ChooseAddressActivity.this);
					Intent intent = new Intent();
					intent.putExtra("address",
							BaseApplication.mUserInfo.getWorkAddress());
					intent.putExtra("addressId",
							BaseApplication.mUserInfo.getWorkDistinct());
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void clickLeft() {

				}
			});
			break;
		case R.id.cancel:// 取消选择地址
			// Hides the picker without touching the area text or mAreaId, so any earlier confirmed
			// choice stays in place.
			mCityPicker.setVisibility(View.GONE);
			break;
		case R.id.sure:
			// Each level is looked up only when its list is non-empty, so a placeholder wheel (""
			// or "--") adds nothing. The wheel position can index the list because the arrays were
			// built index-aligned.
			ProviceInfo proviceInfo = null;
			if (mProviceInfos != null && mProviceInfos.size() > 0) {
				proviceInfo = mProviceInfos.get(mProWheelView.getCurrentItem());
			}
			CityInfo cityInfo = null;
			if (mCityInfos != null && mCityInfos.size() > 0) {
				cityInfo = mCityInfos.get(mCityWheelView.getCurrentItem());
			}
			DistrictInfo districtInfo = null;
			if (mDistrictInfos != null && mDistrictInfos.size() > 0) {
				districtInfo = mDistrictInfos.get(mDisWheelView
						.getCurrentItem());
			}
			String strPro = "";
			String strCity = "";
			String strDis = "";
			if (proviceInfo != null) {
				strPro = proviceInfo.getName();
			}
			if (cityInfo != null) {
				strCity = cityInfo.getName();
			}
			if (districtInfo != null) {
				strDis = districtInfo.getName();
			}
			// The names are joined with no separator, e.g. province P, city C and district D show
			// as "PCD". A missing level is simply left out.
			mTxtNewDis.setText(strPro + strCity + strDis);
			// Only the district id is kept. Without a district the id falls back to 0, even when a
			// province and city were picked.
			mAreaId = districtInfo != null ? districtInfo.getId() : 0;
			mCityPicker.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// District wheel moves are ignored here. Its position is read only when the picker is
		// confirmed.
		if (wheel == mProWheelView) {
			updateCities();
		} else if (wheel == mCityWheelView) {
			updateAreas();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker. It finishes the activity only when the picker is not
		// showing.
		if (mCityPicker != null && mCityPicker.isShown())
			mCityPicker.setVisibility(View.GONE);
		else
			finish();
	}

}
