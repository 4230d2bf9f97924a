/*
 * Loads an advertisement's detail page in a WebView, titled from the "name" extra, with a progress
 * dialog shown until the page finishes.
 */
package com.renrifen.driving.personal.edition;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;

/**
 * 广告详情网页界面
 */
public class WebViewActivity extends BaseActivity {
	
	private WebView mWebView;
	private WebSettings mWebSettings;
	private MyProgressDialog mMyProgressDialog;
	private TextView mTxtTitle;
	
	@Override
	public int activityLayoutRes() {
		return R.layout.activity_web_view;
	}
	
	public void toFinish(View view) {
		finish();
	}

	@Override
	public void initWeight() {
		mWebView = (WebView) findViewById(R.id.activity_web_view);
		mTxtTitle = (TextView) findViewById(R.id.activity_web_view_title);
		mWebSettings = mWebView.getSettings();
		// Pages are laid out at their own viewport width, zoomed out to fit the screen, with zoom
		// disabled.
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setSupportZoom(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Bundle bundle = getIntent().getExtras();
		// Without extras the view loads nothing and no dialog is shown.
		if(bundle != null) {
			mTxtTitle.setText(bundle.getString("name"));
			mMyProgressDialog = new MyProgressDialog(this, "");
			mMyProgressDialog.show();
			mMyProgressDialog.setDialogBg(R.color.transparent);
			// URL is server_ip + "/advertisement/api/" + id + "/advertisementDetail", e.g. id 5
			// gives .../advertisement/api/5/advertisementDetail; a missing id reads as 0.
			mWebView.loadUrl(new StringBuilder().append(getString(R.string.server_ip)).append("/advertisement/api/")
					.append(bundle.getInt("id")).append("/advertisementDetail").toString());
			mWebView.setWebViewClient(new WebViewClient() {
				
				// Dismisses the dialog opened above once the page finishes loading.
				public void onPageFinished(WebView view, String url) {
					mMyProgressDialog.dismiss();
					super.onPageFinished(view, url);
				}
			});
		} 
	}
}
