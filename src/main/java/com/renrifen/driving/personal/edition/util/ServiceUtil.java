/*
 * Reports whether a service with the given class name is among the running services that
 * ActivityManager returns. It scans the whole list and returns false when the manager or the list
 * is missing.
 */
package com.renrifen.driving.personal.edition.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务工具类
 */
public class ServiceUtil {

	/**
	 * @param className 服务的完整类名
	 * @return 该服务是否正在运行
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		// Integer.MAX_VALUE asks for as many entries as the system will give, so no matching
		// service is cut off by a limit.
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// The match is on the exact full class name, so a short name never matches. A null
			// className throws here, but only when the list has an entry with a non-null service.
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
