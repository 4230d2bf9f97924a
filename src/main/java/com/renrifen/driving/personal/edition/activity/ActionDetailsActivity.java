/*
 * Shows one activity's details from an ActionInfo passed in the intent: a server web page for the
 * activity, its review count, and actions to sign up, share or list reviews. initWeight reads the
 * extra, builds the detail URL and loads it in a WebView behind a loading HUD that closes when the
 * page finishes. The same URL is reused as the shared link: toShare composes the share text and a
 * local image path, then buildDialog shows a bottom sheet whose buttons each pick a platform for
 * one OnekeyShare instance. Signing up needs a non-empty BaseApplication.TOKEN, otherwise the
 * login screen opens.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.model.ActionInfo;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;

/**
 * 活动详情
 *
 */
public class ActionDetailsActivity extends BaseActivity {
    private WebView mWebViewContent;
    private TextView mJudgeCount;
    /**
     * Set from the "actionInfo" extra in initWeight and read by every handler below, so the extra
     * must be present.
     */
    private ActionInfo mActionInfo;
    private Button mBtn;
    private KProgressHUD mKProgressHUD;
    private String mShareContent;
    private String mFilePath;
    /**
     * Created anew in each buildDialog call and shared by that dialog's four share buttons, so a
     * setting changed by one button stays for the others.
     */
    private OnekeyShare mOks;
    private int actionId;
    private String actionTitle;
    /**
     * Server base plus the activity id; used both as the WebView page and as the shared link.
     */
    private String mActionDetailUrl;
    private WebSettings mWebSettings;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_action_details;
    }

    @Override
    public void initWeight() {
        mWebViewContent = (WebView) findViewById(R.id.activity_action_details_content);
        mJudgeCount = (TextView) findViewById(R.id.tv_judge_count);

        // A missing extra leaves this null, and the next line then throws.
        mActionInfo = (ActionInfo) getIntent().getSerializableExtra("actionInfo");
        actionId = mActionInfo.getId();
        actionTitle = mActionInfo.getTitle();
        // A count of 0 leaves the label empty rather than showing 0; a count of 5 shows "5".
        mJudgeCount.setText(mActionInfo.getCount() == 0 ? "" : mActionInfo.getCount() + "");
        // With id 12 the server_ip string gets "/activity/12/activityDetailForMobile" appended.
        mActionDetailUrl = getString(R.string.server_ip) + "/activity/" + actionId + "/activityDetailForMobile";
        loadWeb();
    }

    public void toFinish(View view) {
        finish();
    }

    public void toSignUp(View view) {
        // TextUtils.isEmpty treats both null and "" as no token, so signed-out users are sent to
        // LoginActivity instead.
        if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActionSignUpActivity.class);
            // The ActionInfo is forwarded under the same "actionInfo" key this screen reads.
            intent.putExtra("actionInfo", mActionInfo);
            startActivity(intent);
        }
    }

    public void toShare(View view) {
        ShareSDK.initSDK(this);
        // Price, place and start time are joined into the share text, and the image path sits
        // under Config.getRootPath(); buildDialog reads both fields.
        mShareContent = "价格:" + mActionInfo.getAmount() + ";活动地点:" + mActionInfo.getActivityPlace() + ";活动时间:" + mActionInfo.getStartTime();
        mFilePath = Config.getRootPath() + "/driving_personal/logo/ic_launch.png";
        buildDialog();
    }

    private void buildDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_share, null);
        Dialog dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true); // 外部点击取消
        // 设置弹窗宽度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // The sheet is given the full screen width and is anchored to the bottom of the window.
        int screenW = ScreenUtils.getScreenWidth(this);
        lp.width = screenW;

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        dialog.show();

        ShareSDK.initSDK(this);
        // All fields set below apply to whichever platform button is clicked later.
        mOks = new OnekeyShare();
        // 分享时Notification的图标和文字
        mOks.setNotification(R.drawable.ic_launch, getString(R.string.app_name));
        // address是接收短信的地址
        mOks.setAddress("");
        mOks.setTitleUrl(mActionDetailUrl);
        mOks.setUrl(mActionDetailUrl);
        mOks.setSilent(true);
        mOks.setTitle(mActionInfo.getTitle());
        //imagePath是图片的本地路径
        mOks.setImagePath(mFilePath);//确保SDcard下面存在此张图片
        // text是分享文本
        mOks.setText(mShareContent);

        dialogView.findViewById(R.id.share_to_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button only sets the ShareSDK platform key, then show() shares using the
                // settings configured above.
                mOks.setPlatform("QQ");
                mOks.show(ActionDetailsActivity.this);
            }
        });

        dialogView.findViewById(R.id.share_to_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sina gets the link appended to the text and SSO disabled; because mOks is
                // shared, later clicks in the same dialog keep this text.
                mOks.disableSSOWhenAuthorize();
                mOks.setText(mShareContent + mActionDetailUrl);
                mOks.setPlatform("SinaWeibo");
                mOks.show(ActionDetailsActivity.this);
            }
        });

        dialogView.findViewById(R.id.share_to_weixin_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.setPlatform("Wechat");
                mOks.show(ActionDetailsActivity.this);
            }
        });

        dialogView.findViewById(R.id.share_to_friendlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.setPlatform("WechatMoments");
                mOks.show(ActionDetailsActivity.this);
            }
        });
    }

    /**
     * 活动评价
     *
     * @param view
     */
    public void toJudge(View view) {
        Intent intent = new Intent(this, JudgeActionListActivity.class);
        // JudgeActionListActivity receives only the activity id, under the "actionId" key.
        intent.putExtra("actionId", actionId);
        startActivity(intent);
    }

    /**
     * 显示webView
     */
    private void loadWeb() {
        //  显示进度条
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        mWebSettings = mWebViewContent.getSettings();
        // 设置编码
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // 设置是否需要支持缩放
        mWebSettings.setSupportZoom(false);
        // 设置页面比例
        mWebSettings.setUseWideViewPort(true);
        // Wide viewport together with overview mode makes the page fit the screen width.
        mWebSettings.setLoadWithOverviewMode(true);
        // 设置支持和WebView交互
        mWebSettings.setJavaScriptEnabled(true);
        // 设置页面适应布局大小
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The HUD shown at the start of this method stays up until onPageFinished fires; the
        // client is attached right after loadUrl is called.
        mWebViewContent.loadUrl(mActionDetailUrl);
        // 页面加载完成后关闭进度条
        mWebViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mKProgressHUD.dismiss();
                super.onPageFinished(view, url);
            }
        });
    }
}
