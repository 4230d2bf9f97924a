/*
 * Lets the user enter and save an identity card number. initWeight relabels the real-name layout's
 * prompt and hint for identity and limits what can be typed. toSubmit validates the number and
 * posts it with the session token. On success, the reply Handler broadcasts a MainEvent, returns
 * the number to the caller as the result and closes the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.util.CommonUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Suppresses the lint warning for the non-static Handler declared below.
 */
@SuppressLint("HandlerLeak")
public class UpdateIdentityActivity extends BaseActivity {
	private TextView mTxtRealName;
	private EditText mEdRealName;
	/**
	 * Set by toSubmit and read by the reply handler, so the returned result carries the value that
	 * was sent.
	 */
	private String mIdentity;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_update_realname;
	}

	@Override
	public void initWeight() {
		mTxtRealName=(TextView)findViewById(R.id.acitivyt_update_real_txt);
		mEdRealName=(EditText)findViewById(R.id.activity_update_realname);

		mTxtRealName.setText("请填写您的身份证号");
		mEdRealName.setHint("您的身份证号");

		// Only digits and x or X can be typed, matching an identity number whose last character
		// may be the X check digit.
		mEdRealName.setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
	}

	public void toSubmit(View view){
		mIdentity=mEdRealName.getText().toString().trim();
		// Empty input is caught before the format check, and each case has its own toast; only a
		// number passing CommonUtil.isCerNo is sent.
		if(TextUtils.isEmpty(mIdentity)){
			ToastUtils.centerToast(this, "请填写您的身份证号");
		}else if (!CommonUtil.isCerNo(mIdentity)) {
			ToastUtils.centerToast(this,"您的身份证号码不合法");
		} else{
			String url=getString(R.string.server_ip)+getString(R.string.updateTrainInfoEach);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("identity", mIdentity));
			params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.doPost(url, params, handler, 1);
		}
	}

	/**
	 * No loading dialog is shown, so there is nothing to dismiss. On success the caller receives
	 * RESULT_OK with the number under "identity" before finish; on failure the screen stays open
	 * for another try.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg) {
			if (msg.arg1==VolleyService.SUCCESS) {
				ToastUtils.centerToastWithPic(UpdateIdentityActivity.this,"保存成功", R.drawable.icon_toast_sucess);
				EventBus.getDefault().post(new MainEvent(2));
				Intent intent=new Intent();
				intent.putExtra("identity", mIdentity);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else {
				ToastUtils.centerToast(UpdateIdentityActivity.this, "保存失败");
			}
		};
	};
	
	public void toFinish(View view) {
		finish();
	}

}
