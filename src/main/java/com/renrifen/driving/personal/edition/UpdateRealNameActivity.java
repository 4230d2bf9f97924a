/*
 * Edits the user's real name on the layout also used for the ID card screen, keeping that layout's
 * own label and hint. toSubmit posts the trimmed name with the token to the same update endpoint
 * as the ID screen, in the "realName" field. On success the handler posts MainEvent(2), returns
 * the name as the "realName" result extra and closes; on failure it only shows a toast.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改真实姓名
 */
@SuppressLint("HandlerLeak")
public class UpdateRealNameActivity extends BaseActivity {
	
	private EditText mEdRealName;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_update_realname;
	}

	@Override
	public void initWeight() {
		mEdRealName = (EditText) findViewById(R.id.activity_update_realname);
	}
	
	public void toFinish(View view) {
		finish();
	}
	
	public void toSubmit(View view) {
		mRealName = mEdRealName.getText().toString().trim();
		// Only a blank name is rejected; no other format check is made.
		if(TextUtils.isEmpty(mRealName)) {
			ToastUtils.centerToast(this, "请填写您的真实姓名");
		}else {
			String url = new StringBuilder().append(getString(R.string.server_ip))
					.append(getString(R.string.updateTrainInfoEach)).toString();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("realName", mRealName));
			nameValuePairs.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
			VolleyService.dopost(url, nameValuePairs, handler, 1);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == 1) {
				ToastUtils.centerToastWithPic(UpdateRealNameActivity.this, "保存成功", R.drawable.icon_toast_sucess);
				EventBus.getDefault().post(new MainEvent(2));
				Intent intent = new Intent();
				intent.putExtra("realName", mRealName);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				ToastUtils.centerToast(UpdateRealNameActivity.this, "保存失败");
			}
		};
	};
	
	/**
	 * Set by toSubmit before the request so the handler returns the name that was sent.
	 */
	private String mRealName;

}
