/*
 * Edits the user's ID card number on the shared real-name layout: initWeight relabels it and
 * restricts input, toSubmit checks the number and posts it with the token to the training-info
 * update endpoint, and the handler reports the outcome. On success it posts MainEvent(2), returns
 * the number to the caller as the "identity" result extra and closes; on failure the screen stays
 * open with a toast.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.util.CommonUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改身份证
 */
@SuppressLint("HandlerLeak")
public class UpdateIdentityActivity extends BaseActivity {
	
	private EditText mEdRealName;
	private TextView mTxtRealName;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_update_realname;
	}

	@Override
	public void initWeight() {
		mTxtRealName = (TextView) findViewById(R.id.acitivyt_update_real_txt);
		mEdRealName = (EditText) findViewById(R.id.activity_update_realname);
		mTxtRealName.setText("请填写您的身份证号");
		mEdRealName.setHint("您的身份证号");
		// Keys are limited to digits and x or X.
		mEdRealName.setKeyListener(DigitsKeyListener.getInstance("0123456789xX"));
	}
	
	public void toSubmit(View view) {
		mIdentity = mEdRealName.getText().toString().trim();
		// Blank or whitespace-only input is rejected before any format check.
		if(TextUtils.isEmpty(mIdentity)) {
			ToastUtils.centerToast(this, "请填写您的身份证号");
		}else {
			// Only input that passes CommonUtil.isCerNo is sent; anything else just shows a toast.
			if(CommonUtil.isCerNo(mIdentity)) {
				String url = new StringBuilder().append(getString(R.string.server_ip))
						.append(getString(R.string.updateTrainInfoEach)).toString();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("identity", mIdentity));
				nameValuePairs.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
				VolleyService.dopost(url, nameValuePairs, handler, 1);
			}else {
				ToastUtils.centerToast(this, "您的身份证号码不合法");
			}
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 of 1 means the request succeeded.
			if(msg.arg1 == 1) {
				ToastUtils.centerToastWithPic(UpdateIdentityActivity.this, "保存成功", R.drawable.icon_toast_sucess);
				EventBus.getDefault().post(new MainEvent(2));
				Intent intent = new Intent();
				intent.putExtra("identity", mIdentity);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				ToastUtils.centerToast(UpdateIdentityActivity.this, "保存失败");
			}
		};
	};
	
	/**
	 * Submitted number, stored by toSubmit before the request so the handler returns that value.
	 */
	private String mIdentity;
	
	public void toFinish(View veiw) {
		finish();
	}
}
