/*
 * Generates document barcodes, stores each one in BARCODE_RELATIVE against an (objectType,
 * objectNo) pair, and computes a check digit for them. Every generator first looks up that pair
 * and returns the stored barcode if there is one, so repeated calls for the same object yield the
 * same code. A new serial is the current maximum read back from BARCODE_RELATIVE (or, on the
 * _bright path, from OBJECT_MAXSN) plus one, zero-padded by formatString. Apply-type codes are
 * document code plus edition plus serial, while the other types insert a related barcode before a
 * two-digit sequence. getParityBit and getPerCode turn a finished code into one check digit, which
 * the _bright, else and P2P paths append on return but never store.
 */
package com.velvora.app.barcode;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.config.ASConfigure;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

/**
 * <p>
 * <b>功能名称</b> : 条码生成处理类
 * <p>
 * <b>记录记录</b> : 条码规则：
 * 	<ul>
 * 		<li>A.申请类影像条码：文档编码 + 版本号 + 8位流水号</li>
 * 		<li>B.其他类影像条码（影像、检查、还款、担保）：文档编码 + 版本号 + 关联条码 + 2位序号 + 校验位1位</li>
 * 		<li>C.条形码的校验位：按CODES中的映射取每个字符的值求和，对43取余后再对10取余</li>
 * 	</ul>
 */
public class BarCode {
	/**
	 * 条码的规则映射列表<br>
	 * 说明：A字母只对应数字10；规则中的所有字母一律采用大写字母
	 */
	private static final String CODES = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
	/**
	 * Default edition placed after the document code; EditionNo1 is used only by
	 * getSWXYDApplyBarCode.
	 */
	private static String EditionNo = "01";
	private static String EditionNo1 = "02";
	/**
	 * Written into the DOCUMENTTYPE column: KB00 scopes apply-barcode serials, and the next four
	 * constants are passed by getImgBarCode, getCheckBarCode, getPutBarCode and getGurBarCode
	 * respectively.
	 */
	private static String ApplyDocumentType = "KB00";
	private static String ImgDocumentType = "KB80";
	private static String CheckDocumentType = "KB90";
	private static String PutDocumentType = "KB70";
	private static String GurDocumentType = "KB40";
	/**
	 * Data source name for the separate transaction opened in getBarCode_bright; when null or
	 * empty it is loaded from the "DataSource" configuration key and then kept for all later
	 * calls.
	 */
	public static String sDataSource = "";

