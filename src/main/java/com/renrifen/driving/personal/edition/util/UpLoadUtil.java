/*
 * Compresses a local image into the cache folder and sends that copy as a single
 * multipart/form-data part named img. The request is a POST to the address built from the
 * server_ip and upload string resources. The response body comes back as UTF-8 text. The call
 * blocks on network I/O. Any exception, a missing compressed file or a non-200 status yields null.
 * Once the connection is opened, the finally block disconnects it. closeQuietly is a separate
 * null-tolerant close helper.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 图片上传：压缩后以 multipart/form-data 方式 POST 到 server_ip + upload 接口。
 * 网络请求会阻塞，必须在子线程中调用。
 */
public class UpLoadUtil {

	/**
	 * @param context 用于读取接口地址
	 * @param filePath 本地图片路径
	 * @return 服务器返回的原始内容（HTTP 200 时，形如 [{"fullUrl":...}]），其他状态或出错时返回 null
	 */
	public static String upload(Context context, String filePath) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			// 只上传压缩后的副本；多个上传线程同时运行，文件名加 UUID 避免互相覆盖
			String path = ImageCompress.compressPicture(filePath, Config.getRootPath() + Config.CACHE_GOOD_PATH
					+ System.currentTimeMillis() + "_" + new UIDFactory().getUID() + ".jpg");
			File file = new File(path);
			// If compression left no file at the returned path, nothing is sent and null is
			// returned.
			if (!file.exists()) {
				return null;
			}

			// This boundary separates the parts of the body and must match the one named in the
			// Content-Type header below.
			String boundary = UUID.randomUUID().toString();
			String prefix = "--";
			String lineEnd = "\r\n";

			URL url = new URL(context.getString(R.string.server_ip) + context.getString(R.string.upload));
			conn = (HttpURLConnection) url.openConnection();
			// The read timeout is 100 000 ms and the connect timeout is 20 000 ms. Exceeding
			// either throws, and the catch turns that into a null result.
			conn.setReadTimeout(100 * 1000);
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			sb.append(prefix).append(boundary).append(lineEnd);
			// name 为服务器端需要的字段名，filename 为文件名
			sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + new UIDFactory().getUID()
					+ ".png\"" + lineEnd);
			sb.append("Content-Type: application/octet-stream; charset=utf-8" + lineEnd);
			// The empty line ends the part headers; the raw file bytes follow directly.
			sb.append(lineEnd);
			dos.write(sb.toString().getBytes("UTF-8"));

			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[1024];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			dos.write(lineEnd.getBytes());
			// "--" + boundary + "--" closes the multipart body. The CRLF written just before it
			// ends the file data.
			dos.write((prefix + boundary + prefix + lineEnd).getBytes());
			dos.flush();
			dos.close();

			// Only a 200 response is read; any other status leaves result null.
			if (conn.getResponseCode() == 200) {
				InputStream input = conn.getInputStream();
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = input.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					result = out.toString("UTF-8");
				} finally {
					input.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/** Closes c if it is not null; a failure to close is ignored (the upload's result is already known). */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
