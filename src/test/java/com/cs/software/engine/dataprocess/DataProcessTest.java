/*
 * Runs the data process of a delimited reader and the xlsx writer over a template written in
 * setup. It checks the report's cells, the row and error counts, and field values built from
 * defaults, aliases, mappings and convert functions. It also checks that a saved template reloads
 * unchanged and the errors a process gives when it cannot run. Every test depends on the template
 * file that writeTemplate creates first.
 */
package com.cs.software.engine.dataprocess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DataProcessTest {
	private static final String TEMPLATE = "target/dp/DataProcessTemplate.json";
	private static final String OUTPUT = "target/dp/report";

	@BeforeAll
	static void writeTemplate() throws Exception {
		Files.createDirectories(Path.of("target/dp"));
		// NAME is required and upper-cased. CITY is also found under the header TOWN and defaults
		// to "Unknown". STATUS is mapped through blockMappingTable. REGION is a block variable
		// with a default.
		Files.writeString(Path.of(TEMPLATE), "{\"outputFileName\": \"" + OUTPUT + "\", \"blockList\": [{\"name\": \"Report\", \"fields\": ["
				+ "{\"name\": \"NAME\", \"outputName\": \"Name\", \"required\": true, \"convert\": [\"upper\"]},"
				+ "{\"name\": \"CITY\", \"outputName\": \"City\", \"aliasName\": [\"CITY\", \"TOWN\"], \"defaultValue\": \"Unknown\"},"
				+ "{\"name\": \"STATUS\", \"outputName\": \"Status\"}]}],"
				+ "\"blockVariables\": [{\"name\": \"REGION\", \"defaultValue\": \"North\"}],"
				+ "\"blockMappingTable\": {\"STATUS\": {\"A\": \"Active\", \"I\": \"Inactive\"}}}");
	}

	private static String config(String aReaderClass) {
		// The reader class is the only part that varies; ";" is the delimiter, and "upper" names
		// the convert function the template uses.
		return "{\"templatePath\": \"" + TEMPLATE + "\", \"readerMap\": {\"CLASSNAME\": \"" + aReaderClass + "\", \"DELIMITER\": \";\"},"
				+ "\"writerMap\": {\"CLASSNAME\": \"com.cs.software.engine.dataprocess.DataProcessXlsxWriter\"},"
				+ "\"functionMap\": {\"upper\": \"com.cs.software.engine.dataprocess.UpperFunction\"}}";
	}

	/**
	 * A header line and three data rows; the third row has no name and an unmapped status.
	 */
	private static final String INPUT = "Name;Town;Status\nann;Paris;A\nbob;;I\n;Rome;X\n";

	@Test
	void writesTheXlsxReportOfTheDelimitedInput() throws Exception {
		new DataProcessExecutor().doDataProcess(config(DataProcessDelimitedReader.class.getName()).getBytes(), null,
				new BufferedReader(new StringReader(INPUT)), "text/csv");

		try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(OUTPUT + ".xlsx"))) {
			Sheet sheet = workbook.getSheet("Report");
			// getLastRowNum is zero-based, so 3 means the header row plus 3 data rows.
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("Name|City|Status", row(sheet.getRow(0)));
			// The Town column is filled under City through its alias; the name is upper-cased and
			// "A" maps to "Active".
			assertEquals("ANN|Paris|Active", row(sheet.getRow(1)));
			// The empty town takes the default "Unknown"; "I" maps to "Inactive".
			assertEquals("BOB|Unknown|Inactive", row(sheet.getRow(2)));
			// The empty name stays empty, and "X", having no mapping, is kept as it is.
			assertEquals("|Rome|X", row(sheet.getRow(3)));
		}
	}

	private static String row(Row aRow) {
		StringBuilder buf = new StringBuilder();
		for (int c = 0; c < 3; c++)
			buf.append(c > 0 ? "|" : "").append(aRow.getCell(c).getStringCellValue());
		return buf.toString();
	}

	@Test
	void theRunCountsItsRowsAndTheRowsMissingARequiredField() throws Exception {
		// Five data rows: ann, bob, ";Rome;X", "carl;;" and ";;". Two of them, ";Rome;X" and ";;",
		// have no NAME, which gives the error count of 2.
		new DataProcessExecutor().doDataProcess(config(CountingReader.class.getName()).getBytes(), null,
				new BufferedReader(new StringReader(INPUT + "carl;;\n;;\n")), "text/csv");
		assertEquals(5, CountingReader.last.getCount());
		assertEquals(2, CountingReader.last.getErrorCount());
	}

	@Test
	void fieldValuesTakeTheDefaultTheMappingAndTheConvertFunctions() throws Exception {
		DataProcessTemplateIntf template = JSONDataProcess.loadTemplateFile(TEMPLATE);
		// An added "default" mapping makes the unmapped "Z" come out as "Other".
		template.setMap("STATUS", "default", "Other");
		DataProcessEngine engine = new DataProcessEngine(JSONDataProcess.loadDataProcessConfigFile(
				config(CountingReader.class.getName()).getBytes()), template);
		// The NAME value is a template. The row has no CITY key, so $F{CITY} takes its default
		// "Unknown". The upper convert then turns "Unknown-x" into "UNKNOWN-X".
		engine.setRow(Map.of("NAME", "$F{CITY}-x", "TOWN", "Lima", "STATUS", "Z"));
		assertEquals("UNKNOWN-X", engine.getFieldValue("$F{NAME}"));
		assertEquals("Other", engine.getFieldValue("$F{STATUS}"));
		assertEquals("North", engine.getFieldValue("$V{REGION}"));

		// Mutable, because setHeadersToFile adds CITY at the column index of its alias TOWN (1).
		Map<String, Integer> header = new java.util.HashMap<String, Integer>(Map.of("TOWN", 1));
		template.setHeadersToFile(header);
		assertEquals(1, header.get("CITY"));
	}

	@Test
	void aSavedTemplateLoadsAgainUnchanged() throws Exception {
		// Saves, reloads and saves again; identical output means the round trip keeps every field.
		JSONDataProcess.loadTemplateFile(TEMPLATE).saveTemplate("target/dp/saved1.json");
		JSONDataProcess.loadTemplateFile("target/dp/saved1.json").saveTemplate("target/dp/saved2.json");
		String saved = Files.readString(Path.of("target/dp/saved1.json"));
		assertEquals(saved, Files.readString(Path.of("target/dp/saved2.json")));
		assertEquals(true, saved.contains("\"aliasName\" : [ \"CITY\", \"TOWN\" ]"));

		DataProcessTemplateIntf template = JSONDataProcess.loadTemplateFile(TEMPLATE);
		DataProcessBlock other = new DataProcessBlock();
		other.setName("Other");
		// Adding a block leaves the first block, "Report", as the root.
		template.addBlock(other);
		assertEquals("Report", template.getRootBlock().getName());
	}

	@Test
	void theExecutorTakesTheNamedTemplateAndThrowsWhenTheProcessCannotRun() throws Exception {
		// The config points to a template file that does not exist. The run throws without a
		// template name, and succeeds when TEMPLATE is passed as the second argument.
		byte[] noTemplate = config(CountingReader.class.getName()).replace(TEMPLATE, "target/dp/none.json").getBytes();
		assertThrows(Exception.class, () -> new DataProcessExecutor().doDataProcess(noTemplate, null,
				new BufferedReader(new StringReader(INPUT)), "text/csv"));
		new DataProcessExecutor().doDataProcess(noTemplate, TEMPLATE, new BufferedReader(new StringReader(INPUT)), "text/csv");
		assertEquals(3, CountingReader.last.getCount());

		BufferedReader input = new BufferedReader(new StringReader(INPUT));
		// Renaming the function key leaves the template's "upper" convert with no class, so the
		// run throws.
		byte[] noFunction = config(CountingReader.class.getName()).replace("\"upper\":", "\"lower\":").getBytes();
		assertThrows(Exception.class, () -> new DataProcessExecutor().doDataProcess(noFunction, null, input, "text/csv"));
		// The input reader is closed after the failed run, so ready throws.
		assertThrows(IOException.class, input::ready);
	}

	@Test
	void aProcessThatCannotRunGivesAnErrorCode() throws Exception {
		DataProcess process = new DataProcess();
		process.setDataProcessConfigIntf(JSONDataProcess.loadDataProcessConfigFile(config("no.such.Reader").getBytes()));
		// A reader class that cannot be loaded gives ERROR_NO_READER.
		assertEquals(DataProcess.ERROR_NO_READER, process.setRunTimeParams(null, null, "xlsx", ".xlsx", null));

		// A config with only a missing template path gives ERROR_NO_TEMPLATE.
		process.setDataProcessConfigIntf(JSONDataProcess.loadDataProcessConfigFile("{\"templatePath\": \"target/dp/none.json\"}".getBytes()));
		assertEquals(DataProcess.ERROR_NO_TEMPLATE, process.setRunTimeParams(null, null, "xlsx", ".xlsx", null));
	}
}
