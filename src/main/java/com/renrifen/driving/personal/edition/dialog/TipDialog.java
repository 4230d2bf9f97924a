/*
 * Builds a confirm dialog entirely in code, with no layout file. It is a white, rounded vertical
 * LinearLayout holding a hidden title, the message, a 1-pixel line, and a row with two equal-width
 * text buttons split by a 1-pixel divider. Its width is 80% of the screen, capped at 320dp. The
 * dialog is its own click listener for both buttons and tells them apart by view identity in
 * onClick.
 */
package com.renrifen.driving.personal.edition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.R;

/**
 * 确认提示框：一段提示文字，左边"取消"、右边"确定"两个按钮。
 * 点任一按钮先关闭对话框，再回调 ITipDialogListener 的 clickLeft / clickRight。
 * 界面在构造时建好，所以 show() 之前或之后调用各 set 方法都可以。
 */
public class TipDialog extends Dialog implements View.OnClickListener {

    /** 按钮回调 */
    public interface ITipDialogListener {
        /** 右边按钮（确定） */
        void clickRight();

        /** 左边按钮（取消） */
        void clickLeft();
    }

    /**
     * Colors are ARGB with a fully opaque alpha byte.
     */
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int LEFT_COLOR = 0xFF666666;
    private static final int RIGHT_COLOR = 0xFF1AAD6E;
    private static final int LINE_COLOR = 0xFFE0E0E0;

    private TextView mTitleTv;
    private TextView mMessageTv;
    private TextView mLeftTv;
    private TextView mRightTv;
    /**
     * When null, both buttons still close the dialog but nothing else happens.
     */
    private ITipDialogListener mListener;

    public TipDialog(Context context, String message) {
        super(context, R.style.CustomDialogStyle);
        // Touching outside does not close it. The back key can still cancel it, and then neither
        // listener method is called, since onClick never runs.
        setCanceledOnTouchOutside(false);
        // The width is set here in pixels from getDialogWidth; the height wraps the content.
        setContentView(createContentView(context, message), new ViewGroup.LayoutParams(
                getDialogWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero. For example,
     * 320dp at density 2.0 gives 640 px, and 0.5dp at density 1.0 gives 0.
     */
    private int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** 屏幕宽度的 80%，最宽 320dp */
    private int getDialogWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplies before dividing so the integer math keeps precision. For example, a 1080 px
        // screen at density 3 gives min(864, 960) = 864, and a 1440 px screen at density 2 gives
        // min(1152, 640) = 640.
        return Math.min(screenWidth * 4 / 5, dp(context, 320));
    }

    private View createContentView(Context context, String message) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 8));
        root.setBackgroundDrawable(background);

        // 标题默认不显示，setShow() 后显示
        mTitleTv = new TextView(context);
        mTitleTv.setText("温馨提示");
        mTitleTv.setTextColor(TEXT_COLOR);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setPadding(0, dp(context, 16), 0, 0);
        mTitleTv.setVisibility(View.GONE);
        root.addView(mTitleTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        mMessageTv = new TextView(context);
        mMessageTv.setText(message);
        mMessageTv.setTextColor(TEXT_COLOR);
        mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageTv.setGravity(Gravity.CENTER);
        // Adds 4dp of extra space between lines and leaves the line-height multiplier at 1.
        mMessageTv.setLineSpacing(dp(context, 4), 1f);
        int padding = dp(context, 20);
        mMessageTv.setPadding(padding, dp(context, 24), padding, dp(context, 24));
        root.addView(mMessageTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(LINE_COLOR);
        // The height is 1 raw pixel, not 1dp, so the line stays one pixel thick at any density.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mLeftTv = createButton(context, "取消", LEFT_COLOR);
        mRightTv = createButton(context, "确定", RIGHT_COLOR);
        int buttonHeight = dp(context, 45);
        // Width 0 with weight 1 on both buttons splits whatever width is left after the 1-pixel
        // divider equally between them.
        buttons.addView(mLeftTv, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        View divider = new View(context);
        divider.setBackgroundColor(LINE_COLOR);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, buttonHeight));
        buttons.addView(mRightTv, new LinearLayout.LayoutParams(0, buttonHeight, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        // Both buttons share this dialog as their listener, which is why onClick compares the view
        // against mRightTv and mLeftTv.
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the null check, so the buttons close the dialog even when no
        // listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Matching is by identity, so a button keeps its callback even after its text is changed
        // with setLeftText or setRightText.
        if (v == mRightTv) {
            mListener.clickRight();
        } else if (v == mLeftTv) {
            mListener.clickLeft();
        }
    }

    public void setListener(ITipDialogListener listener) {
        mListener = listener;
    }

    /** 左边按钮文字（默认"取消"） */
    public void setLeftText(String text) {
        mLeftTv.setText(text);
    }

    /** 右边按钮文字（默认"确定"） */
    public void setRightText(String text) {
        mRightTv.setText(text);
    }

    /** 显示"温馨提示"标题（默认只有提示文字） */
    public void setShow() {
        // Nothing here hides the title again once it is shown.
        mTitleTv.setVisibility(View.VISIBLE);
    }
}
