package com.cs.software.engine.dataprocess;

import com.cs.software.api.ConvertibleOutputStream;
import com.cs.software.api.FileUtilIntf;
import com.cs.software.engine.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes an .xlsx report: one sheet named by the block, a header row of the fields' output names
 * and a row for each input row, saved to the template's output file name.
 */
public class DataProcessXlsxWriter implements DataProcessWriterIntf {
	private static final int DEF_ERROR_CODE = -9119;

	private XSSFWorkbook workbook;
	private Sheet sheet;
	private List<DataProcessField> fields;
	private FileUtil fileUtil;

	@Override
	public void openOutput(DataProcessConfigIntf aConfig) throws Exception {
		workbook = new XSSFWorkbook();
	}

	/**
	 * Writes a row of the block's fields; row 0 opens the block's sheet and writes the header row.
	 */
	@Override
	public void processBlockDetail(DataProcessEngine aProcessEngine, DataProcessBlock aBlock, int aRowNum) throws Exception {
		if (aRowNum == 0) {
			String name = aBlock.getOutputName() != null ? aBlock.getOutputName() : aBlock.getName();
			sheet = workbook.createSheet(name);
			fields = new ArrayList<DataProcessField>();
			for (DataProcessField field : aBlock.getFields())
				if (!field.isInactive())
					fields.add(field);
			fileUtil = new FileUtil();
			fileUtil.setFileName(aProcessEngine.getTemplate().getOutputFileName());
			writeHeaderOutput();
			return;
		}
		Row row = sheet.createRow(aRowNum);
		for (int i = 0; i < fields.size(); i++)
			row.createCell(i).setCellValue(aProcessEngine.getFieldValue(fields.get(i)));
	}

	@Override
	public void writeHeaderOutput() throws Exception {
		Row row = sheet.createRow(0);
		for (int i = 0; i < fields.size(); i++) {
			String name = fields.get(i).getOutputName();
			row.createCell(i).setCellValue(name.isEmpty() ? fields.get(i).getName() : name);
		}
	}

	/**
	 * Writes a line of text as a row of its own after the last row.
	 */
	@Override
	public void writeOutput(String aOutput) throws Exception {
		sheet.createRow(sheet.getLastRowNum() + 1).createCell(0).setCellValue(aOutput);
	}

	@Override
	public void closeOutput() throws Exception {
		ConvertibleOutputStream out = new ConvertibleOutputStream();
		workbook.write(out);
		workbook.close();
		fileUtil.saveObject(out);
	}

	@Override
	public FileUtilIntf getFileUtil() {
		return fileUtil;
	}

	public int getDefError() {
		return DEF_ERROR_CODE;
	}
}
