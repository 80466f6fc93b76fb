package com.meltavan.platform.exception;

/**
 * 替身(stand-in): ERP 平台的业务异常。
 */
@SuppressWarnings("serial")
public class BusinessException extends RuntimeException {

	public BusinessException(String message) {
		super(message);
	}
}
