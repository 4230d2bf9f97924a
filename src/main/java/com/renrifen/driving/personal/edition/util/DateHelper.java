/*
 * Converts between date-time text and epoch milliseconds, and formats a remaining duration as a
 * minutes:seconds countdown. Each call makes its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.renrifen.driving.personal.edition.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 */
public class DateHelper {

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss"（或不带秒的 "yyyy-MM-dd HH:mm"）格式的时间转为毫秒数，
	 * 无法解析时返回0
	 */
	public static long getDayTimeToLongToSecondByStr(String dateTime) {
		if (dateTime == null) {
			return 0;
		}
		String str = dateTime.trim();
		// The full pattern with seconds is tried first. Text that has no seconds makes it throw,
		// and control falls to the minutes-only pattern.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(str).getTime();
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(str).getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// Null input, or text matching neither pattern, returns 0. Callers cannot tell this from
		// the epoch instant itself.
		return 0;
	}

	/**
	 * 毫秒数转为 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatDataToYMDMS(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 剩余毫秒数转为倒计时文字 "mm:ss"，如 2700000 为 "45:00"
	 */
	public static String covertDiffMillisToTimeStr(long diffMillis) {
		// A negative duration is clamped to zero, so an overdue countdown shows "00:00".
		if (diffMillis < 0) {
			diffMillis = 0;
		}
		long totalSeconds = diffMillis / 1000;
		// Minutes are not capped at 59 and hours are not split off, so 7200000 ms gives "120:00".
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;
		return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
	}

}
