/*
 * Shrinks a picture before upload. It reads only the size first and picks a power-of-two sample
 * rate, then decodes the smaller bitmap. It scales that bitmap so the long side is at most 1280
 * pixels and lowers the JPEG quality until the output is about 200 KB or the quality reaches its
 * floor, then writes the bytes out. Any failure returns the source path, so the caller always gets
 * a path it can upload.
 */
package com.renrifen.driving.personal.edition.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前的图片压缩
 */
public class ImageCompress {

	/** 压缩后长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	/** 压缩后文件的目标大小 */
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * 把图片缩小到长边不超过 1280 像素，再以 JPEG 格式逐步降低质量到 200KB 左右，写入 destPath。
	 *
	 * @param srcPath 原图路径
	 * @param destPath 压缩后的保存路径（.jpg），所在目录不存在时会创建
	 * @return 压缩成功返回 destPath；原图无法解码或写入失败时返回 srcPath，上传原图
	 */
	public static String compressPicture(String srcPath, String destPath) {
		Bitmap bitmap = null;
		try {
			// 先只读尺寸，算出采样率，避免大图直接解码占用过多内存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, options);
			// A size of zero or less means the file could not be read as an image, so the original
			// path is returned.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return srcPath;
			}
			int sampleSize = 1;
			// The sample size doubles while the halved long side still reaches 1280. For example,
			// a 4000-pixel side gives 2, because 4000 / 4 = 1000 is below 1280, so the bitmap is
			// decoded at 2000 pixels and scaled down below.
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			if (bitmap == null) {
				return srcPath;
			}

			int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longSide > MAX_SIDE) {
				float scale = (float) MAX_SIDE / longSide;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
				// createScaledBitmap can return the same instance. Recycling it in that case would
				// destroy the bitmap that is still in use.
				if (scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			// The quality goes 90, 80, and so on down to a floor of 30. If the output is still
			// over 200 KB at 30, the larger output is written anyway.
			while (baos.size() > MAX_BYTES && quality > 30) {
				quality -= 10;
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			}

			File destFile = new File(destPath);
			File parent = destFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// The bytes are written only after compression has finished, so a failure while
			// compressing leaves no partial file.
			FileOutputStream fos = new FileOutputStream(destFile);
			try {
				baos.writeTo(fos);
				fos.flush();
			} finally {
				fos.close();
			}
			return destPath;
		} catch (Throwable e) {
			// 包括内存不足
			e.printStackTrace();
			return srcPath;
		} finally {
			// The bitmap is recycled on every path. On success this is safe, because the
			// compressed bytes are already held in baos.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

}
