package com.meltavan.platform.db;

/**
 * 替身(stand-in): ERP 平台的一条待执行语句: SQL、参数, 以及 Crud 给出的 java.sql.Types。
 */
public class Eso {
	final String sql;
	final Object[] params;
	final Integer[] types;

	public Eso(String sql, Object[] params) {
		this(sql, params, null);
	}

	Eso(String sql, Object[] params, Integer[] types) {
		this.sql = sql;
		this.params = params;
		this.types = types;
	}
}
