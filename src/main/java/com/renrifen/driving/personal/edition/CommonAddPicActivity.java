/*
 * Slides up a small menu for getting a picture from the camera or the gallery and returns the
 * chosen file path to the caller. Each choice starts another activity for a result, and
 * onActivityResult resolves a path into mFilePath; on success it posts message -1 so that
 * myHandler calls upLoadPic, which sets RESULT_OK with the filePath extra and finishes. The avatar
 * codes route through startPhotoZoom, whose square crop comes back under request code 9 and is
 * written to head.jpg before the same hand-off. Cancel plays a slide-out animation whose end
 * closes the activity.
 */
package com.renrifen.driving.personal.edition;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renrifen.driving.personal.edition.config.Config;

import java.io.File;
import java.io.FileOutputStream;

public class CommonAddPicActivity extends Activity {
	public static final int GET_OK = 8;
	private Animation closeAnitaion;// 关闭动画
	private View maddpic_menu;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final static int CAPIC_SUCCESS = 0x0004;// 拍照成功
	private final static int PICK_FILE_SUCCESS = 0x0005;// 选择图片成功
	private final static int CAPIC_FOR_HEAD_SUCCESS = 0x0006;
	private final static int PICK_FOR_HEAD_SUCCESS = 0x0007;
	/**
	 * startPhotoZoom starts the crop with the literal 9, which lands in this branch.
	 */
	private static final int CAPIC_HEAD_SUCCESS = 9;
	private String mImageLocalPath;// 本地图片目录
	private Bitmap mBitmap;
	private String mFilePath;
	private int myType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_pic_layout);
		
		// Spans the full width while taking only the menu's height.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		maddpic_menu = findViewById(R.id.addpic_menu);
		closeAnitaion = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		// Keeps the menu at its end position so it does not spring back before finish runs.
		closeAnitaion.setFillAfter(true);
		maddpic_menu.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom));// 出现
		
		mImageLocalPath = Config.getRootPath()
				+ "/driving_personal/images/";
		
		closeAnitaion.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
					finish();
			}
		});
		
		// The camera is told to write head.jpg into this folder, so it is created up front.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/driving_personal/images/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Success branches post what -1; other values are ignored.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				upLoadPic(mFilePath);
			}
		}
	};

	/**
	 * Returns the path to the caller under the filePath extra and closes the activity.
	 */
	private void upLoadPic(String filePath) {
		Intent i = new Intent();
		i.putExtra("filePath", filePath);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped, and each early return below also skips the
		// super call.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPIC_SUCCESS:
				Log.e("", "CAPIC_SUCCESS");
				// The camera was given this file as output, so the picture is read back from disk
				// and accepted only if it decodes to a bitmap.
				mFilePath = Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/head.jpg";

				mBitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/driving_personal/images/head.jpg");

				if (mBitmap != null) {
					myHandler.sendEmptyMessage(-1);
				} else {
					return;
				}
				break;

			case PICK_FILE_SUCCESS:
				Log.e("", "PICK_FILE_SUCCESS");
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					String picturePath = null;
					// Content URIs are resolved through the media store and file URIs by their
					// path. For any other scheme the result carries a null path.
					if (uri != null && "content".equals(uri.getScheme())) {
						Cursor cursor = this
								.getContentResolver()
								.query(uri,
										new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
										null, null, null);
						// Reads the file path column of the first row.
						cursor.moveToFirst();
						picturePath = cursor.getString(0);
						cursor.close();
					} else if (uri != null && "file".equals(uri.getScheme())) {
						picturePath = uri.getPath();
					}

					mFilePath = picturePath;
					mBitmap = BitmapFactory.decodeFile(picturePath);

					// The message is posted whatever decodeFile returned.
					myHandler.sendEmptyMessage(-1);

				} else {
					return;
				}
				break;
			case CAPIC_FOR_HEAD_SUCCESS:// 拍照修改头像
				Log.e("", "PICK_FOR_HEAD_SUCCESS");
				// The camera photo at head.jpg goes straight to cropping.
				mFilePath = Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/head.jpg";
				
				File temp = new File(mFilePath);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case PICK_FOR_HEAD_SUCCESS:
				Log.e("", "PICK_FOR_HEAD_SUCCESS");
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					// Only content URIs update mFilePath here; the crop itself receives the
					// original URI.
					if (uri != null && "content".equals(uri.getScheme())) {
						Cursor cursor = this
								.getContentResolver()
								.query(uri,new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
										null, null, null);
						cursor.moveToFirst();
						mFilePath = cursor.getString(0);

						cursor.close();
					}
					startPhotoZoom(data.getData());
				} else {
					Log.e("", "PICK_FOR_HEAD_SUCCESS 不为空");
					return;
				}
				break;
			case CAPIC_HEAD_SUCCESS:
				if (data != null && data.getExtras() != null) {
					
					// The crop returns its bitmap in the data extra because return-data is set.
					mBitmap = (Bitmap) data.getExtras().get("data");
					
					// A failed save sends no result, and the dialog stays open.
					try {// 保存图片
						mFilePath = Environment.getExternalStorageDirectory()
								+ "/driving_personal/images/head.jpg";
						File filehead = new File(mFilePath);
						FileOutputStream fos = new FileOutputStream(filehead);
						try {
							// PNG at quality 100, written over the same head.jpg path the camera
							// uses.
							if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
								return;
							}
							fos.flush();
						} finally {
							// Closed even when compress or flush throws.
							fos.close();
						}
					} catch (Exception e) {
						return;
					}
					
					myHandler.sendEmptyMessage(-1);
				} else {
					return;
				}
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
			
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the last decoded or cropped bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	public void addfromCamera(View v) {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save its picture to head.jpg, which is why CAPIC_SUCCESS
		// reads that file.
		it.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/", "head.jpg")));

		startActivityForResult(it, CAPIC_SUCCESS);
	}

	public void addfromAlbum(View v) {
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_FILE_SUCCESS);
	}

	// 裁剪
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 300 by 300 square, with the bitmap returned in the result
		// extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		
		Log.e("", "跳转到截图");
		// Request code 9 equals CAPIC_HEAD_SUCCESS.
		startActivityForResult(intent, 9);
	}

	
	public void cancel(View v) {
		// finish runs from the listener set in onCreate once this animation ends.
		maddpic_menu.startAnimation(closeAnitaion);
	}

}
