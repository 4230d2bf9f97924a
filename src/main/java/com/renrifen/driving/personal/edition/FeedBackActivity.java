/*
 * Lets the user send free-text feedback. The trimmed text is posted to the server with the
 * application's access token, a progress dialog is shown meanwhile, and handler reports the result
 * with a toast. The screen stays open with its text either way.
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
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Silences the lint warning about the non-static Handler field below.
 */
@SuppressLint("HandlerLeak")
public class FeedBackActivity extends BaseActivity {
	private TextView mTxtConent;
	private MyProgressDialog mMyProgressDialog;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_feed_back;
	}

	public void initWeight() {
		mTxtConent = (TextView) findViewById(R.id.feed_content);
		// Built once and reused for every submission.
		mMyProgressDialog = new MyProgressDialog(FeedBackActivity.this,
				"正在提交反馈信息...");
	}

	public void toFinish(View v) {
		finish();
	}

	public void toSubmit(View v) {
		// Trimming makes input that is only whitespace count as empty.
		String content = mTxtConent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.centerToast(FeedBackActivity.this, "赶快写点东西再尝试提交吧");
			return;
		}
		// Returns without sending when NetWorkHelper reports no network.
		if (!NetWorkHelper.isNetworkAvailable(FeedBackActivity.this, true)) {
			return;
		}
		mMyProgressDialog.show();
		String feedUrl = getString(R.string.server_ip)
				+ getString(R.string.insertFeedBack);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
		// The reply arrives at handler with what 0.
		VolleyService.dopost(feedUrl, params, handler, 0);
	}

	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Dismisses only if the dialog is showing, so a reply with no dialog up does no
				// harm.
				if (mMyProgressDialog != null && mMyProgressDialog.isShowing()) {
					mMyProgressDialog.dismiss();
				}
				// arg1 1 marks a successful request; every other value shows the failure toast.
				if (msg.arg1 == 1) {
					ToastUtils.centerToastWithPic(FeedBackActivity.this,
							 "感谢您提出的宝贵意见！",
							R.drawable.icon_toast_sucess);
				} else {
					ToastUtils.centerToast(FeedBackActivity.this,
							"提交失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
}
