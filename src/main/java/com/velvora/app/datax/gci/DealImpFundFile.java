/*
 * Imports one delimited text file into a database table, either inserting new rows or updating
 * existing ones depending on the configured SqlType. execute drives the run: it applies a
 * day-of-month gate, loads settings through initPara, deletes the period's rows in insert mode,
 * then DealExpFile reads the file line by line. initPsArray maps configured column names to
 * positions in the FileMode layout, createSql builds one parameterized statement, and setPsSql
 * binds each line's fields into a JDBC batch that is flushed every commitNum lines. All settings
 * and run state live in fields, so initPara must run before DealExpFile, and initPsArray and
 * createSql before any setPsSql call.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DealImpFundFile extends CommonExecuteUnit {
	private String sIsDateConsole;// 判断该模块今日是否执行
	private String sCreateFileDate;// 指定在每个月的第几天执行
	private String sInputFileUrl;// 输入文件路径
	private String sInputFileName;// 输入文件名称
	private String sTableName;// 要操作的表名
	private String sSeparator;// 文件分隔符
	private String sSqlType;// 操作类型
	private String sInsertColumns;// 插入数据库字段名 insert 类型
	private String sDelWhere;// 删除当前模块已插入的数据
	private String sUpdateColumns;// 更新数据的字段
	private String sUpdateWhereName;// 更新条件的字段
	private String sUpdateWhereClause;// 更新的附加条件
	/**
	 * Comma list whose item count separates a checksum line from data lines: a file line with
	 * exactly this many fields is stored in sCheckLine instead of being imported.
	 */
	private String sCheckColumns;// 文件中校验项数目
	/**
	 * Comma list of field names in file order; each data line must have exactly this many fields,
	 * and the other column lists are resolved by name against it.
	 */
	private String sFileMode;// 文件的结构
	private String sCheckSql;// 校验用的sql
	private String sFileDateName;// 文件中日期字段名
	private String sFileDateformat;// 文件中日期字段格式
	private String sDateIsRepace;// 是否需要替换日期格式
	private String sDateRepaceFormat;// 日期替换的目标格式
	private String sNumberIsRepace;// 是否需要转换数字字段
	private String sNumberName;// 需要转换数字字段名称

	private int iLineCount = 0;// 记录行计数器
	private int iCheckColumnsLength = 0;// 记录校验字段数目
	private int iColumnsLength = 0;// 记录操作字段数目
	private String sSql;// 执行sql
	private PreparedStatement psSql;
	/**
	 * iInsertArray[i] is the file field index for the i-th insert column; a name not found in
	 * FileMode leaves the default 0, which means the first field.
	 */
	private int[] iInsertArray;// 插入应该对应的字段顺序 insert 类型
	private int[] iUpdateArray;
	private int[] iUpdateWhereArray;
	/**
	 * Set to 999 by initPsArray when no FileMode entry matches FileDateName.
	 */
	private int iDateLocal;// 日期所在位置

	private int commitNum;// 设置插入多少次提交一次
	/**
	 * dealNum counts lines added since the last executeBatch, while icount is the running total
	 * used only for logging.
	 */
	private int dealNum = 0;// 当前未提交的数目
	private int icount = 0;
	private String sCheckLine;// 记录校验的数据值

	private String NASUrl;
	private String extralClause;
	// 创建类对象
	public DealImpFundFile() {
	}

	/**
	 * Returns 1 on success or skip and 2 on any exception; clearResource runs on every path except
	 * the early "skip" return from init.
	 */
	public int execute() {
		try {
			if (super.init().equalsIgnoreCase("skip"))
				return 1;
			// 判断当前是否需要执行
			if (!isCreateFileToday()) {
				logger.info("今日跳过执行此模块！");
				unitStatus = 1;
				clearResource();
				return unitStatus;
			}
			// 模块初始化
			logger.info("模块参数初始化.......");
			initPara();
			logger.info("模块参数初始化完成！");
			// 判断为删除添加数据模式时，需先删除当日数据
			if (sSqlType.equalsIgnoreCase("insert")) {
				logger.info("操作类型为insert,清除当日该模块已插入内容......");
				delDate();
				logger.info("清除当日该模块已插入内容完成！");
			}
			// 读文件进行操作
			logger.info("开始进行数据文件导入.......");
			DealExpFile();
			logger.info("数据文件导入完成。");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e.toString());
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	/** 判断当期是否需要取数 */
	public boolean isCreateFileToday() {
		sCreateFileDate = getProperty("CreateFileDate");
		sIsDateConsole = getProperty("IsDateConsole");
		if (sIsDateConsole.equals("0"))
			return true;
		else if (deductDate.substring(8, 10).equals(sCreateFileDate))
			return true;
		return false;
	}

	/** 初始化参数 */
	public void initPara() throws Exception {
		NASUrl = ARE.getProperty("NASUrl");
		sInputFileUrl = getProperty("InputFileUrl");
		// Slashes are removed before substitution, so a yyyy/mm/dd date becomes yyyymmdd in the
		// {$CurrentDate} and {$CurrentMonth} placeholders.
		String newDay = StringFunction.replace(deductDate, "/", "");
		String newMonth = StringFunction.replace(currentMonth, "/", "");
		sInputFileUrl = StringFunction.replace(sInputFileUrl,
				"{$CurrentDate}", newDay);
		sInputFileUrl = StringFunction.replace(sInputFileUrl,
				"{$CurrentMonth}", newMonth);
		sInputFileName = getProperty("InputFileName");
		sSeparator = getProperty("separator");
		sTableName = getProperty("TableName");
		sSqlType = getProperty("SqlType");
		// SqlType decides which settings are read; any value other than insert or update stops
		// initialization with an exception.
		if (sSqlType.equalsIgnoreCase("insert")) {
			sInsertColumns = getProperty("InsertColumns");
			sDelWhere = getProperty("DelWhere");
			sDelWhere = StringFunction.replace(sDelWhere, "{$CurrentDate}",
					newDay);
			sDelWhere = StringFunction.replace(sDelWhere, "{$LastDate}",
					StringFunction.replace(lastDate, "/", ""));
		} else if (sSqlType.equalsIgnoreCase("update")) {
			sUpdateColumns = getProperty("UpdateColumns");
			sUpdateWhereName = getProperty("UpdateWhereName");
			sUpdateWhereClause = getProperty("UpdateWhereClause");
			extralClause = getProperty("extralClause");
		} else {
			throw new Exception("该模块参数SqlType没有配置或配置错误！");
		}
		// CheckColumns is optional; when set, initialization fails if its item count equals the
		// insert or update column count.
		sCheckColumns = getProperty("CheckColumns");
		if (sCheckColumns != null) {
			iCheckColumnsLength = sCheckColumns.split(",").length;
			if (sSqlType.equalsIgnoreCase("insert")) {
				iColumnsLength = sInsertColumns.split(",").length;
				if (iColumnsLength == iCheckColumnsLength)
					throw new Exception(
							"该模块参数sInsertColumns的项数不能与sCheckColumns的项数相等！");
			} else {
				iColumnsLength = sUpdateColumns.split(",").length;
				if (iColumnsLength == iCheckColumnsLength)
					throw new Exception(
							"该模块参数UpdateColumns的项数不能与CheckColumns的项数相等！");
			}
		}
		sFileMode = getProperty("FileMode");
		sCheckSql = getProperty("CheckSql");
		sFileDateName = getProperty("FileDateName");
		sFileDateformat = getProperty("FileDateformat");
		// Only three patterns are accepted, compared without regard to case.
		if (sFileDateformat != null) {
			if (!(sFileDateformat.equalsIgnoreCase("yyyy/mm/dd")
					|| sFileDateformat.equalsIgnoreCase("yyyymmdd") || sFileDateformat
					.equalsIgnoreCase("yyyy-mm-dd")))
				throw new Exception("该模块参数中FileDateformat定义错误!");
		}
		sDateIsRepace = getProperty("DateIsRepace");
		sDateRepaceFormat = getProperty("DateRepaceFormat");
		// 替换日期对应的格式
		if (sDateRepaceFormat != null) {
			if (!(sDateRepaceFormat.equalsIgnoreCase("yyyy/mm/dd")
					|| !sDateRepaceFormat.equalsIgnoreCase("yyyymmdd") || !sDateRepaceFormat
					.equalsIgnoreCase("yyyy-mm-dd")))
				throw new Exception("该模块参数中FileDateformat定义错误!");
		}
		sNumberIsRepace = getProperty("NumberIsRepace");
		sNumberName = getProperty("NumberName");
	}

	/** 删除当期已插入数据 */
	private void delDate() throws SQLException {
		// DelWhere is appended verbatim after placeholder substitution, with {$LastDate} taken
		// from lastDate with its slashes removed.
		String delSql = new StringBuilder(" delete from ").append(sTableName)
				.append(" where ").append(sDelWhere).toString();
		logger.info("sql = " + delSql);
		PreparedStatement ps = connection.prepareStatement(delSql);
		ps.execute();
		ps.close();
	}

	/** 读文件函数 */
	public void DealExpFile() throws Exception {
		// The default of "1" makes every line flush its own batch.
		commitNum = Integer.parseInt(getProperty("commitNum", "1"));

		// The path is a plain concatenation, so InputFileUrl must already end with a path
		// separator.
		String sFile = sInputFileUrl + sInputFileName;
		File mFile = new File(sFile);
		if (!mFile.exists())
			throw new Exception("文件不存在！");

		// A file with zero or one line counts as empty; a single line is kept as the check line,
		// and no statement is prepared or executed.
		if (checkFileIsNull(mFile)) {
			logger.info("该文件为空文件");
			return;
		}

		initPsArray();

		// 根据参数类型创建sql
		createSql();
		psSql = connection.prepareStatement(sSql);

		BufferedReader mBufferedReader = new BufferedReader(
				new InputStreamReader(new FileInputStream(mFile)));
		try {
		String sLine;
		String tempLine;
		String[] aLine;
		while ((sLine = mBufferedReader.readLine()) != null) {
			// The first and last character of every line are dropped, so "xa|bx" becomes "a|b"; a
			// blank line makes substring throw.
			tempLine = sLine.substring(1, sLine.length() - 1);
			iLineCount++;
			// String.split treats sSeparator as a regular expression, so characters such as "|"
			// must be escaped in the setting, and trailing empty fields are dropped, which lowers
			// the count.
			aLine = tempLine.split(sSeparator);
			int iArrayLength = aLine.length;
			// A matching line is held as the check line rather than imported; if several match,
			// the last one wins.
			if (iArrayLength == iCheckColumnsLength)
				sCheckLine = tempLine;
			else {
				// Any other line with a different field count aborts the import, and batches
				// already executed are not undone here.
				if (sFileMode.split(",").length != iArrayLength)
					throw new Exception("文件中" + iLineCount
							+ "行参数中定义的文件格式与真实的文件格式不相同！");

				if (sDateIsRepace.equals("1"))
					aLine[iDateLocal] = turnDateFormat(aLine[iDateLocal],
							sFileDateformat, sDateRepaceFormat);
				if (sNumberIsRepace.equals("1"))
					aLine = turnNumbser(aLine);
				setPsSql(psSql, aLine);
				dealNum++;
				icount++;
				if (dealNum >= commitNum) {
					psSql.executeBatch();
					dealNum = 0;
					logger.info("已经插入" + icount + "条数据！");
				}
			}
		}
		} finally {
			mBufferedReader.close();
		}

		psSql.executeBatch();
		psSql.close();
		logger.info("一共插入" + icount + "条数据！");
	}

	/** 设置文件校验的方法 */
	public boolean lineCheck() throws SQLException {
		boolean lineckecbool = true;
		String sSqNum[] = sCheckLine.split(sSeparator);
		sCheckSql = StringTools.replaceAll(sCheckSql, "{$CurrentDate}",
				deductDate);
		sCheckSql = StringTools.replaceAll(sCheckSql, "{$CurrentMonth}",
				currentMonth);
		sCheckSql = StringTools.replaceAll(sCheckSql, "{$LastDate}", lastDate);
		PreparedStatement ps = connection.prepareStatement(sCheckSql);
		ResultSet rs = ps.executeQuery();
		double dbNum, fileNum;
		if (rs.next()) {
			for (int i = 0; i < sSqNum.length; i++) {
				if (sSqNum[i].trim().length() != 0) {
					// The query must return at least as many columns as the check line has fields,
					// or getString fails.
					dbNum = Double.valueOf(rs.getString(i + 1));
					fileNum = (Double.valueOf(sSqNum[i].trim())).doubleValue();
					if (dbNum != fileNum) {
						logger.info("第" + (i + 1) + "项校验出错！ 文件中校验数据为:" + fileNum + "  实际数据为："
								+ dbNum);
						lineckecbool = false;
					}
				}
			}
		}
		rs.getStatement().close();
		return lineckecbool;
	}

	/** 执行方法的函数 */
	public void createSql() {
		// 根据参数类型创建sql
		String[] colum;
		String[] whereColum;
		String[] extralColum;
		if (sSqlType.equalsIgnoreCase("insert")) {
			colum = sInsertColumns.split(",");

			sSql = " insert into " + sTableName + " (";

			for (int i = 0; i < colum.length; i++) {
				sSql += colum[i];
				if (i != colum.length - 1)
					sSql += ",";
			}

			sSql += ") values(";

			for (int i = 0; i < colum.length; i++) {
				sSql += "?";
				if (i != colum.length - 1)
					sSql += ",";
			}
			sSql += ")";
		} else {
			colum = sUpdateColumns.split(",");
			whereColum = sUpdateWhereName.split(",");
			// extralClause items are appended verbatim as extra assignments and take no
			// parameters.
			extralColum = (extralClause == null || extralClause.trim().length() == 0) ? new String[0] : extralClause.split(",");
			sSql = " update " + sTableName + " set ";
			for (int i = 0; i < colum.length; i++) {
				sSql += colum[i] + "=?";
				if (i != colum.length - 1)
					sSql += ",";
			}
			
			for (int i = 0; i < extralColum.length; i++) {
				sSql += "," + extralColum[i] +"";
			}
			sSql += " where ";
			for (int i = 0; i < whereColum.length; i++) {
				sSql += whereColum[i] + "=?";
				if (i != whereColum.length - 1)
					sSql += " and ";
			}
			// UpdateWhereClause is always appended after " and ", so update mode needs it
			// configured.
			sSql += " and " + sUpdateWhereClause;
			System.out.println("******************************"+sSql);
		}
	}

	/** 创建Insert内容插入的顺序 */
	public void initPsArray() {
		String[] fileStrArray = sFileMode.split(",");
		iDateLocal = 999;
		for (int i = 0; i < fileStrArray.length; i++)
			if (sFileDateName != null && sFileDateName.equalsIgnoreCase(fileStrArray[i]))
				iDateLocal = i;
		if (sSqlType.equalsIgnoreCase("insert")) {
			String[] sInsertStr = sInsertColumns.split(",");
			iInsertArray = new int[sInsertStr.length];
			String codeStr;
			for (int i = 0; i < sInsertStr.length; i++) {
				codeStr = sInsertStr[i];
				for (int j = 0; j < fileStrArray.length; j++) {
					if (fileStrArray[j].equalsIgnoreCase(codeStr))
						iInsertArray[i] = j;
				}
			}
		} else {
			String[] sUpdateStr = sUpdateColumns.split(",");
			iUpdateArray = new int[sUpdateStr.length];
			String codeStr;
			for (int i = 0; i < sUpdateStr.length; i++) {
				codeStr = sUpdateStr[i];
				for (int j = 0; j < fileStrArray.length; j++) {
					if (fileStrArray[j].equalsIgnoreCase(codeStr))
						iUpdateArray[i] = j;
				}
			}
			String[] sUpdateWhere = sUpdateWhereName.split(",");
			iUpdateWhereArray = new int[sUpdateWhere.length];
			for (int i = 0; i < iUpdateWhereArray.length; i++) {
				codeStr = sUpdateWhere[i];
				for (int j = 0; j < fileStrArray.length; j++) {
					if (fileStrArray[j].equalsIgnoreCase(codeStr))
						iUpdateWhereArray[i] = j;
				}
			}
		}
	}

	/** 给psSql赋值 */
	public void setPsSql(PreparedStatement psSql, String[] aLine)
			throws SQLException {
		// 根据文件内容进行sql赋值
		if (sSqlType.equalsIgnoreCase("insert")) {
			for (int i = 0; i < iInsertArray.length; i++)
				psSql.setString(i + 1, aLine[iInsertArray[i]].trim());
			psSql.addBatch();
		} else {
			for (int i = 0; i < iUpdateArray.length; i++)
			{
				System.out.println("-----------------------------------------"+(i+1)+" and "+aLine[iUpdateArray[i]].trim());
				psSql.setString(i + 1, aLine[iUpdateArray[i]].trim());
				
			}
			for (int j = 0; j < iUpdateWhereArray.length; j++){
				
				psSql.setString(iUpdateArray.length + j + 1,
						aLine[iUpdateWhereArray[j]].trim());
			}
			psSql.addBatch();
		}
	}

	/*** 判断文件是否为空文件 ***/
	private boolean checkFileIsNull(File file) throws IOException {
		BufferedReader mBufferedReader = null;
		String tempLine;
		try {
			mBufferedReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			if ((tempLine = mBufferedReader.readLine()) == null) {
				return true;
			}
			if (mBufferedReader.readLine() == null) {
				sCheckLine = tempLine;
				return true;
			}

			return false;
		} catch (IOException e) {
			// The caught exception is replaced by a new IOException that carries no message or
			// cause.
			throw new IOException();
		} finally {
			if (mBufferedReader != null)
				mBufferedReader.close();
		}

	}

	/** 校验当期是否 */
	public boolean dateCheck(String dateResult, String beginD) {
		// Converts the value to yyyy/mm/dd and compares it with deductDate, which is in that
		// format.
		String test = turnDateFormat(dateResult, beginD, "yyyy/mm/dd");
		if (test.equals(deductDate))
			return true;
		return false;
	}

	/** 将文件中\"beginD\"格式的日期装换成\"finalD\"的格式 */
	public String turnDateFormat(String resultD, String beginD, String finalD) {
		String returnDate = null;
		if (beginD.equalsIgnoreCase(finalD))
			returnDate = resultD;
		else if (beginD.equalsIgnoreCase("yyyymmdd")) {
			if (finalD.equalsIgnoreCase("yyyy/mm/dd"))
				returnDate = resultD.substring(0, 4) + "/"
						+ resultD.substring(4, 6) + "/"
						+ resultD.substring(6, 8);
			else
				returnDate = resultD.substring(0, 4) + "-"
						+ resultD.substring(4, 6) + "-"
						+ resultD.substring(6, 8);
		} else if (beginD.equalsIgnoreCase("yyyy/mm/dd")) {
			if (finalD.equalsIgnoreCase("yyyymmdd"))
				returnDate = resultD.substring(0, 4) + resultD.substring(5, 7)
						+ resultD.substring(8, 10);
			else
				returnDate = resultD.substring(0, 4) + "-"
						+ resultD.substring(5, 7) + "-"
						+ resultD.substring(8, 10);
		} else {
			if (finalD.equalsIgnoreCase("yyyymmdd"))
				returnDate = resultD.substring(0, 4) + resultD.substring(5, 7)
						+ resultD.substring(8, 10);
			else
				returnDate = resultD.substring(0, 4) + "/"
						+ resultD.substring(5, 7) + "/"
						+ resultD.substring(8, 10);
		}
		return returnDate;
	}

	/** 转换数字字段的格式 */
	public String[] turnNumbser(String[] numStr) {
		String[] sNumberNameArray = sNumberName.split(",");
		String[] sFileModeName = sFileMode.split(",");
		for (int i = 0; i < sNumberNameArray.length; i++) {
			for (int j = 0; j < sFileModeName.length; j++) {
				if (sNumberNameArray[i].equalsIgnoreCase(sFileModeName[j]))
					numStr[j] = NumberTools.toCash(numStr[j]);
			}
		}
		return numStr;
	}
}
