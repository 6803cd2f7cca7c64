/*
 * Creates barcodes for business objects, stores them in table barcode_relative and returns each
 * with one check digit appended. Apply codes are SingleNo, an edition code and an 8-digit serial
 * that is one more than the highest stored serial for document type KB00 and that SingleNo. Codes
 * for the other document types are SingleNo, an edition code, the given apply barcode and a
 * 2-digit serial counted per document type, apply barcode and SingleNo. Both generators first look
 * up an existing barcode for the object type and number and reuse it, so repeated calls return the
 * same code. Each generator turns off auto-commit on the caller's Transaction, commits on success,
 * and rolls back and rethrows on any failure.
 */
package com.velvora.app.barcode;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

public class BarCode {

	/**
	 * Holds the 43 characters that getPerCode accepts (10 digits, 26 capital letters, 7 symbols);
	 * any other character, lowercase included, makes getParityBit throw.
	 */
	private final static String CODES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
	private static String EditionNo = "01";//二维码版命
	private static String EditionNo1 = "02";//三维外审版命
	// 各业务的二维码的编码
	// 申请业务编码
	private static String ApplyDocumentType = "KB00";
	// 影像的业务编码
	private static String ImgDocumentType = "KB80";
	// 评审的业务编码
	private static String CheckDocumentType = "KB90";
	// 用信的业务编码
	private static String PutDocumentType = "KB70";
	// 担保的业务编码
	private static String GurDocumentType ="KB40";
	
