/*
 * Lets the user enter a promotion code and sends it, with the login token, to the server. toSubmit
 * rejects an empty entry, shows the progress dialog and posts the request; handler closes the
 * dialog and shows a success or failure toast. On success it also posts a MainEvent with value 2
 * on the EventBus for subscribers elsewhere.
 */
package com.renrifen.driving.personal.edition;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.biz.VolleyService;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class PerferentialActivity extends BaseActivity {
	private MyProgressDialog mMyProgressDialog;
	private TextView mTxtPerferential;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_perferential;
	}

	@Override
	public void initWeight() {
		mTxtPerferential = (TextView) findViewById(R.id.perferential_ed);
		// Created once and reused, so repeated submits show the same dialog.
		mMyProgressDialog = new MyProgressDialog(this, "正在验证优惠码...");
	}

	public void toFinish(View view) {
		finish();
	}

	public void toSubmit(View view) {
		String strPerfierential = mTxtPerferential.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty and sends no
		// request.
		if (TextUtils.isEmpty(strPerfierential)) {
			ToastUtils.centerToast(PerferentialActivity.this, "请填写您的优惠码再来试一试吧!");
		} else {
				mMyProgressDialog.show();
				String perferentialUrl = getString(R.string.server_ip) + getString(R.string.usePromotionCode);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("promotionCode", strPerfierential));
				params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
				VolleyService.dopost(perferentialUrl, params, handler, 0);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Checked before dismissing so that a reply arriving after the dialog is already
				// closed does nothing here.
				if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}
				// An arg1 of 1 counts as an accepted code; any other value shows the failure
				// toast.
				if (msg.arg1 == 1) {
					ToastUtils.centerToastWithPic(PerferentialActivity.this, "优惠码验证成功！", R.drawable.icon_toast_sucess);
					EventBus.getDefault().post(new MainEvent(2));
				} else {
					ToastUtils.centerToast(PerferentialActivity.this, "优惠码验证失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
