/*
 * Shows a class's details: a photo, the title, and an HTML page that a WebView loads from the
 * server for the class id passed in the intent. A transparent progress dialog stays up until the
 * page finishes loading. The sign-up action either reports that the user is already signed up or
 * opens SignUpDetailsActivity with the class id.
 */
package com.renrifen.driving.personal.edition;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;

public class ClassDetailsActivity extends BaseActivity {

	private Button mBtn;
	private TextView mTxtName, mTxtTitle;
	private ImageView mImageView;
	private String mStrId, mStrTitle;

	// 展示课程内容
	private WebView mWebViewContent;
	private WebSettings mWebSettings;

	private MyProgressDialog mMyProgressDialog;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_class_details;
	}

	@Override
	public void initWeight() {

		mTxtTitle = (TextView) findViewById(R.id.activity_class_details_title);
		mTxtName = (TextView) findViewById(R.id.activity_class_details_name);

		mWebViewContent = (WebView) findViewById(R.id.activity_class_details_content);
		mImageView = (ImageView) findViewById(R.id.activity_class_details_photo);

		// The launching intent must carry an extras bundle; otherwise getExtras() returns null and
		// this line throws. The "photo", "id" and "title" values are all read from that bundle.
		ImageLoaderUtils.loadImage(ClassDetailsActivity.this, getIntent().getExtras()
				.getString("photo"), mImageView, 0);
		mStrId = getIntent().getExtras().getString("id");
		mStrTitle = getIntent().getExtras().getString("title");

		mTxtTitle.setText(mStrTitle);
		mTxtName.setText(mStrTitle);

		mBtn = (Button) findViewById(R.id.bottom);
		queryClassmanager();
	}

	public void toFinish(View view) {
		finish();
	}

	public void toSignUp(View view) {
		// BaseApplication.mIsSignUp is global state. While it is set, no sign-up screen opens.
		if (BaseApplication.mIsSignUp) {
			ToastUtils.centerToast(ClassDetailsActivity.this, "您已报名啦");
		} else {
			Intent intent = new Intent(ClassDetailsActivity.this,
					SignUpDetailsActivity.class);
			intent.putExtra("classId", mStrId);
			startActivity(intent);
		}
	}

	private void queryClassmanager() {

		mMyProgressDialog = new MyProgressDialog(ClassDetailsActivity.this,
				"");
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);

		// For id 42 this loads server_ip + "/classmanager/42/classDetailForMobile". A null id
		// would put the text "null" into the path.
		mWebViewContent.loadUrl(getString(R.string.server_ip)
				+ "/classmanager/" + mStrId + "/classDetailForMobile");
		mWebViewContent.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// This is the only place that dismisses the progress dialog shown just before
				// loadUrl.
				mMyProgressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
	}

}