	//获取三维审批二维码
	public static String getSWXYDApplyBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo) throws Exception{
		return getApplyBarCode(Sqlcal, ObjectNo, ObjectType, SingleNo, EditionNo1,"0");
	}
	//获取申请二维码
	public static String getApplyBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo) throws Exception{
		return getApplyBarCode(Sqlcal, ObjectNo, ObjectType, SingleNo, EditionNo, "0");
	}
	
	public static String getApplyBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String Status) throws Exception{
		return getApplyBarCode(Sqlcal, ObjectNo, ObjectType, SingleNo, EditionNo, Status);
	}

	/**
	 * The read of the current maximum and the insert run inside a lock on BarCode.class, so
	 * callers in this JVM cannot read the same maximum at once; getElseBarCode has no such lock.
	 * The stored barcode has no check digit; only the returned value has one.
	 */
	public static String getApplyBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String EditionNo,String Status) throws Exception {
		Transaction Sqlca = null;
		String sNewBarCode = "";// 产生的新的二维码编码
		String sSql = "";// 存放取编码的sql语句
		String sMaxSerialNo = null; // 存放最大号码

		Sqlca = Sqlcal;
		synchronized (BarCode.class) {
		try {
			Sqlca.getConnection().setAutoCommit(false);
			// 根据申请类型和申请流水号取BARCODE
			String sBARCODE = queryString(Sqlca.getConnection(), "select BARCODE from barcode_relative where objecttype = ? and objectno = ?", ObjectType, ObjectNo);
			// 如果已经生成就直接返回
			if (sBARCODE!=null&&!"".equals(sBARCODE)) {
				sNewBarCode = sBARCODE;
			} else {
				// 否则按照单位代码+版命+当前最大号
				sSql = "select max(substr(nvl(BARCODE,'00000000000000'),7,8)) from barcode_relative where DOCUMENTTYPE = ? and DOCUMENTCODE = ?";
				sMaxSerialNo = queryString(Sqlca.getConnection(), sSql, ApplyDocumentType, SingleNo);

				// When no row matches, max() returns null, so the first serial becomes 00000001.
				if (sMaxSerialNo == null || sMaxSerialNo.equals("") ) {// 如果最大号码为空，则让最大号码为00000000
					sMaxSerialNo = "00000000";
				}

				// A non-numeric substring throws NumberFormatException here; the catch below rolls
				// back and wraps it.
				int iMaxNo = Integer.parseInt(sMaxSerialNo);
				// 格式化后的最大号码
				sMaxSerialNo = SingleNo + EditionNo + formatString("R08", String.valueOf((iMaxNo+1)));// 按照8位格式左边补0
				// Example: max "00000041" with SingleNo "1234" and edition "01" gives "123401" +
				// "00000042". The insert stores this code as both barcode and relativebarcode, so
				// the apply row refers to itself.
				sNewBarCode = sMaxSerialNo;

				// 插入申请的BARCODE中间表
				executeUpdate(Sqlca.getConnection(), "insert into barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)values(?,?,?,?,?,?,?)",
								ObjectNo, ObjectType, sNewBarCode, Status, sNewBarCode, SingleNo, ApplyDocumentType);
			}
			Sqlca.commit();
		} catch (Exception e) {
			// The rollback undoes the insert, and the original message is kept inside the new
			// exception's text.
			Sqlca.rollback();
			throw new Exception("getBarCode...失败！"+e.getMessage());
		}
		}

		//返回二维码（附校验位）
		return sNewBarCode + getParityBit(sNewBarCode);
	}

	
	/**
	 * 影像的条形码生成
	 */
	public static String getImgBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, ImgDocumentType, SingleNo, EditionNo, ApplyBarCode, "0");
	}
	public static String getImgBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode,String Status) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, ImgDocumentType, SingleNo, EditionNo, ApplyBarCode, Status);
	}
	
	/**
	 * 审查评级的条形码生成
	 */
	public static String getCheckBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, CheckDocumentType, SingleNo, EditionNo, ApplyBarCode,"0");
	}
	public static String getCheckBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode,String Status) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, CheckDocumentType, SingleNo, EditionNo, ApplyBarCode,Status);
	}
	
	/**
	 * 用信的条形码生成
	 */
	public static String getPutBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, PutDocumentType, SingleNo, EditionNo, ApplyBarCode,"0");
	}
	public static String getPutBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode,String Status) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, PutDocumentType, SingleNo, EditionNo, ApplyBarCode,Status);
	}
	
	/**
	 * 担保的条形码生成
	 */
	public static String getGurBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, GurDocumentType, SingleNo, EditionNo, ApplyBarCode,"0");
	}
	public static String getGurBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String SingleNo,String ApplyBarCode,String Status) throws Exception{
		return getElseBarCode(Sqlcal, ObjectNo, ObjectType, GurDocumentType, SingleNo, EditionNo, ApplyBarCode,Status);
	}
	
	
	/**
	 * Same lookup, insert and commit flow as getApplyBarCode, but the serial is two digits and is
	 * counted per DocumentType, ApplyBarCode and SingleNo.
	 */
	public static String getElseBarCode(Transaction Sqlcal,String ObjectNo,String ObjectType,String DocumentType,String SingleNo,String EditionNo,String ApplyBarCode,String Status) throws Exception {
		Transaction Sqlca = null;
		String sNewBarCode = "";// 产生的新的二维码编码
		String sSql = "";// 存放取编码的sql语句
		String sMaxSerialNo = null; // 存放最大号码

		Sqlca = Sqlcal;
		try {
			Sqlca.getConnection().setAutoCommit(false);
			// 根据申请类型和申请流水号取BARCODE
			String sBARCODE = queryString(Sqlca.getConnection(), "select BARCODE from barcode_relative where objecttype = ? and objectno = ?", ObjectType, ObjectNo);
			// 如果已经生成就直接返回
			if (sBARCODE!=null&&!"".equals(sBARCODE)) {
				sNewBarCode = sBARCODE;
			} else {
				// 否则按照单位代码+版命+申请条形码+当前最大号
				//获取最大号码的sql
				sSql = "select max(substr(nvl(BARCODE, '0000000000000000000000'), 21, 2)) from barcode_relative where DOCUMENTTYPE = ?"
					+ " and RELATIVEBARCODE = ?   and documentcode = ?";
				sMaxSerialNo = queryString(Sqlca.getConnection(), sSql, DocumentType, ApplyBarCode, SingleNo);

				// With no matching row the serial starts at "01"; max "07" gives "08". After "99",
				// formatString does not cut the value, so "100" comes out three digits long.
				if (sMaxSerialNo == null || sMaxSerialNo.equals("") ) {// 如果最大号码为空，则让最大号码为00
					sMaxSerialNo = "00";
				}

				int iMaxNo = Integer.parseInt(sMaxSerialNo);
				// 格式化后的最大号码，按照2位格式左边补0
				sMaxSerialNo = SingleNo + EditionNo+ApplyBarCode + formatString("R02", String.valueOf((iMaxNo+1)));
				
				sNewBarCode = sMaxSerialNo;

				// 插入申请的BARCODE中间表
				executeUpdate(Sqlca.getConnection(), "insert into barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)values(?,?,?,?,?,?,?)",
								ObjectNo, ObjectType, sNewBarCode, Status, ApplyBarCode, SingleNo, DocumentType);
			}
			Sqlca.commit();
		} catch (Exception e) {
			Sqlca.rollback();
			throw new Exception("getBarCode...失败！"+e.getMessage());
		}

		//返回二维码（附校验位）
		return sNewBarCode + getParityBit(sNewBarCode);
	
	}

	
	/**
	 * Binds each parameter as a string in order and returns the first column of the first row, or
	 * null when there are no rows. The result set and statement are closed in finally blocks even
	 * when a call throws.
	 */
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds the parameters the same way and returns the affected row count; the statement is
	 * always closed.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

