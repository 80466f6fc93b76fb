package com.meltavan.platform.db;

import com.meltavan.platform.view.DataMsgBus;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身(stand-in): ERP 平台的数据库服务。SQL Server 由 H2 (MSSQLServer 模式) 代替,
 * 连接串取系统属性 db.url; 命名语句按 id 读自项目的 sql.xml。
 */
public class DbSvr {
	private static DbSvr instance;
	private static Properties statements;
	private final Connection conn;

	private DbSvr(Connection conn) {
		this.conn = conn;
	}

	public static synchronized DbSvr getDbService(String name) {
		if (instance == null) {
			try {
				instance = new DbSvr(DriverManager.getConnection(System.getProperty("db.url", "jdbc:h2:./gl;MODE=MSSQLServer")));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	public static synchronized String getPureSQL(String id) {
		if (statements == null) {
			try (InputStream in = DbSvr.class.getResourceAsStream("/sql.xml")) {
				statements = new Properties();
				statements.loadFromXML(in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return statements.getProperty(id);
	}

	public Map<String, Object> queryFirstRow(String id, Object[] params) {
		List<Map<String, Object>> list = queryForList(id, params);
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	public List<Map<String, Object>> queryForList(String id, Object[] params) {
		return getListResult(getPureSQL(id), params);
	}

	/** 语句中的 :名字 取总线上的值, List 展开为 in 列表 */
	public List<Map<String, Object>> queryForList(String id, DataMsgBus bus) {
		List<Object> params = new ArrayList<Object>();
		Matcher m = Pattern.compile(":(\\w+)").matcher(getPureSQL(id));
		StringBuffer sql = new StringBuffer();
		while (m.find()) {
			Object value = bus.get(m.group(1));
			if (value instanceof List) {
				params.addAll((List<?>) value);
				m.appendReplacement(sql, String.join(",", Collections.nCopies(((List<?>) value).size(), "?")));
			} else {
				params.add(value);
				m.appendReplacement(sql, "?");
			}
		}
		m.appendTail(sql);
		return getListResult(sql.toString(), params.toArray());
	}

	public String queryForString(String id, Object[] params) {
		try (PreparedStatement ps = prepare(getPureSQL(id), params, null); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean isExist(String id, Object[] params) {
		try (PreparedStatement ps = prepare(getPureSQL(id), params, null); ResultSet rs = ps.executeQuery()) {
			return rs.next();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** 每行一个 Map, 列名不区分大小写 */
	public List<Map<String, Object>> getListResult(String sql, Object[] params) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try (PreparedStatement ps = prepare(sql, params, null); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				list.add(row);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public int update(String sql, Object[] params) {
		try (PreparedStatement ps = prepare(sql, params, null)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** 在一个事务中执行全部语句 */
	public synchronized void executeAllEso(List<Eso> esos) {
		try {
			conn.setAutoCommit(false);
			try {
				for (Eso eso : esos) {
					try (PreparedStatement ps = prepare(eso.sql, eso.params, eso.types)) {
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (SQLException | RuntimeException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] params, Integer[] types) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			if (types == null || types[i] == null) {
				ps.setObject(i + 1, params[i]);
			} else {
				ps.setObject(i + 1, params[i], types[i]);
			}
		}
		return ps;
	}
}
