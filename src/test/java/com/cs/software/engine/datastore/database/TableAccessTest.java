/*
 * Checks TableAccess against the live MySQL test database, both the SQL it builds from a table's
 * columns and the rows it reads and binds. It also checks how DBParam converts text to a JDBC
 * type, and whether the MySql URL turns SSL off depending on the SSL_ENCRYPTION setting. The
 * helper at the end routes each conversion through a one-parameter DBParam.
 */
package com.cs.software.engine.datastore.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.api.Variables;
import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.DatabaseQuery;
import com.cs.software.engine.util.EnvironmentVariables;

import java.math.BigDecimal;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class TableAccessTest {

	@Test
	void buildsTheStatementsOfTheColumnsInUse() throws Exception {
		TestDB.connect();
		TestDB.sql("CREATE TABLE IF NOT EXISTS ta_test (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(50), AMOUNT INT)");
		TableAccess table = new TableAccess(Variables.DS_MYSQL, "ta_test");
		assertEquals("ID", table.getPrimaryKeyFieldName());
		// The view lists every column in table order, while the insert leaves out the
		// auto-increment primary key.
		assertEquals("SELECT ID, NAME, AMOUNT FROM ta_test", table.getViewSql());
		assertEquals("INSERT INTO ta_test (NAME, AMOUNT) VALUES (?, ?)", table.getInsertSql(false));

		// After setFieldsUse(false), only fields given through setObject are in use. A true
		// argument limits the statement to those fields, and false takes every non-key column. The
		// key set here goes into the WHERE clause rather than the SET list.
		table.setFieldsUse(false);
		table.setObject("ID", (Object) 7L);
		table.setObject("AMOUNT", "3");
		assertEquals("INSERT INTO ta_test (AMOUNT) VALUES (?)", table.getInsertSql(true));
		assertEquals("UPDATE ta_test SET AMOUNT = ? WHERE ID = ?", table.getUpdateSql(true, false));
		assertEquals("UPDATE ta_test SET NAME = ?, AMOUNT = ? WHERE ID = ?", table.getUpdateSql(false, false));
		assertEquals("DELETE FROM ta_test WHERE ID = ?", table.getDeleteSql());
	}

	@Test
	void readsTheTableAndBindsOnlyTheFieldsInUse() throws Exception {
		TestDB.connect();
		TestDB.sql("CREATE TABLE IF NOT EXISTS ta_read (ID BIGINT AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(50), AMOUNT INT)");
		// Earlier rows are cleared so the row count below is exactly 3.
		TestDB.sql("DELETE FROM ta_read");
		TestDB.sql("INSERT INTO ta_read (NAME, AMOUNT) VALUES ('apple', 3), ('pear', 6), ('plum', 7)");
		TableAccess table = new TableAccess(Variables.DS_MYSQL, "ta_read");
		DatabaseQuery query = new DatabaseQuery(Variables.DS_MYSQL);
		// applyTableData stores the rows in the query under the table name, which is the view name
		// read back below.
		table.applyTableData(query, 4, new HashMap<String, Object>());
		assertEquals("apple", table.getFieldStr(query, "NAME"));
		assertEquals(3, query.getDataView("ta_read").getRowCount());

		table.setFieldsUse(false);
		// Only AMOUNT is in use, so 5 is bound to the single placeholder. That selects pear (6)
		// and plum (7) but not apple (3).
		table.setObject("AMOUNT", (Object) 5);
		table.doQuery("big", "SELECT NAME FROM ta_read WHERE AMOUNT > ? ORDER BY NAME", query);
		// Each row is wrapped in the given tag, with one element per selected column.
		assertEquals("<r><NAME>pear</NAME></r><r><NAME>plum</NAME></r>", query.getXmlData("big", "r"));
	}

	@Test
	void convertsTextToTheColumnType() throws Exception {
		// BIT takes "Y" as true and "no" as false.
		assertEquals(Boolean.TRUE, convert(Types.BIT, "Y"));
		assertEquals(Boolean.FALSE, convert(Types.BIT, "no"));
		assertEquals(42L, convert(Types.BIGINT, "42"));
		assertEquals(7, convert(Types.INTEGER, "7"));
		assertEquals(new BigDecimal("1.50"), convert(Types.DECIMAL, "1.50"));
		assertEquals(new BigDecimal("-12345678901234567.89"), convert(Types.DECIMAL, "-12345678901234567.89"));
		assertEquals("a long text", convert(Types.LONGVARCHAR, "a long text"));
		// NUMERIC takes the text "true" as 1.
		assertEquals(BigDecimal.ONE, convert(Types.NUMERIC, "true"));
		// The deprecated Date constructor counts years from 1900 and months from zero, so (124, 1,
		// 3) is 2024-02-03 at local midnight.
		assertEquals(new Date(124, 1, 3), convert(Types.DATE, "2024-02-03"));
		assertEquals(new Date(124, 1, 3, 4, 5, 6), convert(Types.TIMESTAMP, "02/03/2024 04:05:06"));
		// Empty text converts to null instead of failing, while text that does not parse as the
		// type throws.
		assertNull(convert(Types.INTEGER, ""));
		assertThrows(Exception.class, () -> convert(Types.INTEGER, "seven"));
		assertThrows(Exception.class, () -> convert(Types.DATE, "03-02-2024"));
	}

	@Test
	void theMySqlUrlKeepsSslOnWhenEncryptionIsSet() throws Exception {
		// With SSL_ENCRYPTION unset, the URL ends in useSSL=false. The driver check expects
		// JDCConnectionDriver to be the registered driver for its prefix.
		assertTrue(new MySql().getURL("127.0.0.1", "3306").endsWith("useSSL=false"));
		assertTrue(DriverManager.getDriver(JDCConnectionDriver.URL_PREFIX2 + "mysql") instanceof JDCConnectionDriver);
		EnvironmentVariables.getEnvVars().setProperty("SSL_ENCRYPTION", "Y");
		try {
			assertFalse(new MySql().getURL("127.0.0.1", "3306").contains("useSSL=false"));
		} finally {
			// The setting is removed in finally so it does not leak into other tests through the
			// shared environment variables.
			EnvironmentVariables.getEnvVars().remove("SSL_ENCRYPTION");
		}
	}

	/**
	 * Builds a parameter named FIELD at index 1 with the given SQL type, feeds the text in through
	 * setObjectWithHandler, and returns the converted value.
	 */
	private Object convert(int aSqlType, String aValue) throws Exception {
		DBParam param = new DBParam("FIELD", 1, aSqlType);
		param.setObjectWithHandler(aValue);
		return param.getValue();
	}
}
