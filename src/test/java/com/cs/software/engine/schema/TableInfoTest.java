/*
 * Exercises TableInfo and TableInfoDB as they save rows into ti_item under table rules, and checks
 * each result in MySQL. The rules cover matching on a duplicate field, foreign keys filled by
 * lookup, password hashing, versioning, auditing to cs_audit, validation classes, and saving and
 * reloading the rules. Most cases run through both classes to show they behave alike. One lookup
 * group and a "Red" lookup in it are created once and shared by all tests. Codes carry a
 * time-based suffix so rows from other runs never collide.
 */
package com.cs.software.engine.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.api.Variables;
import com.cs.software.engine.TestDB;
import com.cs.software.engine.datastore.DataView;
import com.cs.software.engine.datastore.DataStoreUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mindrot.jbcrypt.BCrypt;

class TableInfoTest {
	private static String group;
	private static Long groupId;
	private static Long redId;

	@BeforeAll
	static void setUp() throws Exception {
		TestDB.connect();
		// ITEMIDSET is filled when the table is versioned, and DATA holds binary values for the
		// audit test.
		TestDB.sql("CREATE TABLE IF NOT EXISTS ti_item (ITEMID BIGINT AUTO_INCREMENT PRIMARY KEY, CODE VARCHAR(40) NOT NULL, NAME VARCHAR(50), "
				+ "LOOKUPGROUPID BIGINT, LOOKUPID_COLOR BIGINT, PASSWORD VARCHAR(255), ITEMIDSET BIGINT, DATA VARBINARY(50))");
		// The group name is unique per run, so the color lookup filtered by this group finds only
		// the "Red" row created here.
		group = "COLORS" + System.nanoTime();
		groupId = save("cs_setup_lookupgroup", "LOOKUPGROUPID", "GROUPNAME", group);
		redId = save("cs_setup_lookup", "LOOKUPID", "LOOKUPGROUPID", groupId, "TYPENAME", "Red");
	}

	/**
	 * Saves one row from name and value pairs and returns the generated key that SaveData writes
	 * back into the map under aKey.
	 */
	private static Long save(String aTable, String aKey, Object... aValues) throws Exception {
		Map<String, Object> row = map(aValues);
		new DataStoreUtil().SaveData(aTable, row, 1L);
		return (Long) row.get(aKey);
	}

	/**
	 * Takes alternating names and values. An odd count makes the last read run past the end of the
	 * array.
	 */
	private static Map<String, Object> map(Object... aValues) {
		Map<String, Object> data = new HashMap<String, Object>();
		for (int i = 0; i < aValues.length; i += 2)
			data.put((String) aValues[i], aValues[i + 1]);
		return data;
	}

	/**
	 * CODE as the duplicate field makes a save with an existing CODE update that row. The first
	 * foreign key turns a GROUPNAME input into LOOKUPGROUPID. The second turns a COLOR input into
	 * LOOKUPID_COLOR by TYPENAME within this run's group.
	 */
	private static TableInfo itemTable() {
		TableInfo tableInfo = new TableInfo();
		tableInfo.setTableName("ti_item");
		tableInfo.setPrimaryKey("ITEMID");
		tableInfo.setDuplicateFields("CODE");
		tableInfo.setForeignKeyMap(Map.of("COLUMN", "LOOKUPGROUPID", "INPUT_COLUMN", "GROUPNAME", "LOOKUP_COLUMN", "GROUPNAME",
				"FOREIGN_TABLE", "cs_setup_lookupgroup", "FOREIGN_KEY", "LOOKUPGROUPID"));
		tableInfo.setForeignKeyMap(Map.of("COLUMN", "LOOKUPID_COLOR", "INPUT_COLUMN", "COLOR", "LOOKUP_COLUMN", "TYPENAME",
				"FOREIGN_TABLE", "cs_setup_lookup", "FOREIGN_KEY", "LOOKUPID", "LOOKUPGROUPNAME", group, "CacheKey", "true"));
		return tableInfo;
	}

	/**
	 * As used here, "U" inserts or updates and "D" deletes.
	 */
	private static SchemaDataConfig crud(String aCrud) {
		SchemaDataConfig config = new SchemaDataConfig();
		config.setCrud(aCrud);
		return config;
	}

