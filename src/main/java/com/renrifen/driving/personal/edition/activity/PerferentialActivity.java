/*
 * Checks a promotion code typed by the user against the server. toSubmit rejects an empty field,
 * shows a progress dialog and posts the code with the access token. The handler closes that dialog
 * and shows a success or failure toast. On success it also broadcasts MainEvent(2) on the default
 * EventBus so that subscribers can react.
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
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.util.KProgressUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @description: 使用优惠码
 */
@SuppressLint("HandlerLeak")
public class PerferentialActivity extends BaseActivity {

    private KProgressHUD mKProgressHUD;
    private TextView mTxtPerferential;

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_perferential;
    }

    @Override
    public void initWeight() {
        mTxtPerferential = (TextView) findViewById(R.id.perferential_ed);
    }

    public void toFinish(View v) {
        finish();
    }

    /**
     * The entered text is trimmed first, so input made only of spaces counts as empty and sends no
     * request.
     */
    public void toSubmit(View v) {
        String strPerfierential = mTxtPerferential.getText().toString().trim();
        if (TextUtils.isEmpty(strPerfierential)) {
            ToastUtils.centerToast(this, "请填写您的优惠码再来试一试吧!");
            return;
        }
        // The progress dialog is created only here; the handler dismisses it, so it relies on a
        // request having been sent from this method.
        mKProgressHUD = KProgressUtil.showLoadingDialog(this, "正在验证");
        String perferentialUrl = getString(R.string.server_ip)
                + getString(R.string.usePromotionCode);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("promotionCode", strPerfierential));
        params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
        VolleyService.doPost(perferentialUrl, params, handler, 0);
    }

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Dismissed before the result is checked, so the dialog also closes on failure.
            mKProgressHUD.dismiss();
            try {
                if (msg.arg1 == VolleyService.SUCCESS) {
                    ToastUtils.centerToastWithPic(PerferentialActivity.this, "优惠码验证成功！",
                            R.drawable.icon_toast_sucess);
                    // Posted only after the success toast, so subscribers are notified only when
                    // the server accepted the code.
                    EventBus.getDefault().post(new MainEvent(2));
                } else {
                    ToastUtils.centerToast(PerferentialActivity.this, "优惠码验证失败！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
