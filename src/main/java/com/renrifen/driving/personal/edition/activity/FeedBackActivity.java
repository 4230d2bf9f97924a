/*
 * Sends free-text feedback to the server. toSubmit reads the text field, checks that it is
 * non-empty and that the network is available, shows a loading dialog and posts the text with the
 * access token. handler then closes the dialog and reports success or failure with a toast.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.NetWorkHelper;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends BaseActivity {

	private TextView mTxtConent;
	private KProgressHUD  mKProgressHUD;

	/**
	 * Only runs after toSubmit has created mKProgressHUD, since that is the one place a post with
	 * this handler is sent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mKProgressHUD.dismiss();
			try {
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(FeedBackActivity.this, "感谢您的意见！", R.drawable.icon_toast_sucess);
				} else {
					ToastUtils.centerToast(FeedBackActivity.this, "提交失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_feed_back;
	}

	@Override
	public void initWeight() {
		mTxtConent = (TextView) findViewById(R.id.feed_content);
	}

	public void toFinish(View view) {
		finish();
	}

	/**
	 * Whitespace-only input counts as empty. When the network check fails, nothing is sent and no
	 * dialog is shown here.
	 */
	public void toSubmit(View view) {
		String content = mTxtConent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.centerToast(FeedBackActivity.this, "赶快写点东西再尝试提交吧");
		} else if (NetWorkHelper.isNetworkAvailable(FeedBackActivity.this, true)) {
			mKProgressHUD = KProgressUtil.showLoadingDialog(FeedBackActivity.this, "提交反馈中");
			String feedUrl = getString(R.string.server_ip) + getString(R.string.insertFeedBack);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("access_token",BaseApplication.TOKEN));
			VolleyService.doPost(feedUrl, params, handler, 0);
		}
	}
}
