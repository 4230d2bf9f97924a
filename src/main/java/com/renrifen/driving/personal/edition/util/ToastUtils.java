/*
 * Shows short toasts centered on screen. The centerToast overloads wrap white, padded text in a
 * semi-transparent dialog_loading_bg layout, and the centerToastWithPic overloads inflate
 * layout_toast with an image and text. Each pair differs only in taking a literal string or a
 * string resource ID.
 */
package com.renrifen.driving.personal.edition.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrifen.driving.personal.edition.R;

/**
 * 自定义Toast弹出框
 */
@SuppressLint("ShowToast")
public class ToastUtils
{
    /**
     * @param context
     * @param content Toast的文本内容显示
     */
    public static void centerToast(Context context, String content)
    {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.dialog_loading_bg));
        // An alpha of 200 out of 255 makes the background slightly see-through.
        linearLayout.getBackground().setAlpha(200);
        TextView tv = new TextView(context);

        tv.setText(content);
        tv.setTextColor(Color.WHITE);
        // The padding computed by DensityUtil.dip2px from 10 is applied to all four sides.
        int padding = DensityUtil.dip2px(context, 10);
        tv.setPadding(padding, padding, padding, padding);
        // makeText supplies the duration, but its default view is replaced by setView below, so
        // only tv's text is shown.
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        linearLayout.addView(tv);
        toast.setView(linearLayout);
        toast.show();
    }

    /**
     * @param context
     *         Activity对象
     * @param contentId
     *         Toast的文本内容在配置文件中的引用
     */
    public static void centerToast(Context context, int contentId)
    {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.dialog_loading_bg));
        linearLayout.getBackground().setAlpha(200);
        TextView tv = new TextView(context);
        // The resource ID is resolved to a string here because the custom view replaces the one
        // makeText builds.
        tv.setText(context.getString(contentId));
        tv.setTextColor(Color.WHITE);
        int padding = DensityUtil.dip2px(context, 10);
        tv.setPadding(padding, padding, padding, padding);
        Toast toast = Toast.makeText(context, contentId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        linearLayout.addView(tv);
        toast.setView(linearLayout);
        toast.show();
    }

    /**
     * @param context
     * @param content Toast的文本内容显示
     * @param imgId 显示的图片id
     */
    public static void centerToastWithPic(Context context, String content, int imgId)
    {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and must contain views with IDs imageView and
        // textView; otherwise findViewById returns null and the setters below throw.
        View view = inflater.inflate(R.layout.layout_toast, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        imageView.setImageResource(imgId);
        textView.setText(content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
    
    public static void centerToastWithPic(Context context, int contentId, int imgId)
    {
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_toast, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        imageView.setImageResource(imgId);
        // TextView.setText(int) looks up the string resource itself.
        textView.setText(contentId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
