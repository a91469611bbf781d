package com.dorvonor.numberportable.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期工具
 */
public class UtilDate {

	/** 24小时的毫秒数 */
	public static final long H24_AS_MILLISECOND = 24L * 60 * 60 * 1000;

	/** 当前时间（毫秒） */
	public static long getCurrentDate() {
		return System.currentTimeMillis();
	}

	/**
	 * 相对于 today 显示 time：当天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd"，其他 "yyyy-MM-dd"
	 */
	public static String getDate(long today, long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(today);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return new SimpleDateFormat("HH:mm").format(cal.getTime());
			} else if (days == 1) {
				return "昨天 " + new SimpleDateFormat("HH:mm").format(cal.getTime());
			}
			return new SimpleDateFormat("MM-dd").format(cal.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}

	/**
	 * 通话时长（秒）："X分Y秒"；inMillis 为 true 时 duration 以毫秒计
	 */
	public static String getDate(long duration, boolean inMillis) {
		long seconds = inMillis ? duration / 1000 : duration;
		long minutes = seconds / 60;
		if (minutes > 0) {
			return minutes + "分" + (seconds % 60) + "秒";
		}
		return seconds + "秒";
	}
}
