/*
 * Settings screen that opens the feedback, about and share screens and runs a manual update check
 * through UmengUpdateAgent. The static mActivity points at the live instance: it is set in
 * initWeight and cleared in onDestroy. The update check shows a loading dialog, installs a result
 * listener, then starts the check, and the listener closes the dialog and reports the status.
 */
package com.renrifen.driving.personal.edition.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity {
    /**
     * Holds the most recently initialised instance, or null once that instance is destroyed.
     */
    public static Activity mActivity;
    private KProgressHUD mKProgressHUD;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_setting;
    }

    @Override
    public void initWeight() {
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this instance, so destroying an older
        // instance does not null out a newer one.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    /**
     * 点击事件
     */
    public void toFinish(View view) {
        finish();
    }

    public void toFeed(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    public void toAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void toShare(View view) {
        startActivity(new Intent(this, ShareActivity.class));
    }

    public void toUpdateVersion(View view) {
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "检测新版本");
        UmengUpdateAgent.setUpdateOnlyWifi(false);//设置在任意网络下检查更新
        UmengUpdateAgent.setUpdateAutoPopup(false);//取消自动检查时提示的对话框

        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // The dialog is dismissed for every status. Statuses other than 0, 1 and 3 end
                // silently.
                mKProgressHUD.dismiss();
                switch (updateStatus) {
                    case 0: // 有更新
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        break;
                    case 1: // 无更新
                        ToastUtils.centerToast(SettingActivity.this, "当前已是最新版本");
                        break;
                    case 3: // 超时
                        ToastUtils.centerToast(SettingActivity.this, "获取版本信息失败");
                        break;
                    default:
                        break;

                }
            }

        });
        // The listener and flags are set before this call so the check's result reaches the
        // listener above.
        UmengUpdateAgent.update(this);

    }
}
