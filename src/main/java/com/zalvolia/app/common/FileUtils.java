/*
 * File helpers used for cache folders: recursive size, readable size text and recursive emptying.
 */
package com.zalvolia.app.common;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件操作工具包
 */
public class FileUtils {

	/**
	 * 获取目录大小（含子目录），目录不存在时为0
	 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.isDirectory())
			return 0;
		long dirSize = 0;
		File[] files = dir.listFiles();
		// listFiles gives null on an I/O error, and that case counts as 0.
		if (files == null)
			return 0;
		for (File file : files) {
			if (file.isFile())
				dirSize += file.length();
			else if (file.isDirectory())
				dirSize += getDirSize(file);
		}
		return dirSize;
	}

	/**
	 * 转换文件大小，如 1.50KB
	 */
	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS < 1024)
			return fileS + "B";
		// Example: 1572864 bytes is 1.5 × 1048576, giving 1.50MB.
		if (fileS < 1048576)
			return df.format((double) fileS / 1024) + "KB";
		if (fileS < 1073741824)
			return df.format((double) fileS / 1048576) + "MB";
		return df.format((double) fileS / 1073741824) + "G";
	}

	/**
	 * 清空目录里的文件和子目录，目录本身保留
	 */
	public static void clearDir(File dir) {
		if (dir == null || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Children are emptied first because delete only removes a directory when it is empty.
			if (file.isDirectory())
				clearDir(file);
			file.delete();
		}
	}
}
