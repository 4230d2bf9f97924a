/*
 * Shows one bill passed in the launching intent's extras under "billInfo". initWeight looks up the
 * views, then fills the amount, payment method, balance and pay time from the BillInfo. When the
 * bill carries a reservation id, it posts a query through VolleyService. The reply arrives on the
 * queryReservationInfo handler, which closes the progress dialog and fills the start time from the
 * returned order. Any exception while filling the screen closes the dialog and shows a failure
 * toast, and the fields already set stay in place.
 */
package com.renrifen.driving.personal.edition;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.BillInfo;
import com.renrifen.driving.personal.edition.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BillDetailActivity extends BaseActivity {

	private BillInfo mBillInfo;
	private TextView mTxtSubName ;
	private TextView mTxtStartTime ;
	private TextView mTxtAmount ;
	private TextView mTxtAmount2 ;
	private TextView mTxtMyAmount ;
	private TextView mTxtPayTime ;
	private TextView mTxtPayType;
	/**
	 * Payment icons; their bounds are set in initWeight because setCompoundDrawables draws a
	 * drawable at its own bounds, which are empty until set.
	 */
	private Drawable mWXDrawable;
	private Drawable mZFBDrawable;
	
	/**
	 * Rows and dividers hidden for type 1 bills, leaving only the mView1 row visible.
	 */
	private View mView1;
    private View mView2;
    private View mView3;
    private View mView4;
    private View mView5;
    
    private View mSplitView1;
    private View mSplitView2;
    private View mSplitView3;
    private View mSplitView4;
    
    private int mOrderId;
    
    private MyProgressDialog mMyProgressDialog;
    
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_bill_detail;
	}

	@Override
	public void initWeight() {
		mMyProgressDialog = new MyProgressDialog(this, "");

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
		mWXDrawable.setBounds(0, 0, mWXDrawable.getMinimumWidth(), mWXDrawable.getMinimumHeight());
		
		mZFBDrawable = getResources().getDrawable(R.drawable.pay_zhifubao);
		mZFBDrawable.setBounds(0, 0, mZFBDrawable.getMinimumWidth(), mZFBDrawable.getMinimumHeight());

		// Without extras or the billInfo key, the screen keeps its layout defaults and no request
		// is made.
		Bundle extras = getIntent().getExtras();
		if (null == extras) {
			return;
		}

		if( !extras.containsKey("billInfo") ){
			return ;
		}
		
		try {
			// A null or non-BillInfo value makes a later call throw, which the catch turns into
			// the failure toast.
			mBillInfo = (BillInfo) extras.getSerializable("billInfo");
			if(!TextUtils.isEmpty(mBillInfo.getName())){
				mTxtSubName.setText(mBillInfo.getName());
			}
			
			// Type 1 is shown with a plus sign in green and every other type with a minus sign in
			// red; for example, amount 50 with type 1 reads "+50元".
			if(mBillInfo.getType() == 1){
				mTxtAmount.setText("+"+mBillInfo.getAmount()+"元");
				mTxtAmount.setTextColor(getResources().getColor(R.color.green));
				
				this.mView1.setVisibility(View.VISIBLE);
				this.mView2.setVisibility(View.GONE);
				this.mView3.setVisibility(View.GONE);
				this.mView4.setVisibility(View.GONE);
				this.mView5.setVisibility(View.GONE);
				
				mSplitView1.setVisibility(View.GONE);
				mSplitView2.setVisibility(View.GONE);
				mSplitView3.setVisibility(View.GONE);
				mSplitView4.setVisibility(View.GONE);
				
				
			}else{
				mTxtAmount.setText("-"+mBillInfo.getAmount()+"元");
				mTxtAmount.setTextColor(getResources().getColor(R.color.red));
			}
			
			// The paymethod string must be a JSON object with an int "type"; if it is not, the
			// fields below stay unset and the failure toast appears.
			JSONObject payWay = new JSONObject(mBillInfo.getPaymethod());
			int type = payWay.getInt("type");
			// Types 2 and 3 get their own text and icon; every other value falls to default, which
			// sets the coupon text and clears any icon.
			switch (type) {
				default:
					mTxtPayType.setText("消费优惠码");
					mTxtPayType.setCompoundDrawables(null, null, null, null);
					break;
				case 2:
					mTxtPayType.setText("微信支付");
					mTxtPayType.setCompoundDrawables(mWXDrawable, null, null, null);
					break;
				case 3:
					mTxtPayType.setText("支付宝支付");
					mTxtPayType.setCompoundDrawables(mZFBDrawable, null, null, null);
					break;
			}
			
			
			mTxtAmount2.setText("-"+mBillInfo.getAmount()+"元");
			// mUserInfo is not null here, because BaseActivity.onCreate puts an empty UserInfo in
			// place before calling initWeight.
			mTxtMyAmount.setText(BaseApplication.mUserInfo.getBalance()+"元");
			mTxtPayTime.setText(mBillInfo.getPayTime());
			
			// Bills without reservation2 end here, so only the reservation query ever fills the
			// start time.
			if (TextUtils.isEmpty(mBillInfo.getReservation2())) {
				return;
			}
			JSONObject object = new JSONObject( mBillInfo.getReservation2() );
			mOrderId = object.getInt("id");
			
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);

			String historyUrl = getString(R.string.server_ip) + getString(R.string.queryReservationInfo);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", mOrderId+""));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(historyUrl, params, queryReservationInfo, 1);
			
		}catch (Exception e) {
			e.printStackTrace();
			if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
				mMyProgressDialog.dismiss();
			}
			Toast.makeText(this, "账单信息加载失败", Toast.LENGTH_SHORT).show();
			
		}
		
	}

	public void toFinish(View v) {
		this.finish();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so replies are handled there
	 * and can touch views directly.
	 */
	Handler queryReservationInfo = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                // Dismissed first, so the dialog closes on both success and failure replies.
                if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
                    mMyProgressDialog.dismiss();
                }

                // Only when arg1 is 1 is msg.obj read as a JSONObject whose "data" string is
                // parsed as an OrderInfo; other values leave the start time blank.
                if (msg.arg1 == 1) {

                    JSONObject object = (JSONObject) msg.obj;
                    String data = object.getString("data");
                    OrderInfo orderInfo = JSON.parseObject(data, OrderInfo.class);
                    // A null result or an id of 0 counts as no order, and the start time is left
                    // unchanged.
                    if(orderInfo == null || orderInfo.getId() == 0){
                    	return ;
                    }
                    
                    mTxtStartTime.setText(orderInfo.getTrainDate());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
