/*
 * An image-loading listener that fades an image in on its first successful display, and shows it
 * directly after that. It remembers shown URIs in a set shared by every instance, so the fade
 * happens once per URI for the life of the process.
 */
package com.renrifen.driving.personal.edition.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * ImageLoaderUtils 的加载监听：图片第一次显示时淡入，之后（已在缓存中）直接显示；加载失败时记录日志
 */
public class ImageCacheListener extends SimpleImageLoadingListener {

	private static final String TAG = "ImageCacheListener";

	/** 已经显示过的图片地址 */
	private static final Set<String> sDisplayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			// add returns true only the first time a URI is added, so only that first display is
			// animated.
			if (sDisplayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, 500);
			}
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// The failure type is logged when a reason is given; no fallback image is set here.
		Log.w(TAG, "load failed: " + imageUri + " " + (failReason == null ? "" : failReason.getType()));
	}

}
