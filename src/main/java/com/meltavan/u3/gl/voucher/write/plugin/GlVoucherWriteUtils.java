/*
 * Looks up currency, unit and exchange-rate settings for ledger accounts with single-row SQL
 * queries. Most lookups go through getFirst, which returns the first row's value as text, or an
 * empty string when there is no row or the value is null.
 */
package com.meltavan.u3.gl.voucher.write.plugin;

import com.meltavan.platform.db.DbSvr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlVoucherWriteUtils {
	/**
	 * 本位币
	 */
	public static String getCurrency() {
		return getFirst(DbSvr.getDbService(null), "select cGUID from GL_Currency where iHome=1", new Object[0]);
	}
	/**
	 * 科目的币种, 没有外币时为空
	 */
	public static String getCurrencyId(String acctGUID) {
		return getFirst(DbSvr.getDbService(null), "select cCurGUID from GL_Account where cGUID=?", new Object[] { acctGUID });
	}
	/**
	 * 科目的计量单位, 没有时为空
	 */
	public static String getUnitId(String acctGUID) {
		return getFirst(DbSvr.getDbService(null), "select cUOMGUID from GL_Account where cGUID=?", new Object[] { acctGUID });
	}
	/**
	 * 币种是否采用固定汇率
	 */
	public static boolean getFix(DbSvr dbService, String currencyId) {
		// An empty result from getFirst compares unequal to "1", so an unknown currency counts as
		// not fixed-rate.
		return getFirst(dbService, "select iFixRate from GL_Currency where cGUID=?", new Object[] { currencyId }).equals("1");
	}
	/**
	 * 币种在该期间的汇率: cOperator(折算方式 * 或 /), iCurRate; 没有汇率时为空
	 */
	public static Map getCurMap(DbSvr dbService, String currencyId, String year, String period, String cParent, boolean fix) {
		List list = dbService.getListResult("select c.cOperator,r.iCurRate from GL_Currency c,GL_CurRate r where r.cCurGUID=c.cGUID and c.cGUID=? and r.iYear=? and r.iMonth=? and r.iFixRate=?",
				new Object[] { currencyId, year, period, fix ? 1 : 0 });
		// Only the first matching rate row is used, and callers get an empty map, not null, when
		// none exists.
		return list.isEmpty() ? new HashMap() : (Map) list.get(0);
	}

	private static String getFirst(DbSvr dbService, String sql, Object[] params) {
		List list = dbService.getListResult(sql, params);
		if (list.isEmpty()) {
			return "";
		}
		// Takes whichever value the row map yields first, so each query must select exactly one
		// column.
		Object value = ((Map) list.get(0)).values().iterator().next();
		return value == null ? "" : value.toString();
	}
}