	/**
	 * 描述: 使用版本号EditionNo1生成申请类影像条码
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static String getSWXYDApplyBarCode(Transaction transaction,
			String objectNo, String objectType,String documentCode)
			throws Exception {
		return getApplyBarCode(transaction, objectNo, objectType,documentCode, EditionNo1, "0");
	}
	
	/**
	 * 描述：<br>
	 * 生成申请类影像条码，条码规则规则描述为：文档编码 + 版本号 + 8位流水号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static String getApplyBarCode(Transaction transaction,
			String objectNo, String objectType,String documentCode)
			throws Exception {
		return getApplyBarCode(transaction, objectNo, objectType,documentCode, EditionNo, "0");
	}

	/**
	 * 描述：<br>
	 * 生成光速通条码号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static String getApplyBarCode_bright(Transaction transaction,String objectNo, String objectType,String documentCode) throws Exception {
		return getApplyBarCode_bright(transaction, objectNo, objectType,documentCode, EditionNo, "0");
	}

	/**
	 * 描述：<br>
	 * 生成光速通条码号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @param status
	 *            条码状态
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static String getApplyBarCode_bright(Transaction transaction,String objectNo, String objectType, String documentCode,String status) throws Exception {
		return getApplyBarCode_bright(transaction, objectNo, objectType,documentCode, EditionNo, status);
	}

	/**
	 * 描述：<br>
	 * 生成申请类影像条码，条码规则规则描述为：文档编码 + 版本号 + 8位流水号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @param status
	 *            条码状态
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static String getApplyBarCode(Transaction transaction,String objectNo, String objectType,String documentCode, String status) throws Exception {
		return getApplyBarCode(transaction, objectNo, objectType,documentCode, EditionNo, status);
	}
	
	/**
	 * 描述：<br>
	 * 生成申请类影像条码，条码规则规则描述为：文档编码 + 版本号 + 8位流水号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode
	 *            文档编码
	 * @param editionNo
	 *            版本号
	 * @param status
	 *            条码状态
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static synchronized String getApplyBarCode(Transaction transaction,String objectNo, String objectType,String documentCode, String editionNo, String status) throws Exception {
		// synchronized locks on the class, so it serializes callers only within this JVM and only
		// against the other synchronized generators of this class.
		String barCode = null;
		String sSerialNo = "";
		String sInfo = "";
		String maxSerial = null;
		Transaction sqlca = transaction;
		try {
			// 先查询数据库是否已经存在申请客户名下的条码号
			sqlca.conn.setAutoCommit(false);
			// An object that already has a barcode gets it back unchanged, and this method returns
			// it without a check digit.
			String sql = "select BARCODE from barcode_relative where objecttype = ? and objectno = ?";
			barCode = queryString(sqlca.conn, sql, objectType, objectNo);
			// 判断barcode是否已经存在
			if ((barCode != null) && (!"".equals(barCode))) {
				sqlca.conn.commit();
				return barCode;
			}
			// 产生一个序列号barcode
			try {
				sqlca.conn.commit();
				System.out.println("------正在获取条码---------");

				// SQL substr is 1-based, so characters 7–14 are the 8-digit serial after a
				// 6-character prefix, assuming a 4-character document code plus the 2-character
				// edition; the maximum spans every edition of the document code.
				sql = "select max(substr(nvl(BARCODE,'00000000000000'),7,8)) from barcode_relative where DOCUMENTTYPE=? and DOCUMENTCODE = ?";

				maxSerial = queryString(sqlca.conn, sql, ApplyDocumentType, documentCode);
				if ((maxSerial == null) || maxSerial.equals("")) {
					maxSerial = "00000000";
				}
				// Example: a maximum of "00000041" gives serial 41, formatString("R08","42") gives
				// "00000042", and the code is documentCode + edition + "00000042". At 99999999 the
				// next serial has 9 digits, because formatString pads but never truncates.
				int serial = Integer.parseInt(maxSerial);
				barCode = documentCode+ editionNo+ formatString("R08", serial + 1 + "");

				// 获得新的barCode后保存至数据库
				sql = "insert into barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)"+ "values(?,?,?,?,?,?,?)";
				// The new code is stored as its own relative barcode, which is the value
				// other-type barcodes later receive as relativeBarCode.
				executeUpdate(sqlca.conn, sql, objectNo, objectType, barCode, status, barCode, documentCode, ApplyDocumentType);
			} catch (Exception ex) {
				sqlca.conn.rollback();
				throw new Exception("getBarCode...失败！" + ex.getMessage());
			} finally {
				sql = "update object_maxsn set MaxSerialNo = '0' where TableName = 'BARCODE_RELATIVE' and ColumnName = 'BARCODE' and MaxSerialNo = '1'";
				sqlca.executeSQL(sql);
				sqlca.conn.commit();
			}
			sqlca.conn.commit();
		} catch (Exception ex) {
			sqlca.conn.rollback();
			throw new Exception("getBarCode...失败！" + ex.getMessage());
		}

		return barCode;
	}
	
	/**
	 * 描述：生成申请类光速通条码号
	 * 
	 * @param transaction
	 *            数据库连接
	 * @param objectNo
	 *            申请流水号
	 * @param objectType
	 *            申请类型
	 * @param documentCode	文档编码
	 * @param editionNo		版本号
	 * @param status		条码状态
	 * @return 唯一条码号
	 * @throws Exception
	 */
	public static synchronized String getApplyBarCode_bright(Transaction transaction,String objectNo, String objectType,String documentCode, String editionNo, String status) throws Exception {
		// The check digit is appended to both new and reused codes, so callers get one more
		// character than BARCODE_RELATIVE holds.
		String barCode_bright = getBarCode_bright(transaction, objectNo, objectType, ApplyDocumentType,documentCode, editionNo, status);
		return barCode_bright + getParityBit(barCode_bright);
	}

