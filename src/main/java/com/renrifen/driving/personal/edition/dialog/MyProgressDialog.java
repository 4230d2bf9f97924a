/*
 * Loading box that sets its layout and message text inside the constructor, unlike dialogs that
 * build their views in onCreate. Because of this, setTextMsg and setDialogBg work right after
 * construction, even before show().
 */
package com.renrifen.driving.personal.edition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;

/**
 * 加载数据自定义框
 */
public class MyProgressDialog extends Dialog {
    private TextView mTxtMessage;
    private LinearLayout mLinearLayout;

    public MyProgressDialog(Context context, String toastContent) {
        super(context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_progress);
        mLinearLayout = (LinearLayout) findViewById(R.id.dialog_toast_bg);
        // An alpha of 150 out of 255 leaves the background about 59% opaque.
        mLinearLayout.getBackground().setAlpha(150);
        mTxtMessage = (TextView) findViewById(R.id.txt);
        mTxtMessage.setText(toastContent);
    }

    /**
     * 修改内容
     */
    public void setTextMsg(String toastContent) {
        mTxtMessage.setText(toastContent);
    }

    /**
     * Replaces the background drawable set up in the constructor with the given resource.
     */
    public void setDialogBg(int resId) {
        mLinearLayout.setBackgroundResource(resId);
    }
}
