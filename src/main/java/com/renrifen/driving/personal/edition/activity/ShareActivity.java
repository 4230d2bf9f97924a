/*
 * Shows a promotion code and shares an invite text with a download link through ShareSDK's
 * OnekeyShare to four targets. On open it initialises the SDK and picks the code: the user's own
 * code when a token exists, otherwise "QIJIALA". It also makes sure the logo PNG exists under the
 * root path from Config, and copies it from assets on a background thread when it is missing or
 * empty. Click ids map to type numbers 0–3 in shareMethod, which choose the platform, title and
 * text; every type uses that PNG as the image.
 */
package com.renrifen.driving.personal.edition.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分享页
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtCode;
    private TextView mTxtQQFriend;
    private TextView mTxtSina;
    private TextView mTxtWXFriend;
    private TextView mTxtWXLock;
    private OnekeyShare mOks;
    private String mDownLoadUrl;
    private String mShareContent;
    private String mFilePath;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    public void initWeight() {
        mTxtCode = (TextView) findViewById(R.id.share_free_code);
        mTxtQQFriend = (TextView) findViewById(R.id.share_to_qq_friend);
        mTxtSina = (TextView) findViewById(R.id.share_to_sina);
        mTxtWXFriend = (TextView) findViewById(R.id.share_to_weixin_friend);
        mTxtWXLock = (TextView) findViewById(R.id.share_to_friendlock);

        init();
        //新建分享文件夹
        copyShareImgToSD();
    }

    /**
     * 初始化分享需要的配置
     */
    private void init() {
        ShareSDK.initSDK(this);

        // The same download URL serves as the title link and the share link, and Weibo also
        // appends it to the text.
        mDownLoadUrl = "http://203.0.113.10/page/appfiledw.html";
        String promotionCode = "QIJIALA";
        // A non-empty TOKEN switches to the code from mUserInfo, which must then be loaded.
        if (!TextUtils.isEmpty(BaseApplication.TOKEN)) {
            promotionCode = BaseApplication.mUserInfo.getPromotionCode();
        }
        mTxtCode.setText(promotionCode);
        mShareContent = "现在使用优惠码:" + promotionCode + "进行注册吧，可获取起驾赠送的优惠";
        // shareMethod and the copy thread both build the image path from this folder.
        mFilePath = Config.getRootPath() + "/driving_personal/logo/";
        mTxtQQFriend.setOnClickListener(this);
        mTxtSina.setOnClickListener(this);
        mTxtWXFriend.setOnClickListener(this);
        mTxtWXLock.setOnClickListener(this);
    }

    /**
     * 点击事件
     */
    public void toFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_to_qq_friend:
                shareMethod(0);
                break;
            case R.id.share_to_sina:
                shareMethod(1);
                break;
            case R.id.share_to_weixin_friend:
                shareMethod(2);
                break;
            case R.id.share_to_friendlock:
                shareMethod(3);
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     *
     * @param type 0:qq分享 1:新浪分享 2:微信分享 3:微信朋友圈
     */
    private void shareMethod(int type) {
        try {
            // The SDK is initialised again and a fresh OnekeyShare is built for each share, so
            // settings from an earlier share do not carry over.
            ShareSDK.initSDK(this);
            mOks = new OnekeyShare();
            //分享时Notification的图标和文字
            mOks.setNotification(R.drawable.ic_launch, getString(R.string.app_name));
            // address是接收人地址，仅在信息和邮件使用
            mOks.setAddress("");
            mOks.setTitleUrl(mDownLoadUrl);
            mOks.setUrl(mDownLoadUrl);
            //不弹出编辑框
            mOks.setSilent(true);

            switch (type) {
                case 0://qq分享
                    mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
                    mOks.setImagePath(mFilePath + "ic_launch.png");
                    //图片分享
                    mOks.setText(mShareContent);
                    mOks.setPlatform("QQ");
                    mOks.show(this);
                    break;
                case 1://新浪分享
                    //关闭sso授权
                    mOks.disableSSOWhenAuthorize();
                    mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
                    mOks.setImagePath(mFilePath + "ic_launch.png");
                    // Weibo is the only target whose text also carries the download link.
                    mOks.setText(mShareContent + "下载地址:" + mDownLoadUrl);
                    mOks.setPlatform("SinaWeibo");
                    mOks.show(this);
                    break;
                case 2://微信朋友分享
                    mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
                    mOks.setImagePath(mFilePath + "ic_launch.png");
                    mOks.setText(mShareContent);
                    mOks.setPlatform("Wechat");
                    mOks.show(this);
                    break;
                case 3://微信朋友圈分享
                    // The Moments title reads the promotion code straight from mUserInfo rather
                    // than the code chosen in init.
                    mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠," + BaseApplication.mUserInfo.getPromotionCode());
                    mOks.setImagePath(mFilePath + "ic_launch.png");
                    mOks.setText(mShareContent);
                    mOks.setPlatform("WechatMoments");
                    mOks.show(this);
                    break;
                default:
                    break;
            }
            // This toast appears once show() has returned, not when the share completes.
            ToastUtils.centerToast(this, "正在分享...");
        } catch (Exception e) {
            ToastUtils.centerToast(this, "分享异常，请重试...");
            // After a failure the SDK is stopped; the next share initialises it again.
            ShareSDK.stopSDK(this);
        }
    }

    /**
     * 将分享图片存储到本地
     */
    private void copyShareImgToSD() {
        String fileName = "ic_launch.png";
        File imageFile;
        try {
            File dir = new File(mFilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            imageFile = new File(mFilePath + fileName);
            // The empty file is created on this thread before the copy starts. A file still empty
            // from an unfinished copy is copied again on a later launch.
            if (!imageFile.exists() || imageFile.length() == 0) {
                imageFile.createNewFile();
                // Decoding and re-encoding the image runs off the main thread. initWeight returns
                // before the copy has finished.
                new Thread(runnableCopyFile).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Runnable runnableCopyFile = new Runnable() {

        @Override
        public void run() {
            try {
                AssetManager am = getAssets();
                String fileName = "ic_launch.png";
                // This asset name must match the file name that shareMethod appends to mFilePath.
                InputStream is = am.open(fileName);
                Bitmap bitmap;
                try {
                    // The asset is decoded to a Bitmap and written out again as PNG. PNG is
                    // lossless, so the quality value 100 does not change the result.
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                File file = new File(mFilePath + fileName);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    };

}