	// 使用独立的事务生成条码，最大序号记录在OBJECT_MAXSN中
	private static String getBarCode_bright(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String documentCode, String editionNo, String status)
			throws Exception {
		Transaction t = null;
		String sNewSerialNo = "";
		String sql = "";

		try {
			if (sDataSource == null || sDataSource.equals("")) {
				sDataSource = ASConfigure.getASConfigure().getConfigure("DataSource");
			}
			// The transaction argument is never read; all work here commits on this separately
			// opened transaction, independent of the caller's.
			t = ConnectionManager.getTransaction(ConnectionManager.getDataSource(sDataSource));
		} catch (Exception ex) {
			throw new Exception("getSerialNo...失败！" + ex.getMessage());
		}

		// Reuse check: an existing code is returned without touching OBJECT_MAXSN.
		sql = "select BarCode from BARCODE_RELATIVE where ObjectType = ? and ObjectNo = ?";
		sNewSerialNo = queryString(t.conn, sql, objectType, objectNo);
		if (sNewSerialNo != null && !"".equals(sNewSerialNo)) {
			t.disConnect();
			return sNewSerialNo;
		}

		int iSerialNo = 0;
		sql = "";
		// OBJECT_MAXSN is keyed by the upper-cased document type as TableName and document code as
		// ColumnName, and MaxSerialNo holds the whole last barcode, not just its serial.
		String table = documentType.toUpperCase();
		String column = documentCode.toUpperCase();
		String sFlowMaxSerialNo = "";
		t.conn.setAutoCommit(false);
		int rowCount = 0;
		try {
			PreparedStatement ps1 = t.conn
					.prepareStatement("select MaxSerialNo from OBJECT_MAXSN  where TableName=? and ColumnName=? ");
			ps1.setString(1, table);
			ps1.setString(2, column);
			ResultSet rs1 = ps1.executeQuery();
			if (rs1.next()) {
				String max_id = rs1.getString(1);
				ps1.close();// 养成物理关闭资源的好习惯
				// Example: MaxSerialNo "KB000100000012" gives substring(6) "00000012", so 13
				// follows and the code ends "00000013". A value of six characters or fewer falls
				// back to scanning BARCODE_RELATIVE.
				if (max_id != null && max_id.length() > 6) {
					int tt = Integer.valueOf(max_id.substring(6, max_id.length())) + 1;
					sNewSerialNo = documentCode + editionNo+ formatString("R08", tt + "");
				} else {
					// 从条码表中取最大序号
					sNewSerialNo = getBarCodeFromDB(documentType, documentCode, editionNo, null, t);
				}
				// 根据表名列名
				rowCount = executeUpdate(t.conn, "update OBJECT_MAXSN set MaxSerialNo =? " + " where TableName=? and ColumnName=? and MaxSerialNo = ? ", sNewSerialNo, table, column, max_id);
			} else {
				// 表中查不到，应该是需要初始化
				ps1.close();// 养成物理关闭资源的好习惯
				// 从条码表中取最大序号
				sNewSerialNo = getBarCodeFromDB(table, column, editionNo, null, t);
				// 根据表名列名
				rowCount = executeUpdate(t.conn, "insert into OBJECT_MAXSN (tablename,columnname,maxserialno)  values( ?,?,?)", table, column, sNewSerialNo);
			}
			// The counter update matches only while MaxSerialNo still equals the value just read,
			// so rowCount is 0 when another session moved it first; a missing row is initialized
			// by an insert instead.
			t.conn.commit();
			// The barcode is recorded only after this session has won the counter update.
			if (rowCount != 0) {
				sql = "insert into BARCODE_RELATIVE(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype) values(?,?,?,?,?,?,?)";
				executeUpdate(t.conn, sql, objectNo, objectType, sNewSerialNo, status, sNewSerialNo, documentCode, documentType);
				t.conn.commit();
			}

		} catch (Exception ex) {
			t.conn.rollback();

			throw new Exception("getSerialNo...失败！" + ex.getMessage());
		} finally {
			t.disConnect();
		}
		// 最大序号未能更新时递归重新获取
		if (rowCount == 0) {
			// Each retry opens a new transaction and rereads the counter, repeating until an
			// update succeeds.
			sNewSerialNo = getBarCode_bright(t, objectNo, objectType,documentType, documentCode, editionNo, status);
		}

		return sNewSerialNo;
	}

