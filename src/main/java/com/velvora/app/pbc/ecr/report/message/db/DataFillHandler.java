/*
 * Static helpers that move query results into the message form. fillHead stamps a header with the
 * message code, form type, finance code, creation time and record count. fillSgmt copies each
 * column of a segment from the current ResultSet row into the matching field, and clearSgmt
 * empties those same fields so the segment can be reused for the next row.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Head;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.are.ARE;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class DataFillHandler {
	/** 任务类别 */
	private static String taskType = ARE.getProperty("TaskType");
	/**
	 * Shared static state: every fillHead call overwrites it for all later users in the JVM.
	 */
	private static String ecr_FinanceCode = "";

	public DataFillHandler() {
	}

	/**
	 * 填充报文头信息
	 * 
	 * @param head
	 *            报文头
	 * @param infType
	 *            报文码
	 * @param total
	 *            报文数量
	 * @param financeCode
	 *            金融机构代码
	 */
	public static void fillHead(Head head, String infType, int total,
			String financeCode) {
		ecr_FinanceCode = financeCode;
		head.setValue("InfType", infType);
		// Only code 310 gets a real form type; every other code gets a two-space placeholder.
		if (Constant.CODE_310.equals(infType))
			head.setValue("FormType", Constant.FORMTYPE_10);
		else
			head.setValue("FormType", "  ");
		head.setValue("FinanceCode", ecr_FinanceCode);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// The pattern yields 14 digits, year through second, in the JVM's default time zone.
		head.setValue("CreatedTime", formatter.format(new Date()));
		head.setTotal(total);
	}

	/**
	 * 给信息段填充数据。
	 * 
	 * @param sgmt
	 *            信息段
	 * @param rs
	 *            记录集
	 */
	public static void fillSgmt(Sgmt sgmt, ResultSet rs) throws Exception {
		String dbName = null;
		Field field = null;
		Iterator iter = sgmt.getColumnIter();
		while (iter.hasNext()) {
			dbName = (String) iter.next();
			field = sgmt.getFieldByDBName(dbName);
			// Columns with no matching field are skipped; rs must already be positioned on a row,
			// or getString throws SQLException.
			if (field != null) {
				field.setValue(rs.getString(dbName));
			}
		}
	}

	/**
	 * 用主码字段的值拼成业务流水号，以@分隔
	 * 
	 * @throws SQLException
	 */
	private static void fillBusiIDSerialNo(Sgmt sgmt, ResultSet rs)
			throws SQLException {
		StringBuffer strBuf = new StringBuffer();
		boolean first = true;
		// Example: key "A,B" with row values 1 and 2 gives "1@2"; a null column value is appended
		// as the text null.
		String keyArr[] = sgmt.getKey().split(",");
		for (String keyName : keyArr) {
			if (first)
				first = false;
			else
				strBuf.append("@");
			strBuf.append(rs.getString(keyName));
		}
		sgmt.setBusiIDSerialNo(strBuf.toString());
	}

	public static void clearSgmt(Sgmt sgmt) throws Exception {
		Field field = null;
		Iterator iter = sgmt.getColumnIter();
		while (iter.hasNext()) {
			field = sgmt.getFieldByDBName((String) iter.next());
			// Only fields reachable through the column iterator are cleared, which mirrors what
			// fillSgmt filled.
			if (field != null)
				field.clear();
		}
	}
}
