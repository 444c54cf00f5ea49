package com.sina.aiditu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;

public class TimeTools {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A report's createtime (epoch milliseconds as digits) as the time since then: "10分钟前" within
	 * the hour (at least 1), "3小时前" within the day, else the local date and time "2012-5-1 12:30".
	 */
	public static String getTimeString(Context context, String createtime) {
		long time = Long.parseLong(createtime);
		long ago = System.currentTimeMillis() - time;
		if (ago < HOUR) {
			return Math.max(1, ago / MINUTE) + "分钟前";
		}
		if (ago < DAY) {
			return ago / HOUR + "小时前";
		}
		return new SimpleDateFormat("yyyy-M-d HH:mm").format(new Date(time));
	}
}