	/**
	 * Computes, without storing anything, the next apply-style code from the highest serial at
	 * characters 7–14 among rows of the given document type and code.
	 */
	public static String getBarCodeFromDB(String documentType,
			String documentCode, String editionNo, String status,
			Transaction tr) throws Exception {

		int i = 0;
		String sNewSerialNo = "";
		System.out.println("**********不建议的取条形码的方式(getBarCodeFromDB)**********");
		String sql = "select max(substr(nvl(BARCODE,'00000000000000'),7,8)) from barcode_relative where DOCUMENTTYPE=? and DOCUMENTCODE = ? ";
		// A non-empty status is appended as text to the WHERE clause rather than bound as a
		// parameter.
		if (status != null && status.length() > 0) {
			sql += " and " + status;
		}
		PreparedStatement ps1 = tr.conn.prepareStatement(sql);
		ps1.setString(1, documentType);
		ps1.setString(2, documentCode);
		ResultSet rs1 = ps1.executeQuery();
		// With no matching rows max() returns null, i stays 0 and the code ends in "00000001".
		String iSerialno = "0";
		if (rs1.next()) {
			iSerialno = rs1.getString(1);
			if (iSerialno != null && !"".equals(iSerialno))
				i = Integer.parseInt(iSerialno);
			else {
				iSerialno = "0";
			}
		}
		ps1.close();
		int tt = i + 1;
		sNewSerialNo = documentCode + editionNo + formatString("R08", tt + "");
		System.out.println("..." + sNewSerialNo + "...");
		return sNewSerialNo;
	}

