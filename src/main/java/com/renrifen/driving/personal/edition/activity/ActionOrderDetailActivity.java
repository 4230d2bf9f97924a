/*
 * Shows one activity order fetched from the server by the id passed in the intent, and offers the
 * next step that fits its status. initWeight binds the views, registers with EventBus, shows a
 * loading HUD and posts the request; the handler parses the "data" field into an ActionOrderInfo
 * and UpdateData fills the screen. setStatus maps the numeric status to a label and a button
 * (refund, review, pay, or hidden), and setPayMethod picks which payment label is visible. An
 * ActionOrderDetailEvent of type 1 requests the order again so the screen refreshes, and onDestroy
 * unregisters from EventBus.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.ActionOrderDetailEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionBillInfo;
import com.renrifen.driving.personal.edition.model.ActionOrderInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ActionOrderDetailActivity extends BaseActivity {
	private TextView mStatusTv;
	private TextView mOrderNoTv;
	private TextView mSignTimeTv;
	private TextView mContactNameTv;
	private TextView mContactMobileTv;
	private TextView mContactAddressTv;
	private TextView mActionNameTv;
	private TextView mActionPriceTv;
	private TextView mAtionTimeTv;
	private TextView mActionPlaceTv;
	private TextView mRemarkTv;
	private TextView mAliPayTv;
	private TextView mWeiXinTv;
	private TextView mQijiaTv;
	private TextView mTotalAmountTv;
	private TextView mReduceTv;
	private TextView mLastPayTv;
	/**
	 * Replaced by each successful response; the button listeners read it at click time, so they
	 * act on the latest order.
	 */
	private ActionOrderInfo mActionOrderInfo;
	/**
	 * Numeric order status copied from the response; setStatus picks the label from it, and 8
	 * hides the payment sections.
	 */
	private int mStatus;
	private Button mBtn;
	private KProgressHUD mKProgressHUD;
    private ImageView mActionPhotoIv;
	/**
	 * Order id from the "id" extra, or 0 if it is absent; it is sent with each request and
	 * forwarded to the refund screen.
	 */
	private int id;

    @Override
	public int activityLayoutRes() {
		return R.layout.activity_action_order_detail;
	}

	@Override
	public void initWeight() {
		initView();
        // Registered before the first request so refresh events are received while this screen
        // lives; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
		getOrderDetailById();
	}

	private void initView() {
		id = getIntent().getIntExtra("id", 0);
		mStatusTv = (TextView) findViewById(R.id.tv_status);
		mOrderNoTv = (TextView) findViewById(R.id.tv_order_no);
		mSignTimeTv = (TextView) findViewById(R.id.tv_sign_time);
		mContactNameTv = (TextView) findViewById(R.id.tv_contact_name);
		mContactMobileTv = (TextView) findViewById(R.id.tv_contact_mobile);
		mContactAddressTv = (TextView) findViewById(R.id.tv_contact_address);
		mActionNameTv = (TextView) findViewById(R.id.tv_action_name);
		mActionPriceTv = (TextView) findViewById(R.id.tv_action_price);
		mAtionTimeTv = (TextView) findViewById(R.id.tv_action_time);
		mActionPlaceTv = (TextView) findViewById(R.id.tv_action_place);
		mRemarkTv = (TextView) findViewById(R.id.tv_remark);
		mAliPayTv = (TextView) findViewById(R.id.tv_zhifubao);
		mWeiXinTv = (TextView) findViewById(R.id.tv_weixin);
		mQijiaTv = (TextView) findViewById(R.id.tv_qijia);
		mTotalAmountTv = (TextView) findViewById(R.id.tv_total_amount);
		mReduceTv = (TextView) findViewById(R.id.tv_reduce);
		mLastPayTv = (TextView) findViewById(R.id.tv_last_pay);
		mBtn = (Button) findViewById(R.id.btn);
		mActionPhotoIv = (ImageView) findViewById(R.id.iv_action_image);
	}

	private void getOrderDetailById() {
		// The endpoint is the server_ip string followed by the queryMyActionDetail path string,
		// both taken from resources.
		String queryClaString = getString(R.string.server_ip)
				+ getString(R.string.queryMyActionDetail);
		List<NameValuePair> params = new ArrayList<>();
		// The stored token and the order id go as POST form fields; the reply is delivered to
		// handler.
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		params.add(new BasicNameValuePair("id", id + ""));
		VolleyService.doPost(queryClaString, params, handler, 0);
	}

	/**
	 * Created on the thread that builds the activity, so replies are handled on that looper and
	 * can update views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every reply, whether it succeeded or not.
			mKProgressHUD.dismiss();
			try {
				// Any reply other than VolleyService.SUCCESS shows a failure toast and leaves the
				// screen as it was.
				if (msg.arg1 == VolleyService.SUCCESS) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					mActionOrderInfo = JSON.parseObject(
							jsonObject.getString("data"),
							ActionOrderInfo.class);
					UpdateData();
				} else {
					ToastUtils.centerToast(ActionOrderDetailActivity.this, "获取订单详情失败");
				}
			} catch (Exception e) {
				// Parse or display errors are only printed, so a bad payload can leave the views
				// partly filled.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 更新界面订单数据
	 */
	private void UpdateData() {
		// Status is stored first so that setStatus and the branch further down see the new value.
		mStatus = mActionOrderInfo.getStatus();
		setStatus();
		mOrderNoTv.setText(mActionOrderInfo.getOrderNo());
		mSignTimeTv.setText(mActionOrderInfo.getCreatedTime());
		mContactNameTv.setText(mActionOrderInfo.getContactName());
		mContactMobileTv.setText(mActionOrderInfo.getContactTel());
		// Province, city, district and place are joined with no separator.
		mContactAddressTv.setText(mActionOrderInfo.getContactProviceName()
				+ mActionOrderInfo.getContactCityName()
				+ mActionOrderInfo.getContactDistrictName()
				+ mActionOrderInfo.getContactPlace());
		mActionNameTv.setText(mActionOrderInfo.getActivity().getTitle());

        ImageLoaderUtils.loadImage(this, mActionOrderInfo.getActivity().getPhotoURL(), mActionPhotoIv, R.drawable.bg_holder);
		// With amount 50 and count 2 this renders a red "¥50" followed by spaces, "*" and "2".
		String price = "<font color=\"#FF0000\">" + "¥"
				+ mActionOrderInfo.getActivity().getAmount()
				+ "</font> &nbsp;&nbsp;*&nbsp;" + mActionOrderInfo.getCount();
		mActionPriceTv.setText(Html.fromHtml(price));
		mAtionTimeTv.setText(mActionOrderInfo.getActivity().getStartTime()
				+ "至" + mActionOrderInfo.getActivity().getEndTime());
		mActionPlaceTv.setText(mActionOrderInfo.getActivity()
				.getActivityPlace());
		// A null or empty remark shows 无 instead.
		if (mActionOrderInfo.getRemark() != null
				&& !mActionOrderInfo.getRemark().equals("")) {
			mRemarkTv.setText(mActionOrderInfo.getRemark());
		} else {
			mRemarkTv.setText("无");
		}
		// Only status 8 hides the payment method and amount rows; every other status fills and
		// shows them.
		if (mStatus != 8) {
			setPayMethod();
			findViewById(R.id.rl_pay_method).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_pay_amount).setVisibility(View.VISIBLE);
			mTotalAmountTv.setText("¥" + mActionOrderInfo.getAmount());
			// Rounded to three decimals; with pay amount 80 and amount 100, (80-100)*1000 =
			// -20000, rounded and divided back to -20.0.
			float reduce = Math.round((mActionOrderInfo.getPayAmount() - mActionOrderInfo
					.getAmount()) * 1000) / 1000.0f;
			mReduceTv.setText("¥" + reduce);
			mLastPayTv.setText("¥" + mActionOrderInfo.getPayAmount());
		} else {
			// Unpaid orders show only the total amount.
			mTotalAmountTv.setText("¥" + mActionOrderInfo.getAmount());
			// 隐藏支付信息的界面
			findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
			findViewById(R.id.rl_pay_amount).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置订单支付类型
	 */
	private void setPayMethod() {
		// 判断是否为零钱支付
		if (mActionOrderInfo.getPayAmount() != 0) {
			// 查看订单的支付记录
			if (mActionOrderInfo.getBillList() != null
					&& mActionOrderInfo.getBillList().size() > 0) {
				List<ActionBillInfo> list = mActionOrderInfo.getBillList();
				// Each bill overwrites the labels, so the last bill of type 3 or 2 decides which
				// one shows; other types change nothing and leave the layout's visibility as it
				// is.
				for (ActionBillInfo actionBillInfo : list) {
					if (actionBillInfo.getPaymethod().getType() == 3) {
						mAliPayTv.setVisibility(View.VISIBLE);
						mWeiXinTv.setVisibility(View.GONE);
						mQijiaTv.setVisibility(View.GONE);
					} else if (actionBillInfo.getPaymethod().getType() == 2) {
						mAliPayTv.setVisibility(View.GONE);
						mWeiXinTv.setVisibility(View.VISIBLE);
						mQijiaTv.setVisibility(View.GONE);
					}
				}
			}
		} else {
			// A pay amount of zero shows only mQijiaTv and hides the other two labels.
			mAliPayTv.setVisibility(View.GONE);
			mWeiXinTv.setVisibility(View.GONE);
			mQijiaTv.setVisibility(View.VISIBLE);
		}

	}

	public void toFinish(View view) {
		finish();
	}

	/**
	 * 设置订单状态
	 */
	private void setStatus() {
		// Each case sets the status label and either sets up mBtn or hides it; an unlisted status
		// leaves both as the layout defines them.
		switch (mStatus) {
		case 1:
			mStatusTv.setText("已报名");
			// 申请退款
			mBtn.setText("申请退款");
			// Opens ApplyRefundActivity with the order id.
			mBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionOrderDetailActivity.this,
							ApplyRefundActivity.class);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
			break;
		case 2:
			mStatusTv.setText("进行中");
			mBtn.setVisibility(View.GONE);
			break;
		case 3:
			mStatusTv.setText("已参加");
			// 评价跳转到评论页面
			mBtn.setText("评价");
			mBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionOrderDetailActivity.this,
							JudgeActionActivity.class);

                    // The review screen gets the order's activity and the order id.
                    intent.putExtra("actionInfo", mActionOrderInfo.getActivity());
                    intent.putExtra("activityOrderId", mActionOrderInfo.getId());
                    startActivity(intent);
				}
			});
			break;
		case 4:
		// Statuses 4 and 7 share the same completed label.
		case 7:
			mStatusTv.setText("已完成");
			mBtn.setVisibility(View.GONE);
			break;
		case 5:
			mStatusTv.setText("退款中");
			mBtn.setVisibility(View.GONE);
			break;
		case 6:
			mStatusTv.setText("已退款");
			mBtn.setVisibility(View.GONE);
			break;
		case 8:
			mStatusTv.setText("未付款");
			mBtn.setText("付款");
			mBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActionOrderDetailActivity.this,
							ActionPayChooseActivity.class);
					// The whole order goes to ActionPayChooseActivity under the "ActionOrderInfo"
					// key.
					intent.putExtra("ActionOrderInfo", mActionOrderInfo);
					startActivity(intent);
				}
			});
			break;
		case 9:
			mStatusTv.setText("已取消");
			mBtn.setVisibility(View.GONE);
			break;
		case 11:
			mStatusTv.setText("已过期");
			mBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so no further events are delivered to this screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus delivers this on the main thread; type 1 fetches the order again without showing
	 * the HUD again, and other types are ignored.
	 */
	public void onEventMainThread(ActionOrderDetailEvent actionOrderDetailEvent) {
		switch (actionOrderDetailEvent.getType()) {
		// 更新订单详情数据
		case 1:
			getOrderDetailById();
			break;
		default:
			break;
		}

	}
}
