/*
 * Tests AdjustGenUnderPlugin against an in-memory H2 database in SQL Server mode, which is rebuilt
 * from schema.sql and data.sql before every test, so each test starts from the same sample rows.
 * The JDBC URL is also published as the db.url system property, so the plugin and the test's own
 * connection reach one database. submit sends the source and destination accounts on a DataMsgBus,
 * the way the platform does. Afterwards, column, value and assertBook read the resulting rows
 * back. assertRefused checks that a rejected submit fails with the formatted message of the
 * expected code.
 */
package com.meltavan.tools.account.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * 调整科目: 在内存 H2 (MSSQLServer 模式) 上载入项目的表结构和 data.sql 的示例数据,
 * 像平台一样调用插件。
 */
class AdjustGenUnderPluginTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while the JVM runs, even when no
	 * connection is open.
	 */
	static final String URL = "jdbc:h2:mem:gl;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
	/**
	 * Argument list for messages that have no placeholders.
	 */
	static final String[] NONE = new String[] {};
	/**
	 * Opened once and shared by all tests, both to reload the data and to read results back.
	 */
	static Connection conn;

	@BeforeAll
	static void open() throws Exception {
		// Set before any submit, so a connection opened from db.url lands in this same in-memory
		// database.
		System.setProperty("db.url", URL);
		conn = DriverManager.getConnection(URL);
	}

	@BeforeEach
	void load() throws Exception {
		try (Statement st = conn.createStatement()) {
			// Wiping everything first stops one test's edits from reaching the next, such as the
			// deleted GL_CurRate rows or the changed cOperator. The schema must load before the
			// data.
			st.execute("drop all objects");
			st.execute("runscript from 'classpath:/schema.sql'");
			st.execute("runscript from 'classpath:/data.sql'");
		}
	}

	/**
	 * cguidstr is a quoted, comma-separated GUID list such as "'A1','A2'", and cAcct is the
	 * destination GUID. A refused submit throws before the return is checked, and a successful one
	 * must leave an empty return.
	 */
	static void submit(String cguidstr, String cAcct) {
		DataMsgBus bus = new DataMsgBus();
		bus.send("cguidstr", cguidstr);
		bus.send("cAcct", cAcct);
		// AbstractForm is abstract, so an empty anonymous subclass stands in for the form.
		AbstractForm form = new AbstractForm() {
		};
		new AdjustGenUnderPlugin().doSubmitAction(form, bus);
		assertEquals("", form.getReturn());
	}

	static void assertRefused(String code, String[] args, Executable job) {
		CodeException e = assertThrows(CodeException.class, job);
		// Building the expected text through CodeException compares the formatted message,
		// arguments included. A wrong argument therefore fails the test, as does a wrong code.
		assertEquals(new CodeException(code, args).getMessage(), e.getMessage());
	}

	/**
	 * Gives the first column of every row as strings, in result order.
	 */
	static List<String> column(String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getString(1));
			}
		}
		return values;
	}

	static String value(String sql) throws Exception {
		// Throws IndexOutOfBoundsException when the query returns no rows.
		return column(sql).get(0);
	}

	/** 科目本期账簿的一个金额 */
	static void assertBook(String expected, String acct, String amount) throws Exception {
		BigDecimal actual = new BigDecimal(value("select " + amount + " from GL_AccountBook where iYear=2026 and iMonth=12 and cAcctGUID='" + acct + "'"));
		// compareTo ignores scale, so "300.5" matches a stored 300.50.
		assertEquals(0, new BigDecimal(expected).compareTo(actual), acct + "." + amount + "=" + actual);
	}

	@Test
	void movesSourcesUnderDestination() throws Exception {
		submit("'A1','A2'", "D");

		// Each new child takes D's full code plus a three-digit sequence (001, 002) and gets level
		// 3 and status 1. The sources are set to status 2, and D stops being a leaf.
		assertEquals(List.of("6601.01.001.|660101001|广告费-办公费|3|1", "6601.01.002.|660101002|广告费-差旅费|3|1"),
				column("select concat(cFullCode,'|',cCode,'|',cFullName,'|',iLevel,'|',iStatus) from GL_Account where cParentID='D' order by cFullCode"));
		assertEquals(List.of("2", "2"), column("select iStatus from GL_Account where cGUID in ('A1','A2')"));
		assertEquals("0", value("select iLeaf from GL_Account where cGUID='D'"));

		String newA1 = value("select cGUID from GL_Account where cFullName='广告费-办公费'");
		String newA2 = value("select cGUID from GL_Account where cFullName='广告费-差旅费'");
		// Book rows B1 and B2 move to the new accounts, while B0 stays on A1.
		assertEquals(newA1, value("select cAcctGUID from GL_AccountBook where cGUID='B1'"));
		assertEquals(newA2, value("select cAcctGUID from GL_AccountBook where cGUID='B2'"));
		assertEquals("A1", value("select cAcctGUID from GL_AccountBook where cGUID='B0'"));
		// The new account gets the same item classes as A1, and A1 keeps its own.
		assertEquals(List.of("DEPT", "PERSON"), column("select cItemClassGUID from GL_AccountLine where cAcctGUID='" + newA1 + "' order by 1"));
		assertEquals(List.of("DEPT", "PERSON"), column("select cItemClassGUID from GL_AccountLine where cAcctGUID='A1' order by 1"));
		assertEquals(newA1, value("select cAcctGUID from GL_AssistBook"));

		// 旧上级减去 A1+A2, 目标科目 (新插入) 及其上级 (原有 50) 加上
		assertEquals("1", value("select count(*) from GL_AccountBook where cAcctGUID='P1' and iMonth=12 and iInitAMT=0 and iDebitAMT=0 and iCreditAMT=0"
				+ " and iYearDebitAMT=0 and iYearCreditAMT=0 and iInitAMT_F=0 and iDebitAMT_F=0 and iCreditAMT_F=0 and iYearDebitAMT_F=0 and iYearCreditAMT_F=0"));
		// D receives the moved opening balance of 300.5 in both columns. Its parent P2 holds 50 +
		// 300.5 = 350.5.
		assertBook("300.5", "D", "iInitAMT");
		assertBook("300.5", "D", "iInitAMT_F");
		assertBook("350.5", "P2", "iInitAMT");
		assertBook("105", "P2", "iYearDebitAMT");
	}

	@Test
	void refusesEachCheckWithItsMessage() throws Exception {
		// Each submission is built to fail one check, and the expected message and its arguments
		// identify which check fired.
		assertRefused("account_adjust.checkSourceVou", new String[] { "660102-运输费", "记-0001" }, () -> submit("'E'", "D"));
		assertRefused("account_adjust.checkSourceFullCode", NONE, () -> submit("'A1','D'", "G"));
		assertRefused("account_adjust.checkDesCode", new String[] { "660201-办公费" }, () -> submit("'A2'", "A1"));
		assertRefused("account_adjust.checkDesSourceCurUnit", NONE, () -> submit("'A2'", "FP"));
		assertRefused("account_adjust.checkSourceParentIdInDes", NONE, () -> submit("'A1','A2'", "P1"));
		assertRefused("account_adjust.checkSourceAndDes", NONE, () -> submit("'A1','A2'", "A2"));
		assertRefused("account_adjust.checkAccountDesInVoucher", new String[] { "记-0001" }, () -> submit("'A1','A2'", "E"));
		assertRefused("account_adjust.checkDesSourceIBalance", NONE, () -> submit("'A1','A2'", "G"));
		// None of the refused submits changed the sources, which keep status 1.
		assertEquals(List.of("1", "1"), column("select iStatus from GL_Account where cGUID in ('A1','A2')"));

		// 其他错误, 如上级外币科目没有汇率, 一律为 ex017
		conn.createStatement().execute("delete from GL_CurRate");
		// With no rates left, the failure caused by the foreign parent FP is reported only as the
		// generic ex017.
		assertRefused("account_adjust.ex017", NONE, () -> submit("'A2'", "FD"));
	}

	@Test
	void numbersSubAccounts() throws Exception {
		// 已有 6602.01. 和 6602.02.
		assertEquals("6602.03.", AdjustManage.getNewcFullCode(null, "6602.", "1", null));
		// 第 6 级不在编码方案中: 按长度 2 加入方案; 20 位只数数字, 不数点号
		assertEquals("6602.01.001.01.01.01.", AdjustManage.getNewcFullCode(null, "6602.01.001.01.01.", "5", null));
		// The missing level 6 is written to BD_CodeRule, not just used for this one code.
		assertEquals("2", value("select iLength from BD_CodeRule where iLevel=6"));
		// The parent already holds 4+2+3+5×2 = 19 digits, so a further two-digit segment would
		// reach 21.
		assertRefused("account_adjust.checkAccountBianMa", NONE, () -> AdjustManage.getNewcFullCode(null, "6602.01.001.01.01.01.01.01.", "8", null));
		// 第 2 级长度 2, 99 之后没有编码
		assertRefused("account_adjust.checkAccountBianMaSurpass", NONE, () -> AdjustManage.getNewcFullCode(null, "6602.", "1", "6602.99."));
	}

	@Test
	void convertsForeignParentByRate() throws Exception {
		// FD 用本位币, 上级 FP 用美元 (固定汇率 7): 本币=原币*汇率
		submit("'A2'", "FD");
		// Home debit 20 in USD at rate 7: 20 / 7 = 2.857, which rounds to 2.86. The credit 1.14
		// comes from 8 / 7.
		assertBook("20", "FP", "iDebitAMT");
		assertBook("2.86", "FP", "iDebitAMT_F");
		assertBook("1.14", "FP", "iCreditAMT_F");
		// FD uses the home currency, so its foreign columns equal its home amounts.
		assertBook("20", "FD", "iDebitAMT_F");

		// 本币=原币/汇率
		conn.createStatement().execute("update GL_Currency set cOperator='/' where cGUID='USD'");
		submit("'A1'", "FD");
		// With '/', the foreign amount is home × 7. A1's debit 10 adds 70 to 2.86, giving 72.86,
		// and its credit 4 adds 28 to 1.14, giving 29.14.
		assertBook("72.86", "FP", "iDebitAMT_F");
		assertBook("29.14", "FP", "iCreditAMT_F");
	}

	@Test
	void takesHomeAmountsForForeignRowsOnHomeAccounts() throws Exception {
		// 美元科目 U 在本位币科目 P1 下 (P1 的原币金额即本币金额), 移到本位币科目 D 下
		try (Statement st = conn.createStatement()) {
			st.execute("insert into GL_Account(cGUID,cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cParentID,cCurGUID,iAcctItem,cFullCode)"
					+ " values ('U','660203','外币差旅费','管理费用-外币差旅费',2,1,1,'P1','USD',0,'6602.03.')");
			// Home amounts are 7 times the USD amounts: 70/10, 14/2, 7/1, 28/4, 14/2.
			st.execute("insert into GL_AccountBook(cGUID,iYear,iMonth,cAcctGUID,cCurGUID,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,"
					+ "iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F) values ('BU',2026,12,'U','USD',70,14,7,28,14,10,2,1,4,2)");
			// P1 is a home-currency account, so its row B3 takes U's home amounts in both the home
			// and foreign columns.
			st.execute("update GL_AccountBook set iInitAMT=iInitAMT+70,iDebitAMT=iDebitAMT+14,iCreditAMT=iCreditAMT+7,iYearDebitAMT=iYearDebitAMT+28,"
					+ "iYearCreditAMT=iYearCreditAMT+14,iInitAMT_F=iInitAMT_F+70,iDebitAMT_F=iDebitAMT_F+14,iCreditAMT_F=iCreditAMT_F+7,"
					+ "iYearDebitAMT_F=iYearDebitAMT_F+28,iYearCreditAMT_F=iYearCreditAMT_F+14 where cGUID='B3'");
		}
		submit("'U'", "D");
		// D's foreign columns take U's home amounts (28 and 14), not its USD amounts (4 and 2).
		assertBook("28", "D", "iYearDebitAMT_F");
		assertBook("14", "D", "iYearCreditAMT_F");
		// P1 loses exactly the home amounts that were added, which returns it to its sample
		// values.
		assertBook("300.5", "P1", "iInitAMT_F");
		assertBook("30", "P1", "iDebitAMT_F");
		assertBook("36", "P1", "iYearCreditAMT_F");
	}
}
