/*
 * Narrows RoundedImageView's padded draw area to its centred square and makes the corner radius
 * half that side. The parent's rounded-rectangle drawing then comes out as a circle.
 */
package com.renrifen.driving.personal.edition.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形图片：图片居中裁剪成圆形（头像）。
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void computeDrawRect(RectF rect) {
        super.computeDrawRect(rect);
        // 取居中的正方形
        float size = Math.min(rect.width(), rect.height());
        float cx = rect.centerX();
        float cy = rect.centerY();
        // Example: a 200x100 content area becomes a centred 100x100 square, and getCornerRadius
        // then returns 50.
        rect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
    }

    @Override
    protected float getCornerRadius(RectF rect) {
        return rect.width() / 2f;
    }
}
