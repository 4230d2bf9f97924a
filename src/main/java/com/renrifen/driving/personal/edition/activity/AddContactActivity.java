/*
 * Collects a contact's name, phone, region and street address and posts them to the server as a
 * new contact. The region comes from a bottom-sheet dialog with three linked wheels for province,
 * city and district, each filled from local database queries, and turning a wheel reloads the
 * wheels below it. Confirming the dialog copies the current wheel positions into mProviceInfo,
 * mCityInfo and mDistrictInfo and shows their joined names. toCommit later requires that text
 * before addContact reads the three objects' ids. The server reply reaches a Handler that closes
 * the loading dialog and finishes the activity on success.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.wheel.widget.OnWheelChangedListener;
import com.renrifen.driving.personal.edition.view.wheel.widget.WheelView;
import com.renrifen.driving.personal.edition.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 添加联系人
 */
public class AddContactActivity extends BaseActivity {

    private EditText nameEt;
    private EditText mobileEt;
    private EditText addressEt;
    private TextView placeTv;

    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    /**
     * Rows loaded for the wheels. Index i in each list matches index i in the name array of the
     * same level below, so one wheel position picks both the label and the row.
     */
    private List<ProviceInfo> mProviceInfos;
    private List<CityInfo> mCityInfos;
    private List<DistrictInfo> mDistrictInfos;

    /**
     * Labels given to the wheel adapters. When a query returns nothing they hold one placeholder
     * entry instead, so a wheel always has at least one item.
     */
    private String[] mProvinceDatas;
    private String[] mCityDatas;
    private String[] mDisDatas;

    /**
     * Region picked when the dialog was last confirmed. These stay null until then, and addContact
     * reads their ids.
     */
    private ProviceInfo mProviceInfo;
    private CityInfo mCityInfo;
    private DistrictInfo mDistrictInfo;

