/*
 * Shows an advertisement detail page. initWeight configures the WebView for a fit-to-width,
 * non-zoomable layout. If the launching intent carries extras, it sets the title from "name",
 * shows a loading dialog and loads the page for the int "id", closing the dialog when the page
 * finishes. Without extras, nothing is loaded and no dialog appears.
 */
package com.renrifen.driving.personal.edition.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.util.KProgressUtil;

public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private TextView mTxtTitle;
    private WebSettings mWebSettings;
    private KProgressHUD mKProgressHUD;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_web_view;
    }

    //返回
    public void toFinish(View view) {
        finish();
    }

    @Override
    public void initWeight() {
        mWebView = (WebView) findViewById(R.id.activity_web_view);
        mTxtTitle = (TextView) findViewById(R.id.activity_web_view_title);

        mWebSettings = mWebView.getSettings();
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setSupportZoom(false);//不支持缩放
        // A wide viewport combined with overview mode scales the page to fit the screen width.
        mWebSettings.setUseWideViewPort(true);//使用宽视口
        mWebSettings.setLoadWithOverviewMode(true);//自适应屏幕
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTxtTitle.setText(extras.getString("name"));
            mKProgressHUD = KProgressUtil.showLoadingDialog(WebViewActivity.this, null);//显示加载框
            // getInt yields 0 when "id" is missing, so a request is still made, using id 0.
            mWebView.loadUrl(getString(R.string.server_ip) + "/advertisement/api/" + extras.getInt("id") + "/advertisementDetail");
            //页面加载完成后关闭加载框
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    mKProgressHUD.dismiss();//关闭加载框
                    super.onPageFinished(view, url);
                }
            });
        }

    }
}
