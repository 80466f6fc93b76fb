package com.meltavan.platform.preference;

/**
 * 替身(stand-in): ERP 平台的选项, 这里读同名的系统属性 (-DGL_Param_CurrDecLen=4)。
 */
public class Prefer {

	public static String get(String key) {
		return System.getProperty(key);
	}
}
