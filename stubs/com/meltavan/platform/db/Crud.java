package com.meltavan.platform.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身(stand-in): ERP 平台的单表增改, 由定义的列生成 insert / update 语句。
 */
public class Crud {
	private final String table;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Integer> types = new LinkedHashMap<String, Integer>();
	private final Map<String, Object> conditions = new LinkedHashMap<String, Object>();

	public Crud(String table) {
		this.table = table;
	}

	public void define(String column, Object[] value) {
		values.put(column, value[0]);
		types.put(column, null);
	}

	/** columns 以分号分隔, 每个值按给出的 java.sql.Types 绑定 */
	public void define(String columns, Object[] value, int[] sqlTypes) {
		String[] names = columns.split(";");
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], value[i]);
			types.put(names[i], sqlTypes[i]);
		}
	}

	public void defineValue(Map map) {
		for (Object column : map.keySet()) {
			define((String) column, new Object[] { map.get(column) });
		}
	}

	public void defineCondition(String column, Object[] value) {
		conditions.put(column, value[0]);
	}

	public Eso getInsertEso() {
		String sql = "insert into " + table + " (" + String.join(",", values.keySet()) + ") values ("
				+ String.join(",", Collections.nCopies(values.size(), "?")) + ")";
		return new Eso(sql, values.values().toArray(), types.values().toArray(new Integer[0]));
	}

	public Eso getUpdateEso() {
		List<Object> params = new ArrayList<Object>(values.values());
		List<Integer> paramTypes = new ArrayList<Integer>(types.values());
		params.addAll(conditions.values());
		paramTypes.addAll(Collections.nCopies(conditions.size(), (Integer) null));
		String sql = "update " + table + " set " + String.join("=?,", values.keySet()) + "=? where "
				+ String.join("=? and ", conditions.keySet()) + "=?";
		return new Eso(sql, params.toArray(), paramTypes.toArray(new Integer[0]));
	}
}
