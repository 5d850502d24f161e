/*
 * String helpers: blank checks, tolerant integer parsing, a Chinese-character test and formatting
 * of weekly service times.
 */
package com.zalvolia.app.common;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	/**
	 * 判断给定字符串是否空白串（null、空串或只有空白字符）
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	private final static String WEEK_DAYS = "一二三四五六日";

	/**
	 * 服务时间：week 为逗号分隔的星期几（1为周一，7为周日），start、end 为每天的起止时间（带日期时只取时间），
	 * 如 "1,3,5"、"08:00"、"11:30" 为 "每周一、三、五 08:00-11:30"；没有星期或七天都有时为 "每天"
	 */
	public static String getServiceTimeByTimeWithWeek(String start, String end, String week) {
		// TreeSet sorts the days and drops repeats, so week 3,1,3 yields 每周一、三; entries outside 1
		// to 7, or not numeric (toInt gives 0), are ignored.
		java.util.TreeSet<Integer> days = new java.util.TreeSet<Integer>();
		if (week != null)
			for (String d : week.split(","))
				if (toInt(d) >= 1 && toInt(d) <= 7)
					days.add(toInt(d));
		StringBuilder sb = new StringBuilder();
		if (days.isEmpty() || days.size() == 7) {
			sb.append("每天");
		} else {
			sb.append("每周");
			for (int d : days)
				sb.append(sb.length() > 2 ? "、" : "").append(WEEK_DAYS.charAt(d - 1));
		}
		if (!isEmpty(start) || !isEmpty(end))
			sb.append(' ').append(timeOf(start)).append('-').append(timeOf(end));
		return sb.toString();
	}

	private static String timeOf(String dateTime) {
		if (isEmpty(dateTime))
			return "";
		String t = dateTime.trim();
		// Keeps the part after the last space, so a date and time gives just the time; with no
		// space the whole trimmed value is kept.
		return t.substring(t.lastIndexOf(' ') + 1);
	}

	/**
	 * 转换为整数，null 或不能转换时为0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 字符串中是否含有汉字
	 */
	public static boolean isChineseCharacter(String input) {
		return input != null && input.matches(".*[\\u4e00-\\u9fa5].*");
	}
}
