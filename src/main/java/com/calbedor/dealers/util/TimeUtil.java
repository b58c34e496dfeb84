/*
 * Formats millisecond timestamps as Chinese-locale strings, choosing a relative label (today,
 * yesterday, a weekday earlier this week) before falling back to a date pattern. Each labelled
 * method asks daysAgo how many calendar days back the time lies, measured between local midnights,
 * and some then ask isThisWeek whether that day falls earlier in the current Monday-based week.
 */
package com.calbedor.dealers.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	public static String toFormatDay(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String toFormatTime(long time) {
		return format("HH:mm", time);
	}

	/**
	 * 今天  HH:mm / 昨天  HH:mm / MM-dd  HH:mm
	 */
	public static String toFormatItemDateTime(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天  " + format("HH:mm", time);
		} else if (days == 1) {
			return "昨天  " + format("HH:mm", time);
		}
		return format("MM-dd  HH:mm", time);
	}

	/**
	 * 今天 / 昨天 / MM/dd
	 */
	public static String toFormatMonthDate(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		return format("MM/dd", time);
	}

	/**
	 * 今天  HH:mm / 昨天  HH:mm / 本周内 星期X  HH:mm / yyyy-MM-dd  HH:mm
	 */
	public static String toFormatDateTime(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天  " + format("HH:mm", time);
		} else if (days == 1) {
			return "昨天  " + format("HH:mm", time);
		} else if (isThisWeek(days)) {
			// Reached only for two or more days back, since 0 and 1 are taken first; on a Monday
			// or Tuesday no earlier day qualifies, so those times fall to the full date.
			return format("EEEE  HH:mm", time);
		}
		return format("yyyy-MM-dd  HH:mm", time);
	}

	/**
	 * 按天分组的组名：今天 / 昨天 / 本周内 星期X / yyyy-MM-dd
	 */
	public static String toFormatDate(long time) {
		int days = daysAgo(time);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		} else if (isThisWeek(days)) {
			return format("EEEE", time);
		}
		return format("yyyy-MM-dd", time);
	}

	/**
	 * Builds a new formatter on each call, so no formatter instance is shared between callers; the
	 * Chinese locale gives EEEE its weekday names.
	 */
	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	private static Calendar startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	// 距今天的天数，今天为0，昨天为1，将来为负数
	private static int daysAgo(long time) {
		long today = startOfDay(System.currentTimeMillis()).getTimeInMillis();
		long day = startOfDay(time).getTimeInMillis();
		// 四舍五入，避开夏令时的一小时误差
		return (int) Math.round((today - day) / 86400000.0);
	}

	// 本周（周一开始）内已过去的某天
	private static boolean isThisWeek(int days) {
		int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to days since Monday: Monday 2 gives (2+5)%7 =
		// 0, Wednesday 4 gives 2, Sunday 1 gives 6.
		int daysSinceMonday = (weekDay + 5) % 7;
		return days > 0 && days <= daysSinceMonday;
	}
}
