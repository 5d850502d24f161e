/*
 * Prints the index of "[]" in a fixed sample, which lacks that pair, so -1.
 */
package com.zalvolia.app.test;

public class test {

	public static void main(String[] args) {
		String message = "sdfsd[14],sdfs[15]";
		int start = message.indexOf("[]");
		System.out.println(start);
	}
}