    private KProgressHUD mKProgressHUD;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_add_contact;
    }

    @Override
    public void initWeight() {
        nameEt = (EditText) findViewById(R.id.et_contact_name);
        mobileEt = (EditText) findViewById(R.id.et_contact_mobile);
        addressEt = (EditText) findViewById(R.id.et_contact_address);
        placeTv = (TextView) findViewById(R.id.tv_place);
    }

    public void toFinish(View view) {
        finish();
    }

    /**
     * Inflates a new dialog with new wheels on each call and reloads their data from the database.
     */
    public void toChoicePlace(View view) {
        buildDialog();
    }

    /**
     * Checks the fields in order and toasts only the first one that is missing. The region check
     * relies on placeTv being set only by the dialog's confirm button, which also sets the three
     * picked objects that addContact needs.
     */
    public void toCommit(View view) {
        if (TextUtils.isEmpty(nameEt.getText())) {
            ToastUtils.centerToast(this, "请输入联系人姓名");
        } else if (TextUtils.isEmpty(mobileEt.getText())) {
            ToastUtils.centerToast(this, "请输入联系人手机号码");
        } else if (TextUtils.isEmpty(placeTv.getText())) {
            ToastUtils.centerToast(this, "请选择区域");
        } else if (TextUtils.isEmpty(addressEt.getText())) {
            ToastUtils.centerToast(this, "请输入详细地址");
        } else {
            addContact();
        }
    }

    /**
     * Receives the reply to addContact's post, with arg1 compared against VolleyService.SUCCESS.
     * On success the activity closes. On failure it stays open with the entered values so the user
     * can submit again.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // The loading dialog was shown by addContact before posting, so it is closed first
            // whatever the outcome.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject obj = (JSONObject) msg.obj;

                    ToastUtils.centerToast(AddContactActivity.this, "添加联系人成功");
                    finish();
                } else {
                    ToastUtils.centerToast(AddContactActivity.this, "添加联系人失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 添加联系人
     */
    private void addContact() {
        // Kept in the field so the handler can dismiss it when the reply arrives.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);

        // The endpoint is the server address resource followed by the addContact path resource.
        String queryClaString = this.getString(R.string.server_ip)
                + this.getString(R.string.addContact);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        params.add(new BasicNameValuePair("contactName", nameEt.getText()
                .toString()));
        params.add(new BasicNameValuePair("contactTel", mobileEt.getText()
                .toString()));
        // The region is sent as the database ids of the picked rows, made into strings by
        // appending an empty string, not as their names.
        params.add(new BasicNameValuePair("contactProvice", mProviceInfo.getId()
                + ""));
        params.add(new BasicNameValuePair("contactCity", mCityInfo.getId() + ""));
        params.add(new BasicNameValuePair("contactDistrict", mDistrictInfo.getId()
                + ""));
        params.add(new BasicNameValuePair("contactPlace", addressEt.getText()
                .toString()));
        VolleyService.doPost(queryClaString, params, handler, 0);
    }

    /**
     * 选择地址对话框
     */
    @SuppressWarnings("deprecation")
    private void buildDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_choice_area, null);
        // The action_sheet style, together with the bottom gravity and full screen width set
        // further down, makes the dialog open as a sheet along the bottom edge.
        final Dialog dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);

        dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialogView.findViewById(R.id.dialog_ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // If any level had no rows, the wheels only show placeholders, so the
                        // dialog closes without changing the current pick.
                        if (mProviceInfos == null || mProviceInfos.isEmpty()
                                || mCityInfos == null || mCityInfos.isEmpty()
                                || mDistrictInfos == null || mDistrictInfos.isEmpty()) {
                            return;
                        }
                        // Wheel positions index straight into the row lists, which line up with
                        // the adapters' arrays because both were built from the same query.
                        mProviceInfo = mProviceInfos.get(mViewProvince
                                .getCurrentItem());
                        mCityInfo = mCityInfos.get(mViewCity.getCurrentItem());
                        mDistrictInfo = mDistrictInfos.get(mViewDistrict
                                .getCurrentItem());
                        // Names are joined with no separator. For example, province A, city B and
                        // district C show as "ABC".
                        placeTv.setText(mProviceInfo.getName()
                                + mCityInfo.getName() + mDistrictInfo.getName());
                    }
                });

        // The wheels must be looked up before setUpData, which sets their adapters and fills the
        // first city and district lists.
        mViewProvince = (WheelView) dialogView.findViewById(R.id.id_province);
        mViewCity = (WheelView) dialogView.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) dialogView.findViewById(R.id.id_district);

        setUpData();

        // Turning the province wheel reloads the cities, which in turn reloads the districts, so
        // the lower wheels match the upper one.
        mViewProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        mViewCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateAreas();
            }
        });
        // Districts have nothing below them, so this listener does nothing.
        mViewDistrict.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenW = ScreenUtils.getScreenWidth(this);
        lp.width = screenW;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        dialog.show();
    }

    /**
     * 设置省，市，县区数据
     */
    private void setUpData() {
        try {
            // Null selection and argument values load every province row.
            mProviceInfos = DaoSession.getInstance(this).queryArray(
                    "ProviceInfo", ProviceInfo.class, null, null);
            if (mProviceInfos != null && mProviceInfos.size() > 0) {
                int size = mProviceInfos.size();
                mProvinceDatas = new String[size];
                for (int i = 0; i < size; i++) {
                    mProvinceDatas[i] = mProviceInfos.get(i).getName();
                }
            } else {
                // The placeholder gives the wheel one item when no province row exists.
                mProvinceDatas = new String[]{""};
            }
            mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    mProvinceDatas));
            // Each wheel shows five rows at a time.
            mViewProvince.setVisibleItems(5);
            mViewCity.setVisibleItems(5);
            mViewDistrict.setVisibleItems(5);
            // Fills the city wheel, and through it the district wheel, for the province shown
            // first.
            updateCities();
        } catch (Exception e) {
            // A failure while loading is only printed, and the wheels keep whatever adapters they
            // already had.
            e.printStackTrace();
        }

    }

    /**
     * 更新城市数据
     */
    private void updateCities() {
        try {
            int pCurrent = mViewProvince.getCurrentItem();
            // Cities are filtered by the id of the province at the current wheel position, written
            // into the where clause as text.
            mCityInfos = DaoSession.getInstance(this).queryArray("CityInfo",
                    CityInfo.class,
                    " provinceId = " + mProviceInfos.get(pCurrent).getId(),
                    null);
            if (mCityInfos != null && mCityInfos.size() > 0) {
                int size = mCityInfos.size();
                mCityDatas = new String[size];
                for (int i = 0; i < size; i++) {
                    mCityDatas[i] = mCityInfos.get(i).getName();
                }
            } else {
                // When a province has no cities the wheel shows "--", and the confirm button's
                // guard then ignores the pick.
                mCityDatas = new String[]{"--"};
            }
            mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    mCityDatas));
            // Resets to the first city because the old position may lie past the end of the new
            // list.
            mViewCity.setCurrentItem(0);
            // Districts depend on the city that was just reset, so they are reloaded after it.
            updateAreas();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新地区数据
     */
    private void updateAreas() {
        try {
            int pCurrent = mViewCity.getCurrentItem();
            // Districts are filtered by the id of the city at the current wheel position.
            mDistrictInfos = DaoSession.getInstance(this).queryArray(
                    "DistrictInfo", DistrictInfo.class,
                    " cityId = " + mCityInfos.get(pCurrent).getId(), null);
            if (mDistrictInfos != null && mDistrictInfos.size() > 0) {
                int size = mDistrictInfos.size();
                mDisDatas = new String[size];
                for (int i = 0; i < size; i++) {
                    mDisDatas[i] = mDistrictInfos.get(i).getName();
                }
            } else {
                mDisDatas = new String[]{"--"};
            }
            mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this,
                    mDisDatas));
            // Resets for the same reason as the city wheel: the old index may not exist in the new
            // list.
            mViewDistrict.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
