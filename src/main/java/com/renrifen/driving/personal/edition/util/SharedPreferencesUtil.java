/*
 * Reads and writes string, int and boolean values in a single private preferences file named by
 * PREFERENCES_NAME. Each call fetches that file from the given Context. Each setter commits before
 * returning, so the new value can be read right away.
 */
package com.renrifen.driving.personal.edition.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置读写，所有数据存放在同一个配置文件里
 */
public class SharedPreferencesUtil {

	private static final String PREFERENCES_NAME = "driving_personal";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void setStringPreferences(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread, so avoid calling the setters from
		// the main thread in a tight loop.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 没有保存过时返回0
	 */
	public static int getIntPreferences(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static void setIntPreferences(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPreferences(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void setBooleanPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

}
