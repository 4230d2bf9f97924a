/*
 * Draws the ImageView's drawable inside a rounded rectangle by filling that shape with a
 * BitmapShader, scaled and centred like centerCrop. onDraw gets the area from computeDrawRect and
 * the radius from getCornerRadius, the two hooks a subclass overrides. It then gets a bitmap from
 * getBitmap. The shader and any rasterised bitmap are cached in fields and rebuilt only when the
 * bitmap, drawable or size changes.
 */
package com.renrifen.driving.personal.edition.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：把图片按 centerCrop 缩放后画进一个圆角矩形里（头像等）。
 */
public class RoundedImageView extends ImageView {

    /** 默认圆角半径，单位 dp */
    private static final float DEFAULT_RADIUS_DP = 6f;

    /**
     * FILTER_BITMAP_FLAG smooths the scaled bitmap, and ANTI_ALIAS_FLAG softens the rounded edge.
     */
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final RectF mDrawRect = new RectF();
    private float mCornerRadius;

    // 缓存：图片或尺寸没变时不重建 shader
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;
    private int mCachedWidth, mCachedHeight;
    private Bitmap mShaderBitmap;
    private BitmapShader mShader;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        // Converts dp to pixels: at density 3 the radius is 18 px.
        mCornerRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /** 图片画在哪个区域，子类可改（圆形取居中的正方形） */
    protected void computeDrawRect(RectF rect) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    /** 圆角半径，子类可改（圆形取半边长） */
    protected float getCornerRadius(RectF rect) {
        return mCornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        computeDrawRect(mDrawRect);
        // A zero or negative area, for example when padding exceeds the view size, draws nothing.
        if (mDrawRect.width() <= 0 || mDrawRect.height() <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable);
        if (bitmap == null) {
            // If no bitmap could be made after running out of memory, ImageView's normal unrounded
            // drawing is used instead.
            super.onDraw(canvas);
            return;
        }
        // centerCrop: 按较大比例缩放后居中
        float scale = Math.max(mDrawRect.width() / bitmap.getWidth(), mDrawRect.height() / bitmap.getHeight());
        // Example: a 100x100 area and a 200x400 bitmap give scale max(0.5, 0.25) = 0.5. That
        // produces a 100x200 image translated by (0, -50), so its middle shows.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(mDrawRect.left + (mDrawRect.width() - bitmap.getWidth() * scale) / 2f,
                mDrawRect.top + (mDrawRect.height() - bitmap.getHeight() * scale) / 2f);
        // A new shader is built only for a different bitmap. The matrix is reapplied on every draw
        // because the area may have changed.
        if (bitmap != mShaderBitmap) {
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mShaderBitmap = bitmap;
        }
        mShader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(mShader);
        float radius = getCornerRadius(mDrawRect);
        canvas.drawRoundRect(mDrawRect, radius, radius, mBitmapPaint);
    }

    /** 取出图片的位图；不是 BitmapDrawable 时按区域大小画成位图（同一图片只画一次） */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rasterised at the area's size, truncated to whole pixels. The cache
        // holds one drawable at one size, so a resize redraws it.
        int w = (int) mDrawRect.width();
        int h = (int) mDrawRect.height();
        if (drawable == mCachedDrawable && mCachedBitmap != null && w == mCachedWidth && h == mCachedHeight) {
            return mCachedBitmap;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
            mCachedDrawable = drawable;
            mCachedBitmap = bitmap;
            mCachedWidth = w;
            mCachedHeight = h;
            return bitmap;
        } catch (OutOfMemoryError e) {
            // A null return makes onDraw fall back to the plain ImageView drawing.
            return null;
        }
    }
}
