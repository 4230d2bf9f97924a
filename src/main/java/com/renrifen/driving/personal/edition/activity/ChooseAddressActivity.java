/*
 * Lets the user choose a pickup address and returns it to the caller as an activity result.
 * initWeight binds the views, fills the home and work rows from BaseApplication.mUserInfo, loads
 * saved AddressInfo rows through DaoSession into the list, and wires the click handlers. Each of
 * the four choices (home, work, a saved row, or a new address from SearchAddressActivity) opens a
 * TipDialog. On clickRight it sets RESULT_OK with "address" and "addressId" extras and finishes.
 * mNewAddress and mDistrictId carry a searched address from onActivityResult to toUserNewAddress,
 * which also stores it as an AddressInfo row unless one with the same text already exists.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.adapter.AddressAdapter;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.TipDialog;
import com.renrifen.driving.personal.edition.model.AddressInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.util.KeyboardUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.MyListView;

import java.util.List;

/**
 * 选择接送地址
 *
 */
public class ChooseAddressActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code for the SearchAddressActivity launch; onActivityResult accepts only results
	 * tagged with it.
	 */
	public static final int REQUEST_CODE = 0X1234;
	private LinearLayout mHomeLayout, mWorkLayout;
	private TextView mTxtHome, mTxtWork, mTxtNewAddress;
	private MyListView mMyListView;
	private List<AddressInfo> mAddressInfos;
	private LinearLayout mNearLayout;
	private String mNewAddress;
	private int mDistrictId;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_choose_address;
	}

	@Override
	public void initWeight() {
		// getView must run first because init and setUpListener dereference the view fields it
		// assigns.
		getView();
		init();
		setUpListener();
	}

	private void setUpListener() {
		// Only the home and work rows are routed to onClick; the saved-address list gets its own
		// item listener in init.
		mHomeLayout.setOnClickListener(this);
		mWorkLayout.setOnClickListener(this);
	}

	public void toFinish(View v) {
		finish();
	}

	/**
	 * 输入详细地址
	 * 
	 * @param v
	 */
	public void toSearchNewAddress(View v) {
		Intent i = new Intent(this, SearchAddressActivity.class);
		i.putExtra("type", 3);
		startActivityForResult(i, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// A RESULT_OK result is assumed to carry a non-null Intent.
			mNewAddress = data.getStringExtra("address");
			DistrictInfo districtInfo = (DistrictInfo) data
					.getSerializableExtra("districtInfo");
			// If the result has no districtInfo, mDistrictId keeps its earlier value, which is 0
			// if it was never set.
			if (districtInfo != null) {
				mDistrictId = districtInfo.getId();
			}
			mTxtNewAddress.setText(mNewAddress);
		}
	}

	/**
	 * 用户输入位置
	 * 
	 * @param v
	 */
	public void toUserNewAddress(View v) {
		// The check reads the on-screen text rather than mNewAddress; that text is filled from
		// onActivityResult.
		if (TextUtils.isEmpty(mTxtNewAddress.getText())) {
			ToastUtils.centerToast(this, "请选择详细地址");
		} else {
			final TipDialog workDialog = new TipDialog(this, "确定使用该地址作为接送地点吗?");
			workDialog.show();
			workDialog.setListener(new TipDialog.ITipDialogListener() {

				@Override
				public void clickRight() {
					// escape single quotes so the address stays inside the SQL literal
					String escapedAddress = String.valueOf(mNewAddress).replace("'", "''");
					// Looks up a stored row with exactly this address text so that the same
					// address is not saved twice.
					AddressInfo addressInfo = DaoSession.getInstance(ChooseAddressActivity.this).query("AddressInfo", AddressInfo.class, " address = '" + escapedAddress + "'");
					// A row with an empty address counts as not found, so a new row is inserted.
					if(addressInfo == null || TextUtils.isEmpty(addressInfo.getAddress())){
						addressInfo = new AddressInfo();
						addressInfo.setAddress(mNewAddress);
						// The district id is stored as addressId; a saved row picked later from
						// the list returns it under the same "addressId" extra.
						addressInfo.setAddressId(mDistrictId);
						DaoSession.getInstance(ChooseAddressActivity.this).insert("AddressInfo", AddressInfo.class, addressInfo);
					}
					Intent i = new Intent();
					i.putExtra("address", mNewAddress);
					i.putExtra("addressId", mDistrictId);
					setResult(RESULT_OK, i);
					finish();
				}

				@Override
				public void clickLeft() {
				}
			});
		}
	}

	private void getView() {
		mHomeLayout = (LinearLayout) findViewById(R.id.choose_home_linearlayout);
		mWorkLayout = (LinearLayout) findViewById(R.id.choose_work_linearlayout);
		mTxtHome = (TextView) findViewById(R.id.change_home_address_destail);
		mTxtWork = (TextView) findViewById(R.id.change_work_address_destail);
		mTxtNewAddress = (TextView) findViewById(R.id.tv_new_address);
		mMyListView = (MyListView) findViewById(R.id.activity_choose_address_list_view);
		mNearLayout = (LinearLayout) findViewById(R.id.choose_near_linearlayout);
	}

	private void init() {
		// When a profile address is empty, its row is GONE and cannot be clicked, so onClick only
		// handles rows that have an address.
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
		// Loads every saved address with no filter, ordered by _id descending, so rows with higher
		// ids appear first.
		mAddressInfos = DaoSession.getInstance(this).queryArray("AddressInfo",
				AddressInfo.class, null, " _id desc");
		// With a null or empty result, the whole recent-address section is hidden and no list
		// listener is set.
		if (mAddressInfos != null && mAddressInfos.size() > 0) {
			mNearLayout.setVisibility(View.VISIBLE);
			mMyListView.setAdapter(new AddressAdapter(this, mAddressInfos));
			mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// position is final so that the nested dialog listener can read the same entry
					// from mAddressInfos when the user confirms.
					final TipDialog workDialog = new TipDialog(
							ChooseAddressActivity.this, "确定使用"
									+ mAddressInfos.get(position).getAddress()
									+ "作为接送地点吗?");
					workDialog.show();
					workDialog.setListener(new TipDialog.ITipDialogListener() {

						@Override
						public void clickRight() {
							Intent i = new Intent();
							i.putExtra("address", mAddressInfos.get(position)
									.getAddress());
							i.putExtra("addressId", mAddressInfos.get(position)
									.getAddressId());
							setResult(RESULT_OK, i);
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
		switch (v.getId()) {
		case R.id.choose_home_linearlayout:
			final TipDialog homeDialog = new TipDialog(this,
					"确定使用家庭地址作为接送地点吗?");
			homeDialog.show();
			homeDialog.setListener(new TipDialog.ITipDialogListener() {

				@Override
				public void clickRight() {
					Intent i = new Intent();
					i.putExtra("address",
							BaseApplication.mUserInfo.getHomeAddress());
					// The home district from the user profile is returned as addressId, matching
					// the key used by the other paths.
					i.putExtra("addressId",
							BaseApplication.mUserInfo.getHomeDistinct());
					setResult(RESULT_OK, i);
					finish();
				}

				@Override
				public void clickLeft() {
				}
			});
			break;
		case R.id.choose_work_linearlayout:
			final TipDialog workDialog = new TipDialog(this, "确定使用工作地址作为接送地点吗?");
			workDialog.show();
			workDialog.setListener(new TipDialog.ITipDialogListener() {

				@Override
				public void clickRight() {
					KeyboardUtil.closeInputMethod(ChooseAddressActivity.this);
					Intent i = new Intent();
					i.putExtra("address",
							BaseApplication.mUserInfo.getWorkAddress());
					i.putExtra("addressId",
							BaseApplication.mUserInfo.getWorkDistinct());
					setResult(RESULT_OK, i);
					finish();
				}

				@Override
				public void clickLeft() {
				}
			});
			break;
		default:
			break;
		}
	}
}
