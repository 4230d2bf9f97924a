/*
 * Reads images that were downloaded earlier from one local directory, and falls back to a bundled
 * resource when no usable copy is there. getDownloadedBitmap is the shared first step: it returns
 * a decoded Bitmap, or null when the file is missing, empty, or cannot be decoded. The public
 * methods wrap that result as a Bitmap or a Drawable, and getDrawableAndColorFromHttp also picks a
 * text colour through isColor.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.model.TabBar;

import java.io.File;

/**
 * 读取从服务器下载的图标（启动页、底部菜单、地图标记）。
 * MainActivity 把图标下载到 SD 卡的 /driving_personal/images/ 下，以固定文件名保存；
 * 这里按文件名读取，本地没有或无法解码时使用程序自带的图片。
 */
public class BitmapUtil {

	/**
	 * 按文件名取得下载的图片，没有时返回null
	 */
	private static Bitmap getDownloadedBitmap(String imageName) {
		// Catching Throwable also catches OutOfMemoryError from decoding a large image, so a
		// failure here ends in the fallback and does not crash the app.
		try {
			File file = new File(Config.getRootPath() + Config.CACHE_GOOD_PATH, imageName);
			// A zero-length file, for example one whose download never started writing, is
			// skipped. decodeFile can also return null for a file it cannot decode, and that null
			// leads to the same fallback.
			if (file.exists() && file.length() > 0) {
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		} catch (Throwable e) {
			// 文件损坏或内存不足时使用默认图片
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param imageName 下载保存的文件名，如 loading.png
	 * @param defaultRes 本地没有下载的图片时使用的资源
	 */
	public static Drawable getDrawableFromHttp(Context context, String imageName, int defaultRes) {
		Bitmap bitmap = getDownloadedBitmap(imageName);
		if (bitmap != null) {
			return new BitmapDrawable(context.getResources(), bitmap);
		}
		// This runs whenever the downloaded file is missing or unusable, so the resource id must
		// always be valid.
		return context.getResources().getDrawable(defaultRes);
	}

	/**
	 * @param imageName 下载保存的文件名，如 icon_marka.png
	 * @param defaultRes 本地没有下载的图片时使用的资源
	 */
	public static Bitmap getBitmapFromHttp(Context context, String imageName, int defaultRes) {
		Bitmap bitmap = getDownloadedBitmap(imageName);
		if (bitmap != null) {
			return bitmap;
		}
		return BitmapFactory.decodeResource(context.getResources(), defaultRes);
	}

	/**
	 * 底部菜单的图标和文字颜色
	 *
	 * @param imageName 下载保存的图标文件名
	 * @param defaultRes 本地没有下载的图标时使用的资源
	 * @param txtColor 服务器下发的文字颜色，如 #2AA738，为空或无法解析时使用 defaultTxtColor
	 * @param defaultTxtColor 默认文字颜色
	 */
	public static TabBar getDrawableAndColorFromHttp(Context context, String imageName, int defaultRes,
			String txtColor, String defaultTxtColor) {
		TabBar tabBar = new TabBar();
		tabBar.setIcon(getDrawableFromHttp(context, imageName, defaultRes));
		// If the server sends an invalid colour, the default string is used. That default is not
		// checked here, so it must itself parse.
		tabBar.setTxtColor(isColor(txtColor) ? txtColor : defaultTxtColor);
		return tabBar;
	}

	/**
	 * 是否是 Color.parseColor 能解析的颜色，如 #2AA738
	 */
	private static boolean isColor(String color) {
		// Empty or null returns false before Color.parseColor, which would throw on such input.
		if (TextUtils.isEmpty(color)) {
			return false;
		}
		try {
			// The parsed value is thrown away; the call only tests whether Color.parseColor throws
			// IllegalArgumentException.
			Color.parseColor(color);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
