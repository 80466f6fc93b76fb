package com.meltavan.platform.view;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身(stand-in): ERP 平台的数据总线, 按名字传递表单字段和查询参数。
 */
public class DataMsgBus {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void send(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}
}
