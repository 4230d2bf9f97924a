/*
 * Collects a learner's enrollment details for a class, uploads three photos and posts the form to
 * the server. initWeight binds the views, prefills and locks any profile values already held in
 * BaseApplication.mUserInfo, and reads the class id from the launching intent. Province, city and
 * district pickers read local tables through DaoSession, and each choice resets the levels below
 * it. Photo taps open CommonAddPicActivity; the returned file is compressed and sent as multipart
 * on a worker thread, and handler2 stores the returned URL in the slot chosen by mType. toSignUp
 * checks every field and all three URLs before trainRegister posts through VolleyService, whose
 * reply arrives in handler.
 */
package com.renrifen.driving.personal.edition.activity;

import com.renrifen.driving.personal.edition.R;
import com.renrifen.driving.personal.edition.base.BaseActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrifen.driving.personal.edition.base.BaseApplication;
import com.renrifen.driving.personal.edition.http.VolleyService;
import com.renrifen.driving.personal.edition.config.Config;
import com.renrifen.driving.personal.edition.dao.DaoSession;
import com.renrifen.driving.personal.edition.dialog.DrivingTypeDialog;
import com.renrifen.driving.personal.edition.dialog.MyProgressDialog;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.DistrictInfo;
import com.renrifen.driving.personal.edition.model.ProviceInfo;
import com.renrifen.driving.personal.edition.util.ImageCompress;
import com.renrifen.driving.personal.edition.util.ImageLoaderUtils;
import com.renrifen.driving.personal.edition.util.ToastUtils;
import com.renrifen.driving.personal.edition.util.UIDFactory;
import com.renrifen.driving.personal.edition.util.UpLoadUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Results of the most recent picker query; the dismiss listeners index into these fields by
	 * the chosen position, so each list must still match the names shown in the open dialog.
	 */
	private List<ProviceInfo> mProviceInfos;
	private List<CityInfo> mCityInfos;
	private List<DistrictInfo> mDistrictInfos;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * Server URLs of the ID front, ID back and life photo; each is empty until an upload succeeds,
	 * and toSignUp refuses to submit while any of them is empty.
	 */
	private String mStrZMUrl;
	private String mStrFMUrl;
	private String mStrLifeUrl;
	// 上传照片
	private static final int UPDATE_ZM_REQUEST = 0;
	/**
	 * mFilePath first holds the local path from the picker, then the raw server reply, then the
	 * parsed URL; onActivityResult, the worker thread and handler2 share it in that order. mType
	 * is 1 for the ID front, 2 for the back and 3 for the life photo, and it is read when the
	 * upload finishes.
	 */
	private String mFilePath;
	private int mType;

	// UI
	private ImageView mImageZM, mImageFM, mImageLife;
	private ImageView mImageZMAdd, mImageFMAdd, mImageLifeAdd;
	private EditText mEdRealName, mEdTel, mEdIDCard, mEdPlace;
	private TextView mEdGender, mTxtProvice, mTxtCity, mTxtDistrict;

	private String mStrRealName, mStrTelPhone, mStrIdCard, mStrPlace;
	/**
	 * A region id of 0 means nothing is chosen yet; toSignUp and the city and district pickers
	 * test for that value. mIntGender uses 1 for 男 and 2 for 女.
	 */
	private int mIntGender, mIntProviceId, mIntCityId, mIntDistrictId;

	/**
	 * Read from the "classId" extra in initWeight, so the launching intent must carry extras or
	 * getExtras() returns null and the call fails.
	 */
	private String mClassID;

	@Override
	public int activityLayoutRes() {
		return R.layout.activity_sign_up_details;
	}

	@Override
	public void initWeight() {
		this.mEdRealName = (EditText) this.findViewById(R.id.real_name);
		this.mEdGender = (TextView) this.findViewById(R.id.gender);
		this.mEdTel = (EditText) this.findViewById(R.id.telephone);
		this.mEdIDCard = (EditText) this.findViewById(R.id.id_card);
		this.mEdPlace = (EditText) this.findViewById(R.id.desiredTrainPlace);

		this.mImageZM = (ImageView) this.findViewById(R.id.image_zm);
		this.mImageZMAdd = (ImageView) this.findViewById(R.id.image_zm_add);
		this.mImageFM = (ImageView) this.findViewById(R.id.image_fm);
		this.mImageFMAdd = (ImageView) this.findViewById(R.id.image_fm_add);
		this.mImageLife = (ImageView) this.findViewById(R.id.image_lifePhoto);
		this.mImageLifeAdd = (ImageView) this
				.findViewById(R.id.image_lifePhoto_add);

		this.mTxtProvice = (TextView) this.findViewById(R.id.provice);
		this.mTxtCity = (TextView) this.findViewById(R.id.city);
		this.mTxtDistrict = (TextView) this.findViewById(R.id.district);

		// Profile values that are present are shown and the field is disabled so they cannot be
		// edited; fields with empty values stay editable.
		if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getTel())) {
			this.mEdTel.setText(BaseApplication.mUserInfo.getTel());
			this.mEdTel.setEnabled(false);
		}

		if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getRealName())) {
			this.mEdRealName.setText(BaseApplication.mUserInfo.getRealName());
			this.mEdRealName.setEnabled(false);
		}

		if (!TextUtils.isEmpty(BaseApplication.mUserInfo.getIdentity())) {
			this.mEdIDCard.setText(BaseApplication.mUserInfo.getIdentity());
			this.mEdIDCard.setEnabled(false);
		}

		// Any stored gender other than 1 is shown as 女 with code 2.
		if (BaseApplication.mUserInfo.getGender() == 1) {
			this.mEdGender.setText("男");
			mIntGender = 1;
		} else {
			this.mEdGender.setText("女");
			mIntGender = 2;
		}

		this.mImageZM.setOnClickListener(this);
		this.mImageZMAdd.setOnClickListener(this);
		this.mImageFM.setOnClickListener(this);
		this.mImageFMAdd.setOnClickListener(this);
		this.mImageLife.setOnClickListener(this);
		this.mImageLifeAdd.setOnClickListener(this);
		this.mTxtProvice.setOnClickListener(this);
		this.mTxtCity.setOnClickListener(this);
		this.mTxtDistrict.setOnClickListener(this);

		mClassID = getIntent().getExtras().getString("classId");
	}

	public void toFinish(View view) {
		finish();
	}

	/**
	 * Shows a two-item picker. A position of -1 means the dialog closed without a choice, so the
	 * text is kept. Only the label changes here; toSignUp derives mIntGender from the label again.
	 */
	public void toSex(View view) {
		final String[] strSex = { "男", "女" };
		final DrivingTypeDialog dialog = new DrivingTypeDialog(this, strSex);
		dialog.show();
		dialog.setTitleMsg("请选择性别");
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

				if (dialog.mPosition != -1) {
					mEdGender.setText(strSex[dialog.mPosition]);
				}
			}
		});
	}

	/**
	 * Checks run in the order of the form and stop at the first failure with a toast. Gender comes
	 * from the label text, e.g. "女" gives 2, and any other text is rejected. Region completeness
	 * is judged by zero ids, not by the labels.
	 */
	public void toSignUp(View view) {
		mStrRealName = this.mEdRealName.getText().toString().trim();
		if (TextUtils.isEmpty(mStrRealName)) {
			ToastUtils.centerToast(this, "请输入您的真实姓名");
			return;
		}

		String strGender = this.mEdGender.getText().toString().trim();
		if (TextUtils.isEmpty(strGender)) {
			ToastUtils.centerToast(this, "请输入您的性别");
			return;
		}

		if (strGender.equals("男")) {
			mIntGender = 1;
		} else if (strGender.equals("女")) {
			mIntGender = 2;
		} else {
			ToastUtils.centerToast(this, "性别只能输入男或者女");
			return;
		}

		mStrTelPhone = this.mEdTel.getText().toString().trim();
		if (TextUtils.isEmpty(mStrTelPhone)) {
			ToastUtils.centerToast(this, "请输入您的手机号码");
			return;
		}

		mStrIdCard = this.mEdIDCard.getText().toString().trim();
		if (TextUtils.isEmpty(mStrIdCard)) {
			ToastUtils.centerToast(this, "请输入您的身份证号码");
			return;
		}

		if (mIntProviceId == 0 || mIntCityId == 0 || mIntDistrictId == 0) {
			ToastUtils.centerToast(this, "请输入完整的区域信息");
			return;
		}

		mStrPlace = this.mEdPlace.getText().toString().trim();
		if (TextUtils.isEmpty(mStrPlace)) {
			ToastUtils.centerToast(this, "请输入您的详细地址");
			return;
		}

		if (TextUtils.isEmpty(mStrZMUrl)) {
			ToastUtils.centerToast(this, "请上传身份证正面");
			return;
		}

		if (TextUtils.isEmpty(mStrFMUrl)) {
			ToastUtils.centerToast(this, "请上传身份证反面");
			return;
		}

		if (TextUtils.isEmpty(mStrLifeUrl)) {
			ToastUtils.centerToast(this, "请上传7存白底免冠证件照");
			return;
		}

		trainRegister();
	}

	// 报名
	private void trainRegister() {
		// Kept in a field so that handler can dismiss it when the reply arrives.
		mMyProgressDialog = new MyProgressDialog(this, "");
		mMyProgressDialog.show();
		mMyProgressDialog.setDialogBg(R.color.transparent);

		// The endpoint is the server_ip string resource followed by the trainRegister resource.
		String trainRegister = new StringBuilder(this.getString(R.string.server_ip)).append(this.getString(R.string.trainRegister)).toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every value is sent as text. String.valueOf turns a null String into "null", and ints
		// become decimal text, e.g. gender 2 is sent as "2".
		params.add(new BasicNameValuePair("classId", new StringBuilder(String.valueOf(mClassID)).toString()));
		params.add(new BasicNameValuePair("identity", new StringBuilder(String.valueOf(mStrIdCard)).toString()));
		params.add(new BasicNameValuePair("tel", new StringBuilder(String.valueOf(mStrTelPhone)).toString()));
		params.add(new BasicNameValuePair("realName", new StringBuilder(String.valueOf(mStrRealName)).toString()));
		params.add(new BasicNameValuePair("gender", new StringBuilder(String.valueOf(mIntGender)).toString()));

		params.add(new BasicNameValuePair("sfzzmurl", new StringBuilder(String.valueOf(mStrZMUrl)).toString()));
		params.add(new BasicNameValuePair("sfzfmurl", new StringBuilder(String.valueOf(mStrFMUrl)).toString()));
		params.add(new BasicNameValuePair("lifePhotoURL", new StringBuilder(String.valueOf(mStrLifeUrl)).toString()));

		params.add(new BasicNameValuePair("desiredTrainProvice", new StringBuilder(String.valueOf(mIntProviceId)).toString()));
		params.add(new BasicNameValuePair("desiredTrainCity", new StringBuilder(String.valueOf(mIntCityId)).toString()));
		params.add(new BasicNameValuePair("desiredTrainDistrict", new StringBuilder(String.valueOf(mIntDistrictId)).toString()));
		params.add(new BasicNameValuePair("desiredTrainPlace", new StringBuilder(String.valueOf(mStrPlace)).toString()));

		// The outcome comes back as a Message to handler on the main thread.
		VolleyService.doPost(trainRegister, params, handler, 0);

	}

	/**
	 * arg1 equal to VolleyService.SUCCESS shows a success toast, opens MySignUpActivity and closes
	 * this screen. Otherwise obj is read as a JSONObject: code 514 means already enrolled and 1000
	 * means busy. A wrong type for obj or a missing code ends in the catch with the generic
	 * failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			try {
				mMyProgressDialog.dismiss();
				if (msg.arg1 == VolleyService.SUCCESS) {
					ToastUtils.centerToastWithPic(SignUpDetailsActivity.this,
							"资料提交成功", R.drawable.icon_toast_sucess);
					Intent intent = new Intent(SignUpDetailsActivity.this,
							MySignUpActivity.class);
					startActivity(intent);
					finish();
				} else {
					JSONObject object = (JSONObject) msg.obj;
					if (object.getInt("code") == 514) {
						ToastUtils.centerToast(SignUpDetailsActivity.this,
								"您已报名，无法重复报名");
					} else if (object.getInt("code") == 1000) {
						ToastUtils.centerToast(SignUpDetailsActivity.this,
								"系统繁忙");
					} else {
						ToastUtils.centerToast(SignUpDetailsActivity.this,
								"资料提交失败");
					}
				}
			} catch (Exception e) {
				ToastUtils.centerToast(SignUpDetailsActivity.this, "资料提交失败");
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Loads every province with no filter; if the query returns null, no dialog is shown.
		case R.id.provice: {
			mProviceInfos = DaoSession.getInstance(this).queryArray(
					"ProviceInfo",
					com.renrifen.driving.personal.edition.model.ProviceInfo.class,
					null, null);

			if (mProviceInfos != null) {
				String[] strProvice = new String[mProviceInfos.size()];

				for (int i = 0; i < mProviceInfos.size(); i++) {
					strProvice[i] = mProviceInfos.get(i).getName();
				}

				final DrivingTypeDialog drivingTypeDialog = new DrivingTypeDialog(
						this, strProvice);
				drivingTypeDialog.show();
				drivingTypeDialog.setTitleMsg("请选择省");
				drivingTypeDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								if (drivingTypeDialog.mPosition != -1) {
									mTxtProvice
											.setText(mProviceInfos.get(
													drivingTypeDialog.mPosition)
													.getName());
									mIntProviceId = mProviceInfos.get(
											drivingTypeDialog.mPosition)
											.getId();
									// A new province clears the city and district ids and puts
									// back their placeholder labels, so a city from the previous
									// province cannot stay selected.
									mIntCityId = 0;
									mIntDistrictId = 0;
									mTxtCity.setText("市");
									mTxtDistrict.setText("区");
								}
							}
						});
			}
			break;
		}

		case R.id.city: {
			// return is the same as break here because nothing follows the switch.
			if (mIntProviceId == 0) {
				ToastUtils.centerToast(this, "请先选择省份");
				return;
			}

			// The province id is concatenated into the where clause, and the list is also limited
			// to rows whose name is exactly 深圳市, so it holds only those matching cities.
			mCityInfos = DaoSession
					.getInstance(this)
					.queryArray(
							"CityInfo",
							com.renrifen.driving.personal.edition.model.CityInfo.class,
							" provinceId = "
									+ mIntProviceId
									+ " and "
									+ "  name = '深圳市' ", null);

			if (mCityInfos != null) {
				String[] strCity = new String[mCityInfos.size()];

				for (int i = 0; i < mCityInfos.size(); i++) {
					strCity[i] = mCityInfos.get(i).getName();
				}

				final DrivingTypeDialog drivingTypeDialog = new DrivingTypeDialog(
						SignUpDetailsActivity.this, strCity);
				drivingTypeDialog.show();
				drivingTypeDialog.setTitleMsg("请选择市");
				drivingTypeDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								if (drivingTypeDialog.mPosition != -1) {
									mTxtCity.setText(mCityInfos.get(
											drivingTypeDialog.mPosition)
											.getName());
									mIntCityId = mCityInfos.get(
											drivingTypeDialog.mPosition).getId();
									// A new city clears the district for the same reason the
									// province choice clears both lower levels.
									mIntDistrictId = 0;
									mTxtDistrict.setText("区");
								}
							}
						});
			}

			break;
		}

		case R.id.district: {
			if (mIntCityId == 0) {
				ToastUtils.centerToast(this, "请先选择市");
				return;
			}

			// Lists the districts whose cityId equals the chosen city id.
			mDistrictInfos = DaoSession
					.getInstance(this)
					.queryArray(
							"DistrictInfo",
							com.renrifen.driving.personal.edition.model.DistrictInfo.class,
							" cityId = " + mIntCityId, null);

			if (mDistrictInfos != null) {
				String[] strDistrict = new String[mDistrictInfos.size()];

				for (int i = 0; i < mDistrictInfos.size(); i++) {
					strDistrict[i] = mDistrictInfos.get(i).getName();
				}

				final DrivingTypeDialog drivingTypeDialog = new DrivingTypeDialog(
						SignUpDetailsActivity.this, strDistrict);
				drivingTypeDialog.show();
				drivingTypeDialog.setTitleMsg("请选择区");
				drivingTypeDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								if (drivingTypeDialog.mPosition != -1) {
									mTxtDistrict.setText(mDistrictInfos.get(
											drivingTypeDialog.mPosition)
											.getName());
									mIntDistrictId = mDistrictInfos.get(
											drivingTypeDialog.mPosition)
											.getId();
								}
							}
						});
			}

			break;
		}

		// All three photo cases use the same request code, so onActivityResult cannot tell them
		// apart; mType, set just before launching, carries which slot is being filled.
		case R.id.image_zm:
		case R.id.image_zm_add: {
			mType = 1;
			Intent intent = new Intent(SignUpDetailsActivity.this,
					CommonAddPicActivity.class);
			SignUpDetailsActivity.this.startActivityForResult(intent,
					UPDATE_ZM_REQUEST);
			break;
		}

		case R.id.image_fm:
		case R.id.image_fm_add: {
			mType = 2;
			Intent intent = new Intent(SignUpDetailsActivity.this,
					CommonAddPicActivity.class);
			SignUpDetailsActivity.this.startActivityForResult(intent,
					UPDATE_ZM_REQUEST);
			break;
		}

		case R.id.image_lifePhoto:
		case R.id.image_lifePhoto_add: {
			mType = 3;
			Intent intent = new Intent(SignUpDetailsActivity.this,
					CommonAddPicActivity.class);
			SignUpDetailsActivity.this.startActivityForResult(intent,
					UPDATE_ZM_REQUEST);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent does nothing. resultCode is not checked, so any returned intent with
		// a "filePath" extra starts an upload.
		if (data != null) {
			switch (requestCode) {
			case UPDATE_ZM_REQUEST: {
				mFilePath = data.getExtras().getString("filePath");
				// 显示加载动画
				mMyProgressDialog = new MyProgressDialog(SignUpDetailsActivity.this, "正在上传图片...");
				mMyProgressDialog.show();
				// The network call runs off the main thread; its result comes back through
				// handler2.
				new Thread(runnable).start();
			}
				break;

			}
		}
	}

	// 上传图片
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mFilePath = upload(mFilePath);
			handler2.sendEmptyMessage(0);
		}
	};

	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// 关闭动画
				mMyProgressDialog.dismiss();
				// An empty or null reply means upload did not get an HTTP 200 body or threw.
				if (TextUtils.isEmpty(mFilePath)) {
					ToastUtils.centerToast(SignUpDetailsActivity.this, "上传失败");
				} else {
					// The reply is expected to be a JSON array. Only its first element's fullUrl
					// is used, with backslashes stripped. If parsing fails, a failure toast is
					// shown and the slot stays empty.
					JSONArray jsonArray = new JSONArray(mFilePath);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					mFilePath = jsonObject.getString("fullUrl")
							.replace("\\", "");

					// The slot is chosen by mType at completion time; a value other than 1 to 3
					// stores nothing.
					switch (mType) {
					case 1: {
						mStrZMUrl = mFilePath;
						mImageZM.setVisibility(View.VISIBLE);
						mImageZMAdd.setVisibility(View.GONE);
						ImageLoaderUtils.loadImage(SignUpDetailsActivity.this,
								mFilePath, mImageZM, 0);
						break;
					}
					case 2: {
						mStrFMUrl = mFilePath;
						mImageFM.setVisibility(View.VISIBLE);
						mImageFMAdd.setVisibility(View.GONE);
						ImageLoaderUtils.loadImage(SignUpDetailsActivity.this,
								mFilePath, mImageFM, 0);
						break;
					}

					case 3: {
						mStrLifeUrl = mFilePath;
						mImageLife.setVisibility(View.VISIBLE);
						mImageLifeAdd.setVisibility(View.GONE);
						ImageLoaderUtils.loadImage(SignUpDetailsActivity.this,
								mFilePath, mImageLife, 0);
						break;
					}
					}

				}
			} catch (Exception e) {
				ToastUtils.centerToast(SignUpDetailsActivity.this, "上传失败");
				e.printStackTrace();
			}
		};
	};

	/**
	 * Compresses the picked image into a new timestamped .jpg under
	 * Config.getRootPath()/driving_personal/images and posts it as one multipart part named "img".
	 * Returns the response body as a string on HTTP 200; any other status or any exception returns
	 * null.
	 */
	private String upload(String filePath) {
		String result = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		InputStream is = null;
		InputStream input = null;

		try {

			String path = ImageCompress.compressPicture(
					filePath,
					Config.getRootPath() + "/driving_personal/images/"
							+ System.currentTimeMillis() + ".jpg");

			// A random UUID serves as the boundary; the same value must appear in the Content-Type
			// header and in every delimiter line of the body.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--";
			String LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data";

			String request = new StringBuilder(
					this.getString(R.string.server_ip)).append(
					this.getString(R.string.upload)).toString();
			URL url = new URL(request);
			conn = (HttpURLConnection) url.openConnection();
			// Reads wait up to 100 seconds and the connection attempt up to 20 seconds.
			conn.setReadTimeout(100 * 1000);
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);

			File file = new File(path);

			if (file != null) {
				dos = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);

				UIDFactory uidFactory = new UIDFactory();

				// The part's file name is taken from UIDFactory.getUID() with ".png" appended.
				sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""
						+ uidFactory.getUID() + ".png" + "\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset=utf-8"
						+ LINE_END);
				sb.append(LINE_END);

				// String.getBytes() uses the platform default charset; the part headers here are
				// ASCII apart from the generated name.
				dos.write(sb.toString().getBytes());

				is = new FileInputStream(file);
				// Copies the file in 1024-byte chunks and writes only len bytes each time, because
				// the last read is usually shorter than the buffer.
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
				is.close();
				// The CRLF ends the file data, and the closing delimiter follows. For example,
				// boundary "abc" gives the body
				// "--abc\r\n<headers>\r\n\r\n<bytes>\r\n--abc--\r\n".
				dos.write(LINE_END.getBytes());
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
						.getBytes();
				dos.write(end_data);
				dos.flush();

				// getResponseCode sends the request if needed and blocks until the status line is
				// read.
				int res = conn.getResponseCode();

				if (res == 200) {
					input = conn.getInputStream();
					StringBuffer sb1 = new StringBuffer();
					int ss;
					// Each byte becomes one char with a value from 0 to 255, which keeps an ASCII
					// JSON reply intact.
					while ((ss = input.read()) != -1) {
						sb1.append((char) ss);
					}
					result = sb1.toString();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, success or exception, and closes each stream that was opened. is
			// may already have been closed above. The connection is then released.
			UpLoadUtil.closeQuietly(dos);
			UpLoadUtil.closeQuietly(is);
			UpLoadUtil.closeQuietly(input);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;

	}
}
