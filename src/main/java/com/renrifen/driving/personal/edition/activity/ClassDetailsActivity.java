/*
 * Shows one driving class passed in as the "classInfo" extra: name, price and instalment plan from
 * that object, a description page loaded into a WebView, and the first page of sign-ups as up to
 * six avatars. initWeight fills the fixed fields through initData, then starts the WebView load
 * and the sign-up POST. The POST's answer reaches the handler, which parses it into
 * mClassSignInfos and calls updateView. The avatars and the "more" view open other activities with
 * the same model objects, and the share icon builds a bottom dialog whose buttons send the class
 * through OnekeyShare to one platform.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.alibaba.fastjson.JSON;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.model.ClassInfo;
import com.renrifen.driving.personal.edition.model.ClassSignInfo;
import com.renrifen.driving.personal.edition.model.MortgageInfo;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ScreenUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ClassDetailsActivity extends BaseActivity implements
        PlatformActionListener {

    /**
     * Loading indicator shown by queryClassManager while the WebView loads and dismissed in
     * onPageFinished; the sign-up request does not touch it.
     */
    private KProgressHUD mKProgressHUD;

    private ImageView mImageIv;
    /**
     * Six avatar slots; slot i shows entry i of mClassSignInfos.
     */
    private CircleImageView[] circleImageViews;
    private ClassInfo mClassInfo;
    /**
     * Null until the handler has parsed the first sign-up page; the avatar click listeners test
     * for this.
     */
    private List<ClassSignInfo> mClassSignInfos;

    private TextView mNameTv;
    private TextView mAmountTv;
    private TextView mMortgage;
    private TextView mCountTv;
    private TextView mMoreTv;
    private LinearLayout mSixPeopleLl;
    private ImageView mShareIv;
    private WebView mWebViewContent;
    private WebSettings mWebSettings;

    /**
     * Both URLs come from server_ip plus the class id. The detail page is shown in the WebView and
     * added to the Weibo title, and the image page is the link every share carries.
     */
    private String mClassDetailUrl;
    private String mClassShareUrl;
    /**
     * Share text and image path are set again on each share-icon tap, just before buildDialog
     * reads them.
     */
    private String mShareContent;
    private String mFilePath;
    /**
     * Rebuilt by each buildDialog call and used by all four platform buttons, so a setting one
     * button changes stays for later taps in the same dialog.
     */
    private OnekeyShare mOks;
    /**
     * Kept so that a tap on the share icon while the dialog is showing does not open a second one.
     */
    private Dialog dialog;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_class_details;
    }

    @Override
    public void initWeight() {
        // The intent must carry this extra; getSerializableExtra returns null without it, and
        // mClassInfo.getId() below would then throw.
        mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        mNameTv = (TextView) findViewById(R.id.tv_class_name);
        mImageIv = (ImageView) findViewById(R.id.iv_class_photo);
        mAmountTv = (TextView) findViewById(R.id.tv_class_amount);
        mMortgage = (TextView) findViewById(R.id.tv_class_mortgage);
        mCountTv = (TextView) findViewById(R.id.tv_class_count);
        mWebViewContent = (WebView) findViewById(R.id.web_class_details);
        mMoreTv = (TextView) findViewById(R.id.tv_more);
        mSixPeopleLl = (LinearLayout) findViewById(R.id.ll_six_people);
        mShareIv = (ImageView) findViewById(R.id.iv_share);
        mClassShareUrl = getString(R.string.server_ip) + "/classmanager/" + mClassInfo.getId() + "/classImgDetailForMobile";
        mClassDetailUrl = getString(R.string.server_ip) + "/classmanager/" + mClassInfo.getId() + "/classDetailForMobile";
        initData();
        queryClassManager();
        queryFirstPageSignList();
        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog == null || !dialog.isShowing()) {
                    if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
                        // Logged-out users get a fixed promotion code in the share text, and
                        // logged-in users get their own code from BaseApplication.mUserInfo.
                        mShareContent = "现在报名输入优惠码:QIJIALA,可获取起驾赠送的100元现金优惠";
                    } else {
                        mShareContent = "现在报名输入优惠码:" + BaseApplication.mUserInfo.getPromotionCode() + "可获取起驾赠送的100元现金优惠";
                    }
                    // Image for the share card, under Config's root path; nothing in this class
                    // writes that file.
                    mFilePath = Config.getRootPath()+"/driving_personal/logo/ic_launch.png";
                    buildDialog();
                }
            }
        });
        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassDetailsActivity.this, ClassSignListActivity.class);
                // The whole ClassInfo is passed on so that the list screen can query with the same
                // id and show the same trainee count.
                intent.putExtra("classInfo", mClassInfo);
                startActivity(intent);
            }
        });
        circleImageViews = new CircleImageView[6];
        circleImageViews[0] = (CircleImageView) findViewById(R.id.iv_people_photo_1);
        circleImageViews[1] = (CircleImageView) findViewById(R.id.iv_people_photo_2);
        circleImageViews[2] = (CircleImageView) findViewById(R.id.iv_people_photo_3);
        circleImageViews[3] = (CircleImageView) findViewById(R.id.iv_people_photo_4);
        circleImageViews[4] = (CircleImageView) findViewById(R.id.iv_people_photo_5);
        circleImageViews[5] = (CircleImageView) findViewById(R.id.iv_people_photo_6);
        for (int i = 0; i < circleImageViews.length; i++) {
            // Copied into a final local so that each listener keeps its own slot index, 0 to 5.
            final int position = i;
            circleImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the sign-up list has come back there is no one to open.
                    if (mClassSignInfos == null) {
                        return;
                    }
                    Intent intent = new Intent(ClassDetailsActivity.this, MyStudyProgressActivity.class);
                    // Slot i opens entry i. updateView makes slots past the list size INVISIBLE,
                    // and invisible views get no touch events, so position stays inside the list.
                    intent.putExtra("classSignInfo",mClassSignInfos.get(position));
                    startActivity(intent);
                }
            });
        }
    }

    private void initData() {
        mNameTv.setText(mClassInfo.getName());
        mAmountTv.setText("￥" + mClassInfo.getAmount());
        // Html.fromHtml is needed so that the red font tags built by getMortgageInfo render
        // instead of showing as text.
        mMortgage.setText(Html.fromHtml(getMortgageInfo()));
        ImageLoaderUtils.loadImage(this, mClassInfo.getPhotoURL(), mImageIv, R.drawable.bg_holder);
    }

    /**
     * Joins one "N期 ￥amount" part per MortgageInfo, with the amount in red. For orders 1 and 2
     * with amounts 500 and 300, this gives "1期 <font…>￥500</font>；2期 <font…>￥300</font>". An empty
     * list returns "".
     */
    private String getMortgageInfo() {
        String mortgage = "";
        for (MortgageInfo mortgageInfo : mClassInfo.getMortgageList()) {
            mortgage += mortgageInfo.getOrder() + "期 <font color=\"#FF0000\">￥" + mortgageInfo.getAmount() + "</font>；";
        }
        if (mortgage.isEmpty()) {
            return mortgage;
        }
        // drop the trailing separator
        return mortgage.substring(0, mortgage.length() - 1);
    }

    /**
     * Fetches only page 1, with the same endpoint and parameters that ClassSignListActivity uses
     * for its first page; the reply is handled by handler.
     */
    private void queryFirstPageSignList() {
        String queryClaString = getString(R.string.server_ip)
                + getString(R.string.queryClassSignList);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Id", mClassInfo.getId() + ""));
        params.add(new BasicNameValuePair("page.pageNo", 1 + ""));
        VolleyService.doPost(queryClaString, params, handler, 0);
    }

    /**
     * Runs only from the handler after a successful parse. The avatar count is the size of the
     * returned page, while mCountTv shows ClassInfo's trainee count. For example, 4 entries hide
     * "more", load slots 0–3 and make slots 4 and 5 invisible. With 8 entries, slots 0–5 load and
     * mMoreTv keeps its layout visibility.
     */
    private void updateView() {
        mCountTv.setText(mClassInfo.getTraineeCount() + "人");
        int count = mClassSignInfos.size();
        if (count == 0) {
            mMoreTv.setVisibility(View.GONE);
            mSixPeopleLl.setVisibility(View.GONE);
        } else {
            if (count <= 6) {
                mMoreTv.setVisibility(View.GONE);
            }
            for (int i = 0; i < 6; i++) {
                if (i > count - 1) {
                    circleImageViews[i].setVisibility(View.INVISIBLE);
                } else {
                    // A placeholder of 0 is passed, so no holder image is requested for avatars.
                    ImageLoaderUtils.loadImage(this, mClassSignInfos.get(i).getImageUrl(), circleImageViews[i], 0);
                }
            }
        }
    }

    /**
     * Built when the activity is constructed, so it runs on the main thread's looper and may touch
     * views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only arg1 == VolleyService.SUCCESS is handled as success; anything else, or any exception while
                // parsing or updating the view, shows the same failure toast.
                if (msg.arg1 == VolleyService.SUCCESS) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A missing "data" key makes getString throw, and the catch then shows the
                    // same failure toast.
                    mClassSignInfos = JSON.parseArray(jsonObject.getString("data"), ClassSignInfo.class);
                    updateView();
                } else {
                    ToastUtils.centerToast(ClassDetailsActivity.this,
                            "查询班级详情失败");
                }
            } catch (Exception e) {
                ToastUtils.centerToast(ClassDetailsActivity.this,
                        "查询班级详情失败");
                e.printStackTrace();
            }
        }
    };

    public void toFinish(View view) {
        finish();
    }

    /**
     * Has three outcomes: with no token it opens login, if BaseApplication.mIsSignUp is set it
     * only toasts, and otherwise it opens the sign-up form with the class id as a string.
     */
    public void toSignUp(View view) {
        if (TextUtils.isEmpty(BaseApplication.TOKEN)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            if (BaseApplication.mIsSignUp) {
                ToastUtils.centerToast(this, "您已报名啦");
            } else {
                Intent intent = new Intent(this, SignUpDetailsActivity.class);
                intent.putExtra("classId", "" + mClassInfo.getId());
                startActivity(intent);
            }
        }
    }

    private void queryClassManager() {
        // The HUD shown here is closed only by the WebViewClient below, once the page finishes.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, null);
        mWebSettings = mWebViewContent.getSettings();
        mWebSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebSettings.setSupportZoom(false);
        // A wide viewport with overview mode fits the page to the screen width, and SINGLE_COLUMN
        // reflows its text to that width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptEnabled(true);//设置是否支持JavaScript
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebViewContent.loadUrl(mClassDetailUrl);
        // Set in the same UI-thread call as loadUrl, so it is in place before the page can report
        // that it has finished.
        mWebViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mKProgressHUD.dismiss();
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Each call creates a new Dialog and OnekeyShare. The fields set here are the common payload
     * (link, title, image, text), and each button only picks a platform and shows the share.
     */
    private void buildDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_share, null);
        dialog = new Dialog(this, R.style.action_sheet);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int screenW =  ScreenUtils.getScreenWidth(this);
        // The dialog spans the full screen width and sits at the bottom, like an action sheet.
        lp.width = screenW;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.action_sheet_animation);
        dialog.show();
        // ShareSDK is initialised on every share tap, before the OnekeyShare is built.
        ShareSDK.initSDK(this);
        mOks = new OnekeyShare();
        mOks.setNotification(R.drawable.ic_launch,getString(R.string.app_name));
        mOks.setTitleUrl(mClassShareUrl);
        mOks.setUrl(mClassShareUrl);
        mOks.setSilent(true);
        mOks.setTitle(mClassInfo.getName());
        mOks.setImagePath(mFilePath);
        mOks.setText(mShareContent);
        //QQ
        dialogView.findViewById(R.id.share_to_qq_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.setPlatform("QQ");
                mOks.show(ClassDetailsActivity.this);
            }
        });
        //微博
        dialogView.findViewById(R.id.share_to_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.disableSSOWhenAuthorize();
                // This changes the title on the shared mOks, so the class name plus detail URL
                // stays the title for any later button tapped in this dialog.
                mOks.setTitle(mClassInfo.getName() + mClassDetailUrl);
                mOks.setPlatform(SinaWeibo.NAME);
                mOks.show(ClassDetailsActivity.this);
            }
        });
        //微信
        dialogView.findViewById(R.id.share_to_weixin_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.setPlatform("Wechat");
                mOks.show(ClassDetailsActivity.this);
            }
        });
        //朋友圈
        dialogView.findViewById(R.id.share_to_friendlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOks.setPlatform("WechatMoments");
                mOks.show(ClassDetailsActivity.this);
            }
        });
    }

    /**
     * PlatformActionListener callbacks; each one only shows a centered toast.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        ToastUtils.centerToast(ClassDetailsActivity.this, "分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        ToastUtils.centerToast(ClassDetailsActivity.this, "分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.centerToast(ClassDetailsActivity.this, "取消分享");
    }
}