	/**
	 * The caller's documentType is passed on as the document code, while the fixed ImgDocumentType
	 * becomes the document type; the check, put and guarantee variants below follow the same
	 * pattern, and the shorter overloads use status "0".
	 */
	public static String getImgBarCode(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String relativeBarCode) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,ImgDocumentType, documentType, EditionNo, relativeBarCode, "0");
	}

	public static String getImgBarCode(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String relativeBarCode, String status) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,ImgDocumentType, documentType, EditionNo, relativeBarCode, status);
	}

	public static String getCheckBarCode(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String relativeBarCode) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,CheckDocumentType, documentType, EditionNo, relativeBarCode, "0");
	}

	public static String getCheckBarCode(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String relativeBarCode, String status) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,CheckDocumentType, documentType, EditionNo, relativeBarCode, status);
	}

	public static String getPutBarCode(Transaction transaction, String objectNo,
			String objectType, String documentType, String relativeBarCode)
			throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,PutDocumentType, documentType, EditionNo, relativeBarCode, "0");
	}

	public static String getPutBarCode(Transaction transaction, String objectNo,
			String objectType, String documentType, String relativeBarCode,
			String status) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,PutDocumentType, documentType, EditionNo, relativeBarCode, status);
	}

	public static String getGurBarCode(Transaction transaction, String objectNo,
			String objectType, String documentType, String relativeBarCode)
			throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,GurDocumentType, documentType, EditionNo, relativeBarCode, "0");
	}

	public static String getGurBarCode(Transaction transaction, String objectNo,
			String objectType, String documentType, String relativeBarCode,
			String status) throws Exception {
		return getElseBarCode(transaction, objectNo, objectType,GurDocumentType, documentType, EditionNo, relativeBarCode, status);
	}

	/**
	 * 描述：<br>
	 * 生成其他类影像条码，条码规则规则描述为：文档编码 + 版本号 + 关联条码 + 2位序号 + 校验位1位
	 */

	public static synchronized String getElseBarCode(Transaction transaction,
			String objectNo, String objectType, String documentType,
			String documentCode, String editionNo, String relativeBarCode,
			String status) throws Exception {
		String barCode = null;
		String sSerialNo = "";
		String sInfo = "";
		String maxSerial = null;
		Transaction sqlca = transaction;
		try {
			// 先查询数据库是否已经存在申请客户名下的条码号
			sqlca.conn.setAutoCommit(false);
			// An object that already has a code skips generation and gets the stored code back
			// with its check digit.
			String sql = "select BARCODE from barcode_relative where objecttype = ? and objectno = ?";
			barCode = queryString(sqlca.conn, sql, objectType, objectNo);
			// 判断barcode是否已经存在
			if ((barCode == null) || "".equals(barCode)) {
				// Characters 21–22 follow a 20-character prefix (4-character document code,
				// 2-character edition, 14-character related barcode); serials are counted
				// separately per document type, related barcode and document code.
				maxSerial = queryString(sqlca.conn, "select max(substr(nvl(BARCODE, '0000000000000000000000'), 21, 2)) from barcode_relative where DOCUMENTTYPE = ?" + " and RELATIVEBARCODE = ?   and documentcode = ?", documentType, relativeBarCode, documentCode);
				if ((maxSerial == null) || maxSerial.equals("")) {
					maxSerial = "00";
				}
				int serial = Integer.parseInt(maxSerial);
				// Example: a maximum of "03" yields "04", and no rows yield "01"; past 99 the
				// sequence widens to three digits.
				barCode = documentCode+ editionNo+ relativeBarCode+ formatString("R02", serial + 1 + "");
				// 获得新的barCode后保存至数据库
				sql = "insert into barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)values(?,?,?,?,?,?,?)";
				// The related barcode goes into RELATIVEBARCODE, linking this code to the barcode
				// it was derived from.
				executeUpdate(sqlca.conn, sql, objectNo, objectType, barCode, status, relativeBarCode, documentCode, documentType);
			}
			sqlca.conn.commit();
		} catch (Exception ex) {
			sqlca.conn.rollback(); 
			throw new Exception("getBarCode...失败！" + ex.getMessage());
		}

		/******** 将校验码拼接入条形码后返回 ********/
		return barCode + getParityBit(barCode);
	}

	// 执行查询并返回第一行第一列的值，无记录时返回null
	private static String queryString(Connection conn, String sql, String... params) throws SQLException {
		// Every parameter is bound as a string in order; closing the statement also closes its
		// result set under JDBC.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			// Only the first column of the first row is read; no rows gives null.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	// 执行更新语句并返回影响的行数
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// 校验码计算
	public static String getParityBit(String barCode) throws Exception {
		// Example: "KB000100000001" sums K=20, B=11 and two 1s to 33, and 33 % 43 % 10 = 3, so the
		// check digit is "3"; any character outside CODES, including lowercase letters, makes
		// getPerCode throw.
		char[] chars = barCode.toCharArray();
		int bitTemp = 0;
		for (int i = 0; i < chars.length; i++) {
			bitTemp += getPerCode(chars[i]);
		}
		return String.valueOf(bitTemp % 43 % 10);
	}

	/**
	 * 描述: 根据条码规则，获得字符对应的校验值<br>
	 * A（设置为10）
	 * 私有变量CODES中不包含的字符，需要在添加到CODES后实现该规则
	 * 
	 * @return 字符对应的校验值
	 */
	private static int getPerCode(char code) throws Exception {
		// Digits map to 0–9, upper-case letters to 10–35 and the seven symbols to 36–42, so each
		// value equals the character's index in CODES.
		if (!CODES.contains(String.valueOf(code))) {
			throw new Exception("条形码不符合规则!");
		}

		// 48 and 57 are ASCII '0' and '9', 65 and 90 are 'A' and 'Z', and subtracting 55 puts 'A'
		// at 10.
		if (code <= 57 && code >= 48)// 0-9
		{
			return code - 48;
		} else if (code <= 90 && code >= 65)// A-Z
		{
			return code - 55;
		} else {
			switch (code) {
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

			default:
				return (int) code;
			}
		}
	}

	/**
	 * align holds ';'-separated specs, each an L or R bound (L pads on the right, R on the left),
	 * one pad character and a width, and content values separated by '/' are consumed one per
	 * spec. Example: formatString("L 3;R02","a/7") gives "a  " then "07", returning "a  07".
	 */
	public static String formatString(String align, String content) {
		String sReturn = "";
		StringTokenizer st = new StringTokenizer(align, ";");
		StringTokenizer stContent = new StringTokenizer(content, "/", true);

		try {
			while (st.hasMoreTokens()) {
				String sFormat = st.nextToken();
				String sAlignBound = sFormat.substring(0, 1);
				String sAlignStyle = sFormat.substring(1, 2);
				int iAlignLen = (new Integer(sFormat.substring(2))).intValue();
				String sTemp = "";
				if (stContent.hasMoreTokens()) {
					sTemp = stContent.nextToken();
				}
				// A delimiter read in place of a value means that field was empty, so "" is
				// padded; otherwise the '/' after the value is consumed.
				if (sTemp.equals("/")) {
					sTemp = "";
				} else {
					if (stContent.hasMoreTokens()) {
						stContent.nextToken();
					}
				}
				// Width is counted in bytes of the platform default charset, and a value already
				// at or above the width is left as is.
				int iSize = sTemp.getBytes().length;
				int iLen = iAlignLen - iSize;

				String sTemp2 = sTemp;
				for (int i = 0; i < iLen; i++) {
					if (sAlignBound.compareTo("L") == 0) {
						sTemp2 = sTemp2 + sAlignStyle;
					} else if (sAlignBound.compareTo("R") == 0) {
						sTemp2 = sAlignStyle + sTemp2;
					} else {
						throw new Exception(" format wrong");
					}
				}
				sReturn = sReturn + sTemp2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An unknown bound letter or a non-numeric width prints the trace and returns null.
			sReturn = null;
		}
		return sReturn;
	}

	// 申请类条码：文档编码 + 版本号 + 营业日期(yyMMdd) + 特殊编码 + 6位流水号 + 校验位
	public static synchronized String getApplyBarCodeP2P(Transaction transaction,String objectNo, String objectType, String documentCode,
														String editionNo, String status, String specialCode) throws Exception {
		String barCode = null;
		String sSerialNo = "";
		String sInfo = "";
		String maxSerial = null;
		String businessDate = "";
		Transaction sqlca = transaction;
		try {
			// 先查询数据库是否已经存在申请客户名下的条码号
			sqlca.conn.setAutoCommit(false);
			String sql = "select BARCODE from barcode_relative where objecttype = ? and objectno = ?";
			barCode = queryString(sqlca.conn, sql, objectType, objectNo);
			// 判断barcode是否已经存在
			if ((barCode == null) || "".equals(barCode)) {
				// 产生一个序列号barcode
				int countInsert = 0;
				try {
					// Removing '/' and the first two characters turns a yyyy/MM/dd business date
					// into yyMMdd.
					businessDate = SystemConfig.getBusinessDate(sqlca.conn);
					businessDate = businessDate.replaceAll("/", "");
					businessDate = businessDate.substring(2);

					// 占用条码生成标志，占用失败时重新调用
					countInsert = sqlca.executeSQL("update object_maxsn set MaxSerialNo = '1' where TableName = 'BARCODE_RELATIVE' and ColumnName = 'BARCODE' and MaxSerialNo = '0'");
					// A missing flag row is an error; otherwise the method calls itself again
					// immediately, with no wait, until it gets the flag.
					if (countInsert == 0) {
						if (queryString(sqlca.conn, "select MaxSerialNo from object_maxsn where TableName = 'BARCODE_RELATIVE' and ColumnName = 'BARCODE'") == null) {
							throw new Exception("条码生成标志不存在");
						}
						return getApplyBarCodeP2P(transaction, objectNo, objectType, documentCode, editionNo, status, specialCode);
					}
					// Committing publishes the held flag to other sessions before the serial is
					// computed.
					sqlca.conn.commit();
					System.out.println("------正在获取条码---------");

					// Characters 15–20 follow a 14-character prefix (document code, edition,
					// 6-digit date, 2-character special code); the maximum covers all rows of the
					// document code, so serials do not restart with each business date.
					sql = "select max(substr(nvl(BARCODE,'00000000000000000000'),15,6)) from barcode_relative where DOCUMENTTYPE=? and DOCUMENTCODE = ?";

					maxSerial = queryString(sqlca.conn, sql, ApplyDocumentType, documentCode);
					if ((maxSerial == null) || maxSerial.equals("")) {
						maxSerial = "000000";
					}
					int serial = Integer.parseInt(maxSerial);
					barCode = documentCode
							+ editionNo
							+ businessDate
							+ specialCode
							+ formatString("R06", serial + 1 + "");

					// 获得新的barCode后保存至数据库
					sql = "insert into barcode_relative(objectno,objecttype,barcode,status,relativebarcode,documentcode,documenttype)"+ "values(?,?,?,?,?,?,?)";
					executeUpdate(sqlca.conn, sql, objectNo, objectType, barCode, status, barCode, documentCode, ApplyDocumentType);
				} catch (Exception ex) {
					sqlca.conn.rollback();
					throw new Exception("getBarCode...失败！" + ex.getMessage());
				} finally {
					// Only the session that set the flag clears it, and the commit makes the
					// release visible even when an exception is being rethrown.
					if (countInsert != 0) {
						sql = "update object_maxsn set MaxSerialNo = '0' where TableName = 'BARCODE_RELATIVE' and ColumnName = 'BARCODE' and MaxSerialNo = '1'";
						sqlca.executeSQL(sql);
					}
					sqlca.conn.commit();
				}
			}
			sqlca.conn.commit();
		} catch (Exception ex) {
			sqlca.conn.rollback();
			throw new Exception("getBarCode...失败！" + ex.getMessage());
		}

		/******** 将校验码拼接入条形码后返回 ********/
		return barCode + getParityBit(barCode);
	}
}
