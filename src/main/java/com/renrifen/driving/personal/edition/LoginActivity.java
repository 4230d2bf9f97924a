/*
 * Signs a user in with a phone number and a one-time code. Tapping the get-code view checks the
 * number, starts a 60-second countdown on that view and posts the number to the validPhone
 * endpoint. The login button posts the number and code and waits behind a progress dialog. Replies
 * come back through the two Handlers, which read the request code given to VolleyService.dopost
 * from msg.arg2 and treat msg.arg1 equal to 1 as success. A successful login stores the token,
 * then sends a second request for the user's info; only when that returns is the user set, the
 * activity closed and a MainEvent posted.
 */
package com.renrifen.driving.personal.edition;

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
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.model.UserInfo;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The Handlers below are anonymous inner classes that hold this activity, and this annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener{
	/**
	 * Request codes passed as the last argument of VolleyService.dopost and matched against
	 * msg.arg2 in the handlers.
	 */
	private static final int GET_VER_CODE_RESULT=1;
	private static final int LOGIN_RESULT=2;
	private static final int UPDATE_USER_INFO = 3;
	private TextView mTxtPhone;
	private TextView mTxtCode;
	private TextView mTxtGetCode;
	private TextView mTxtDrivingType;
	//登录
	private Button mLoginBtn;
	/**
	 * Holds the number as last read from the field; the login handler saves this value as the
	 * telephone preference.
	 */
	private String mStrPhone;
	private String mStrCode;
	/**
	 * License code chosen in the picker, taken from mIntType and stored as text; it stays null
	 * until a choice is made.
	 */
	private String mStrType;
	//驾照类型列表
	private String[] mStType;
	/**
	 * Parallel to mStType: a picker position i selects both the label mStType[i] and the code
	 * mIntType[i].
	 */
	private int[] mIntType;
	
	private RelativeLayout mRelativeLayout;
	private MyProgressDialog mMyProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, so view lookup and the dialog come after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		getView();
		mMyProgressDialog=new MyProgressDialog(this, "");
	}

	private void getView(){
		mTxtPhone=(TextView)findViewById(R.id.login_phone);
		mTxtCode=(TextView)findViewById(R.id.login_ver_code);
		mTxtGetCode=(TextView)findViewById(R.id.login_get_ver_code);
		mTxtDrivingType=(TextView)findViewById(R.id.login_driving);
		mLoginBtn=(Button)findViewById(R.id.login_btn);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.activity_login_relative);
		mRelativeLayout.setOnClickListener(this);
		mTxtDrivingType.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mTxtGetCode.setOnClickListener(this);
		
		// Both arrays must keep the same length, because one dialog position indexes both.
		mStType=new String[]{"C1手动档","C2自动档"};
		mIntType=new int[]{1,2};
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_get_ver_code:
			// The number is trimmed and only its length is checked: empty input, or anything other
			// than exactly 11 characters, gets a toast before any timer or request starts.
			mStrPhone=mTxtPhone.getText().toString().trim();
			if(TextUtils.isEmpty(mStrPhone)){
				ToastUtils.centerToast(this, "请输入手机号码");
				return;
			}else if(mStrPhone.length()!=11){
				ToastUtils.centerToast(this, "请输入正确的手机号码");
				return;
			}
			//倒计时
			mTimeCount = new TimeCount(60000, 1000, mTxtGetCode);
			mTimeCount.start();
			//获取验证码
			String codeUrl=getString(R.string.server_ip)+getString(R.string.validPhone);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tel", mStrPhone));
			// The reply goes to validPhone, which only reacts to failure.
			VolleyService.dopost(codeUrl, params, validPhone, GET_VER_CODE_RESULT);
			break;
		// Tapping the outer layout opens the same license picker, because both ids share this
		// branch.
		case R.id.activity_login_relative:
		case R.id.login_driving:
			//点击 驾照种类
			final DrivingTypeDialog drivingTypeDialog=new DrivingTypeDialog(this, mStType);
			drivingTypeDialog.show();
			// The choice is read when the dialog is dismissed; mPosition of -1 means nothing was
			// picked, so the label and mStrType keep their old values.
			drivingTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					if(drivingTypeDialog.mPosition!=-1){
						mTxtDrivingType.setText(mStType[drivingTypeDialog.mPosition]);
						mStrType=mIntType[drivingTypeDialog.mPosition]+"";
					}
				}
			});
			break;
		case R.id.login_btn:
			mStrPhone=mTxtPhone.getText().toString().trim();
			mStrCode=mTxtCode.getText().toString().trim();
			if(TextUtils.isEmpty(mStrPhone)){
				ToastUtils.centerToast(this, "请输入手机号码");
				return;
			}else if(mStrPhone.length()!=11){
				ToastUtils.centerToast(this, "请输入正确的手机号码");
				return;
			}else if(TextUtils.isEmpty(mStrCode)){
				ToastUtils.centerToast(this, "请输入验证码");
				return;
			}
			//登录
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			String loginUrl=getString(R.string.server_ip)+getString(R.string.loginApi);
			List<NameValuePair> loginParams=new ArrayList<NameValuePair>();
			loginParams.add(new BasicNameValuePair("tel", mStrPhone));
			loginParams.add(new BasicNameValuePair("validCode", mStrCode));
			loginParams.add(new BasicNameValuePair("drivingLicenseType", "1"));
			VolleyService.dopost(loginUrl, loginParams, handler, LOGIN_RESULT);
			break;
		}
	}
	
	/**
	 * Handles both steps of login. A LOGIN_RESULT reply saves the token and sends the user-info
	 * request back to this same handler with UPDATE_USER_INFO. A reply whose arg1 is not 1, or an
	 * exception such as a missing access_token or data key, shows the failure toast and closes the
	 * dialog.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 == 1) {
					switch(msg.arg2){
					case LOGIN_RESULT:
						//登录
						JSONObject json=(JSONObject)msg.obj;
						//根据token来查询个人信息
						SharedPreferencesUtil.setStringPreferences(LoginActivity.this, "token", json.getString("access_token"));
						SharedPreferencesUtil.setStringPreferences(LoginActivity.this, "telephone", mStrPhone);
						// The token is kept in memory as well as in preferences, and the next
						// request reads it from BaseApplication.TOKEN.
						BaseApplication.TOKEN=json.getString("access_token");
						String userInfo=getString(R.string.server_ip)+getString(R.string.queryTrainInfo);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
						VolleyService.dopost(userInfo, params, handler, UPDATE_USER_INFO);
						break;
					case UPDATE_USER_INFO:
						if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing())
							mMyProgressDialog.dismiss();
						JSONObject result=(JSONObject)msg.obj;
						//更新个人信息成功，返回上一页
						BaseApplication.mUserInfo=JSON.parseObject(result.getString("data"), UserInfo.class);
						// The activity is finished first, then a MainEvent of type 1 is posted on
						// the default bus.
						finish();
						//登录成功，需发送事件跳转到首页
						EventBus.getDefault().post(new MainEvent(1));
						break;
					}
				} else {
					ToastUtils.centerToast(LoginActivity.this, "登录失败");
					if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing())
						mMyProgressDialog.dismiss();
				}
			} catch (Exception e) {
				ToastUtils.centerToast(LoginActivity.this, "登录失败");
				if(mMyProgressDialog!=null&&mMyProgressDialog.isShowing())
					mMyProgressDialog.dismiss();
				e.printStackTrace();
			}
		}
	};
	
	public void toFinish(View v) {
		finish();
	}
	
	/**
	 * Only failures produce output; on success nothing more happens, because the countdown already
	 * started in onClick.
	 */
	Handler validPhone = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.arg1 != 1) {
					ToastUtils.centerToast(LoginActivity.this, "获取验证码失败");
				}
			} catch (Exception e) {
				ToastUtils.centerToast(LoginActivity.this, "获取验证码失败");
				e.printStackTrace();
			}

		}
	};
	
	private TimeCount mTimeCount;

	@Override
	protected void onDestroy() {
		// The timer exists only after a code was requested; cancelling it stops onTick and
		// onFinish from touching views of a destroyed activity.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Countdown tied to one TextView. The constructor disables the view and greys its text at
	 * once, onTick writes the remaining seconds, and onFinish restores the text, color and
	 * clickability.
	 */
	class TimeCount extends CountDownTimer {
		TextView btn=null;
		public TimeCount(long millisInFuture, long countDownInterval,TextView btn) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.btn=btn;
			btn.setClickable(false);
			btn.setTextColor(getResources().getColor(R.color.text_color_66));
		}

		@Override
		public void onFinish() {
			btn.setText("重新获取");
			btn.setTextColor(getResources().getColor(R.color.text_color_33));
			btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so a tick at 59400 ms left shows 59 in the
			// get_ver_code_again format.
			btn.setText(String.format(getString(R.string.get_ver_code_again),millisUntilFinished / 1000));
		}
	}
	
}
