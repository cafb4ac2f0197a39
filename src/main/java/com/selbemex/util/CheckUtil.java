/*
 * Length check that counts null as empty, so isStringValid(null, 0, 5) is true and
 * isStringValid(null, 1, 5) is false.
 */
package com.selbemex.util;

/**
 * 输入校验工具
 */
public class CheckUtil {
	/**
	 * 字符串长度是否在[min, max]之间(null按长度0计)
	 */
	public static boolean isStringValid(String str, int min, int max) {
		int length = str == null ? 0 : str.length();
		return length >= min && length <= max;
	}
}
