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
