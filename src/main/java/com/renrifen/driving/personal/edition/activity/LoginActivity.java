/*
 * Logs a user in with a phone number and an SMS verification code. The get-code click checks the
 * number, starts a 60-second countdown on the get-code view and posts the number to the
 * verification endpoint, whose reply goes to `validPhone`. The login click checks the number and
 * code, shows a progress HUD and posts the number, code, license type and city name. Its reply
 * reaches `handler`, which saves the token and then sends a second request through the same
 * handler for the user's training info. That second reply is parsed into a `UserInfo`, stored
 * through `DaoSession`, and the screen finishes and posts `MainEvent(1)`.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.KeyboardUtil;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener{
	/**
	 * Request tags passed to `VolleyService.doPost`; `handler` switches on `msg.arg2` against
	 * `LOGIN_RESULT` and `UPDATE_USER_INFO`, while `validPhone` ignores the tag.
	 */
	private static final int GET_VER_CODE_RESULT = 1;
	private static final int LOGIN_RESULT = 2;
	private static final int UPDATE_USER_INFO = 3;
	private TextView mTxtGetCode;
	private TextView mTxtDrivingType;
	private Button mLoginBtn;
	
	private TextView mTxtPhone;
	private TextView mTxtCode;
	
	/**
	 * Written on each get-code or login click and read back by `handler` when saving "telephone",
	 * so it holds the number from the latest click.
	 */
	private String mStrPhone;
	private String mStrCode;
	/**
	 * Stays null until a type is picked in the dialog; login then sends "1".
	 */
	private String mStrType;
	private KProgressHUD mKProgressHUD;
	/**
	 * Parallel to `mStType`: the dialog position indexes both, mapping a label to the code sent to
	 * the server.
	 */
	private int[] mIntType;
	private String[] mStType;
	private RelativeLayout mRelativeLayout;
	/**
	 * Set only once a code request has been sent; cancelled in `onDestroy` so ticks stop updating
	 * the view after the activity is gone.
	 */
	private TimeCount mTimeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		getView();
	}
	
	@Override
	protected void onDestroy() {
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}
	
	private void getView(){
		mTxtPhone = (TextView) findViewById(R.id.login_phone);
		mTxtCode = (TextView) findViewById(R.id.login_ver_code);
		mTxtGetCode = (TextView) findViewById(R.id.login_get_ver_code);
		mTxtDrivingType = (TextView) findViewById(R.id.login_driving);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRelativeLayout=(RelativeLayout) findViewById(R.id.activity_login_relative);
		mRelativeLayout.setOnClickListener(this);
		mTxtDrivingType.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mTxtGetCode.setOnClickListener(this);
		
		mStType=new String[]{"C1手动挡","C2自动挡"};
		mIntType=new int[]{1,2};
	}

	/**
	 * 登录返回
	 */
	Handler handler = new Handler() {
		// Serves both login steps. msg.arg1 == VolleyService.SUCCESS means success. Any other value, or any exception
		// such as a missing "access_token", shows the failure toast. The progress dialog is
		// dismissed first so a failure never leaves it showing.
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					switch (msg.arg2) {
					case LOGIN_RESULT:
						JSONObject json = (JSONObject) msg.obj;
						// The token is persisted for later launches and also kept in
						// `BaseApplication.TOKEN`, which the follow-up request below reads at
						// once.
						SharedPreferencesUtil.setStringPreferences(LoginActivity.this, "token", json.getString("access_token"));
						SharedPreferencesUtil.setStringPreferences(LoginActivity.this, "telephone", mStrPhone);
						BaseApplication.TOKEN=json.getString("access_token");
						
						String url = getString(R.string.server_ip) + getString(R.string.queryTrainInfo);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
						// Reuses `handler`, so this reply comes back into the `UPDATE_USER_INFO`
						// case.
						VolleyService.doPost(url, params, handler, UPDATE_USER_INFO);
						break;
					case UPDATE_USER_INFO:
						mKProgressHUD.dismiss();
						// The "data" field is read as a JSON string and mapped by fastjson onto
						// `UserInfo`.
						BaseApplication.mUserInfo = JSON.parseObject(((JSONObject) msg.obj).getString("data"), UserInfo.class);
						
						DaoSession.getInstance(LoginActivity.this).insert("UserInfo", UserInfo.class, BaseApplication.mUserInfo);
						
						finish();
						EventBus.getDefault().post(new MainEvent(1));
						break;
					default:
						break;
					}
				} else {
					ToastUtils.centerToast(LoginActivity.this, "登录失败");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(LoginActivity.this, "登录失败");
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 获取验证码返回
	 */
	Handler validPhone=new Handler(){
		public void handleMessage(Message msg){
			try {
				JSONObject json= (JSONObject)msg.obj;
				// A reply without a "code" field, or with no object, lands in the catch and shows
				// the failure toast; the countdown keeps running either way.
				int code=json.getInt("code");
				// Only code 118 gets a message; any other code shows nothing.
				if(code==118){
					ToastUtils.centerToast(LoginActivity.this, "获取验证码数量达到上限");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(LoginActivity.this, "获取验证码失败");
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the root layout falls through and opens the same type dialog.
			case R.id.activity_login_relative:
			case R.id.login_driving:
				final DrivingTypeDialog drivingTypeDialog=new DrivingTypeDialog(this, mStType);
				drivingTypeDialog.show();
				drivingTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface arg0) {
						// Position -1 means the dialog closed with no choice, so the previous
						// selection is kept.
						if(drivingTypeDialog.mPosition!=-1){
							mTxtDrivingType.setText(mStType[drivingTypeDialog.mPosition]);
							// For example, position 1 shows "C2自动挡" and sets `mStrType` to "2".
							mStrType=mIntType[drivingTypeDialog.mPosition]+"";
						}
					}
				});
				break;
			case R.id.login_get_ver_code:
				mStrPhone = mTxtPhone.getText().toString().trim();
				if (TextUtils.isEmpty(mStrPhone)) {
					ToastUtils.centerToast(this, "请输入手机号码");
				} else if (mStrPhone.length() != 11) {
					ToastUtils.centerToast(this, "请输入正确的手机号码");
				} else {
					// The `TimeCount` constructor makes the view unclickable at once, so no second
					// request can be sent until `onFinish` enables it again.
					mTimeCount = new TimeCount(60000, 1000, mTxtGetCode);
					mTimeCount.start();
					String url = getString(R.string.server_ip)	+ getString(R.string.validPhone);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("tel", mStrPhone));
					VolleyService.doPost(url, params, validPhone, GET_VER_CODE_RESULT);
				}
				break;
			case R.id.login_btn:
				mStrPhone = mTxtPhone.getText().toString().trim();
				mStrCode = mTxtCode.getText().toString().trim();
				
				if (TextUtils.isEmpty(mStrPhone)) {
					ToastUtils.centerToast(this, "请输入手机号码");
				} else if (mStrPhone.length() != 11) {
					ToastUtils.centerToast(this, "请输入正确的手机号码");
				} else if (TextUtils.isEmpty(mStrCode)) {
					ToastUtils.centerToast(this, "请输入验证码");
				} else {
						String address;
						// Falls back to a fixed city name when no city info has been loaded.
						if(BaseApplication.mCityInfo==null){
							address="深圳市";
						}else{
							address=BaseApplication.mCityInfo.getName();
						}
						KeyboardUtil.closeInputMethod(this);
						mKProgressHUD = KProgressUtil.showLoadingDialog(this, "登录中");
						String url = getString(R.string.server_ip) + getString(R.string.loginApi);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("tel", mStrPhone));
						params.add(new BasicNameValuePair("validCode", mStrCode));
						params.add(new BasicNameValuePair("drivingLicenseType", mStrType == null ? "1" : mStrType));
						params.add(new BasicNameValuePair("cityName", address));
						VolleyService.doPost(url, params, handler, LOGIN_RESULT);
				}
				break;

			default:
				break;
			}
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void toFinish(View view) {
		finish();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		TextView btn = null;

		/**
		 * Disables and greys the view in the constructor, before `start()` is called.
		 */
		public TimeCount(long millisInFuture, long countDownInterval,TextView btn) {
			super(millisInFuture, countDownInterval);
			this.btn = btn;
			btn.setClickable(false);
			btn.setTextColor(getResources().getColor(R.color.text_color_66));
		}

		public void onFinish() {// 计时完毕时触发
			btn.setText("重新获取");
			btn.setTextColor(getResources().getColor(R.color.text_color_33));
			btn.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Whole seconds left are formatted into the string resource; for example, 42500 ms
			// shows 42.
			btn.setText(String.format(getString(R.string.get_ver_code_again), millisUntilFinished / 1000));
		}
	}
}
