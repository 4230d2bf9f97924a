/*
 * Stand-in for com.bm.library.PhotoView (bm PhotoView zoomable-image library), which no package
 * registry serves. An ImageView that, once enable() is called, zooms the picture: pinch to scale
 * (1x to 3x), drag to pan while zoomed, double tap to zoom in to 2x at the tap or back to fit.
 * Click listeners keep working as on any ImageView.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean mZoomEnabled;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /** Zoom and pan on top of the fitted picture; identity when not zoomed. */
    private final Matrix mZoomMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleType mFitScaleType;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns zooming on.
     */
    public void enable() {
        if (mZoomEnabled) {
            return;
        }
        mZoomEnabled = true;
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mScale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale <= 1f) {
                    return false;
                }
                mZoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (mScale > 1f && getParent() != null) {
            // While zoomed the picture takes the drags, not a scrolling parent (e.g. a ViewPager).
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        super.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        if (target == 1f) {
            resetZoom();
            return;
        }
        float applied = target / mScale;
        mScale = target;
        mZoomMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    private void resetZoom() {
        mScale = 1f;
        mZoomMatrix.reset();
        if (mFitScaleType != null) {
            setScaleType(mFitScaleType);
            mFitScaleType = null;
        }
    }

    /**
     * Draws the picture fitted and centred in the view, then zoomed and panned.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mFitScaleType == null) {
            mFitScaleType = getScaleType();
        }
        Matrix matrix = new Matrix();
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mZoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
