/*
 * Referral screen that shows the user's promotion code and shares a fixed message, a download link
 * and a logo image to one of four platforms. Setup builds the share text and image folder, wires
 * the four buttons, then copies the logo from the app assets into that folder on a background
 * thread when it is not there yet. Each button passes an index from 0 to 3 to shareMethod.
 * shareMethod configures a one-key share for that platform, using the image path the copy writes
 * to.
 */
package com.renrifen.driving.personal.edition;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.UpLoadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTxtCode, mTxtQQFriend, mTxtSina, mTxtWXFriend, mTxtWXLock;
	private OnekeyShare mOks;
	private String mDownLoadUrl;
	private String mShareContent;
	private String mFilePath;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_share;
	}

	@Override
	public void initWeight() {
		mTxtCode = (TextView) findViewById(R.id.share_free_code);
		mTxtQQFriend = (TextView) findViewById(R.id.share_to_qq_friend);
		mTxtSina = (TextView) findViewById(R.id.share_to_sina);
		mTxtWXFriend = (TextView) findViewById(R.id.share_to_weixin_friend);
		mTxtWXLock = (TextView) findViewById(R.id.share_to_friendlock);
		mTxtCode.setText(BaseApplication.mUserInfo.getPromotionCode());
		init();    //开启分享
		// Must follow init(), which sets mFilePath; called earlier, the path would begin with
		// "null".
		copyShareImgToSD();
		
	}
	
	
	private void init() {
		ShareSDK.initSDK(this);
		mDownLoadUrl = "http://203.0.113.10/page/appfiledw.html";
		mShareContent = "现在使用优惠码:" + BaseApplication.mUserInfo.getPromotionCode() + "进行注册吧，可获取起驾赠送的优惠";
		// Folder shared by the copy and by every share. File names are appended directly, so the
		// path ends with a slash.
		mFilePath = Config.getRootPath() + "/driving_personal/logo/";
		mTxtQQFriend.setOnClickListener(this);
		mTxtSina.setOnClickListener(this);
		mTxtWXFriend.setOnClickListener(this);
		mTxtWXLock.setOnClickListener(this);
	}
	
	public void toFinish(View view) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_to_qq_friend: {
				shareMethod(0);
			} break;
			
			case R.id.share_to_sina: {
				shareMethod(1);
			} break;
			
			case R.id.share_to_weixin_friend: {
				shareMethod(2);
			} break;
			
			case R.id.share_to_friendlock: {
				shareMethod(3);
			} break;
		}
	}
	
	/**
	 * 分享
	 */
	private void shareMethod(int type) {
		try {
			// Each share reinitialises the SDK and builds a new OnekeyShare, so settings from an
			// earlier platform do not carry over.
			ShareSDK.initSDK(this);
			mOks = (new OnekeyShare());
			mOks.setNotification(R.drawable.ic_launch, getString(R.string.app_name));
			mOks.setAddress("");
			mOks.setTitleUrl(mDownLoadUrl);
			mOks.setUrl(mDownLoadUrl);
			mOks.setSilent(true);
			switch (type) {
			case 0:
				mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
				mOks.setImagePath(mFilePath + "ic_launch.png");
				mOks.setText(mShareContent);
				mOks.setPlatform("QQ");
				mOks.show(this);
				break;

			case 1: 
				// This platform skips single sign-on during authorisation and carries the download
				// link inside the text itself.
				mOks.disableSSOWhenAuthorize();
				mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
				mOks.setImagePath(mFilePath + "ic_launch.png");
				mOks.setText(mShareContent + "下载地址:" + mDownLoadUrl);
				mOks.setPlatform("SinaWeibo");
				mOks.show(this);
				break;

			case 2: 
				mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠");
				mOks.setImagePath(mFilePath + "ic_launch.png");
				mOks.setText(mShareContent);
				mOks.setPlatform("Wechat");
				mOks.show(this);
				break;
				
			case 3: 
				// The moments share is the only one that also puts the promotion code in its
				// title.
				mOks.setTitle("您首次使用起驾安装并进行注册将会享受优惠," + BaseApplication.mUserInfo.getPromotionCode());
				mOks.setImagePath(mFilePath + "ic_launch.png");
				mOks.setText(mShareContent);
				mOks.setPlatform("WechatMoments");
				mOks.show(this);
				break;

			}
			// Shown after every type, including an index outside 0 to 3, for which no share is
			// shown.
			ToastUtils.centerToast(this, "正在分享...");
		} catch(Exception e) {
			// Any exception while configuring or showing the share stops the SDK; the next share
			// initialises it again.
			ToastUtils.centerToast(this, "分享异常，请重试...");
			ShareSDK.stopSDK(this);
		}
	}
	
	Runnable runnableCopyFile = new Runnable() {
		@Override
		public void run() {
			String fileName = "ic_launch.png";
			// Writes to the same path that copyShareImgToSD has just created as an empty file.
			File file = new File(mFilePath + fileName);
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				AssetManager am = getAssets();
				inputStream = am.open(fileName);
				// The asset is decoded and re-encoded as PNG at quality 100 rather than copied
				// byte for byte.
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				// Nulled after the explicit close, so the finally block receives null rather than
				// a stream that is already closed.
				fos = null;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed copy removes the file, so the next setup finds it missing and copies
				// again.
				file.delete();
			} finally {
				UpLoadUtil.closeQuietly(inputStream);
				UpLoadUtil.closeQuietly(fos);
			}
		}
	};
	
	private void copyShareImgToSD() {
		String fileName = "ic_launch.png";
		try {
			File file = new File(mFilePath);
			if (!file.exists()) {
				// Builds the folder tree first, since the file below cannot be created without it.
				file.mkdirs();
			}
			file = new File(mFilePath + fileName);
			// The copy starts when the file is absent, or still empty from an unfinished copy.
			if (!file.exists() || file.length() == 0) {
				// The empty file is created on the calling thread and the thread then fills it. An
				// IOException from this step is only logged, and no copy starts.
				file.createNewFile();
				new Thread(runnableCopyFile).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
