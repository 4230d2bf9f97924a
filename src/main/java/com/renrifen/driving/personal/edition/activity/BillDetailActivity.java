/*
 * Shows the details of one bill that arrives in the launching Intent as a Serializable BillInfo
 * under the key "billInfo". initWeight binds the views and fills the labels from that object, then
 * posts the bill id and the access token to the bill-detail endpoint. The queryReservationInfo
 * handler gets the response and overwrites the name and start-time labels. The loading HUD is
 * opened in initWeight just before the request and closed only in that handler, so both must stay
 * paired.
 */
package com.renrifen.driving.personal.edition.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.BillInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 账单明细
 *
 */
public class BillDetailActivity extends BaseActivity {

    private TextView mTxtSubName, mTxtStartTime;
    private TextView mTxtAmount, mTxtAmount2, mTxtMyAmount;
    private TextView mTxtPayTime, mTxtPayType;
    /**
     * Rows and separators that a type-1 bill hides; other bill types keep them as the layout
     * defines them.
     */
    private View mView1, mView2, mView3, mView4, mView5;
    private View mSplitView1, mSplitView2, mSplitView3, mSplitView4;

    private KProgressHUD mKProgressHUD;
    private BillInfo mBillInfo;
    private int mOrderId;

    /**
     * Payment icons for types 2 and 3, sized once in initWeight and reused for the pay-way label.
     */
    private Drawable mWXDrawable, mZFBDrawable;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_bill_detail;
    }

    /**
     * With no extras or no "billInfo" key, only view binding and icon setup happen: no labels are
     * filled and no request is sent.
     */
    @Override
    public void initWeight() {
        mTxtSubName = (TextView) findViewById(R.id.activity_my_bill_detail);
        mTxtStartTime = (TextView) findViewById(R.id.activity_my_bill_start_time);
        mTxtAmount = (TextView) findViewById(R.id.activity_my_bill_amount);
        mTxtAmount2 = (TextView) findViewById(R.id.activity_my_bill_amount_2);
        mTxtMyAmount = (TextView) findViewById(R.id.activity_my_bill_my_amount);
        mTxtPayTime = (TextView) findViewById(R.id.activity_my_bill_pay_time);
        mTxtPayType = (TextView) findViewById(R.id.activity_bill_detail_pay_way);
        mView1 = findViewById(R.id.activity_my_bill_inv);
        mView2 = findViewById(R.id.activity_my_bill_relative_1);
        mView3 = findViewById(R.id.activity_my_bill_relative_2);
        mView4 = findViewById(R.id.activity_my_bill_relative_4);
        mView5 = findViewById(R.id.activity_my_bill_relative_5);
        mSplitView1 = findViewById(R.id.activity_my_bill_split_1);
        mSplitView2 = findViewById(R.id.activity_my_bill_split_2);
        mSplitView3 = findViewById(R.id.activity_my_bill_split_4);
        mSplitView4 = findViewById(R.id.activity_my_bill_split_5);

        mWXDrawable = getResources().getDrawable(R.drawable.pay_weixinpay);
        // setCompoundDrawables draws with the drawable's own bounds, so without this call the icon
        // would get zero size; the intrinsic minimum size is used.
        mWXDrawable.setBounds(0, 0, mWXDrawable.getMinimumWidth(), mWXDrawable.getMinimumHeight());
        mZFBDrawable = getResources().getDrawable(R.drawable.pay_zhifubao);
        mZFBDrawable.setBounds(0, 0, mZFBDrawable.getMinimumWidth(), mZFBDrawable.getMinimumHeight());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean con = bundle.containsKey("billInfo");
            try {
                if (con) {
                    // Any exception from here on, such as a failed cast, a null name or bad
                    // paymethod JSON, jumps to the catch below. Labels not yet set stay empty and
                    // the detail request is never sent.
                    mBillInfo = (BillInfo) bundle.getSerializable("billInfo");
                    if (!TextUtils.isEmpty(mBillInfo.getName())) {
                        mTxtSubName.setText(mBillInfo.getName());
                    }
                    // Type 1 shows the amount as income in green, for example amount 50 gives
                    // "+50元", and collapses the other rows. Any other type shows "50元" in red and
                    // leaves the rows alone.
                    if (mBillInfo.getBillType() == 1) {
                        mTxtAmount.setText("+" + mBillInfo.getAmount() + "元");
                        mTxtAmount.setTextColor(getResources().getColor(R.color.green));
                        mView1.setVisibility(View.VISIBLE);
                        mView2.setVisibility(View.GONE);
                        mView3.setVisibility(View.GONE);
                        mView4.setVisibility(View.GONE);
                        mView5.setVisibility(View.GONE);
                        mSplitView1.setVisibility(View.GONE);
                        mSplitView2.setVisibility(View.GONE);
                        mSplitView3.setVisibility(View.GONE);
                        mSplitView4.setVisibility(View.GONE);
                    } else {
                        mTxtAmount.setText(mBillInfo.getAmount() + "元");
                        mTxtAmount.setTextColor(getResources().getColor(R.color.red));
                    }
                    // paymethod holds a JSON string whose int "type" picks the label. Types 2 and
                    // 3 get their own text and icon, any other value shows the personal-account
                    // text with the icons cleared. A missing "type" throws and skips everything
                    // below.
                    JSONObject obj = new JSONObject(mBillInfo.getPaymethod());
                    switch (obj.getInt("type")) {
                        case 2:
                            mTxtPayType.setText("微信支付");
                            mTxtPayType.setCompoundDrawables(mWXDrawable, null, null, null);
                            break;
                        case 3:
                            mTxtPayType.setText("支付宝支付");
                            mTxtPayType.setCompoundDrawables(mZFBDrawable, null, null, null);
                            break;
                        default:
                            mTxtPayType.setText("个人账户");
                            mTxtPayType.setCompoundDrawables(null, null, null, null);
                            break;
                    }
                    // This row always shows the amount with a minus sign, for example "-50元",
                    // whatever the bill type.
                    mTxtAmount2.setText("-" + mBillInfo.getAmount() + "元");
                    // The balance comes from the application-wide user info, not from the bill.
                    mTxtMyAmount.setText(BaseApplication.mUserInfo.getBalance() + "元");
                    mTxtPayTime.setText(mBillInfo.getPayTime());

                    mOrderId = mBillInfo.getId();

                    mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
                    String url = getString(R.string.server_ip) + getString(R.string.queryBillDetail);
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("id", "" + mOrderId));
                    params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
                    // The response goes to queryReservationInfo on the main thread's Handler.
                    VolleyService.doPost(url, params, queryReservationInfo, 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects arg1 to carry the success flag and obj to hold a JSONObject with a "data" object.
     * The HUD is dismissed before the flag is checked, so it closes on failure too.
     */
    Handler queryReservationInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                mKProgressHUD.dismiss();
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    jsonObject = jsonObject.getJSONObject("data");
                    // Both start empty, so if no branch below matches, the name set from the
                    // Intent is cleared along with the time. An exception, such as a missing
                    // "billType", leaves both labels unchanged.
                    String name = "", time = "";
                    // Bill type 8 wins over everything else. The remaining checks look for an
                    // object under each key, in this order, and the first match
                    // wins.
                    if (jsonObject.getInt("billType") == 8) {
                        name = "报名缴费";
                    } else if (jsonObject.optJSONObject("activityOrder") != null) {
                        // Title and start time both come from the nested "activity" object of the
                        // order.
                        name = jsonObject.getJSONObject("activityOrder").getJSONObject("activity").getString("title");
                        time = jsonObject.getJSONObject("activityOrder").getJSONObject("activity").getString("startTime");
                    } else if (jsonObject.optJSONObject("trainPlan") != null) {
                        // A train plan only supplies the time; the name is a fixed label.
                        time = jsonObject.getJSONObject("trainPlan").getString("serveTime");
                        name = "发布练车";
                    } else if (jsonObject.optJSONObject("reservation2") != null) {
                        name = jsonObject.getJSONObject("reservation2").getJSONObject("subjectInfo").getString("name");
                        time = jsonObject.getJSONObject("reservation2").getString("startTime");
                    }
                    mTxtSubName.setText(name);
                    mTxtStartTime.setText(time);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Click handler that takes a View and just closes the screen.
     */
    public void toFinish(View view) {
        finish();
    }
}
