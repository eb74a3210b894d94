package com.cs.software.engine.datastore;

import com.cs.software.engine.datastore.storage.TypeDB;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows and columns a query returned. Dates are java.util.Date (Timestamp) values.
 */
public class DataView implements MetadataIntf {
	private final List<TypeDB> columns = new ArrayList<TypeDB>();
	private final Map<String, Integer> columnIndex = new HashMap<String, Integer>();
	private final Map<Integer, Format> formats = new HashMap<Integer, Format>();
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/**
	 * Reads the columns and the rows of a result set.
	 *
	 * @param aResultSet the result set
	 * @throws SQLException
	 */
	public DataView(ResultSet aResultSet) throws SQLException {
		ResultSetMetaData meta = aResultSet.getMetaData();
		for (int c = 1; c <= meta.getColumnCount(); c++) {
			columns.add(new TypeDB(meta.getColumnLabel(c), meta.getColumnType(c), meta.isNullable(c) != ResultSetMetaData.columnNoNulls));
			columnIndex.putIfAbsent(meta.getColumnLabel(c), c - 1);
		}
		addRows(aResultSet);
	}

	/**
	 * Adds the rows of a result set with the same columns.
	 *
	 * @param aResultSet the result set
	 * @throws SQLException
	 */
	public void addRows(ResultSet aResultSet) throws SQLException {
		while (aResultSet.next()) {
			Object[] row = new Object[columns.size()];
			for (int c = 0; c < row.length; c++) {
				int type = columns.get(c).getSqlType();
				if (type == Types.TIMESTAMP || type == Types.DATE || type == Types.TIME)
					row[c] = aResultSet.getTimestamp(c + 1);
				else
					row[c] = aResultSet.getObject(c + 1);
			}
			rows.add(row);
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getField(int aRow, int aColumn) {
		return rows.get(aRow)[aColumn];
	}

	/**
	 * @return Object the value, null for a column the view does not have
	 */
	public Object getField(int aRow, String aColumn) {
		Integer col = columnIndex.get(aColumn);
		return col == null ? null : getField(aRow, col.intValue());
	}

	/**
	 * @return String the value as text (through the column's format when set), "" for null
	 */
	public String getFieldStr(int aRow, int aColumn) {
		Object value = getField(aRow, aColumn);
		if (value == null)
			return "";
		Format format = formats.get(aColumn);
		return format == null ? value.toString() : format.format(value);
	}

	public String getFieldStr(int aRow, String aColumn) {
		Integer col = columnIndex.get(aColumn);
		return col == null ? "" : getFieldStr(aRow, col.intValue());
	}

	public Map<String, Object> getDataMap(int aRow) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int c = 0; c < columns.size(); c++)
			data.put(columns.get(c).getFieldName(), getField(aRow, c));
		return data;
	}

	public Map<String, String> getDataMapStr(int aRow) {
		Map<String, String> data = new LinkedHashMap<String, String>();
		for (int c = 0; c < columns.size(); c++)
			data.put(columns.get(c).getFieldName(), getFieldStr(aRow, c));
		return data;
	}

	public void setFieldFormat(String aColumn, Format aFormat) {
		Integer col = columnIndex.get(aColumn);
		if (col != null)
			setFieldFormat(col.intValue(), aFormat);
	}

	public void setFieldFormat(int aColumn, Format aFormat) {
		formats.put(aColumn, aFormat);
	}

	/**
	 * Drops the rows; the columns stay.
	 */
	public void clearTableData() {
		rows.clear();
	}

	public MetadataIntf getMetadata() {
		return this;
	}

	@Override
	public Enumeration<TypeBaseIntf> getDataFields() {
		return Collections.enumeration(new ArrayList<TypeBaseIntf>(columns));
	}
}
