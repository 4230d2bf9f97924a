/*
 * Gathers app-wide constants in one class: key strings, folder paths for images, logos and video,
 * server paths for the Alipay and WeChat Pay payment callbacks, and a booking date held in mutable
 * static fields that any code can read or change, each starting at 0 until set. getRootPath gives
 * the external storage root that such folder paths sit under.
 */
package com.renrifen.driving.personal.edition.config;

import android.os.Environment;

import java.io.File;

/**
 * @function:配置文件
 */
public class Config {

	public static final int ALI_PAY_FLAG = 1;

	// 字符串常量
	public static final String ACCESS_TOKEN = "token";
	public static final String TELEPHONE = "telephone";
	public static final String SUBJECT_ONE = "subject_one";
	public static final String SUBJECT_FOUTH = "subject_fouth";

	public static final String CITY_ID = "cityId";
	public static final String CITY_NAME = "cityName";

	//是否删除错题标志
	public static final String REMOVE_ERROR = "removeError";

	//二维码logo路径
	public static final String SHARE_LOGO = "/driving_personal/logo/";

	// app图片类型
	public static final String CACHE_GOOD_PATH = "/driving_personal/images/";

	//监控界面 视频路径
	public static final String VIDEO_PATH="driving_personal/video/";

	//订车的日期
	public static int sYear = 0, sMonth = 0, sDay = 0;

	/******** 微信和支付宝支付回调路径 */
	// 缴费报名
	public static String ALIPAY_CALLBACKURL_SIGNUP = "/bill/api/alipayCallBackForEnrollment";
	/**
	 * Each Alipay path is paired with a WeChat Pay path for the same kind of order; all are
	 * relative paths with no host part.
	 */
	public static String WX_CALLBACKURL_SIGNUP = "/bill/api/wechtpayCallBackForEnrollment";
	// 预约
	public static String ALIPAY_CALLBACKURL_APPOINTMENT = "/bill/api/alipayCallBack";
	public static String WX_CALLBACKURL_APPOINTMENT = "/bill/api/wechtpayCallBack";
	// 活动
	public static String ALIPAY_CALLBACKURL_ACTION = "/bill/api/alipayCallBackByActivityOrder";
	public static String WX_CALLBACKURL_ACTION = "/bill/api/wechtpayCallBackByActivityOrder";
	// 付费发布
	public static String ALIPAY_CALLBACKURL_RELEASE = "/bill/api/alipayCallBackByPayingTrainingPlan";
	public static String WX_CALLBACKURL_RELEASE = "/bill/api/wechtpayCallBackByPayingTrainingPlan";

	/**
	 * @function:获取SDCard本地路径
	 */
	public static String getRootPath() {
		// The directory is read on each call, and its path is returned without any check of
		// whether storage is mounted.
		File rootfile = Environment.getExternalStorageDirectory();
		return rootfile.getPath();
	}
}
