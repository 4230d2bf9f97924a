/*
 * Shows the signed-in user's profile from BaseApplication.mUserInfo and lets the user change it:
 * avatar, real name, identity number, gender, licence type, exam location, and home and work
 * addresses. Gender and licence type are saved straight from a choice dialog through
 * VolleyService. Name, identity and avatar come back through onActivityResult from other screens.
 * An avatar passes through three stages that share mFilePath: a background thread compresses and
 * uploads the file, handler2 extracts the image URL and posts it to the profile endpoint, and
 * updateImg reports the outcome. EventBus stays registered from initWeight until onDestroy so that
 * exam-location changes arrive as MyInfoEvent.
 */
package com.renrifen.driving.personal.edition.activity;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.event.MainEvent;
import com.renrifen.driving.personal.edition.event.MyInfoEvent;
import com.renrifen.driving.personal.edition.util.ImageCompress;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.SharedPreferencesUtil;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.UIDFactory;
import com.renrifen.driving.personal.edition.util.UpLoadUtil;
import com.renrifen.driving.personal.edition.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyInfoActivity extends BaseActivity {

	private CircleImageView mCircleImageView;
	private TextView mTxtPhone;
	private TextView mTxtRealName;
	private TextView mTxtIdentity;
	private TextView mTxtSex;
	private TextView mTxtType;
	private TextView mTxtAddress;
	private TextView mTxtHomeAdd;
	private TextView mTxtWorkAdd;
	private LinearLayout mOftenLinear;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct.
	 */
	private static final int UPDATE_AVT_REQUEST = 0;// 头像上传
	private static final int UPDATE_REALNAME_REQUEST = 1;// 真实姓名
	private static final int UPDATE_IDENTITY_REQUEST = 2;// 身份证号码
	/**
	 * mFilePath holds, in turn, the picked file path, the raw upload reply and then the extracted
	 * image URL. mStrSex and mStrType hold a dialog choice until the result of its save arrives.
	 */
	private String mFilePath, mStrSex, mStrType;

	private MyProgressDialog mMyProgressDialog;

	// 保存个人中心的信息
	Handler handler = new Handler() {
		// Both toUpdateSex and toUpdateType pass this handler to doPost, so one reply handler
		// serves both saves; it tells which label to change by which pending string is non-empty.
		@Override
		public void handleMessage(Message msg) {
			// arg1 == VolleyService.SUCCESS marks success. The pending choice is applied and then cleared, so a later
			// save from the other dialog does not write it again.
			if (msg.arg1 == VolleyService.SUCCESS) {
				ToastUtils.centerToastWithPic(MyInfoActivity.this, "保存成功", R.drawable.icon_toast_sucess);
				// Tells EventBus subscribers the profile changed; the same event follows a
				// successful avatar change.
				EventBus.getDefault().post(new MainEvent(2));
				if (!TextUtils.isEmpty(mStrSex)) {
					mTxtSex.setText(mStrSex);
					mStrSex = "";
				}
				if (!TextUtils.isEmpty(mStrType)) {
					mTxtType.setText(mStrType);
					mStrType = "";
				}
			} else {
				// On failure both pending choices are dropped, so the labels keep their previous
				// text.
				mStrSex = "";
				mStrType = "";
				ToastUtils.centerToast(MyInfoActivity.this, "保存失败");
			}
		}
	};

	// 上传头像
	Runnable runnable = new Runnable() {
		// Runs on the thread started in onActivityResult, which keeps the blocking upload off the
		// main thread. The reply, or null, replaces mFilePath, and handler2 continues on the main
		// thread.
		@Override
		public void run() {
			mFilePath = upload(mFilePath);
			handler2.sendEmptyMessage(0);
		}
	};
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An empty mFilePath means upload returned null, which happens on any exception or
				// on a response code other than 200.
				if (TextUtils.isEmpty(mFilePath)) {
					mMyProgressDialog.dismiss();
					ToastUtils.centerToast(MyInfoActivity.this, "上传头像失败");
				} else {
					// Takes the string under "data", drops its first two and last two characters,
					// and deletes every backslash; for a data string of length 10 this keeps
					// indices 2 to 7. A non-JSON reply, a missing key, or data shorter than four
					// characters throws and lands in the catch below.
					JSONObject json = new JSONObject(mFilePath);
					mFilePath = json.getString("data").substring(2, json.getString("data").length() - 2)
							.replace("\\", "");
					Log.v("======", mFilePath);
					String url = MyInfoActivity.this.getString(R.string.server_ip)
							+ MyInfoActivity.this.getString(R.string.updateTrainInfoEach);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("imageUrl", mFilePath));
					list.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
					// The URL stays in mFilePath so that updateImg can display it once the server
					// accepts it.
					VolleyService.doPost(url, list, updateImg, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mMyProgressDialog.dismiss();
				ToastUtils.centerToast(MyInfoActivity.this, "上传头像失败");
			}
		}
	};

	Handler updateImg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed before either branch because this is the last stage of the avatar
				// chain.
				mMyProgressDialog.dismiss();
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(MyInfoActivity.this, "修改头像成功", R.drawable.icon_toast_sucess);
					ImageLoaderUtils.loadImage(MyInfoActivity.this, mFilePath, mCircleImageView, R.drawable.default_avt);
					EventBus.getDefault().post(new MainEvent(2));
				} else {
					ToastUtils.centerToast(MyInfoActivity.this, "修改头像失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_my_info;
	}

	@Override
	public void initWeight() {
		// Must stay paired with the unregister in onDestroy; onEventMainThread is delivered only
		// while registered.
		EventBus.getDefault().register(this);
		// getView must run before init, because init writes into the views it looks up.
		getView();
		init();
	}

	private void getView() {
		mMyProgressDialog = new MyProgressDialog(this, "正在上传头像..");
		mOftenLinear = (LinearLayout) findViewById(R.id.activity_my_info_often_address);
		mCircleImageView = (CircleImageView) findViewById(R.id.activity_my_info_avt);
		mTxtPhone = (TextView) findViewById(R.id.activity_my_info_tel);
		mTxtRealName = (TextView) findViewById(R.id.activity_my_info_real_name);
		mTxtIdentity = (TextView) findViewById(R.id.activity_my_info_identity);
		mTxtSex = (TextView) findViewById(R.id.activity_my_info_sex);
		mTxtType = (TextView) findViewById(R.id.activity_my_info_type);
		mTxtAddress = (TextView) findViewById(R.id.activity_my_info_address);
		mTxtHomeAdd = (TextView) findViewById(R.id.activity_my_info_home_add);
		mTxtWorkAdd = (TextView) findViewById(R.id.activity_my_info_work_add);
	}

	@Override
	protected void onResume() {
		// 显示常用地址
		if (BaseApplication.mUserInfo != null) {
			if (TextUtils.isEmpty(BaseApplication.mUserInfo.getHomeAddress())) {
				mTxtHomeAdd.setText("请填写家庭地址");
			} else {
				mTxtHomeAdd.setText(BaseApplication.mUserInfo.getHomeAddress());
			}
			if (TextUtils.isEmpty(BaseApplication.mUserInfo.getWorkAddress())) {
				mTxtWorkAdd.setText("请填写工作地址");
			} else {
				mTxtWorkAdd.setText(BaseApplication.mUserInfo.getWorkAddress());
			}
		}
		super.onResume();
	}

	private void init() {
		// A missing user or an empty phone number counts as no profile, and then no label is
		// filled.
		if (BaseApplication.mUserInfo == null || TextUtils.isEmpty(BaseApplication.mUserInfo.getTel())) {
			ToastUtils.centerToast(MyInfoActivity.this, "获取用户信息失败");
		} else {
			ImageLoaderUtils.loadImage(MyInfoActivity.this, BaseApplication.mUserInfo.getImageUrl(), mCircleImageView,
					R.drawable.default_avt);
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getTel())) {
				mTxtPhone.setText(BaseApplication.mUserInfo.getTel());
			}
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
				mTxtRealName.setText(BaseApplication.mUserInfo.getRealName());
			}
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getIdentity())) {
				mTxtIdentity.setText(BaseApplication.mUserInfo.getIdentity());
			}
			// Gender 1 shows 男 and any other value shows 女, which matches toUpdateSex sending
			// position + 1.
			if (BaseApplication.mUserInfo.getGender() == 1) {
				mTxtSex.setText("男");
			} else {
				mTxtSex.setText("女");
			}
			// Only "1" and "2" are mapped; any other value leaves the layout's own text.
			if (BaseApplication.mUserInfo.getDrivingLicenseType().equals("1")) {
				mTxtType.setText("C1手动档");
			} else if (BaseApplication.mUserInfo.getDrivingLicenseType().equals("2")) {
				mTxtType.setText("C2自动档");
			}
			if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getExamLocation())) {
				mTxtAddress.setText(BaseApplication.mUserInfo.getExamLocation());
			}
		}
	}

	public void toFinish(View v) {
		finish();
	}

	public void toHomeAddress(View v) {
		Intent intent = new Intent(this, SearchAddressActivity.class);
		// The type extra separates the two entry points: 1 here and 2 in toWorkAddress.
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	public void toWorkAddress(View v) {
		Intent intent = new Intent(this, SearchAddressActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);
	}

	public void toUpdateAvt(View v) {
		Intent intent = new Intent(this, CommonAddPicActivity.class);
		// The picked file path comes back under "filePath" and starts the upload chain in
		// onActivityResult.
		startActivityForResult(intent, UPDATE_AVT_REQUEST);
	}

	public void toUpdateRealName(View v) {
		Intent intent = new Intent(this, UpdateRealNameActivity.class);
		startActivityForResult(intent, UPDATE_REALNAME_REQUEST);
	}

	public void toUpdateIdentity(View v) {
		Intent intent = new Intent(this, UpdateIdentityActivity.class);
		startActivityForResult(intent, UPDATE_IDENTITY_REQUEST);
	}

	public void toUpdateSex(View v) {
		final String[] strSex = new String[] { "男", "女" };
		final DrivingTypeDialog dialog = new DrivingTypeDialog(this, strSex);
		dialog.show();
		dialog.setTitleMsg("性别");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Runs however the dialog closes, and an mPosition of -1 is taken as no choice, so
				// nothing is sent. Picking 女 at position 1 sends gender "2" and keeps 女 in mStrSex
				// until handler applies it.
				if (dialog.mPosition != -1) {
					mStrSex = strSex[dialog.mPosition];
					String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("gender", (dialog.mPosition + 1) + ""));
					list.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
					VolleyService.doPost(url, list, handler, 1);
				}
			}
		});
	}

	public void toUpdateType(View v) {
		final String[] strType = new String[] { "C1手动档", "C2自动档" };
		final DrivingTypeDialog dialog = new DrivingTypeDialog(this, strType);
		dialog.show();
		dialog.setTitleMsg("驾照类型");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Position 0 sends drivingLicenseType "1", which init maps back to C1手动档; position
				// 1 sends "2" for C2自动档.
				if (dialog.mPosition != -1) {
					mStrType = strType[dialog.mPosition];
					String url = getString(R.string.server_ip) + getString(R.string.updateTrainInfoEach);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("drivingLicenseType", (dialog.mPosition + 1) + ""));
					list.add(new BasicNameValuePair("access_token", BaseApplication.TOKEN));
					VolleyService.doPost(url, list, handler, 1);
				}
			}
		});
	}

	public void toUpdateAddress(View v) {
		// No result is awaited here; the new exam location reaches this screen as a MyInfoEvent.
		startActivity(new Intent(this, ChooseSingupAreaActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that carry an Intent are handled, and resultCode is not consulted, so any
		// returned data is applied.
		if (null != data) {
			switch (requestCode) {
			case UPDATE_AVT_REQUEST:
				mFilePath = data.getExtras().getString("filePath");
				// The dialog is shown before the thread starts. Each failure path in handler2
				// dismisses it, and updateImg dismisses it at the end.
				mMyProgressDialog.show();
				new Thread(runnable).start();
				break;
			case UPDATE_REALNAME_REQUEST:
				mTxtRealName.setText(data.getExtras().getString("realName"));
				break;
			case UPDATE_IDENTITY_REQUEST:
				mTxtIdentity.setText(data.getExtras().getString("identity"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * EventBus calls this on the main thread. The null check covers an event that arrives before
	 * getView has looked up the views.
	 */
	public void onEventMainThread(MyInfoEvent event) {
		if (mTxtAddress != null) {
			mTxtAddress.setText(event.getContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Compresses the picture to a timestamped .jpg under
	 * Config.getRootPath()/driving_personal/images, then sends it as one multipart part named img,
	 * with a generated .png file name and the token in the query string. Returns the response body
	 * on HTTP 200, and null on any other code or any exception.
	 */
	private String upload(String filePath) {
		String result = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		InputStream input = null;
		try {
			filePath = ImageCompress.compressPicture(filePath,
					Config.getRootPath() + "/driving_personal/images/" + System.currentTimeMillis() + ".jpg");
			// A random UUID as boundary makes it unlikely that the image bytes contain the
			// separator.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型

			String request = getString(R.string.server_ip) + getString(R.string.uploadTraineeImage);
			request = request + "?access_token=" + BaseApplication.TOKEN;

			URL url = new URL(request);
			conn = (HttpURLConnection) url.openConnection();
			// Allows 100 seconds for reading the reply and 20 seconds for connecting.
			conn.setReadTimeout(100 * 1000); // 读取超时时间
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			File file = new File(filePath);
			if (file != null) {
				dos = new DataOutputStream(conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * name里面的值为服务器端需要的key，filename是文件的名字，包含后缀名
				 */

				UIDFactory uidFactory = new UIDFactory();
				sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + uidFactory.getUID()
						+ ".png" + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=" + "utf-8" + LINE_END);
				sb.append(LINE_END);
				// The part header is written first, then the file is copied in 1024-byte chunks.
				dos.write(sb.toString().getBytes());
				is = new FileInputStream(file);
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// The CRLF ends the file data, and "--" + boundary + "--" + CRLF marks the end of
				// the whole multipart body.
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
				/**
				 * 获取响应码 200=成功 当响应成功，获取响应的流
				 */
				int res = conn.getResponseCode();

				if (res == 200) {
					input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Each byte read becomes one char, with no charset decoding of the reply.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					result = sb1.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure; each stream may still be null if the failure came
			// before it was opened.
			UpLoadUtil.closeQuietly(dos);
			UpLoadUtil.closeQuietly(is);
			UpLoadUtil.closeQuietly(input);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public void toLogout(View v) {
		// Clearing the stored token first means the next start does not find a logged-in session.
		SharedPreferencesUtil.setStringPreferences(MyInfoActivity.this, "token", "");
		// The alias is set to the literal string "null", and the callback only prints the result
		// code and alias.
		JPushInterface.setAlias(MyInfoActivity.this, "null", new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				System.out.println(arg0 + "," + arg1);
			}
		});
		// The globals are cleared before a new MainActivity starts, so it starts with no user,
		// city or token.
		MainActivity.mActivity.finish();
		BaseApplication.mUserInfo = null;
		BaseApplication.mCityInfo = null;
		BaseApplication.TOKEN = "";
		startActivity(new Intent(MyInfoActivity.this, MainActivity.class));
		finish();
	}
}
