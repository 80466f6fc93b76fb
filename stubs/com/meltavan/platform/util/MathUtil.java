package com.meltavan.platform.util;

import java.math.BigDecimal;

/**
 * 替身(stand-in): ERP 平台的数值工具。
 */
public class MathUtil {

	public static BigDecimal getBigDecimal(String value) {
		return new BigDecimal(value.trim());
	}
}
