/*
 * Scores a loan application through an external scoring service in two stages and records the
 * outcome. ImportScordCard sends a preliminary request (STAGE 0) built from its arguments, while
 * ScordCardCalc sends a formal request (STAGE 1) that buildParam assembles from the customer,
 * application and individual tables, using the get* mappers to translate codes. Both turn off
 * auto-commit and delete the application's earlier scorecard_consule row. On success they insert a
 * new one and update apply_loan_info; on a failing score or a rejected request they call
 * insertNoticeMessage; other failures are mailed through DspcConstants.sendMail.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

public class CalcScordCard {
	
	/**
	 * 初评：调用评分系统并记录评分结果
	 * @param sqlca 
	 * @param CustomerType
	 * @param strCertID
	 * @param CustomerName
	 * @param DSPCRELATIVESERIALNO
	 * @param ApplyDate
	 * @param ApplySerialNo
	 * @param ProductPre
	 * @param BankeNo
	 * @return String
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public String ImportScordCard(Transaction sqlca,  String CustomerType, String strCertID, String CustomerName,
			 String DSPCRELATIVESERIALNO, String ApplyDate, String ApplySerialNo, String ProductPre, String BankeNo) throws Exception {
		
		String DspsUrl = EnvTools.getProperty("DSPS_URL");
		String ScoreResult = "fail";
		// All writes below share one transaction. On an exception they are rolled back before the
		// finally commit, so none of them is kept, and the exception is rethrown carrying only its
		// message.
		sqlca.conn.setAutoCommit(false);
		String serialno = null;
		String rejectReason = "";
		try {
            // The ORGID sent to the service comes from the application row; it is null if that row
            // is missing.
            String banker_id = queryString(sqlca, "SELECT orgid as orgid FROM apply_loan_info where  serialno=?",
					ApplySerialNo);
            banker_id = DataConvert.toString(banker_id);
			JSONObject param = new JSONObject();
			param.put("CHANNEL", "DISP");
			param.put("CUSTOMERNAME", CustomerName);
			param.put("APPLYID", ApplySerialNo);
			param.put("CERTID", strCertID);
			param.put("REPORTNO", DSPCRELATIVESERIALNO);
			param.put("PRODUCTID", "1019999");
			param.put("ORGID", banker_id);
			param.put("TYPEID", "1");
			String ccustomerType = "";
			// True when CustomerType is not a prefix of "020": "010" maps to "010", while "020",
			// "02" or "" map to "060". A null CustomerType throws here, which rolls back and
			// rethrows.
			if (!"020".startsWith(CustomerType)) {
				ccustomerType = "010";
			} else {
				ccustomerType = "060";
			}
			param.put("CUSTOMERTYPE", ccustomerType);
			param.put("STAGE", "0"); // 初评，区别正评
			HttpClientUtils h = new HttpClientUtils();
			JSONObject jsonobject = h.doPost(DspsUrl + "DSPS_S_001", param.toString());
			// Deleted before the response is examined, so after any non-success code the
			// application is left with no scorecard_consule row.
			String sql = "delete scorecard_consule where applyserialno = ?";
			executeUpdate(sqlca, sql, ApplySerialNo);
			String retCode = DataConvert.toString(jsonobject.getString("RETCODE"));
			if (jsonobject != null && retCode.equals("SUC000")) {
				// All five fields are read before branching, so a success response that lacks any
				// of them throws and the whole transaction is rolled back.
				String isOk = jsonobject.getString("ISOK").toString();
				String scoreResult = jsonobject.getString("SCORELEVEL").toString();
				String scoreTime = jsonobject.getString("CALCULATETIME").toString();
				String scoreSerialNO = jsonobject.getString("SERIALNO").toString();
				String smalltf = jsonobject.getString("ISSMALL").toString();
				// 分数不满足最低要求
				if (isOk.equals("false")) {
					ScoreResult = "false";
					sql = " update apply_loan_info set reject = 2,productpre = '5',issmall='0' where serialno = ? ";
					executeUpdate(sqlca, sql, ApplySerialNo);
					insertNoticeMessage(sqlca, strCertID, CustomerName, ApplySerialNo, "2");
				} else {
					ScoreResult = "successed";
					// 分数满足最低要求产品 更新分数
					sql = " update apply_loan_info al set al.productpre = ?,issmall=? where serialno = ?";
					executeUpdate(sqlca, sql, ProductPre, smalltf, ApplySerialNo);
				}
				// The IS NULL condition keeps the time of the first successful scoring; later
				// calls leave it unchanged.
				sql = " update apply_loan_info al set al.FIRSTCALCSCORETIME = ? where serialno = ? and al.FIRSTCALCSCORETIME is null ";
				executeUpdate(sqlca, sql, scoreTime, ApplySerialNo);
				// 插入scorecard_consule表
				serialno = DBFunction.getSerialNo("scorecard_consule", "SerialNo", sqlca);
				// Twelve placeholders follow the fixed literals for CERTTYPE, SCORE and
				// CONSULEUSER. SCORELEVEL and FINALSCORELEVEL both receive the same level, and
				// defaultserialno receives the service's SERIALNO.
				sql = "insert into scorecard_consule " + "(SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, CONSULETIME, "
						+ "SCORE, CONSULEUSER," + "CUSTOMERTYPE, "
						+ "APPLYSERIALNO, SCORELEVEL, REPORTNO, FINALSCORELEVEL,isok,defaultserialno,isSmall)"
						+ "values " + "(?, ?, 'Ind01', ?, ?, '', 'system', ?,";
				sql = sql + "?, ?, ?, ?, ?, ?, ?)";
				executeUpdate(sqlca, sql, serialno, CustomerName, strCertID, scoreTime, ccustomerType,
						ApplySerialNo, scoreResult, DSPCRELATIVESERIALNO, scoreResult, isOk, scoreSerialNO, smalltf);
			} else if (jsonobject != null && !retCode.equals("SUC000")) {
				rejectReason = "";
				ScoreResult = "";
				// Only codes starting with F carry a message back. For example, "F00003" returns
				// its RETMSG and mails it, and "F00005" becomes reject reason 6 with a fixed
				// message. A non-F code such as "E001" mails and returns an empty string.
				if (retCode.startsWith("F")) {
					ScoreResult = DataConvert.toString(jsonobject.getString("RETMSG"));
					if ("F00005".equals(retCode)) {
						rejectReason = "6";
						ScoreResult = "有不通过评分记录，此次不予评分";
					}
				}
				if (!"".equals(rejectReason)) {
					sql = " update apply_loan_info set reject = ?,productpre = '5',issmall='0' where serialno = ? ";
					executeUpdate(sqlca, sql, rejectReason, ApplySerialNo);
					insertNoticeMessage(sqlca, strCertID, CustomerName, ApplySerialNo, "2");
				} else {
					DspcConstants.sendMail(ApplySerialNo, ScoreResult);
				}
			}
			// 调评分系统异常
			else {
				ScoreResult = "调用评分系统异常，请联系系统管理员";
				DspcConstants.sendMail(ApplySerialNo, ScoreResult);
			}

		} catch (Exception e) {
			sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			sqlca.conn.commit();

		}
		return ScoreResult;
	}

	/**
	 * 消息通知
	 * @param sqlca
	 * @param strCertID
	 * @param CustomerName
	 * @param ApplySerialNo
	 * @param lssuetype
	 * @throws Exception
	 */
	public void insertNoticeMessage(Transaction sqlca, String strCertID, String CustomerName, String ApplySerialNo,
			String lssuetype) throws Exception {
		String sql;
		// queryString yields "1" when a notice mentioning the recommended-product result already
		// exists for this application, and null otherwise.
		String reSql = " select 1 from  notice_message n where n.sendmessages like '%推荐产品结果%' and n.applyserilano = ? ";
		String str = queryString(sqlca, reSql, ApplySerialNo);
		// Runs before the check, so the flags '10' and '02' are written on every call, with
		// ApplySerialNo as the bound value.
		sql = " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ";
		executeUpdate(sqlca, sql, ApplySerialNo);
		// Without that earlier notice, the application moves to loan status 90, the change is
		// logged, and a result notice of type 30 for the DISP_URL loanResultBack endpoint is
		// stored with the given issue type. With it, only a console line is printed.
		if (!"1".equals(str)) {
			sql = " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ";
			executeUpdate(sqlca, sql, ApplySerialNo);
			new LoanStatusChangeService().insertLoanStatusChange(sqlca, ApplySerialNo, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
					DateTools.getCurrentTime());

			JSONObject json = new JSONObject();
			json.put("APPLYSERILANO", ApplySerialNo);// 申请编号#
			json.put("TITLE", "[客户:" + CustomerName + "]综合初评不通过");// 消息标题#
			json.put("RESULTTYPE", "30");// 结果类型
			json.put("DETAIL", "很抱歉地通知，经初步评估，您推荐的客户[客户名称："
					+ CustomerName + "，证件号码：" + strCertID + "]，暂不符合准入条件。");// 消息详情
			System.out.println("评分无法满足最低要求：" + json.toString());
			String apiurl = EnvTools.getProperty("DISP_URL");
			String url = apiurl + "loanResultBack";

			new NoticeMessageService().insertNoticeMessage(sqlca,
					new NoticeMessages("DISP", url, json.toString(), "0",
							DateTools.getCurrentTime(sqlca), "0", "",
							DateTools.getCurrentTime(sqlca), ApplySerialNo, lssuetype));

		} else {
			System.out.println("[客户:" + CustomerName + "]推荐产品结果身份证[" + strCertID + "]申请编号[" + ApplySerialNo
					+ "]产品优选更改客户类型后评分不通过");
		}
	}

	/**
	 * 
	 * 正评：调用评分系统并记录评分结果
	 * @param sqlca
	 * @param CustomerType
	 * @param strCertID
	 * @param CustomerName
	 * @param DSPCRELATIVESERIALNO
	 * @param ApplyDate
	 * @param ApplySerialNo
	 * @param ProductPre
	 * @param BankeNo
	 * @param inputUserId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public String ScordCardCalc(Transaction sqlca,  String CustomerType, String strCertID, String CustomerName,
			 String DSPCRELATIVESERIALNO, String ApplyDate, String ApplySerialNo, String ProductPre, String BankeNo,String inputUserId)
			throws Exception {
		// Follows ImportScordCard's flow, but the request comes from buildParam. issmall and
		// FIRSTCALCSCORETIME are left untouched, and scorecard_consule stores the caller's
		// CustomerType as given instead of a mapped value.
		String DspsUrl = EnvTools.getProperty("DSPS_URL");
		String ScoreResult = "fail";
		sqlca.conn.setAutoCommit(false);
		String serialno = null;	
	
		try {
			// -------正评第一步，封装参数--------//

			JSONObject parem = this.buildParam(sqlca, ApplySerialNo, inputUserId);

			// -------正评第二步，调用评分系统--------//
			HttpClientUtils h = new HttpClientUtils();
			// Whatever buildParam returned is posted, even an empty object.
			JSONObject result = h.doPost(DspsUrl + "DSPS_S_004", parem.toString());

			// -------正评第三步，更新分数记录表 scorecard_consule --------//
			String sql = "delete scorecard_consule where applyserialno = ?";
			executeUpdate(sqlca, sql, ApplySerialNo);
			String retCode = DataConvert.toString(result.getString("RETCODE"));
			if (result != null && retCode.equals("SUC000")) { // 取分数成功
				String isOk = result.getString("ISOK").toString();
				String scoreResult = result.getString("SCORELEVEL").toString();
				String scoreTime = result.getString("CALCULATETIME").toString();
				String scoreSerialNO = result.getString("SERIALNO").toString();
				if (isOk.equals("false")) {
					ScoreResult = "false";
					sql = " update apply_loan_info set reject = 2,productpre = '5' where serialno = ? ";
					executeUpdate(sqlca, sql, ApplySerialNo);
					
					insertNoticeMessage(sqlca, strCertID, CustomerName, ApplySerialNo, "2");
				} else {
					ScoreResult = "successed";
					sql = " update apply_loan_info al set al.productpre = ? where serialno = ?";
					executeUpdate(sqlca, sql, ProductPre, ApplySerialNo);
	
				}

				// 插入scorecard_consule表
				serialno = DBFunction.getSerialNo("scorecard_consule", "SerialNo", sqlca);
				sql = "insert into scorecard_consule " + "(SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, CONSULETIME, "
						+ "SCORE, CONSULEUSER," + "CUSTOMERTYPE, "
						+ "APPLYSERIALNO, SCORELEVEL, REPORTNO, FINALSCORELEVEL,isok,defaultserialno)" + "values "
						+ "(?, ?, 'Ind01', ?, ?, '', 'system', ?,";
				// Eleven placeholders: the same columns as the preliminary insert, without
				// isSmall.
				sql = sql + "?, ?, ?, ?, ?, ?)";
				executeUpdate(sqlca, sql, serialno, CustomerName, strCertID, scoreTime, CustomerType,
						ApplySerialNo, scoreResult, DSPCRELATIVESERIALNO, scoreResult, isOk, scoreSerialNO);
			}

			else if (result != null && !retCode.equals("SUC000")) {
				String rejectReason = "";
				ScoreResult = "";
				if (retCode.startsWith("F")) {
					ScoreResult = DataConvert.toString(result.getString("RETMSG"));
					if ("F00005".equals(retCode)) {
						rejectReason = "6";
						ScoreResult = "有不通过评分记录，此次不予评分";
					}
				}
				if (!"".equals(rejectReason)) {
					sql = " update apply_loan_info set reject = ?,productpre = '5' where serialno = ? ";
					executeUpdate(sqlca, sql, rejectReason, ApplySerialNo);
					insertNoticeMessage(sqlca, strCertID, CustomerName, ApplySerialNo, "2");
				} else {
					DspcConstants.sendMail(ApplySerialNo, ScoreResult);
				}
			}
			else {
				ScoreResult = "调用评分系统异常，请联系系统管理员";
				DspcConstants.sendMail(ApplySerialNo, ScoreResult);
			}

		} catch (Exception e) {
			sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} finally {
			sqlca.conn.commit();

		}
		return ScoreResult;
	}

	/**
	 * 封装正评请求参数
	 * @param sqlca
	 * @param ApplySerialNo
	 * @param inputUserId
	 * @return
	 */
	public JSONObject buildParam(Transaction sqlca, String ApplySerialNo, String inputUserId) {
		// Only the first row of the join is used. When no row matches, or when the query throws
		// (the error is printed, not rethrown), the object comes back with some or all fields
		// missing instead of failing.
		JSONObject obj = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Inner joins on customerid, so an application missing its customer, individual or
			// application row yields no row; nvl turns a null monthincome into 0.
			String sql = " select di.mobiletelephone, ci.customername,di.sex,DI.Eduexperiencedspc,di.marriagedspc,di.certid,di.nativeplaceflag,di.FamilyProvinces,di.WorkProvinces,"
					+ "di.familystatus,di.familytel,CI.dspccustomertype as  customertype"
					+ ",nvl(di.monthincomedspc,0) monthincome,di.preferredcontactadd,di.department,di.Worknature,"
					+ "di.Workbegindate,di.Industryage,di.Headship,bi.applyamount, bi.applyloanterm,bi.orgid,"
					+ "di.localhouse from customer_info CI, apply_loan_info BI, ind_info DI where DI.customerid = CI.customerid and CI.customerid = BI.customerid and bi.serialno = ?";
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, ApplySerialNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				obj.put("CHANNEL", "DISP");
				obj.put("APPLYID", ApplySerialNo);
				obj.put("PRODUCTID", "1019999");
				obj.put("CUSTOMERNAME", DataConvert.toString(rs.getString("customername")));
				obj.put("SEX", DataConvert.toString(rs.getString("sex")));
				obj.put("EDUEXPERIENCE", this.getEduexperience(DataConvert.toString(rs.getString("Eduexperiencedspc"))));
				obj.put("MARRIAGE", this.getMarriage(DataConvert.toString(rs.getString("marriagedspc"))));
				obj.put("CERTID", DataConvert.toString(rs.getString("certid")));
				// Native-place flag "1" maps to "010"; anything else, including an empty value,
				// maps to "020".
				String customerLocation = "1".equals(DataConvert.toString(rs.getString("nativeplaceflag"))) ? "010"
						: "020";
				obj.put("CUSTOMERLOCATION", customerLocation);
				obj.put("HOMEADDRESS", DataConvert.toString(rs.getString("FamilyProvinces")));
				obj.put("WORKADDRESS", DataConvert.toString(rs.getString("WorkProvinces")));
				// Fields this query does not supply are sent as empty strings.
				obj.put("CHILDFLAG", "");
				obj.put("LOCALHOUSEFLAG", DataConvert.toString(rs.getString("localhouse")));
				obj.put("FAMILYSTATUS", DataConvert.toString(rs.getString("familystatus")));
				obj.put("FAMILYTEL", "");
				obj.put("ISCERTTELEPHONE", "");
				obj.put("CUSTOMERTYPE", this.getCustomerType(DataConvert.toString(rs.getString("customertype"))));
				obj.put("ISHAVECAR", "");
				obj.put("MONTHINCOME", DataConvert.toString(rs.getString("monthincome")));
				obj.put("FIRSTEMAIL", DataConvert.toString(rs.getString("preferredcontactadd")));
				obj.put("FIRSTTEL", DataConvert.toString(rs.getString("mobiletelephone")));
				obj.put("WORKCORP", DataConvert.toString(rs.getString("department")));
				obj.put("WORKNATURE", DataConvert.toString(rs.getString("Worknature")));
				obj.put("WORKBEGINDATE", DataConvert.toString(rs.getString("Workbegindate")));
				obj.put("INDUSTRYAGE", DataConvert.toString(rs.getString("Industryage")));
				obj.put("HEADSHIP", DataConvert.toString(rs.getString("Headship")));
				obj.put("POSIONLEVEL", "");
				obj.put("BUSINESSSUM", DataConvert.toString(rs.getString("applyamount")));
				obj.put("LOANTERM", DataConvert.toString(rs.getString("applyloanterm")));
				obj.put("ORGID", DataConvert.toString(rs.getString("orgid")));
				obj.put("INPUTUSERID",inputUserId);
				obj.put("STAGE", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Closed after the try instead of in a finally block; every exception above is caught, so
		// this still runs.
		try {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return obj;
	}

	/**
	 * Maps education codes, for example "U" to "20" and "J" to "70"; any other value, including
	 * null or empty, gives "99".
	 */
	public String getEduexperience(String str) {
		String res = "";
		if ("U".equals(str)) {
			res = "20";
		} else if ("M".equals(str)) {
			res = "11";
		} else if ("D".equals(str)) {
			res = "12";
		} else if ("C".equals(str)) {
			res = "30";
		} else if ("H".equals(str)) {
			res = "40";
		} else if ("J".equals(str)) {
			res = "70";
		} else {
			res = "99";
		}
		return res;
	}

	/**
	 * Maps marriage codes, for example "S" to "10" and "R" to "22"; any unmatched value, null
	 * included, gives "90".
	 */
	public String getMarriage(String str) {
		String res = "";
		if ("S".equals(str)) {
			res = "10";
		} else if ("M".equals(str)) {
			res = "20";
		} else if ("D".equals(str)) {
			res = "40";
		} else if ("R".equals(str)) {
			res = "22";
		} else if ("W".equals(str)) {
			res = "30";
		} else {
			res = "90";
		}
		return res;
	}

	/**
	 * Maps "01030" to "010" and "01020" to "020", passes "01010" through unchanged, and sends
	 * every other value, including null, to "060".
	 */
	public String getCustomerType(String str) {
		String res = "";
		if ("01030".equals(str)) {
			res = "010";
		} else if ("01020".equals(str)) {
			res = "020";
		} else if ("01010".equals(str)) {
			res = "01010";
		} else {
			res = "060";
		}
		return res;
	}

	/**
	 * String arguments fill the placeholders in order, the update count is returned, and the
	 * statement is closed even on failure.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... args) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row, or null when no row matches; closes the result
	 * set and the statement either way.
	 */
	private static String queryString(Transaction sqlca, String sql, String... args) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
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
}
