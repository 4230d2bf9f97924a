/*
 * Edits the user's real name. toSubmit trims the input and rejects an empty value with a toast.
 * Otherwise it posts the name with the access token to the server. The handler receives the
 * outcome and, on success, broadcasts a MainEvent, returns the name to the caller as the
 * "realName" extra and closes the screen.
 */
package com.renrifen.driving.personal.edition.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑真实姓名
 */
@SuppressLint("HandlerLeak")
public class UpdateRealNameActivity extends BaseActivity {
    private EditText mEdRealName;
    /**
     * Trimmed value from the last submit, kept in a field so the handler can return it once the
     * server replies.
     */
    private String mRealName;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 decides the outcome. On failure the screen stays open so the user can edit
            // the name and submit again.
            if (msg.arg1 == VolleyService.SUCCESS) {//保存成功
                ToastUtils.centerToastWithPic(UpdateRealNameActivity.this, "保存成功", R.drawable.icon_toast_sucess);
                EventBus.getDefault().post(new MainEvent(2));
                Intent intent = new Intent();
                intent.putExtra("realName", mRealName);
                setResult(UpdateRealNameActivity.this.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.centerToast(UpdateRealNameActivity.this, "保存失败");
            }
        }
    };

    @Override
    public int activityLayoutRes() {
        return R.layout.activity_update_realname;
    }

    @Override
    public void initWeight() {
        mEdRealName = (EditText) findViewById(R.id.activity_update_realname);
    }

    /**
     * Closes without calling setResult, so the caller receives RESULT_CANCELED and no name.
     */
    public void toFinish(View view) {
        finish();
    }

    public void toSubmit(View view) {
        mRealName = mEdRealName.getText().toString().trim();//拿到编辑的真实姓名
        // Whitespace-only input trims to an empty string and is rejected here, so no request is
        // sent.
        if (TextUtils.isEmpty(mRealName)) {
            ToastUtils.centerToast(this, "请填写您的真实姓名");
        } else {
            //提交到网络
            String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("realName", mRealName));//真实姓名
            params.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));//访问令牌
            VolleyService.doPost(url, params, handler, 1);
        }
    }
}
