/*
 * Inserts one CREDIT_UPLOAD_INFO row for an uploaded credit report and returns that row's new
 * serial number. The serial is drawn first through DBFunction.getSerialNo on the same transaction.
 * An eleven-parameter insert is then bound from the Report and from the caller's paths, user,
 * organisation and date, and run as a one-row batch. Nothing here commits; the caller owns the
 * transaction.
 */
package com.seldetia.dspc.html.parser;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.seldetia.dsps.html.parser.entity.Report;

import java.sql.PreparedStatement;

public class DSPMHtmlDocumentParser {
	
	/**
	 * 
	 * @param report 人行征信报告
	 * @param transCon 数据库连接
	 * @param htmlImgPath html截图路径
	 * @param pdfFilePath 征信报告pdf地址
	 * @param userId 用户编号
	 * @param orgId 机构编号
	 * @param dKey13 征信查询日期
	 * @return 上传记录流水号
	 * @throws Exception
	 */
	public static String InsertCREDITUPLOADINFO(Report report, Transaction transCon, String htmlImgPath, String pdfFilePath, 
			String userId, String orgId, String dKey13) throws Exception{
		
		// The serial comes from the same transaction as the insert, so the returned value is the
		// key of the row written below.
		String reportSerial = DBFunction.getSerialNo("CREDIT_UPLOAD_INFO", "SerialNo", transCon);
		PreparedStatement stmtImages = transCon
				.conn
				.prepareStatement("INSERT INTO CREDIT_UPLOAD_INFO(SERIALNO,CUSNAME, CERTID, CERTTYPE,FILEPATH,INPUTORGID,INPUTUSERID,INPUTDATE,REPORTNO, REPORTCREATETIME,WORDFILEPATH) VALUES(?,?,?,?,?,?,?,?,?,?,?)");
		stmtImages.setString(1, reportSerial);
		stmtImages.setString(2, report.getWhoWasChecked());
		stmtImages.setString(3, report.getIDNum());
		// The certificate type is the fixed ID-card label for every report.
		stmtImages.setString(4, "身份证");
		stmtImages.setString(5, htmlImgPath);
		stmtImages.setString(6, orgId);
		stmtImages.setString(7, userId);
		// Joins dKey13 and StringFunction.getNow() with one space, e.g. "D" and "T" give "D T"; a
		// null dKey13 becomes the text "null".
		stmtImages.setString(8, dKey13+" "+StringFunction.getNow());
		stmtImages.setString(9, report.getSerialNo());
		// The creation time is stored as an empty string, not SQL NULL.
		stmtImages.setString(10, "");
		stmtImages.setString(11,pdfFilePath);
		
		// Only one row is added, so executeBatch runs a single insert.
		stmtImages.addBatch();
		
		if (stmtImages != null) {
			stmtImages.executeBatch();
			stmtImages.close();
		}
		
		return reportSerial;
	}
	
}
