/*
 * Tests two match building blocks against live data and plain values. ConvertSql looks a value up
 * by SQL and keeps the result, and MatchFunctionEqual compares values of different types with
 * text.
 */
package com.cs.software.engine.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cs.software.engine.TestDB;
import com.cs.software.engine.match.convert.ConvertSql;
import com.cs.software.engine.match.function.MatchFunctionEqual;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class MatchTest {

	@Test
	void convertSqlReturnsTheFirstFieldAndCachesIt() throws Exception {
		TestDB.connect();
		// The time-based suffix keeps the group name unique, since the lookup table is not emptied
		// between runs.
		String group = "G" + System.nanoTime();
		TestDB.sql("INSERT INTO cs_setup_lookupgroup (GROUPNAME) VALUES (?)", group);
		ConvertSql convert = new ConvertSql();
		// With no bound fields, doFunction returns the first column of the first row, whatever
		// input it is given.
		convert.runFieldSql("Group", "SELECT GROUPNAME, LOOKUPGROUPID FROM cs_setup_lookupgroup WHERE GROUPNAME = '" + group + "'", List.of());
		assertEquals(group, convert.doFunction("x", null));
		TestDB.sql("DELETE FROM cs_setup_lookupgroup WHERE GROUPNAME = ?", group);
		// The row is gone, yet the same name comes back, so the first result was cached.
		assertEquals(group, convert.doFunction("x", null));

		TestDB.sql("INSERT INTO cs_setup_lookupgroup (GROUPNAME) VALUES (?), (?)", group + "A", group + "B");
		// The listed field binds the input value to the placeholder, so each input finds its own
		// row.
		convert.runFieldSql("GroupByName", "SELECT GROUPNAME FROM cs_setup_lookupgroup WHERE GROUPNAME = ?", List.of("GROUPNAME"));
		assertEquals(group + "A", convert.doFunction(group + "A", null));
		assertEquals(group + "B", convert.doFunction(group + "B", null));
	}

	@Test
	void equalMatchesStringsDatesNumbersAndNulls() {
		MatchFunctionEqual equal = new MatchFunctionEqual();
		assertTrue(equal.runFunction("Abc", "aBC", null, null));
		assertFalse(equal.runFunction("Abc", "abd", null, null));
		// The stored date is 2024-03-05 23:59 and it matches "03/05/2024", while 00:01 on the next
		// day does not, so dates compare by calendar day only.
		assertTrue(equal.runFunction(new Date(124, 2, 5, 23, 59), "03/05/2024", null, null));
		assertFalse(equal.runFunction(new Date(124, 2, 6, 0, 1), "03/05/2024", null, null));
		// Numbers compare by value, so 2.50 matches "2.5".
		assertTrue(equal.runFunction(new BigDecimal("2.50"), "2.5", null, null));
		assertFalse(equal.runFunction(2, "3", null, null));
		// Two nulls match, but a null against a value does not match in either order.
		assertTrue(equal.runFunction(null, null, null, null));
		assertFalse(equal.runFunction(null, "x", null, null));
		assertFalse(equal.runFunction("x", null, null, null));
	}
}
