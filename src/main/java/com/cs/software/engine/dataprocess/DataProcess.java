package com.cs.software.engine.dataprocess;

import com.cs.software.engine.datastore.DataStoreUtil;
import com.cs.software.engine.util.ClassCache;

import java.io.BufferedReader;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a data process: the reader of the configuration's readerMap reads the input, each row passes
 * through the template's root block, and the writer of the writerMap writes the output.
 */
public class DataProcess {
	private static Logger cat = LoggerFactory.getLogger(DataProcess.class.getName());

	private static final int DEF_ERROR_CODE = -9119;

	public static final int ERROR_NO_TEMPLATE = 1;
	public static final int ERROR_NO_READER = 2;
	public static final int ERROR_NO_WRITER = 3;

	private DataProcessConfigIntf config;
	private BufferedReader bufferedReader;
	private DataProcessTemplateIntf template;
	private DataProcessReaderIntf reader;
	private DataProcessWriterIntf writer;
	private DataProcessEngine engine;
	private DataStoreUtil dataStore;
	private ClassCache classCache = new ClassCache();

	public DataProcess() {
	}

	public void setDataProcessConfigIntf(DataProcessConfigIntf aConfig) {
		config = aConfig;
	}

	public void setBufferedReader(BufferedReader aBufferedReader) {
		bufferedReader = aBufferedReader;
	}

	public DataProcessEngine getEngine() {
		return engine;
	}

	/**
	 * Prepares the run: the template (given, else read from the configuration's templatePath), the reader and the writer.
	 *
	 * @param anArgs program arguments of the run
	 * @param aTemplate the template, null to read the configuration's
	 * @param anOutputType the output type, e.g. xlsx
	 * @param anOutputExt extension of the output file, added to the template's output file name where missing
	 * @param aDataStore the data store a reader may load rows into, may be null
	 * @return int 0, or an error code > 0 when the process cannot run
	 */
	public int setRunTimeParams(String[] anArgs, DataProcessTemplateIntf aTemplate, String anOutputType, String anOutputExt,
			DataStoreUtil aDataStore) {
		template = aTemplate;
		dataStore = aDataStore;
		try {
			// A given template wins over the configuration's path. A failed load is only logged
			// and ends as ERROR_NO_TEMPLATE below.
			if (template == null && config.getTemplatePath() != null)
				template = JSONDataProcess.loadTemplateFile(config.getTemplatePath());
		} catch (Exception e) {
			cat.error("Cannot read the template " + config.getTemplatePath() + ": " + e.getMessage());
		}
		if (template == null || template.getRootBlock() == null || template.getOutputFileName() == null) {
			cat.error("No data process template with a block and an output file name");
			return ERROR_NO_TEMPLATE;
		}
		// endsWith is case sensitive: "report" becomes "report.xlsx", but "REPORT.XLSX" becomes
		// "REPORT.XLSX.xlsx".
		if (!template.getOutputFileName().endsWith(anOutputExt))
			template.setOutputFileName(template.getOutputFileName() + anOutputExt);

		// The class comes from the map's CLASSNAME entry. A missing map or entry gives null and
		// the matching error code.
		reader = (DataProcessReaderIntf) createObject(config.getReaderMap());
		if (reader == null) {
			cat.error("Cannot create the reader of the readerMap " + config.getReaderMap());
			return ERROR_NO_READER;
		}
		writer = (DataProcessWriterIntf) createObject(config.getWriterMap());
		if (writer == null) {
			cat.error("Cannot create the writer of the writerMap " + config.getWriterMap());
			return ERROR_NO_WRITER;
		}
		cat.info(new StringBuilder("Data process writes ").append(anOutputType).append(" to ").append(template.getOutputFileName()).toString());
		return 0;
	}

	/**
	 * Reads the input and writes the output.
	 */
	public void run() throws Exception {
		// The finally block shuts down the reader and the engine even when a later step fails.
		// closeOutput runs only when the whole run succeeded.
		reader.openInput(config, template, bufferedReader);
		engine = new DataProcessEngine(config, template);
		try {
			writer.openOutput(config);
			// Row number 0 passes the root block to the writer once before any input row is read.
			writer.processBlockDetail(engine, template.getRootBlock(), 0);
			// The reader gets this process, through which each row it reads can come back into
			// processRow with its row number.
			reader.loadDataFile(this, dataStore);
			writer.closeOutput();
		} finally {
			reader.shutdown();
			engine.shutdown();
		}
		cat.info(new StringBuilder("Data process read ").append(reader.getCount()).append(" rows, ").append(reader.getErrorCount())
				.append(" errors, output ").append(template.getOutputFileName()).toString());
	}

	/**
	 * Passes an input row through the template's root block to the writer.
	 *
	 * @param aRow the row's values by upper case header name
	 * @param aRowNum the row number, 1 for the first row
	 */
	public void processRow(Map<String, String> aRow, int aRowNum) throws Exception {
		engine.setRow(aRow);
		writer.processBlockDetail(engine, template.getRootBlock(), aRowNum);
	}

	private Object createObject(Map<String, String> aMap) {
		String className = aMap == null ? null : aMap.get("CLASSNAME");
		return className == null ? null : classCache.generateObject(className);
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
