/*
 * Lets a user sign up for an activity passed in the intent as actionInfo, choose a count, a
 * contact and a payment method, and pay. The count and the balance checkbox feed setReduce, which
 * splits the total into a balance offset and a remaining amount shown in two labels. toPay posts
 * the order through commitPay. handler then reads the server's payAmount and either opens the
 * order detail when it is zero or hands off to Alipay (answered in mHandler) or to a WeChat prepay
 * task. A balance query started in initWeight refreshes mBalance and recomputes the totals when it
 * returns.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.event.PayEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.model.ContactInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.alipay.AliPayUtil;
import com.renrifen.driving.personal.edition.util.alipay.PayResult;
import com.renrifen.driving.personal.edition.util.weixinpay.GetPrepayIdTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ActionSignUpActivity extends BaseActivity {

	private TextView mPayZhifubaoTv;
	private TextView mPayWeixinTv;
	private TextView mContactName;
	private ImageView mActionImage;
	private TextView mActionTitle;
	private TextView mActionPrice;
	private TextView mActionSignCount;
	private EditText mActionMarks;
	private TextView mTotalAmount;
	private CheckBox mCheckBox;
	private TextView mActionReduce;
	private TextView mPayAmount1;
	private TextView mPayAmount2;
	private ActionInfo mActionInfo;
	/**
	 * Sent to the server as paymethod. It starts at 3 (Alipay), and the pay-style dialog sets it to 3
	 * or 2 (WeChat).
	 */
	private int mPayStyle = 3;
	private ContactInfo mContactInfo;
	private KProgressHUD mKProgressHUD;
	private static final int REQUEST_CODE = 9999;
	/**
	 * Public static handle to the live instance, set in initWeight and cleared in onDestroy only
	 * if it still refers to this one, so an older instance being destroyed does not clear a newer
	 * one.
	 */
	public static Activity mActionSignUpActivity;
	private float mBalance;
	/**
	 * Number of sign-ups; it starts at 1 and toSubtract never lets it drop below 1.
	 */
	private int mCount = 1;
	/**
	 * mTotalPay is price times count, mReduce the part taken from the balance, and mPayLast what
	 * remains to pay; setReduce keeps mReduce plus mPayLast equal to mTotalPay, up to rounding.
	 */
	private float mTotalPay;
	private float mPayLast;
	private float mReduce;
	/**
	 * Set true once the server accepts an order; after that toPay refuses to submit again from
	 * this screen.
	 */
	public boolean isRepeatCommit;
	/**
	 * Server order id from the last accepted submission, passed as the id extra to the order
	 * detail screen.
	 */
	public static int mOrderNo;
	/**
	 * The orderNo string from the server, passed as the trade number to both payment providers.
	 */
	private String mTradeNo;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_action_sign_up;
	}

	@Override
	public void initWeight() {
		mActionSignUpActivity = this;
		EventBus.getDefault().register(this);
		mActionInfo = (ActionInfo) getIntent().getSerializableExtra("actionInfo");
		// The first totals use this cached user balance until queryTrainingBalance returns a fresh
		// one.
		mBalance = BaseApplication.mUserInfo.getBalance();

		mPayZhifubaoTv = (TextView) findViewById(R.id.tv_pay_zhifubao);
		mPayWeixinTv = (TextView) findViewById(R.id.tv_pay_weixin);
		mContactName = (TextView) findViewById(R.id.tv_contact_name);// 联系人
		mActionImage = (ImageView) findViewById(R.id.iv_action_image);// 活动图片
		mActionTitle = (TextView) findViewById(R.id.tv_action_title);// 活动标题
		mActionPrice = (TextView) findViewById(R.id.tv_action_price);// 活动价格
		mActionSignCount = (TextView) findViewById(R.id.tv_sign_count);// 报名个数
		mActionMarks = (EditText) findViewById(R.id.et_sign_marks);// 备注
		mTotalAmount = (TextView) findViewById(R.id.tv_total_amount);// 总金额
		mCheckBox = (CheckBox) findViewById(R.id.ckb_balance);// 个人账户
		mActionReduce = (TextView) findViewById(R.id.tv_reduce);// 抵消
		mPayAmount1 = (TextView) findViewById(R.id.tv_pay_amount1);
		mPayAmount2 = (TextView) findViewById(R.id.tv_pay_amount2);

		// The checkbox is checked inside initData before its listener is attached below, so
		// initData calls setReduce itself instead of relying on the listener.
		initData();
		// This runs after initData, and its handler relabels the checkbox and recomputes the
		// offset from the refreshed balance.
		queryTrainingBalance();// 刷新余额
		// 设置监听
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking applies the balance offset; unchecking makes the offset zero and the
				// whole total due.
				if (isChecked) {
					setReduce();
				} else {
					mReduce = 0;
					mActionReduce.setText("￥" + mReduce);
					mPayLast = mTotalPay;
				}
				mPayAmount1.setText("￥" + mPayLast);
				mPayAmount2.setText("￥" + mPayLast);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		ImageLoaderUtils.loadImage(this, mActionInfo.getPhotoURL(), mActionImage, R.drawable.bg_holder);
		mActionTitle.setText(mActionInfo.getTitle());// 标题
		String priceStr = "价格:<font color=\"#FF0000\">" + "￥" + mActionInfo.getAmount() + "</font>";
		mActionPrice.setText(Html.fromHtml(priceStr));// 价格
		mActionSignCount.setText(mCount + "");// 个数
		// The count is 1 at this point, so the total is just the unit amount.
		mTotalPay = mActionInfo.getAmount();// 总支付
		mTotalAmount.setText("￥" + mTotalPay);// 总金额
		// 设置余额
		mCheckBox.setChecked(true);
		mCheckBox.setText("个人账户(" + mBalance + "):");
		// 设置抵消
		setReduce();
		mPayAmount1.setText("￥" + mPayLast);
		mPayAmount2.setText("￥" + mPayLast);
	}

	/**
	 * 查询余额
	 */
	private void queryTrainingBalance() {
		String url = getString(R.string.server_ip) + getString(R.string.queryTrainingBalance);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		VolleyService.doPost(url, params, queryBalanceHandler, 2);
	}

	/**
	 * 设置抵消
	 */
	private void setReduce() {
		// Three cases: no balance pays the full total, a balance covering the total pays 0, and
		// otherwise the balance is used up and the rest is paid. This reads mBalance, which is set
		// in initWeight and refreshed by queryBalanceHandler.
		if (mBalance == 0) {
			mReduce = 0;
			mActionReduce.setText("￥0.00");
			mPayLast = mTotalPay;
		} else if (mBalance >= mTotalPay) {
			mReduce = mTotalPay;
			mActionReduce.setText("￥-" + mReduce);
			mPayLast = 0;
		} else {
			mReduce = mBalance;
			// Rounds to three decimals to trim float error. For example, a total of 50 with a
			// balance of 30 gives an offset of 30 and 20 to pay; a balance of 80 would take the
			// branch above, giving an offset of 50 and 0 to pay.
			mPayLast = Math.round((mTotalPay - mBalance) * 1000) / 1000.0F;
			mActionReduce.setText("￥-" + mBalance);
		}
	}

	/**
	 * 刷新数据
	 */
	private void updateData() {
		// Rounds price times count to three decimals, so a float product such as 59.969997 becomes
		// 59.97.
		mTotalPay = Math.round(mActionInfo.getAmount() * mCount * 1000) / 1000.0F;// 总支付
		// 设置抵消
		setReduce();
		// When the box is unchecked, the offset from the setReduce call above is replaced by zero
		// and the whole total is due.
		if (mCheckBox.isChecked()) {
			setReduce();
		} else {
			mReduce = 0;
			mActionReduce.setText("￥" + mReduce);
			mPayLast = mTotalPay;
		}
		mActionSignCount.setText(mCount + "");
		mTotalAmount.setText("￥" + mTotalPay);// 总金额
		mPayAmount1.setText("￥" + mPayLast);
		mPayAmount2.setText("￥" + mPayLast);
	}

	/**
	 * 加一
	 * 
	 * @param view
	 */
	public void toAdd(View view) {
		mCount++;
		updateData();

	}

	/**
	 * 减一
	 * 
	 * @param view
	 */
	public void toSubtract(View view) {
		// Keeps the count at 1 or more; at 1 the tap does nothing.
		if (mCount > 1) {
			mCount--;
			updateData();
		}

	}

	/**
	 * 完成
	 * 
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	/**
	 * 添加联系人
	 * 
	 * @param view
	 */
	public void toAddContactStyle(View view) {
		Intent intent = new Intent(this, ContactListActivity.class);
		// The chosen contact comes back in onActivityResult under this request code.
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 发起支付
	 * 
	 * @param view
	 */
	public void toPay(View view) {
		// A contact must be chosen first; after one accepted order, isRepeatCommit blocks every
		// further submission.
		if (mContactInfo == null) {
			ToastUtils.centerToast(this, "请选择联系人");
		} else {
			if (isRepeatCommit) {
				ToastUtils.centerToast(this, "订单重复提交");
				return;
			}
			commitPay();
		}
	}

	/**
	 * 提交订单
	 */
	private void commitPay() {
		// The loading dialog is dismissed in handler once the response arrives.
		mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
		String queryClaString = getString(R.string.server_ip) + getString(R.string.signUpAction);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		params.add(new BasicNameValuePair("contactName", mContactInfo.getContactName()));
		params.add(new BasicNameValuePair("contactTel", mContactInfo.getContactTel()));
		params.add(new BasicNameValuePair("contactProvice", mContactInfo.getContactProvice() + ""));
		params.add(new BasicNameValuePair("contactCity", mContactInfo.getContactCity() + ""));
		params.add(new BasicNameValuePair("contactDistrict", mContactInfo.getContactDistrict() + ""));
		params.add(new BasicNameValuePair("contactPlace", mContactInfo.getContactPlace()));
		params.add(new BasicNameValuePair("activityId", mActionInfo.getId() + ""));
		params.add(new BasicNameValuePair("remark", mActionMarks.getText().toString()));
		params.add(new BasicNameValuePair("count", mCount + ""));
		// isUserPay tells the server whether to apply the account balance; the amount actually
		// charged comes back as payAmount rather than from mPayLast.
		params.add(new BasicNameValuePair("isUserPay", mCheckBox.isChecked() ? "true" : "false"));
		params.add(new BasicNameValuePair("paymethod", mPayStyle + ""));
		VolleyService.doPost(queryClaString, params, handler, 0);
	}

	/**
	 * 报名成功 跳到订单详情页面
	 */
	public void toActionOrderDetail() {
		Intent intent = new Intent(this, ActionOrderDetailActivity.class);
		// mOrderNo must already be set by handler from the order response.
		intent.putExtra("id", mOrderNo);
		startActivity(intent);
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The HUD is dismissed for every response, whether it succeeded or failed.
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					// The flag is set before parsing, so it stays set even if a field below is
					// missing and the exception is only printed.
					isRepeatCommit = true;
					JSONObject jsonObject = (JSONObject) msg.obj;
					double price = jsonObject.getJSONObject("data").getDouble("payAmount");// 支付金额
					mOrderNo = jsonObject.getJSONObject("data").getInt("activityOrderId");
					mTradeNo = jsonObject.getJSONObject("data").getString("orderNo");

					// A zero payAmount leaves nothing to pay through a provider, so the order
					// detail opens directly.
					if (price == 0) {
						ToastUtils.centerToast(ActionSignUpActivity.this, "支付成功");
						toActionOrderDetail();
						finish();
					} else {
						// A mPayStyle of 3 goes to Alipay, whose result arrives in mHandler; any
						// other value goes to WeChat through GetPrepayIdTask.
						if (mPayStyle == 3) {
							String callbackUrl = getString(R.string.server_ip) + Config.ALIPAY_CALLBACKURL_ACTION;
							AliPayUtil.sendToAliPay(price, mHandler, ActionSignUpActivity.this, callbackUrl, "起驾活动报名缴费", mTradeNo);
						} else {
							BaseApplication.mCallbackType = 3;
							String callbackUrl = getString(R.string.server_ip) + Config.WX_CALLBACKURL_ACTION;
							// The task receives this activity and the server trade number; unlike
							// the Alipay branch, no handler is passed in.
							GetPrepayIdTask getPrepayIdTask = new GetPrepayIdTask(price, ActionSignUpActivity.this,
									mTradeNo, callbackUrl, "起驾活动报名缴费");
							getPrepayIdTask.execute();
						}
					}
				} else {
					ToastUtils.centerToast(ActionSignUpActivity.this, "获取实际支付金额失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 支付宝
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the raw result string from the Alipay call, which PayResult parses.
			PayResult payResult = new PayResult((String) msg.obj);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			payResult.getResult();
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功

			if (TextUtils.equals(resultStatus, "9000")) {
				// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
				Toast.makeText(ActionSignUpActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// 该笔订单真实的支付结果，需要依赖服务端的异步通知。
				Toast.makeText(ActionSignUpActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
			} else {
				// 该笔订单支付失败
				Toast.makeText(ActionSignUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
			// The order detail opens whatever the status, since the order already exists on the
			// server.
			toActionOrderDetail();// 跳到订单详情
		};

	};

	Handler queryBalanceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (VolleyService.SUCCESS == msg.arg1) {
					JSONObject json = (JSONObject) msg.obj;
					// Only a successful reply changes the balance; on failure, the label and
					// totals keep the cached value.
					mBalance = (float) json.getDouble("data");
					mCheckBox.setText("个人账户(" + json.getDouble("data") + "):");
					// updateData recomputes the total, the offset and the amount due from the new
					// balance.
					updateData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initWeight so the bus stops delivering events to this
		// finished activity.
		EventBus.getDefault().unregister(this);
		if (mActionSignUpActivity == this) {
			mActionSignUpActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * greenrobot EventBus calls this on the main thread for each PayEvent posted while the
	 * activity is registered; only type 1002 opens the order detail.
	 */
	public void onEventMainThread(PayEvent event) {
		switch (event.getType()) {
		case 1002:
			toActionOrderDetail();// 跳到订单详情
			break;
		default:
			break;
		}
	}

	public void toChoicePayStyle(View view) {
		buildDialog();
	}

	private void buildDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_choice_pay_style, null);
		// A bottom sheet listing the two payment methods; a choice sets mPayStyle and shows only
		// the matching label on the screen.
		final Dialog dialog = new Dialog(this, R.style.action_sheet);

		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);

		dialogView.findViewById(R.id.rl_zhifubao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mPayStyle = 3;
				mPayZhifubaoTv.setVisibility(View.VISIBLE);
				mPayWeixinTv.setVisibility(View.GONE);
			}
		});
		dialogView.findViewById(R.id.rl_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				mPayStyle = 2;
				mPayWeixinTv.setVisibility(View.VISIBLE);
				mPayZhifubaoTv.setVisibility(View.GONE);
			}
		});
		dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int screenW = ScreenUtils.getScreenWidth(this);
		// The dialog spans the full screen width and is anchored to the bottom edge.
		lp.width = screenW;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.action_sheet_animation);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result from the contact list is read; a cancelled pick leaves any
		// earlier contact in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE:
				// 回显
				mContactInfo = (ContactInfo) data.getSerializableExtra("contactInfo");
				mContactName.setText(mContactInfo.getContactName());

				break;

			default:
				break;
			}
		}
	}

	public String getGradeNo() {
		// 商户订单号：时间戳加四位随机数
		String out_trade_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// A random integer from 1000 to 9999, so the result is a 14-digit timestamp followed by
		// four digits, 18 characters in all.
		int i = (int) (Math.random() * 9000 + 1000);
		out_trade_no = out_trade_no + i;
		return out_trade_no;
	}

}