/**********************************二维码校验***************************************/
	// 获取校验位
	public static String getParityBit(String barCode) throws Exception {
		// Adds the weight of each character, then takes the sum mod 43 and then mod 10 to get one
		// digit. Example: "A1" gives 10 + 1 = 11, and 11 % 43 % 10 = 1.
		char[] codes = barCode.toCharArray();
		int perCode = 0;
		int sum = 0;

		for (int i = 0; i < codes.length; i++) {
			perCode = getPerCode(codes[i]);
			sum = sum + perCode;
		}
		return String.valueOf(sum % 43 % 10);
	}

	// 对一个字符求得一个权值
	private static int getPerCode(char perCode) throws Exception {
		// Rejects any character outside CODES before it is weighted, so the weights stay in the
		// range 0 to 42.
		if (!CODES.contains(String.valueOf(perCode))) {
			throw new Exception("条形码不符合规则!");
		}
		if (perCode <= '9' && perCode >= '0')
			return perCode - '0';
		else if (perCode <= 'Z' && perCode >= 'A')
			return perCode - 'A' + 10;
		switch (perCode) {
		case '-':
			return 36;

		case '.':
			return 37;

		case ' ':
			return 38;

		case '$':
			return 39;

		case '/':
			return 40;

		case '+':
			return 41;

		case '%':
			return 42;
		}
		return perCode;
	}

	// 按格式串（如 R08：右对齐、补0、8位）格式化字符串，格式错误时返回 null
	public static String formatString(String format, String str) {
	
		String ret = new String("");
	
		StringTokenizer stFormat = new StringTokenizer(format, ";");
		StringTokenizer stStr = new StringTokenizer(str, "/", true);
	
		try {
			while (stFormat.hasMoreTokens()) {
				String f = stFormat.nextToken();
	
				// A section shorter than three characters or with a non-numeric length throws; the
				// catch prints the stack trace and returns null.
				String alignment = f.substring(0, 1);
				String padding = f.substring(1, 2);
				int secLen = new Integer(f.substring(2)).intValue();
				String secValue = "";
	
				if (stStr.hasMoreTokens())
					secValue = stStr.nextToken();
				
				// A '/' token here means the piece was empty; otherwise the next token is the '/'
				// after the piece and is skipped.
				if (secValue.equals("/"))
					secValue = "";
				else
					if (stStr.hasMoreTokens())
						stStr.nextToken();
				
				String tmp = secValue;
				// Any alignment other than L or R throws only when padding is needed, so the whole
				// result becomes null.
				for (int i = 0; i < (secLen-secValue.getBytes().length); i++)
					if (alignment.compareTo("L") == 0)
						tmp += padding;
					else if (alignment.compareTo("R") == 0)
						tmp = padding + tmp;
					else
						throw new Exception(" format wrong");
				ret += tmp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return(ret);
	}
}
