/*
 * Shows the signed-in trainee's registration record and a shareable promotion code. initWeight
 * registers on EventBus, binds the views and sends two independent POST requests, each carrying
 * BaseApplication.TOKEN as access_token. The replies come back as Messages on two separate
 * Handlers. The registration handler parses the "data" field into mSignUpInfo and fills the views
 * through initData, or shows the no-registration text instead. The promotion handler fills or
 * hides the code row. A posted SignUpEvent triggers a fresh registration query, and toPay forwards
 * the loaded record's fields to SignUpPayActivity.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.event.SignUpEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.model.SignUpInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MySignUpActivity extends BaseActivity {
    /**
     * Stays null until a registration reply parses successfully; initData and toPay both do
     * nothing while it is null.
     */
    private SignUpInfo mSignUpInfo;
    /**
     * Replaced by each call to queryRegistrationByTrainee and dismissed by handler whether the
     * request succeeds or fails.
     */
    private KProgressHUD mKProgressHUD;
    private TextView mTxtRealName;
    private TextView mTxtGender;
    private TextView mTxtTel;
    private TextView mTxtAddress;
    private TextView mTxtIdCard;
    private TextView mTxtTime;
    private TextView mTxtStatus;
    private TextView mTxtPrice;
    private TextView mTxtClassName;
    private TextView mTxtPhontPic;
    private TextView mTxtIdCardStatus;
    private TextView mTxtReduceCode;
    private TextView mTxtReduceAmount;
    /**
     * Shown only when the registration query fails or its reply cannot be processed; mMySignSV is
     * then hidden, so exactly one of the two is visible.
     */
    private TextView mNoSignTv;
    private Button mBtnPay;
    private ScrollView mMySignSV;
    /**
     * Hidden when the promotion request fails, its reply throws, or the returned code is empty.
     */
    private RelativeLayout mRlReduceCode;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_my_sign_up;
    }

    @Override
    public void initWeight() {
        // Registering here lets onEventMainThread receive SignUpEvent; onDestroy undoes it, so the
        // two calls must stay paired.
        EventBus.getDefault().register(this);
        mMySignSV = (ScrollView) findViewById(R.id.scrollView);
        mNoSignTv = (TextView) findViewById(R.id.tv_no_sign);
        mTxtRealName = (TextView) findViewById(R.id.real_name);
        mTxtGender = (TextView) findViewById(R.id.gender);
        mTxtTel = (TextView) findViewById(R.id.telephone);
        mTxtAddress = (TextView) findViewById(R.id.address);
        mTxtIdCard = (TextView) findViewById(R.id.id_card);
        mTxtTime = (TextView) findViewById(R.id.time);
        mTxtStatus = (TextView) findViewById(R.id.status);
        mTxtPrice = (TextView) findViewById(R.id.price);
        mBtnPay = (Button) findViewById(R.id.pay_btn);
        mTxtClassName = (TextView) findViewById(R.id.className);
        mTxtPhontPic = (TextView) findViewById(R.id.phont_pic);
        mTxtIdCardStatus = (TextView) findViewById(R.id.right_id_card);
        mTxtReduceCode = (TextView) findViewById(R.id.tv_reduce_code);
        mTxtReduceAmount = (TextView) findViewById(R.id.tv_reduce_amount);
        mTxtIdCardStatus = (TextView) findViewById(R.id.right_id_card);
        mRlReduceCode = (RelativeLayout) findViewById(R.id.rl_reduce_code);
        // The two requests are independent and their replies may arrive in either order, since
        // each goes to its own Handler and touches separate views.
        queryRegistrationByTrainee();
        queryReduceCode();
    }

    /**
     * Copies mSignUpInfo into the views; a field that is empty leaves that view with whatever text
     * it already has.
     */
    private void initData() {
        if (mSignUpInfo != null) {
            mTxtRealName.setText(mSignUpInfo.getRealName());
            // A gender value of 1 gets the first label; any other value, including 0, gets the
            // second.
            mTxtGender.setText(mSignUpInfo.getGender() == 1 ? "男" : "女");
            mTxtTel.setText(mSignUpInfo.getTel());
            // Province, city and district names come from the local DaoSession by id, with the id
            // concatenated into the filter text.
            ProviceInfo proviceInfo = DaoSession.getInstance(this).query("ProviceInfo", ProviceInfo.class, " id = " + mSignUpInfo.getDesiredTrainProvice());
            CityInfo cityInfo = DaoSession.getInstance(this).query("CityInfo", CityInfo.class, " id = " + mSignUpInfo.getDesiredTrainCity());
            DistrictInfo districtInfo = DaoSession.getInstance(this).query("DistrictInfo", DistrictInfo.class, " id = " + mSignUpInfo.getDesiredTrainDistrict());
            // The address is written only when all three regions are found; if any one is missing,
            // the address view keeps its previous text.
            if (proviceInfo != null && cityInfo != null && districtInfo != null) {
                // Without this, string concatenation would append the literal "null". For names
                // "A", "B", "C" and a null place, the result is "ABC". The replacement is also
                // stored back into mSignUpInfo.
                if (mSignUpInfo.getDesiredTrainPlace() == null) {
                    mSignUpInfo.setDesiredTrainPlace("");
                }
                mTxtAddress.setText(proviceInfo.getName() + cityInfo.getName() + districtInfo.getName() + mSignUpInfo.getDesiredTrainPlace());
            }
            if (!TextUtils.isEmpty(mSignUpInfo.getIdentity())) {
                mTxtIdCard.setText(mSignUpInfo.getIdentity());
            }
            if (!TextUtils.isEmpty(mSignUpInfo.getCreatedTime())) {
                mTxtTime.setText(mSignUpInfo.getCreatedTime());
            }
            // The amount follows the yuan sign as Java string conversion renders it, with no
            // formatting applied.
            mTxtPrice.setText("￥" + mSignUpInfo.getAmount());
            if (!TextUtils.isEmpty(mSignUpInfo.getClassName())) {
                mTxtClassName.setText(mSignUpInfo.getClassName());
            }
            // Only a missing URL changes this view; when a URL is present, the layout's own text
            // stays.
            if (TextUtils.isEmpty(mSignUpInfo.getLifePhotoURL())) {
                mTxtIdCardStatus.setText("未上传");
            }
            // Marked as not uploaded if either side of the ID card is missing, not only when both
            // are.
            if (TextUtils.isEmpty(mSignUpInfo.getSfzfmurl()) || TextUtils.isEmpty(mSignUpInfo.getSfzzmurl())) {
                mTxtPhontPic.setText("未上传");
            }
            // Statuses 0 and 1 show the pay button and status 2 hides it. Any other value leaves
            // its visibility unchanged.
            switch (mSignUpInfo.getStatus()) {
                case 0:
                    mTxtStatus.setText("未缴费");
                    mBtnPay.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mTxtStatus.setText("已交部分费用");
                    mBtnPay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mTxtStatus.setText("已缴费");
                    mBtnPay.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignored until a record has loaded. The network check runs first and shows a toast instead of
     * navigating. classId and registrationId are turned into strings with "" +, so the receiver
     * must read them as strings, while amount keeps its own type.
     */
    public void toPay(View view) {
        if (mSignUpInfo != null) {
            if (!NetWorkHelper.isNetworkAvailable(this, false)) {
                ToastUtils.centerToast(this, "网络异常,请检查网络");
            } else {
                Intent intent = new Intent(this, SignUpPayActivity.class);
                intent.putExtra("name", mSignUpInfo.getRealName());
                intent.putExtra("classId", "" + mSignUpInfo.getClassId());
                intent.putExtra("orderNo", mSignUpInfo.getOrderNo());
                intent.putExtra("registrationId", "" + mSignUpInfo.getId());
                intent.putExtra("amount", mSignUpInfo.getAmount());
                startActivity(intent);
            }
        }
    }

    /**
     * Reads data.promotionCode and data.amount from the reply. For code "X1" and amount 20.0, the
     * row reads the share prefix plus "X1" and "￥20.0". A non-success reply, an empty code, or any
     * exception such as a missing key hides the whole row.
     */
    Handler codeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject data = ((JSONObject) msg.obj).getJSONObject("data");
                    String promotionCode = data.getString("promotionCode");
                    double promotionAmount = data.getDouble("amount");
                    if (TextUtils.isEmpty(promotionCode)) {
                        mRlReduceCode.setVisibility(View.GONE);
                    } else {
                        mTxtReduceCode.setText("分享优惠码" + promotionCode);
                        mTxtReduceAmount.setText("￥" + promotionAmount);
                    }
                } else {
                    mRlReduceCode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mRlReduceCode.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        ;
    };
    /**
     * Dismisses the loading dialog before anything else, so it closes on both the success and
     * failure paths.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    mSignUpInfo = JSON.parseObject(jsonObject.getString("data"), SignUpInfo.class);
                    // initData runs before the scroll view becomes visible; if initData throws,
                    // the catch shows the no-registration text instead.
                    initData();
                    mMySignSV.setVisibility(View.VISIBLE);
                } else {
                    mNoSignTv.setVisibility(View.VISIBLE);
                    mMySignSV.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                mNoSignTv.setVisibility(View.VISIBLE);
                mMySignSV.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        ;
    };

    /**
     * The new dialog is stored in mKProgressHUD for handler to dismiss. The URL is the server_ip
     * resource followed by the endpoint path resource.
     */
    private void queryRegistrationByTrainee() {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        String queryRegistrationByTrainee = getString(R.string.server_ip) + getString(R.string.queryRegistrationByTrainee);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(queryRegistrationByTrainee, params, handler, 0);
    }

    private void queryReduceCode() {
        // Same request shape as the registration query, but no loading dialog is shown and the
        // reply goes to codeHandler.
        String queryRegistrationByTrainee = getString(R.string.server_ip) + getString(R.string.queryPromotionCodeAmount);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(queryRegistrationByTrainee, params, codeHandler, 0);
    }

    /**
     * EventBus calls this on the main thread for each posted SignUpEvent. Only the registration is
     * refetched; the promotion code is not.
     */
    public void onEventMainThread(SignUpEvent event) {
        queryRegistrationByTrainee();
    }

    public void toFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so that no further events reach this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
