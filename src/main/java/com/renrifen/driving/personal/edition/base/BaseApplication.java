/*
 * Holds app-wide state in public static fields. onCreate sets instance, creates the shared Volley
 * request queue, reads the installed versionCode, records the screen size in pixels and
 * initializes the Universal Image Loader with default settings. The remaining statics, such as the
 * token, user, city, field list and payment callback type, are not set here. Until other code
 * assigns them they hold their defaults: null, false, 0, or "" for TOKEN.
 */
package com.renrifen.driving.personal.edition.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrifen.driving.personal.edition.model.CityInfo;
import com.renrifen.driving.personal.edition.model.TrainingFieldInfo;
import com.renrifen.driving.personal.edition.model.UserInfo;

import java.util.List;

/**
 * 全局Application，保存程序运行期间共享的状态
 */
public class BaseApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	public static BaseApplication instance;

	/** 登录后的access_token，未登录时为空字符串 */
	public static String TOKEN = "";

	/** 当前登录的学员信息 */
	public static UserInfo mUserInfo;

	/** 当前选择的城市 */
	public static CityInfo mCityInfo;

	/** 定位得到的城市名 */
	public static String mLocationCity;

	/** 当前学员是否已报名 */
	public static boolean mIsSignUp = false;

	/**
	 * 支付回调类型，发起支付前设置：1 缴费报名，2 预约，3 活动，4 付费发布
	 */
	public static int mCallbackType;

	/** 当前城市的所有训练场地 */
	public static List<TrainingFieldInfo> mTrainingFieldInfos;

	/** 全局的Volley请求队列 */
	public static RequestQueue mRequestQueue;

	/** 屏幕宽高（像素） */
	public static int mScreenWidth;
	public static int mScreenHeight;

	/** 当前安装包的versionCode */
	public static int mVersionCode;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// Uses the application context so the queue is not tied to any activity.
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		try {
			// If the package lookup fails, the stack trace is printed and mVersionCode stays 0.
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Read once at startup, so the values reflect the orientation the app started in and are
		// not updated on rotation.
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		// ImageLoaderUtils 使用的图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	}

}
