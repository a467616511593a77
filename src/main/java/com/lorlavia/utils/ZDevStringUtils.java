/*
 * Emptiness test that also treats the literal text "null" as empty.
 */
package com.lorlavia.utils;

/**
 * 字符串工具
 */
public class ZDevStringUtils {

	/** null、空串和"null"都算空 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}
}
