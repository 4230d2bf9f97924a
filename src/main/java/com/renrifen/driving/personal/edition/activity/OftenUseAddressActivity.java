/*
 * Lets the user set a home and a work address, each made of a province/city/district chosen on
 * three linked wheels plus a detail field, and posts both to the server. setUpData loads provinces
 * from the local database. Moving the province wheel reloads cities, and moving the city wheel
 * reloads districts, so each wheel's name array stays index-aligned with its info list. The sure
 * button writes the wheel choice into the row that opened the picker, as recorded in mIsHome.
 * toSave validates all four fields and posts them through VolleyService, and handler applies the
 * reply on the main thread.
 */
package com.renrifen.driving.personal.edition.activity;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.KeyboardUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.wheel.widget.adapters.ArrayWheelAdapter;
import com.renrifen.driving.personal.edition.view.wheel.widget.OnWheelChangedListener;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Name     : OftenUseAddressActivity.java<br>
 * </p>
 *         常用地址
 */
@SuppressLint("HandlerLeak")
public class OftenUseAddressActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener{

	/**
	 * Static flag set when a detail field opens SearchAddressActivity; onResume copies the
	 * returned text only while it is true and then clears it, so an ordinary resume leaves the
	 * fields untouched.
	 */
	public static boolean mIsClick;

	private LinearLayout mCityPicker;

	private WheelView mProWheelView, mCityWheelView, mDisWheelView;

	private TextView mTxtSure, mTxtCancel, mTxtWork, mTxtHome;

	private EditText mEdWorkDetails, mEdHomeDetails;

	/**
	 * Wheel labels; each array mirrors its info list at the same index, or holds one placeholder
	 * entry when the list is empty, so a wheel always has at least one row.
	 */
	private String[] mProvinceDatas;

	private String[] mCityDatas;

	private String[] mDisDatas;

	private List<ProviceInfo> mProviceInfos;

	private List<CityInfo> mCityInfos;

	private List<DistrictInfo> mDistrictInfos;

	private TextView mTxtHomeAddress, mTxtWorkAddress;

	/**
	 * District ids chosen for home and work; they stay 0 when the picker is confirmed with no
	 * district and are sent as decimal strings in toSave.
	 */
	private int mHomeAreaId, mWorkAreaId;

	private LinearLayout mHomeLayout, mWorkLayout;

	/**
	 * True when the home row opened the picker; the sure branch of onClick uses it to choose which
	 * row and id to update.
	 */
	private boolean mIsHome;
	
	/**
	 * Trimmed values captured by toSave; handler reuses them after a successful reply, so they
	 * must be set before the post.
	 */
	private String homeAddress,workAddress,homeAddressDetail,workAddressDetail;

	private MyProgressDialog mMyProgressDialog ;
	
