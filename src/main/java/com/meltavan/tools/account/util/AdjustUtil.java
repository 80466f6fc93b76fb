/*
 * Turns any value into text, giving an empty string for null.
 */
package com.meltavan.tools.account.util;

public class AdjustUtil {
	/**
	 * 空值转为空串, 其余取其文本
	 */
	public static String IsNull(Object obj) {
		return obj == null ? "" : obj.toString();
	}
}