	private static DataView item(String aCode) throws Exception {
		return TestDB.query("SELECT * FROM ti_item WHERE CODE = ?", aCode);
	}

	/**
	 * Ordering by AUDITID puts the earliest audit row at index 0.
	 */
	private static DataView audit(Object anId) throws Exception {
		return TestDB.query("SELECT * FROM cs_audit WHERE TABLENAME = 'ti_item' AND PRIMARYID = ? ORDER BY AUDITID", anId);
	}

	@Test
	void tableInfoInsertsUpdatesAndDeletesByItsRules() throws Exception {
		String code = "T" + System.nanoTime();
		TableInfo tableInfo = itemTable();
		// With versioning on, the new row's ITEMIDSET is expected to equal its own ITEMID.
		tableInfo.setVersioned(true);
		// The plain password is stored as a BCrypt hash, which only checkpw can match.
		tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "first", "GROUPNAME", group, "PASSWORD", "secret"), 4L, crud("U"), "Test");
		DataView row = item(code);
		Long id = (Long) row.getField(0, "ITEMID");
		assertEquals(groupId, row.getField(0, "LOOKUPGROUPID"));
		assertEquals(id, row.getField(0, "ITEMIDSET"));
		assertTrue(BCrypt.checkpw("secret", row.getFieldStr(0, "PASSWORD")));

		// The same CODE makes this an update of the one row, and only the changed NAME produces an
		// audit row.
		tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "second"), 4L, crud("U"), "Test");
		assertEquals(1, item(code).getRowCount());
		assertEquals("second", item(code).getFieldStr(0, "NAME"));
		DataView audit = audit(id);
		assertEquals(1, audit.getRowCount());
		assertEquals("NAME|first|second|Update|4", audit.getFieldStr(0, "FIELDNAME") + "|" + audit.getFieldStr(0, "VALUE_OLD") + "|"
				+ audit.getFieldStr(0, "VALUE_NEW") + "|" + audit.getFieldStr(0, "ACTION") + "|" + audit.getFieldStr(0, "USERID"));

		// Deleting by CODE audits each old value against [NULL] with the action Delete, as the
		// second audit row of this item.
		tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", null), 4L, crud("D"), "Test");
		assertEquals(0, item(code).getRowCount());
		assertEquals("NAME|second|[NULL]|Delete", audit(id).getFieldStr(1, "FIELDNAME") + "|" + audit(id).getFieldStr(1, "VALUE_OLD") + "|"
				+ audit(id).getFieldStr(1, "VALUE_NEW") + "|" + audit(id).getFieldStr(1, "ACTION"));
	}

	@Test
	void tableInfoDBFillsForeignKeysThroughTheLookupGroupAndAuditsUpdates() throws Exception {
		String code = "D" + System.nanoTime();
		TableInfoDB tableInfoDB = new TableInfoDB();
		tableInfoDB.setTableInfo(itemTable());
		tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "COLOR", "Red", "GROUPNAME", group), 5L, crud("U"), "Test");
		DataView row = item(code);
		assertEquals(redId, row.getField(0, "LOOKUPID_COLOR"));
		assertEquals(groupId, row.getField(0, "LOOKUPGROUPID"));

		// "Blue" has no lookup in the group, and the row keeps the Red id. The first audit row for
		// this item is the NAME change.
		tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "named", "COLOR", "Blue"), 5L, crud("U"), "Test");
		row = item(code);
		assertEquals(1, row.getRowCount());
		assertEquals("named", row.getFieldStr(0, "NAME"));
		assertEquals(redId, row.getField(0, "LOOKUPID_COLOR"));
		assertEquals("NAME", audit(row.getField(0, "ITEMID")).getFieldStr(0, "FIELDNAME"));
	}

	@Test
	void binaryValuesAreAuditedAsTextAndAnAuditThatCannotBeSavedStopsTheSave() throws Exception {
		String code = "B" + System.nanoTime();
		TableInfo tableInfo = itemTable();
		TableInfoDB tableInfoDB = new TableInfoDB();
		tableInfoDB.setTableInfo(tableInfo);
		// Binary values are audited as text, giving old>new for the first update and new>newer for
		// the second.
		tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code, "DATA", "old".getBytes()), 1L, crud("U"), "Test");
		tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code, "DATA", "new".getBytes()), 1L, crud("U"), "Test");
		tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "DATA", "newer".getBytes()), 1L, crud("U"), "Test");
		DataView audit = audit(item(code).getField(0, "ITEMID"));
		assertEquals("old>new|new>newer", audit.getFieldStr(0, "VALUE_OLD") + ">" + audit.getFieldStr(0, "VALUE_NEW") + "|"
				+ audit.getFieldStr(1, "VALUE_OLD") + ">" + audit.getFieldStr(1, "VALUE_NEW"));

		TestDB.sql("CREATE TABLE IF NOT EXISTS ti_code (CODE VARCHAR(40) PRIMARY KEY, NAME VARCHAR(50))");
		TestDB.sql("INSERT INTO ti_code (CODE, NAME) VALUES (?, 'first')", code);
		TableInfo codeTable = new TableInfo();
		codeTable.setTableName("ti_code");
		codeTable.setPrimaryKey("CODE");
		codeTable.setDuplicateFields("CODE");
		tableInfoDB.setTableInfo(codeTable);
		// The test expects the audit for this table to fail. Both classes must throw, and NAME
		// must still be "first", so a failed audit undoes the row change.
		assertThrows(Exception.class, () -> codeTable.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "second"), 1L, crud("U"), "Test"));
		assertThrows(Exception.class, () -> tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "second"), 1L, crud("U"), "Test"));
		assertEquals("first", TestDB.query("SELECT NAME FROM ti_code WHERE CODE = ?", code).getFieldStr(0, "NAME"));
	}

	@Test
	void aFailingValidationStopsTheSave() throws Exception {
		String code = "V" + System.nanoTime();
		// ERRORFLAG true makes a failed validation throw with the validation's own message.
		Map<String, Object> validation = new HashMap<String, Object>(Map.of("CLASSNAME", NameValidation.class.getName(), "INPUT_COLUMN", "NAME",
				"OUTPUT_COLUMN", "NAME", "ERRORFLAG", Boolean.TRUE));
		TableInfo tableInfo = itemTable();
		tableInfo.setValidationMap(validation);
		TableInfoDB tableInfoDB = new TableInfoDB();
		tableInfoDB.setTableInfo(tableInfo);

		assertEquals("NAME is required", assertThrows(Exception.class,
				() -> tableInfo.saveData(Variables.DS_MYSQL, map("CODE", code), 1L, crud("U"), "Test")).getMessage());
		assertEquals("NAME is required", assertThrows(Exception.class,
				() -> tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code), 1L, crud("U"), "Test")).getMessage());
		// Neither failed save left a row behind, and the same save with a NAME succeeds.
		assertEquals(0, item(code).getRowCount());
		tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "NAME", "ok"), 1L, crud("U"), "Test");
		assertEquals(1, item(code).getRowCount());
	}

	@Test
	void aDeleteThatGivesThePrimaryKeyDeletesWithoutAudit() throws Exception {
		TableInfo tableInfo = itemTable();
		// With auditing off, a delete that gives only the primary key removes the row.
		tableInfo.setAudit(false);
		TableInfoDB tableInfoDB = new TableInfoDB();
		tableInfoDB.setTableInfo(tableInfo);
		Long first = save("ti_item", "ITEMID", "CODE", "K1" + System.nanoTime());
		Long second = save("ti_item", "ITEMID", "CODE", "K2" + System.nanoTime());
		tableInfo.saveData(Variables.DS_MYSQL, map("ITEMID", first), 1L, crud("D"), "Test");
		tableInfoDB.saveData(Variables.DS_MYSQL, map("ITEMID", second), 1L, crud("D"), "Test");
		assertEquals(0, TestDB.query("SELECT * FROM ti_item WHERE ITEMID IN (?, ?)", first, second).getRowCount());
	}

	@Test
	void aPasswordThatCannotBeHashedStopsTheSave() throws Exception {
		String code = "P" + System.nanoTime();
		TableInfoDB tableInfoDB = new TableInfoDB();
		tableInfoDB.setTableInfo(itemTable());
		// An Integer password cannot be hashed, so both saves throw and no row is written.
		assertThrows(Exception.class, () -> itemTable().saveData(Variables.DS_MYSQL, map("CODE", code, "PASSWORD", 1234), 1L, crud("U"), "Test"));
		assertThrows(Exception.class, () -> tableInfoDB.saveData(Variables.DS_MYSQL, map("CODE", code, "PASSWORD", 1234), 1L, crud("U"), "Test"));
		assertEquals(0, item(code).getRowCount());
	}

	@Test
	void savedTableRulesLoadAgainAndGiveTheRequiredFields() throws Exception {
		TableInfo tableInfo = itemTable();
		tableInfo.setParentTable("cs_setup_lookupgroup");
		tableInfo.setParentAuditField("LOOKUPGROUPID");
		tableInfo.setVersioned(true);
		tableInfo.setAudit(false);
		tableInfo.setMemoryTableMap(Map.of("COLUMN", "LOOKUPGROUPID", "MEMORY_TABLE", "cs_setup_lookupgroup"));
		tableInfo.setValidationMap(new HashMap<String, Object>(Map.of("COLUMN", "NAME", "CLASSNAME", NameValidation.class.getName(), "INPUT_COLUMN", "NAME")));
		tableInfo.saveTableInfo(Variables.DS_MYSQL, 1L);
		// Saving the rules a second time must not double them: the reloaded table still has
		// exactly 2 foreign keys.
		tableInfo.saveTableInfo(Variables.DS_MYSQL, 1L);

		TableInfo loaded = new TableInfo();
		assertTrue(loaded.loadTableInfo(Variables.DS_MYSQL, "ti_item"));
		assertEquals("ti_item|ITEMID|cs_setup_lookupgroup|LOOKUPGROUPID|true|false|[CODE]", loaded.getTableName() + "|" + loaded.getPrimaryKey()
				+ "|" + loaded.getParentTable() + "|" + loaded.getParentAuditField() + "|" + loaded.isVersioned() + "|" + loaded.isAudit()
				+ "|" + loaded.getDuplicateFieldList());
		assertEquals(2, loaded.getForeignKey().size());
		assertEquals(group, loaded.getForeignKey().get(1).get("LOOKUPGROUPNAME"));
		assertEquals("LOOKUPID_COLOR|COLOR|TYPENAME|cs_setup_lookup|LOOKUPID", String.join("|", List.of("COLUMN", "INPUT_COLUMN",
				"LOOKUP_COLUMN", "FOREIGN_TABLE", "FOREIGN_KEY").stream().map(loaded.getForeignKey().get(1)::get).toList()));
		assertEquals("cs_setup_lookupgroup", loaded.getMemoryTable().get(0).get("MEMORY_TABLE"));
		assertEquals(NameValidation.class.getName(), loaded.getValidationList().get(0).get("CLASSNAME"));
		// ERRORFLAG was not in the saved validation map, yet it loads as true.
		assertEquals(Boolean.TRUE, loaded.getValidationList().get(0).get("ERRORFLAG"));

		// Only CODE is expected, the NOT NULL column other than the auto-increment key.
		assertEquals(List.of("CODE"), loaded.getRequiredFields());
	}

	@Test
	void schemaFactorySavesByTheShippedTableRules() throws Exception {
		String login = "user" + System.nanoTime() + "@test";
		// The shipped rules for cs_security_user hash the plain password on save.
		SchemaFactory.getInstance().saveTableInfo("cs_security_user", map("LOGINID", login, "PASSWORD", "pw1"), 1L);
		DataView user = TestDB.query("SELECT * FROM cs_security_user WHERE LOGINID = ?", login);
		Object id = user.getField(0, "USERID");
		String hash = user.getFieldStr(0, "PASSWORD");
		assertTrue(BCrypt.checkpw("pw1", hash));

		// The same LOGINID updates the existing user, and the stored hash stays unchanged because
		// PASSWORD is left out.
		SchemaFactory.getInstance().saveTableInfo("cs_security_user", map("LOGINID", login, "FIRSTNAME", "Ann"), 1L);
		user = TestDB.query("SELECT * FROM cs_security_user WHERE LOGINID = ?", login);
		assertEquals(1, user.getRowCount());
		assertEquals(id, user.getField(0, "USERID"));
		assertEquals("Ann", user.getFieldStr(0, "FIRSTNAME"));
		assertEquals(hash, user.getFieldStr(0, "PASSWORD"));
		assertNotEquals(null, SchemaFactory.getInstance().getTableInfo("cs_setup_table"));
	}
}
