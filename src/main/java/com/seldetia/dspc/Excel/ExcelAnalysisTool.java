/*
 * Reads the first sheet of an Excel workbook into a list of maps keyed by zero-based column index,
 * with one map per data row that has at least one non-blank cell, optionally preceded by a map for
 * the header row. Each of the six methods is self-contained and shares no state: it opens the
 * file, loads the whole workbook, reads row 0 as the header, then walks the remaining rows. They
 * come in pairs, XSSF for .xlsx and HSSF for .xls, and the pairs differ only in how a plain
 * numeric cell becomes text: Double.toString, DecimalFormat "0", or Double.toString followed by a
 * BigDecimal plain-string conversion for long results. Date-formatted numeric cells always become
 * yyyy/MM/dd text, and every other cell type becomes its trimmed toString. An IOException while
 * reading is printed and swallowed, so the caller gets whatever rows were collected, possibly
 * none.
 */
package com.seldetia.dspc.Excel;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 用Java 解析 Excel 使用POI
 * <p/>
 *
 */

public class ExcelAnalysisTool {


    /**
     * 根据文件路径读取 Excel 2007 及以上版本（xlsx）的第一个工作表
     *
     * @param path excel文件路径
     * @param includeHead 是否把第一行标题放入结果
     * @return List<Map<Integer, Object>> list集合数据
     */
    public List<Map<Integer, Object>> readExcel2007To2013(String path, Boolean includeHead) throws IOException {
        // Every value placed in these maps is a String, even though the map is declared with
        // Object values.
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so the catch
            // below turns it into an empty returned list rather than an error.
            excelFile = new FileInputStream(path);

            // The whole workbook is parsed into memory here, and only the sheet at index 0 is ever
            // read.
            XSSFWorkbook xwb = new XSSFWorkbook(excelFile);
            XSSFSheet sheet = xwb.getSheetAt(0);

            // This map holds the header first; the same variable is then reassigned to a fresh map
            // for each data row, so every list entry is a separate object.
            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            XSSFRow head = sheet.getRow(0);
            if(head != null){

                // In POI getLastCellNum is one past the last cell index, hence the exclusive
                // bound, and both ends are -1 for a row without cells, so the loop then does
                // nothing.
                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        // The header rule is asymmetric: a missing cell gets "", but a present
                        // cell whose text is empty gets no key at all. Header text is not trimmed,
                        // unlike data cells.
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            // includeHead is unboxed here, so it must not be null. When sheet row 0 does not
            // exist, an empty map is still added if includeHead is true.
            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                // Data rows run from one past the sheet's first stored row through getLastRowNum
                // inclusive. getRow returns null for rows that were never written, and those are
                // skipped.
                XSSFRow row = sheet.getRow(i);
                if(row != null){
                    // Despite its name, isnull starts false and turns true once a cell with
                    // non-blank text is found, so it means "this row has data".
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        XSSFCell cell = row.getCell(j);
                        // A missing cell adds no key, so a data row's map can have gaps; only
                        // cells that exist but are blank are recorded as "".
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            // Double.toString decides the text: 12 becomes "12.0", and 12345678
                            // becomes "1.2345678E7" because Java switches to exponent form at 10^7
                            // and above.
                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                // isCellDateFormatted checks the cell's number format; the raw
                                // serial number is then formatted with the fixed pattern, ignoring
                                // the format stored in the file.
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = String.valueOf(cell.getNumericCellValue()).trim();
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            // Every branch above assigns trimmed text, so this step only turns an
                            // already empty result into the literal "".
                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        // Rows whose cells are all missing or blank are dropped, so list positions
                        // do not match sheet row numbers.
                        list.add(map);
                    }
                }
            }

