/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (MobTech ShareSDK one-key share UI), which no
 * package registry serves. It keeps the share content the app sets; show() sends it nowhere, since
 * there are no share platforms here. The app sets no PlatformActionListener on it, so there is
 * nobody to report an outcome to.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

    private static final String TAG = "OnekeyShare";

    private int mNotificationIcon;
    private String mNotificationTitle;
    private String mAddress;
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mUrl;
    private String mImagePath;
    private String mPlatform;
    private boolean mSilent;
    private boolean mSsoDisabled;

    /** Icon and title of the "sharing..." notification. */
    public void setNotification(int icon, String title) {
        mNotificationIcon = icon;
        mNotificationTitle = title;
    }

    /** Recipient address (used by e-mail/SMS platforms). */
    public void setAddress(String address) {
        mAddress = address;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    /** Shares straight away without the edit page. */
    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /** Platform name to share to, e.g. "QQ", "Wechat", "WechatMoments", SinaWeibo.NAME. */
    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    /** Authorizes through the web page instead of the platform's client app. */
    public void disableSSOWhenAuthorize() {
        mSsoDisabled = true;
    }

    /**
     * Would share the content to the chosen platform. No platform is reachable here, so the
     * share goes nowhere; it is only logged.
     */
    public void show(Context context) {
        Log.i(TAG, "share to " + mPlatform + " (not sent): " + mTitle + " / " + mText + " / " + mUrl);
    }
}
