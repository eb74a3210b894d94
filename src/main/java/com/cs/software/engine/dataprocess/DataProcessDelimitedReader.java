package com.cs.software.engine.dataprocess;

import com.cs.software.api.FileUtilIntf;
import com.cs.software.engine.datastore.DataStoreUtil;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads delimited text with a header row (the readerMap's DELIMITER, a comma by default).
 * A row with a required field of the root block left empty counts as an error, and is still processed.
 */
public class DataProcessDelimitedReader implements DataProcessReaderIntf {
	private static final int DEF_ERROR_CODE = -9119;

	private final Map<String, String> fileData = new HashMap<String, String>();
	private final Map<String, Integer> headerMap = new HashMap<String, Integer>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private BufferedReader reader;
	private DataProcessTemplateIntf template;
	private String header;
	private int count;
	private int errorCount;
	private int limit = -1;

	/**
	 * Reads the header row and matches its columns to the template's fields (names and alias names).
	 */
	@Override
	public void openInput(DataProcessConfigIntf aConfig, DataProcessTemplateIntf aTemplate, BufferedReader aBufferedReader) throws Exception {
		if (aConfig.getReaderMap() != null)
			aConfig.getReaderMap().forEach(fileData::putIfAbsent);
		reader = aBufferedReader;
		template = aTemplate;
		header = reader.readLine();
		if (header == null)
			throw new Exception("The input has no header row");
		String[] names = header.split(Pattern.quote(getFileToken()), -1);
		for (int i = 0; i < names.length; i++)
			headerMap.put(names[i].trim().toUpperCase(), i);
		template.setHeadersToFile(headerMap);
	}

	@Override
	public String getFileToken() {
		return fileData.getOrDefault("DELIMITER", ",");
	}

	/**
	 * Sets a reader setting, e.g. DELIMITER; it takes precedence over the readerMap.
	 */
	@Override
	public void setFileData(String aKey, String aValue) {
		fileData.put(aKey, aValue);
	}

	@Override
	public String getHeader() throws Exception {
		return header;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getErrorCount() {
		return errorCount;
	}

	@Override
	public void limitLoadRows(int aLimit) {
		limit = aLimit;
	}

	/**
	 * Reads the rows (up to the limit) into maps by header name.
	 */
	@Override
	public void loadDataFile() throws Exception {
		String line;
		while ((limit < 0 || rows.size() < limit) && (line = reader.readLine()) != null) {
			if (line.trim().isEmpty())
				continue;
			String[] values = line.split(Pattern.quote(getFileToken()), -1);
			Map<String, String> row = new HashMap<String, String>();
			for (Map.Entry<String, Integer> column : headerMap.entrySet())
				row.put(column.getKey(), column.getValue() < values.length ? values[column.getValue()].trim() : "");
			rows.add(row);
		}
	}

	/**
	 * Reads the rows and passes them to the process; this reader does not stage rows in the data store.
	 */
	@Override
	public void loadDataFile(DataProcess aProcess, DataStoreUtil aStore) throws Exception {
		loadDataFile();
		processTemplate(template, aProcess);
	}

	/**
	 * Passes each row read to the process, counting the rows and the rows that miss a required field.
	 */
	@Override
	public void processTemplate(DataProcessTemplateIntf aTemplate, DataProcess aProcess) throws Exception {
		for (Map<String, String> row : rows) {
			aProcess.processRow(row, ++count);
			for (DataProcessField field : aTemplate.getRootBlock().getFields()) {
				String value = aProcess.getEngine().getRawValue(field);
				if (field.isRequired() && (value == null || value.isEmpty())) {
					errorCount++;
					break;
				}
			}
		}
		rows.clear();
	}

	@Override
	public void shutdown() throws Exception {
		reader.close();
	}

	/**
	 * @return FileUtilIntf null, this reader reads from the reader it is given
	 */
	@Override
	public FileUtilIntf getFileUtil() {
		return null;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