            // The workbook is closed before the stream; if reading throws first, control jumps
            // straight to the catch.
            xwb.close();
        } catch (IOException e) {
            // Only IOException is caught; a runtime exception from POI or from unboxing propagates
            // to the caller after the finally block runs.
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                // This close can itself throw, which is why the method still declares IOException.
                excelFile.close();
            }
        }
        // The list holds the optional header map first, then the kept data rows in sheet order.
        return list;
    }

    /**
     * 老版本2003
     */
    public List<Map<Integer, Object>> readExcel2003(String path, Boolean includeHead) throws IOException {
        // Works exactly like the .xlsx reader above, but through the HSSF classes, so it expects
        // the older binary .xls format.
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        try {
            excelFile = new FileInputStream(path);

            // HSSFWorkbook parses the binary .xls stream; handing it an .xlsx file is not a case
            // this method handles.
            HSSFWorkbook xwb = new HSSFWorkbook(excelFile);
            HSSFSheet sheet = xwb.getSheetAt(0);

            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            HSSFRow head = sheet.getRow(0);
            if(head != null){

                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        // Same header rule as the .xlsx reader: an empty-text cell adds no key,
                        // and a missing cell adds "".
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                HSSFRow row = sheet.getRow(i);
                if(row != null){
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        HSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            // Plain numbers go through Double.toString here too, so 5 reads as
                            // "5.0".
                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = String.valueOf(cell.getNumericCellValue()).trim();
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        // Only rows that have at least one non-blank cell are kept.
                        list.add(map);
                    }
                }
            }

            xwb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                excelFile.close();
            }
        }
        // Returns the rows collected so far, or an empty list if the file could not be opened or
        // parsed.
        return list;
    }


    /** 数字单元格按整数格式输出，不带小数部分 */


    public List<Map<Integer, Object>> blackReadExcel2007To2013(String path, Boolean includeHead) throws IOException {
        // Same flow as readExcel2007To2013; only the conversion of plain numeric cells differs,
        // through the pattern "0" set up just below.
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        // 设置避免科学计数法
        DecimalFormat df = new DecimalFormat("0");
        try {
            excelFile = new FileInputStream(path);

            XSSFWorkbook xwb = new XSSFWorkbook(excelFile);
            XSSFSheet sheet = xwb.getSheetAt(0);

            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            XSSFRow head = sheet.getRow(0);
            // The header cells are taken as raw toString text and do not go through the integer
            // format.
            if(head != null){

                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                XSSFRow row = sheet.getRow(i);
                if(row != null){
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        XSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            // DecimalFormat "0" prints no fraction digits and no exponent,
                            // rounding half-even: 12345678901 gives "12345678901", 2.5 gives "2",
                            // 3.5 gives "4" and 1.2 gives "1".
                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = df.format(cell.getNumericCellValue());
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            // Keys are column indexes, so a row whose first cell is at column 2
                            // starts at key 2, not 0.
                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        list.add(map);
                    }
                }
            }
            // If a row has only date or text cells, those keep the same formatting as in the other
            // variants.
            xwb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                excelFile.close();
            }
        }
        return list;
    }
    /**
     * .xls counterpart of blackReadExcel2007To2013: HSSF parsing with the pattern "0" applied to
     * plain numeric cells.
     */
    public List<Map<Integer, Object>> blackReadExcel2003(String path, Boolean includeHead) throws IOException {
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        // 设置避免科学计数法
        DecimalFormat df = new DecimalFormat("0");
        try {
            excelFile = new FileInputStream(path);

            HSSFWorkbook xwb = new HSSFWorkbook(excelFile);
            // Only the first sheet is read; any other sheets are ignored.
            HSSFSheet sheet = xwb.getSheetAt(0);

            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            HSSFRow head = sheet.getRow(0);
            if(head != null){

                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                HSSFRow row = sheet.getRow(i);
                if(row != null){
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        HSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            // A non-date numeric cell is printed through the "0" pattern in the
                            // branch below, for example 7.0 as "7" and 0.6 as "1".
                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = df.format(cell.getNumericCellValue());
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        // Row maps still omit missing cells, so callers must not assume a value
                        // exists for every column.
                        list.add(map);
                    }
                }
            }
            xwb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                excelFile.close();
            }
        }
        // A file that cannot be opened gives an empty list rather than an exception.
        return list;
    }



    /**
     * 新方法
     */

    public List<Map<Integer, Object>> newReadExcel2007To2013(String path, Boolean includeHead) throws IOException {
        // Same flow as readExcel2007To2013, except that a long Double.toString result is passed
        // through BigDecimal to drop exponent notation while keeping its fraction digits.
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        try {
            excelFile = new FileInputStream(path);

            XSSFWorkbook xwb = new XSSFWorkbook(excelFile);
            XSSFSheet sheet = xwb.getSheetAt(0);

            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            XSSFRow head = sheet.getRow(0);
            if(head != null){

                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                XSSFRow row = sheet.getRow(i);
                if(row != null){
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        XSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            // Dates and non-numeric cells are handled exactly as in the other
                            // variants; only the plain-number branch changes.
                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = String.valueOf(cell.getNumericCellValue()).trim();
                                    //解决excel单元格里面由于是数字类型，读取进去会变成科学计数法的问题
                                    if(obj.toString().length()>10) {
                                        // Only strings longer than 10 characters are converted:
                                        // "1.2345678901E10" (15 characters) becomes "12345678901",
                                        // and "1.2345678E7" (11) becomes "12345678". 10000000
                                        // gives "1.0E7", which is five characters and stays as it
                                        // is, and short values keep their ".0", so 12 stays
                                        // "12.0".
                                        BigDecimal bd = new BigDecimal(obj.toString());
                                        obj = bd.toPlainString().trim().toString();
                                    }
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            // The value stored is the plain string when the conversion ran,
                            // otherwise the Double.toString text.
                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        // A row is kept only after at least one of its cells produced non-blank
                        // text.
                        list.add(map);
                    }
                }
            }
            xwb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                excelFile.close();
            }
        }
        return list;
    }

    /**
     * .xls counterpart of newReadExcel2007To2013, using HSSF parsing with the same length-based
     * BigDecimal conversion.
     */
    public List<Map<Integer, Object>> newReadExcel2003(String path, Boolean includeHead) throws IOException {
        List<Map<Integer, Object>> list = new ArrayList<Map<Integer, Object>>();
        FileInputStream excelFile = null;
        try {
            excelFile = new FileInputStream(path);

            HSSFWorkbook xwb = new HSSFWorkbook(excelFile);
            HSSFSheet sheet = xwb.getSheetAt(0);

            Map<Integer, Object> map = new HashMap<Integer, Object>();
            // 读取第一行标题
            HSSFRow head = sheet.getRow(0);
            if(head != null){

                for (int j = head.getFirstCellNum(); j < head.getLastCellNum(); j++) {
                    if (head.getCell(j) != null) {
                        if(!head.getCell(j).toString().isEmpty())
                            map.put(j, head.getCell(j).toString());
                    } else {
                        map.put(j, "");
                    }
                }
            }

            if(includeHead)
                list.add(map);

            // 从第二行开始读取数据
            for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                HSSFRow row = sheet.getRow(i);
                if(row != null){
                    boolean isnull = false;
                    map = new HashMap<Integer, Object>();

                    // 逐列读取单元格，空白单元格记为空字符串
                    for (int j = row.getFirstCellNum(); j < row.getLastCellNum(); j++) {

                        HSSFCell cell = row.getCell(j);
                        if (cell != null) {
                            // 保存当前单元格的值
                            Object obj = null;

                            if (cell.getCellType() == CellType.NUMERIC) { // 判断是数字类型
                                if (DateUtil.isCellDateFormatted(cell)) {
                                    // 日期类型按 yyyy/MM/dd 格式化
                                    obj = new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), 0, "yyyy/MM/dd").trim();
                                } else {
                                    // 如果是純數字類型，如果不另外轉化，讀取出來的是科學計數法
                                    obj = String.valueOf(cell.getNumericCellValue()).trim();
                                    //解决excel单元格里面由于是数字类型，读取进去会变成科学计数法的问题
                                    if(obj.toString().length()>10) {
                                        // Same length check as the .xlsx version: "0.12345678901"
                                        // (13 characters) is converted but prints the same digits,
                                        // while "1.23E10" (7) is left in exponent form.
                                        BigDecimal bd = new BigDecimal(obj.toString());
                                        obj = bd.toPlainString().trim().toString();
                                    }
                                }
                            } else {
                                // 其他字符統一按照字符串處理
                                obj = cell.toString().trim();
                            }

                            if(obj != null && obj.toString().trim().length() <= 0){
                                obj = "";
                            }

                            map.put(j, obj);

                            // 只要有一个非空单元格，就标记该行有数据
                            if((!isnull) && (obj != null && obj.toString().trim().length() > 0)){
                                isnull = true;
                            }
                        }

                    }

                    // 整行都为空则不放入结果
                    if(isnull){
                        // Data rows are appended after the optional header map, in sheet order.
                        list.add(map);
                    }
                }
            }
            xwb.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (excelFile != null) {
                excelFile.close();
            }
        }
        // The caller owns the returned list and its maps; nothing in this class keeps a reference
        // to them.
        return list;
    }
}