	/**
	 * Dismisses the progress dialog on every reply, then branches on msg.arg1. On
	 * VolleyService.SUCCESS it posts MainEvent(2) on EventBus, finishes, and stores the joined
	 * region and detail strings in the shared user info; otherwise it only shows a failure toast.
	 * Exceptions are printed and dropped.
	 */
	Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            try {
                if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing()){
                    mMyProgressDialog.dismiss();
                }
                if(msg.arg1 == VolleyService.SUCCESS){
                    ToastUtils.centerToastWithPic(OftenUseAddressActivity.this, "地址保存成功", R.drawable.icon_toast_sucess);
                    EventBus.getDefault().post(new MainEvent(2));
                    finish();                   
                    // Region and detail are joined with no separator, so region "A" and detail "B"
                    // are stored as "AB".
                    BaseApplication.mUserInfo.setHomeAddress(homeAddress+homeAddressDetail);
                    BaseApplication.mUserInfo.setWorkAddress(workAddress+workAddressDetail);                  
                    mTxtHome.setText(homeAddress+homeAddressDetail);
                    mTxtWork.setText( workAddress+workAddressDetail);
                }else {
                    ToastUtils.centerToast(OftenUseAddressActivity.this, "保存失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
          
        }
        
    };

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_often_use_address;
	}

	@Override
	public void initWeight() {
		// Clears a flag left by an earlier instance, because a static field outlives the activity.
		mIsClick=false;
		mMyProgressDialog = new MyProgressDialog(OftenUseAddressActivity.this, "正在保存常用地址信息...");		
		mCityPicker = (LinearLayout) findViewById(R.id.city_picker);
		mProWheelView = (WheelView) findViewById(R.id.id_province);
		mCityWheelView = (WheelView) findViewById(R.id.id_city);
		mDisWheelView = (WheelView) findViewById(R.id.id_district);

		mTxtHomeAddress = (TextView) findViewById(R.id.home_address_dis);
		mEdHomeDetails = (EditText) findViewById(R.id.home_address_details);
		mTxtWorkAddress = (TextView) findViewById(R.id.work_address);
		mEdWorkDetails = (EditText) findViewById(R.id.work_address_details);

		mTxtCancel = (TextView) findViewById(R.id.cancel);
		mTxtSure = (TextView) findViewById(R.id.sure);

		mTxtHome = (TextView) findViewById(R.id.change_home_address_destail);
		mTxtWork = (TextView) findViewById(R.id.change_work_address_destail);

		mHomeLayout = (LinearLayout) findViewById(R.id.choose_home_linearlayout);
		mWorkLayout = (LinearLayout) findViewById(R.id.choose_work_linearlayout);
		// setUpData needs the wheels found above, since it fills them; init then shows any saved
		// addresses.
		setUpListener();
		setUpData();
		init();

		// Tapping a detail field opens the search screen with type 1 for home or 2 for work, and
		// raises mIsClick for onResume.
		mEdHomeDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OftenUseAddressActivity.this,
						SearchAddressActivity.class);
				intent.putExtra("type", 1);
				mIsClick = true;
				startActivity(intent);

			}
		});
		mEdWorkDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OftenUseAddressActivity.this,
						SearchAddressActivity.class);
				intent.putExtra("type", 2);
				mIsClick = true;
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onResume() {

		try {

			if (mIsClick) {
				
				// Any exception here is swallowed, so the fields may be left as they were.
				if (BaseApplication.mUserInfo.getHomeAddress() != null) {
					
					// An address without "区" is copied whole; one ending with it gives "".
					String home = BaseApplication.mUserInfo.getHomeAddress();
					mEdHomeDetails.setText(home.substring(home.indexOf("区") + 1));

				}

				if (BaseApplication.mUserInfo.getWorkAddress() != null) {
					
					String work = BaseApplication.mUserInfo.getWorkAddress();
					// The same rule as for home: only the text after the first 区 is kept.
					mEdWorkDetails.setText(work.substring(work.indexOf("区") + 1));

				}

				mIsClick = false;
			}
		} catch (Exception e) {
			
		}
		
		// Called after the try, so it runs even when copying the addresses throws.
		super.onResume();
	}

	/**
	 * Each saved-address row is hidden when its value is null or empty (TextUtils.isEmpty);
	 * otherwise it is shown with the stored text.
	 */
	private void init() {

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
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	/**
	 * 保存
	 * 
	 * @param view
	 */
	public void toSave(View view) {

		// Checks run in a fixed order: home region, home detail, work region, work detail. Only
		// the first missing field is reported, and nothing is sent until all four are non-empty.
		KeyboardUtil.closeInputMethod(OftenUseAddressActivity.this);
		homeAddress = mTxtHomeAddress.getText().toString().trim();
		homeAddressDetail = mEdHomeDetails.getText().toString().trim();
		workAddress = mTxtWorkAddress.getText().toString().trim();
		workAddressDetail = mEdWorkDetails.getText().toString().trim();

		if (TextUtils.isEmpty(homeAddress)) {
			ToastUtils.centerToast(OftenUseAddressActivity.this,
					"请选择家庭地址所在区域");
		} else if (TextUtils.isEmpty(homeAddressDetail)) {
			ToastUtils.centerToast(OftenUseAddressActivity.this, "请输入家庭详细地址");

		} else if (TextUtils.isEmpty(workAddress)) {
			ToastUtils.centerToast(OftenUseAddressActivity.this, "请选择工作地址所在区域");

		}
        else if (TextUtils.isEmpty(workAddressDetail)) {
        	ToastUtils.centerToast(OftenUseAddressActivity.this, "请输入工作详细地址");
		}
		else{
			
			// The dialog shown here is dismissed by handler when the reply arrives.
			mMyProgressDialog.show();
			String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("homeAddress", homeAddress+homeAddressDetail));
			params.add(new BasicNameValuePair("workAddress", workAddress+workAddressDetail));
			// Ids come from the last confirmed picker choice and are 0 when no district was
			// chosen.
			params.add(new BasicNameValuePair("homeDistinct", mHomeAreaId+""));
			params.add(new BasicNameValuePair("workDistinct", mWorkAreaId+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));

			// The reply is delivered to handler, which checks msg.arg1.
			VolleyService.doPost(url, params, handler, 1);
		}

		
	}

	/**
	 * 初始化监听
	 */
	private void setUpListener() {

		// 添加变化监听

		mProWheelView.addChangingListener(this);
		mCityWheelView.addChangingListener(this);
		mDisWheelView.addChangingListener(this);
		
		
		mTxtHomeAddress.setOnClickListener(this);
		mTxtWorkAddress.setOnClickListener(this);
		
		mTxtCancel.setOnClickListener(this);
		mTxtSure.setOnClickListener(this);

	}

	/**
	 * 初始化数据
     */
	private void setUpData() {

		try {

			// With no provinces, the wheel gets one empty label, and updateCities' index lookup
			// throws; the exception is caught and printed there.
			mProviceInfos = DaoSession.getInstance(this)
					.queryArray("ProviceInfo", ProviceInfo.class, null, null);

			if (mProviceInfos != null && mProviceInfos.size() > 0) {

				int provinceSize = mProviceInfos.size();

				mProvinceDatas = new String[provinceSize];

				for (int i = 0; i < provinceSize; i++) {
					mProvinceDatas[i] = mProviceInfos.get(i).getName();
				}

			} else {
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

	private void updateCities() {

		try {

			// The query matches the selected province's id and also a fixed city name, so at most
			// the cities with that name under the province are listed. When none match, the wheel
			// shows "--" and mCityInfos is empty.
			int pCurrent = mProWheelView.getCurrentItem();
			mCityInfos = DaoSession.getInstance(this)
					.queryArray("CityInfo", CityInfo.class,
							" provinceId = " + mProviceInfos.get(pCurrent).getId()+" and  name = '深圳市' ", null);

			if (mCityInfos != null && mCityInfos.size() > 0) {
				int citySize = mCityInfos.size();

				mCityDatas = new String[citySize];

				for (int i = 0; i < citySize; i++) {
					mCityDatas[i] = mCityInfos.get(i).getName();
				}

			} else {
				mCityDatas = new String[] { "--" };
			}

			mCityWheelView.setAdapter(new ArrayWheelAdapter<String>(mCityDatas));
			// The wheel is reset to row 0 so its index is valid for the new list before
			// updateAreas reads it.
			mCityWheelView.setCurrentItem(0);

			updateAreas();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 更新县数据
	 */
	private void updateAreas() {

		try {

			int pCurrent = mCityWheelView.getCurrentItem();
			// Cleared first so districts of a previous city are never paired with the new wheel;
			// an empty city list leaves it null and the wheel shows "--".
			mDistrictInfos = null;
			if (mCityInfos != null && mCityInfos.size() > 0) {
				mDistrictInfos = DaoSession
						.getInstance(this).queryArray(
								"DistrictInfo",
								DistrictInfo.class,
								" cityId = " + mCityInfos.get(pCurrent).getId(),
								null);
			}

			if (mDistrictInfos != null && mDistrictInfos.size() > 0) {
				int size = mDistrictInfos.size();

				mDisDatas = new String[size];

				for (int i = 0; i < size; i++) {
					mDisDatas[i] = mDistrictInfos.get(i).getName();
				}

			} else {

				mDisDatas = new String[] { "--" };
			}

			mDisWheelView.setAdapter(new ArrayWheelAdapter<String>(mDisDatas));
			// Exceptions here are ignored without logging.
			mDisWheelView.setCurrentItem(0);

		} catch (Exception e) {
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		// Changes on the district wheel need no reload; its row is read only when the sure button
		// is pressed.
		if (wheel == mProWheelView) {
			updateCities();
		} else if (wheel == mCityWheelView) {
			updateAreas();
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_address_dis:
			
			mIsHome = true;
			
			mCityPicker.setVisibility(View.VISIBLE);
			KeyboardUtil.closeInputMethod(OftenUseAddressActivity.this);
			break;
		case R.id.work_address:
			mIsHome = false;
			mCityPicker.setVisibility(View.VISIBLE);
			KeyboardUtil.closeInputMethod(OftenUseAddressActivity.this);
			break;

		case R.id.cancel:
			mCityPicker.setVisibility(View.GONE);
			break;

		case R.id.sure:

			// Each level is taken from its list at the wheel's current index; a level whose list
			// is empty stays null and contributes "".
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
				districtInfo = mDistrictInfos.get(mDisWheelView.getCurrentItem());
			}
			
			String proName = "",cityName = "",disName = "";
			
			if (proviceInfo != null) {
				proName =  proviceInfo.getName();
			}
			if (cityInfo != null) {
				cityName =  cityInfo.getName();
			}
			if (districtInfo != null) {
				disName =  districtInfo.getName();
			}
			if (mIsHome) {
				// Names are joined with no separator, so province P, city C and district D are
				// shown as "PCD".
				mTxtHomeAddress.setText(proName + cityName+ disName);
				mHomeAreaId =  districtInfo != null?districtInfo.getId() : 0;
			}else {
				mTxtWorkAddress.setText(proName + cityName
						+ disName);
				mWorkAreaId =  districtInfo != null?districtInfo.getId() : 0;
			}						
			
			mCityPicker.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker; only a back press with the picker hidden finishes the
		// screen.
		if (mCityPicker != null && mCityPicker.isShown()) {
			mCityPicker.setVisibility(View.GONE);
		} else {
			finish();
		}

	}

}
