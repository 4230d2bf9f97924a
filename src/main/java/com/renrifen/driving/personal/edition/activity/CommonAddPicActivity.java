/*
 * Shows a menu that slides up from the bottom and gets a picture from either the camera or the
 * gallery. The chosen file's path goes back to the caller through setResult with the extra
 * "filePath". Each source starts another activity for a result. onActivityResult then sets
 * mFilePath, decodes a bitmap where needed, and posts message -1 to myHandler, which calls
 * upLoadPic to return the path and finish. The head-image request codes chain through the system
 * crop activity, whose 300x300 output is written to head.jpg before the result is returned.
 */
package com.renrifen.driving.personal.edition.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.config.Config;

import java.io.File;
import java.io.FileOutputStream;

public class CommonAddPicActivity extends Activity {
	public static final int GET_OK = 8;
	private Bitmap mBitmap;// 用户上传的头像
	private Animation closeAnitaion;// 关闭动画
	private View maddpic_menu;// 弹出视图的父布局
	private String mImageLocalPath;// 图片本地路径
	private String mFilePath;// 上传文件路径 - 内存卡图片路径

	private int myType = 1; // 参数 0：拍照 1：选择图片
	/**
	 * Request codes matched in onActivityResult. In this class, only PICK_FILE_SUCCESS,
	 * CAPIC_SUCCESS and CAPIC_HEAD_SUCCESS are started.
	 */
	private static final int PICK_FOR_HEAD_SUCCESS = 7;
	private static final int CAPIC_FOR_HEAD_SUCCESS = 6;
	private static final int CAPIC_HEAD_SUCCESS = 9;
	private static final int PICK_FILE_SUCCESS = 5;
	private static final int CAPIC_SUCCESS = 4;

	/**
	 * Runs on the thread that created it. Only message -1 is acted on, and it hands the current
	 * mFilePath to upLoadPic.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == -1) {// 正常的返回

				upLoadPic(mFilePath);

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_pic_layout);

		// 设置窗口的大小
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		maddpic_menu = findViewById(R.id.addpic_menu);
		// 加载动画
		closeAnitaion = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom);
		// 指定动画结束后，View应该停留在结束的状态
		closeAnitaion.setFillAfter(true);

		maddpic_menu.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom));
		mImageLocalPath = Config.getRootPath() + "/driving_personal/images/";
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

		// Creates the directory that the camera output and the saved crop both write into. The
		// result of mkdirs is not checked.
		File _file = new File(Environment.getExternalStorageDirectory()
				+ "/driving_personal/images/");
		if (!_file.exists()) {
			_file.mkdirs();
		}

	}

	/**
	 * Returns the path as RESULT_OK with the extra "filePath" and closes the activity.
	 */
	private void upLoadPic(String filePath) {

		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK is handled, so a cancelled picker or camera leaves the menu open. The
		// super call is made only inside this branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FILE_SUCCESS:// 相册

				Log.e("", "PICK_FILE_SUCCESS");
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					String picPathString = null;

					// A content URI is resolved to a file path through the MediaStore DATA column,
					// and a file URI uses its path directly. Any other scheme leaves the path
					// null, and that null is still passed on.
					if (uri != null && "content".equals(uri.getScheme())) {
						Cursor cursor = getContentResolver().query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						cursor.moveToFirst();
						picPathString = cursor.getString(0);
						cursor.close();
					} else if (uri != null && "file".equals(uri.getScheme())) {
						picPathString = uri.getPath();
					}

					mFilePath = picPathString;
					// Only the path goes to the caller; the decoded bitmap is kept here and
					// recycled in onDestroy.
					mBitmap = BitmapFactory.decodeFile(picPathString);
					myHandler.sendEmptyMessage(-1);
				} else {
					return;
				}

				break;
			case CAPIC_SUCCESS:// 照相
				Log.e("", "CAPIC_SUCCESS");

				// The camera wrote to head.jpg through EXTRA_OUTPUT in addfromCamera. If decoding
				// gives null, nothing is returned and the menu stays open.
				mFilePath = Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/" + "head.jpg";

				mBitmap = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/driving_personal/images/" + "head.jpg");
				if (mBitmap != null) {
					myHandler.sendEmptyMessage(-1);
				} else {
					return;
				}

				break;
			case CAPIC_FOR_HEAD_SUCCESS:
				Log.e("", "PICK_FOR_HEAD_SUCCESS");
				// 对拍摄的图片进行裁剪

				mFilePath = Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/" + "head.jpg";

				final File temp = new File(mFilePath);
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case PICK_FOR_HEAD_SUCCESS:
				Log.e("", "PICK_FOR_HEAD_SUCCESS");
				if (data != null && data.getData() != null) {

					Uri uri = data.getData();
					// Only a content URI sets mFilePath here. The crop result later replaces it
					// with the head.jpg path.
					if (uri != null && "content".equals(uri.getScheme())) {
						Cursor cursor = getContentResolver()
								.query(uri,
										new String[] { MediaStore.Images.Media.DATA },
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
					// 取得裁剪后的图片并保存到SDCard
					mBitmap = (Bitmap) data.getExtras().get("data");
					try {
						mFilePath = Environment.getExternalStorageDirectory()
								+ "/driving_personal/images/" + "head.jpg";
						File filehead = new File(mFilePath);
						FileOutputStream fos = new FileOutputStream(filehead);
						try {
							mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
						} finally {
							fos.close();
						}
					} catch (Exception e) {
						Log.e("", "CAPIC_HEAD_SUCCESS", e);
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
		// Frees the last decoded or cropped bitmap; the null check covers the paths where no
		// bitmap was decoded.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * 从相机中获取图片
	 */

	public void addfromCamera(View v) {
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		// The camera is told to write its full image to head.jpg, which the CAPIC_SUCCESS branch
		// then decodes.
		it.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/driving_personal/images/", "head.jpg")));

		startActivityForResult(it, CAPIC_SUCCESS);

	}

	/**
	 * 从相册中获取图片
	 * */
	public void addfromAlbum(View v) {
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, PICK_FILE_SUCCESS);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square 1:1 crop scaled to 300x300. With return-data set, the image comes back
		// in the result intent rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		Log.e("", "跳转到截图");
		startActivityForResult(intent, CAPIC_HEAD_SUCCESS);
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */

	public void cancel(View v) {
		// The animation's end listener calls finish, so cancelling closes the activity after the
		// slide-out.
		maddpic_menu.startAnimation(closeAnitaion);
	}

}
