/*
 * Template for reading .xlsx input. parse opens the workbook, turns each non-null row into an
 * Object[] of cell values and hands it to the subclass's doRowData with its sheet and row indexes.
 * init runs before the workbook is opened, and finish runs in finally even when parsing throws.
 * isSuccess reports whether the last parse reached the end.
 */
package com.velvora.app.awe.framecase;

import java.io.InputStream;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public abstract class ExcelParser {

	private boolean success = false;

	public boolean isSuccess() {
		return success;
	}

	@SuppressWarnings("all")
	public void parse(InputStream stream, Object context) throws Exception {
		parse(stream, context, false);
	}

	@SuppressWarnings("all")
	public void parse(InputStream stream, Object context, boolean bReadMultiSheet) throws Exception {
		XSSFWorkbook workBook = null;
		XSSFSheet sheet = null;
		XSSFRow row = null;
		XSSFCell cell = null;
		try {
			init(context);

			workBook = new XSSFWorkbook(stream);
			// When bReadMultiSheet is false only sheet 0 is read; otherwise every sheet is read in
			// order.
			for (int i = 0; i < (bReadMultiSheet ? workBook.getNumberOfSheets() : 1); i++) {
				sheet = workBook.getSheetAt(i);
				Object[] rowData;
				for (int j = 0; j <= sheet.getLastRowNum(); j++) {
					row = sheet.getRow(j);
					if (row != null) {
						// getLastCellNum is one past the last cell index, so the array gets one
						// trailing slot that stays null. Cells at 0 and 2 give getLastCellNum 3
						// and an array of length 4.
						rowData = new Object[row.getLastCellNum() + 1];
						for (short k = 0; k < row.getLastCellNum(); k++) {
							cell = row.getCell(k);
							if (cell == null) {
								rowData[k] = null;
								continue;
							}
							// Formula cells are typed by their cached result, so a formula that
							// shows text yields that text. Error, blank and other types become
							// null.
							switch (cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType()) {
							case STRING:
								rowData[k] = cell.getStringCellValue();
								break;
							case BOOLEAN:
								rowData[k] = cell.getBooleanCellValue();
								break;
							case NUMERIC:
								rowData[k] = cell.getNumericCellValue();
								break;
							case ERROR:
								rowData[k] = null;
								break;
							case BLANK:
								rowData[k] = null;
								break;
							default:
								rowData[k] = null;
								break;
							}
						}
						doRowData(rowData, context, i, j);
					}
				}

			}
			workBook.close();
			// success turns true only after every row is handled and the workbook closes; on an
			// exception it is set back to false and the exception is rethrown.
			success = true;
		} catch (Exception e) {
			success = false;
			throw e;
		} finally {
			finish(context);
		}
	}

	protected abstract void doRowData(Object[] rowData, Object context, int iSheetIndex, int iRowIndex) throws Exception;

	protected void init(Object context) throws Exception {

	}

	protected void finish(Object context) throws Exception {

	}
}
