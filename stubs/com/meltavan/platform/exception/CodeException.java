package com.meltavan.platform.exception;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 替身(stand-in): ERP 平台的编码异常, 消息取自项目的 messages.properties 中该编码的文本。
 */
@SuppressWarnings("serial")
public class CodeException extends RuntimeException {

	public CodeException(String code, String[] args) {
		super(MessageFormat.format(ResourceBundle.getBundle("messages").getString(code), (Object[]) args));
	}
}
