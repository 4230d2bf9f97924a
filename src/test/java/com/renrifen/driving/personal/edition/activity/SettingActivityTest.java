/*
 * Walks the settings screens reached from the My tab (about, feedback, share and the update
 * check), then logs out from the my-info screen. A second test opens the exam tab's first banner
 * in the web view screen. Feedback and the promotion code are compared with the trainee record in
 * api.state(). The logout checks cover the stored token, the static BaseApplication fields and the
 * fresh main screen that follows.
 */
package com.renrifen.driving.personal.edition.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renrifen.driving.personal.edition.AppTestBase;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings (about, feedback, share, update check), log out, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AppTestBase {

    @Test
    public void settingsFeedbackShareUpdateAndLogOut() throws Exception {
        splash();
        login("13500060031");
        // Reads the trainee record before any screen opens, so its id and promotion code can be
        // compared later.
        JSONObject me = api.state().trainee(BaseApplication.TOKEN);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_my);
        click(main, R.id.rl_setting);
        SettingActivity settings = next(main, SettingActivity.class);

        tapText(settings, "关于我们");
        assertNotNull(findText(next(settings, AboutActivity.class), "学车助手"));

        tapText(settings, "意见反馈");
        final FeedBackActivity feed = next(settings, FeedBackActivity.class);
        tapText(feed, "提交");
        // Empty feedback is refused with a toast.
        assertEquals("赶快写点东西再尝试提交吧", toast());
        ((TextView) feed.findViewById(R.id.feed_content)).setText("希望晚上也能约车");
        tapText(feed, "提交");
        waitFor(() -> "感谢您的意见！".equals(picToast()));
        List<JSONObject> sent = api.state().feedbacks();
        // The newest stored feedback must carry the text entered and the trainee's id.
        assertEquals("希望晚上也能约车", sent.get(sent.size() - 1).getString("content"));
        assertEquals(me.getIntValue("id"), sent.get(sent.size() - 1).getIntValue("traineeId"));

        tapText(settings, "分享给好友");
        ShareActivity share = next(settings, ShareActivity.class);
        // The share screen shows the trainee's own promotion code.
        assertEquals(me.getString("promotionCode"), text(share, R.id.share_free_code));
        click(share, R.id.share_to_friendlock);
        assertEquals("正在分享...", toast());
        File picture = new File(Config.getRootPath() + "/driving_personal/logo/ic_launch.png"); // what is shared
        // The picture is written asynchronously, so the test waits until the file is non-empty.
        waitFor(() -> picture.length() > 0);

        tapText(settings, "检查更新");
        assertEquals("当前已是最新版本", toast());
        // The update check only toasts and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // log out from my info: token and user are cleared and a fresh main screen starts
        click(main, R.id.civ_photo);
        MyInfoActivity info = next(main, MyInfoActivity.class);
        tapText(info, "退出登录");
        // Logging out finishes both the main screen and the info screen.
        assertTrue(main.isFinishing() && info.isFinishing());
        // The default "x" would come back if the key were missing, so "" shows the token was
        // stored as empty.
        assertEquals("", SharedPreferencesUtil.getStringPreferences(info, "token", "x"));
        assertEquals("", BaseApplication.TOKEN);
        assertNull(BaseApplication.mUserInfo);
        MainActivity fresh = next(info, MainActivity.class);
        click(fresh, R.id.ll_my);
        // The fresh main screen shows no user name, and the bill entry sends the user to login.
        assertEquals("", text(fresh, R.id.activity_main_user_name));
        click(fresh, R.id.rl_my_bill);
        next(fresh, LoginActivity.class);
    }

    @Test
    public void examTabBannerOpensItsPageInTheWebView() throws Exception {
        splash();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.ll_ks);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.bannerViewPager);
        // The banner pages are created asynchronously, so the test waits for a child view.
        waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick(); // the first page made: the first advertisement
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("学车报名享优惠", text(web, R.id.activity_web_view_title));
        WebView view = (WebView) web.findViewById(R.id.activity_web_view);
        String url = shadowOf(view).getLastLoadedUrl();
        // The loaded URL is used as the failure message when it does not end in the detail path.
        assertTrue(url, url.endsWith("/advertisement/api/1/advertisementDetail"));
        // the host's web view finishes the page: the loading dialog closes
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // The loading dialog closes only once onPageFinished has been called on the web view
        // client.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
