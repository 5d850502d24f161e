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

	// TEMP: issue 3/5 write this (AllScoreListActivity, pulled into the build by MyScoreDetail)
	public static int toInt(Object obj) { try { return Integer.parseInt(String.valueOf(obj)); } catch (NumberFormatException e) { return 0; } }
}
