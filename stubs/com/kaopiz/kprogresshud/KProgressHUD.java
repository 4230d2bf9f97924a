/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD (KProgressHUD progress-dialog library), which no
 * package registry serves. Only the members the app calls (through util/KProgressUtil) are here:
 * create, setStyle, setSize, setLabel, setCancellable, show, dismiss and the Style enum.
 * The dialog is a plain android.app.Dialog whose content (a spinning ProgressBar over a label, on a
 * dark rounded box) is built in code, so no layout resources are needed.
 */
package com.kaopiz.kprogresshud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /**
     * Look of the progress indicator. The app only uses the indeterminate spinner.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context mContext;
    private Style mStyle = Style.SPIN_INDETERMINATE;
    private int mWidthDp;   // 0 = wrap content
    private int mHeightDp;  // 0 = wrap content
    private String mLabel;
    private boolean mCancellable;
    private Dialog mDialog;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    /**
     * Size of the box in dp.
     */
    public KProgressHUD setSize(int width, int height) {
        mWidthDp = width;
        mHeightDp = height;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        return this;
    }

    /**
     * Whether Back (and a touch outside) closes the dialog.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        return this;
    }

    /**
     * Builds the dialog (once) and shows it. Nothing is shown for an activity that is already
     * finishing, since its window can no longer take a dialog.
     */
    public KProgressHUD show() {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return this;
        }
        if (mDialog == null) {
            mDialog = buildDialog();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window was already detached (the activity went away first).
                e.printStackTrace();
            }
        }
    }

    private Dialog buildDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = dp(12);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#B0000000"));
        background.setCornerRadius(dp(10));
        box.setBackground(background);
        box.setMinimumWidth(dp(100));
        box.setMinimumHeight(dp(100));

        // SPIN_INDETERMINATE is the only style: an indeterminate spinning bar.
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminate(mStyle == Style.SPIN_INDETERMINATE);
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

        if (!TextUtils.isEmpty(mLabel)) {
            TextView label = new TextView(mContext);
            label.setText(mLabel);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.topMargin = dp(8);
            box.addView(label, labelParams);
        }

        int width = mWidthDp > 0 ? dp(mWidthDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mHeightDp > 0 ? dp(mHeightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setContentView(box, new ViewGroup.LayoutParams(width, height));

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        dialog.setCancelable(mCancellable);
        dialog.setCanceledOnTouchOutside(mCancellable);
        return dialog;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }
}
