/*
 * Collects contact phone numbers for one application and stores each one as a row in
 * PhoneCallRecord. copyPhonenumber reads relatives from ind_relative and the applicant, spouse and
 * HR contact from aheadwill_info, and passes each number to save on one shared Transaction. It
 * then commits and calls personalTelephone, which on its own connection finds the latest credit
 * report number for the applicant and hands it to ConnectDSPS. ConnectDSPS fetches the mobile and
 * office numbers through testSingleTransfer's HTTP call and writes them with
 * InsertPhoneCallRecord.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

public class CopyphoneNumber {

	/**
	 * Returns "Success" in every case; exceptions are printed and swallowed, and the connection is
	 * disconnected in the finally block.
	 */
	public Object copyPhonenumber(String objectNo) {
		Transaction sqlca = null;
		try {
			String sCustomerID = "";
			String sCustomerName = "";
			String sGroupID = "";
			sqlca = StringTools.getSqlca();
			ResultSet rs = null;

			String sql = "select count(*) from   ind_relative  where  ObjectNo ='" + objectNo + "' ";
			if (!"0".equals(sql)) {

				// The relationship label comes from code_library: TYPE_RELATIVE '01' uses the
				// RelationShip list with a 亲属- prefix, '02' uses NoFamilyRelationship with a 非亲属-
				// prefix, and any other type leaves RELATIONSHIP null.
				String sSqlPhoneCall = "select   NAME_RELATIVE,MOBILETELEPHONE,(TELAREA||TELEPHONE)  as  TELAREATELEPHONE,"
						+ "(case  when  TYPE_RELATIVE='01'  then    (select '亲属-'||ItemName from code_library "
						+ "where CodeNo = 'RelationShip'  and ItemNo=RELATIONSHIP)  "
						+ "    when   TYPE_RELATIVE='02'     then "
						+ "   (select '非亲属-'||ItemName from code_library where CodeNo = 'NoFamilyRelationship'  "
						+ "and ItemNo=RELATIONSHIP)  end)  as  RELATIONSHIP from   ind_relative  where  ObjectNo=?";

				PreparedStatement ps = sqlca.conn.prepareStatement(sSqlPhoneCall);
				try {
				ps.setString(1, objectNo);
				rs = ps.executeQuery();

				// Each relative can yield two CBCreditApply records, one for the mobile and one
				// for area code plus telephone; save drops any whose number is an empty string.
				while (rs.next()) {

					save(sqlca, objectNo, DataConvert.toString(rs.getString("NAME_RELATIVE")),
							DataConvert.toString(rs.getString("MOBILETELEPHONE")),
							DataConvert.toString(rs.getString("RELATIONSHIP")), "CBCreditApply", "手机号码");

					save(sqlca, objectNo, DataConvert.toString(rs.getString("NAME_RELATIVE")),
							DataConvert.toString(rs.getString("TELAREATELEPHONE")),
							DataConvert.toString(rs.getString("RELATIONSHIP")), "CBCreditApply", "座机号码");

				}
				rs.close();
				} finally {
				ps.close();
				}
			}

			String PHONEaheadwill_info = "select CUSTOMERNAME,MOBILETELEPHONE,SPOUSENAME,SPOUSEPHONE,HRCONTACTS,TELEPHONE,"
					+ "(HRCorp_Area||HRZone) as HRCorp_AreaHRZone,(CorpArea||WorkTel)  as  CorpAreaWorkTel,(HouseArea||FamilyTel)  as  HouseAreaFamilyTel "
					+ "from   aheadwill_info     where  serialno=?";
			PreparedStatement ps1 = sqlca.conn.prepareStatement(PHONEaheadwill_info);
			try {
			ps1.setString(1, objectNo);
			ResultSet rs1 = ps1.executeQuery();
			// serialno is matched against objectNo and only the first row is read; with no row,
			// nothing from aheadwill_info is saved.
			if (rs1.next()) {
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("CUSTOMERNAME")),
						DataConvert.toString(rs1.getString("MOBILETELEPHONE")), "主借款人", "CBCreditApply", "手机号码");
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("CUSTOMERNAME")),
						DataConvert.toString(rs1.getString("CorpAreaWorkTel")), "主借款人", "CBCreditApply", "单位电话");
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("CUSTOMERNAME")),
						DataConvert.toString(rs1.getString("HouseAreaFamilyTel")), "主借款人", "CBCreditApply", "居住电话");
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("SPOUSENAME")),
						DataConvert.toString(rs1.getString("SPOUSEPHONE")), "配偶", "CBCreditApply", "手机号码");
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("HRCONTACTS")),
						DataConvert.toString(rs1.getString("TELEPHONE")), "人事部联系人", "CBCreditApply", "手机号码");
				save(sqlca, objectNo, DataConvert.toString(rs1.getString("HRCONTACTS")),
						DataConvert.toString(rs1.getString("HRCorp_AreaHRZone")), "人事部联系人", "CBCreditApply", "座机号码");

			}
			rs1.close();
			} finally {
			ps1.close();
			}
			// The rows written through save are committed here, before personalTelephone opens its
			// own connection; with auto-commit on, each insert was already committed.
			if (!sqlca.conn.getAutoCommit())
				sqlca.conn.commit();

			//人行手机号码
			personalTelephone(objectNo);

		} catch (Exception e) {
			System.out.println(objectNo + "复制信息失败...查询人行手机失败");
			e.printStackTrace();
		} finally {
			try {
				if (sqlca != null)
					sqlca.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	  	return "Success";

	}

	/**
	 * 保存电话记录表数据
	 * 
	 * @param objectNo
	 *            业务申请核心信息表对象编号
	 * @param name
	 *            联系人姓名
	 * @param phone
	 *            电话号码
	 * @param relationship
	 *            联系人关系
	 * @param objectType
	 *            对象类型
	 * @throws Exception
	 */
	public static void save(Transaction Sqlca, String objectNo, String name, String phone, String relationship,
			String objectType, String Remarks) throws Exception {

		// 验证手机号码不能为空
		if (!"".equals(phone)) {
			// A new serial number is drawn from PhoneCallRecord.SerialNo through the same
			// transaction for every inserted row.
			String serialNo = DBFunction.getSerialNo("PhoneCallRecord", "SerialNo", Sqlca);// 获得流水号
			StringBuilder sql = new StringBuilder();
			sql.append(
					"insert into PhoneCallRecord (SERIALNO, OBJECTNO, CUSTOMERNAME, PHONE, RELATIONSHIP, STATUS, ISSOUND, OBJECTTYPE,Remarks)  values (");
			sql.append("?, ");
			sql.append("?, ");
			sql.append("?, ");
			sql.append("?, ");
			sql.append("?, ");
			// STATUS is written as the literal '00' and ISSOUND as an empty literal, so only seven
			// values are bound.
			sql.append("'").append("00").append("', ");
			sql.append("'").append("").append("', ");
			sql.append("?,");
			sql.append("?)");

			// Arguments follow placeholder order: serialNo, objectNo, name, phone and relationship
			// fill the first five, and objectType and Remarks the two after the literals.
			executeUpdate(Sqlca, sql.toString(), serialNo, objectNo, name, phone, relationship, objectType, Remarks);
			System.out.println("面签提交：PhoneCallRecord表数据保存成功");

		}

	}

	/**
	 * 后台调用征信平台根据报告编号查询手机号码
	 * 
	 * @param objectNo
	 *            业务编号
	 * @throws Exception
	 */

	public void personalTelephone(String objectNo) throws Exception {
		Map<String, Object> reportData = new HashMap<String, Object>();
		Transaction sqlca = StringTools.getSqlca();
		try {
		// Acts as a run-once guard: the report lookup happens only while no CBCreditApplyRen row
		// exists for the application, so repeated calls add no duplicates.
		String countPhone = queryString(sqlca, "select count(*) from PhoneCallRecord t "
				+ "where t.objectno = ? and t.ObjectType = 'CBCreditApplyRen'", objectNo);

		if ("0".equals(countPhone)) {
			System.out.println("personalTelephone调用征信平台根据报告编号查询手机号码...start");

			// 根据业务编号取得客户证件号码
			String certId = queryString(sqlca, "select CERTID from   aheadwill_info   where  serialno=? ", objectNo);
			// The subquery takes the highest SerialNo among uploads for the certificate ID, so the
			// report number of the latest upload is used.
			String sql = "select ReportNo from credit_upload_info cui where cui.SerialNo=(select max(SerialNo) from credit_upload_info ci where ci.certID = ?)";

			String getReportNo = queryString(sqlca, sql, certId);
			reportData.put("REPORTNO", DataConvert.toString(getReportNo));

			// Errors from the remote lookup or the inserts are printed and swallowed here, so
			// copyPhonenumber still completes.
			try {
				ConnectDSPS(objectNo, reportData, sqlca);
			} catch (Exception e) {
				System.out.println("调用 征信，查询手机号码报错..." + objectNo);
			}

			System.out.println("personalTelephone调用征信平台根据报告编号查询手机号码...end");
		} else {
			System.out.println("人行手机号码，已经存在..." + objectNo);
		}
		} finally {
			sqlca.disConnect();
		}
	}

	/**
	 * 调用征信平台查询手机
	 * 
	 * @param objectNo
	 * @param reportData
	 * @param sqlca
	 * @throws Exception
	 */
	public void ConnectDSPS(String objectNo, Map<String, Object> reportData, Transaction sqlca)
			throws Exception {
		// Writes the report-derived numbers for objectNo; any exception is printed and rethrown as
		// a plain Exception that carries the original message.
		try {

			Map<String, String> mapmobile = null;

			// An empty report number skips the remote call, leaving mapmobile null so no record is
			// inserted.
			if (!"".equals(reportData.get("REPORTNO").toString())) {
				mapmobile = this.testSingleTransfer(reportData.get("REPORTNO").toString());
			}

			String customerName = queryString(sqlca,
					"select CUSTOMERNAME from   aheadwill_info   where  serialno=?", objectNo);

			// 无征信报告编号时不查询，mapmobile为空
			if (mapmobile != null && !mapmobile.isEmpty()) {
				String mobile = DataConvert.toString(mapmobile.get("mobile"));
				String officetelephoneno = DataConvert.toString(mapmobile.get("officetelephoneno"));

				// These rows use ObjectType CBCreditApplyRen, which personalTelephone counts to
				// decide whether to query again; each insert runs on its own connection, not on
				// sqlca.
				InsertPhoneCallRecord(objectNo, customerName, mobile, "人行手机号码", "CBCreditApplyRen", "手机号码");
				InsertPhoneCallRecord(objectNo, customerName, officetelephoneno, "人行报告单位电话", "CBCreditApplyRen",
						"单位电话");

				System.out.println(objectNo + "====mobile" + mobile + "====" + "officetelephoneno=====" + officetelephoneno);

			}
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("人行手机号码查询失败：ObjectNo==" + objectNo);

			throw new Exception("连接时出错：" + e.getMessage());
		}

	}

		/**
		 * 手机号码保存记录表方法
		 * 
		 * @param sSerialNo
		 *            业务合同流水号
		 * @param sCustomerName
		 *            客户名称
		 * @param sPhone
		 *            号码
		 * @param sRelationShip
		 *            关系（客户自己，关联人）
		 * @param sObjectType
		 *            对象类型
		 */
		public void InsertPhoneCallRecord(String sSerialNo, String sCustomerName, String sPhone, String sRelationShip,
				String sObjectType, String Remarks) throws Exception {

			// Opens a fresh Transaction for each call and commits and closes it before returning,
			// so each record is committed on its own.
			Transaction sqlca = StringTools.getSqlca();

			String sSN = DBFunction.getSerialNo("PhoneCallRecord", "SerialNo", sqlca);
			String sql = "";

			sql = "insert into PhoneCallRecord (SERIALNO, OBJECTNO, CUSTOMERNAME, PHONE, RELATIONSHIP, STATUS, ISSOUND, OBJECTTYPE,Remarks)  values (";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "?, ";
			sql += "'00', ";
			sql += "'', ";
			sql += "?,";
			sql += "?)";
			try {
				executeUpdate(sqlca, sql, sSN, sSerialNo, sCustomerName, sPhone, sRelationShip, sObjectType, Remarks);
			} catch (Exception e) {
				// A failed insert is rolled back and printed rather than thrown, and the commit
				// below still runs.
				if (sqlca != null)
					sqlca.conn.rollback();
				e.printStackTrace();
			}
			sqlca.conn.commit();
			if (sqlca != null)
				sqlca.conn.close();
		}

		/**
		 * 调用人行接口，根据报告编号查询手机号码和单位电话
		 * 
		 */
		public Map<String, String> testSingleTransfer(String reportNo) {

			// The body is a JSON object with the single key REPORTNO, posted to the URL held in
			// the Mobilephonenumber_URL property.
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.parseMediaType("application/json; charset=UTF-8"));
			headers.add("Accept", MediaType.APPLICATION_JSON.toString());

			Map<String, String> payReq = new HashMap<String, String>();
			payReq.put("REPORTNO", reportNo);

			RestTemplate client = new RestTemplate();
			HttpEntity<Map<String, String>> requestEntity = new HttpEntity<>(payReq, headers);
			Map<String, Object> returnMap = client.postForObject(EnvTools.getProperty("Mobilephonenumber_URL"), requestEntity, Map.class);

			Map<String, String> map = new HashMap<String, String>();

			// RETCODE SUC000 only triggers a log line; the response is parsed the same way
			// whatever the code.
			if ("SUC000".equals(returnMap.get("RETCODE"))) {
				System.out.println("ConnectDSPS征信报告手机号码，查询成功！");
			}

			// The numbers are read from ICRREPORTDATA, then its icridentity object, then its
			// mobile and officetelephoneno fields.
			JSONObject ICRREPORTDATA = JSONObject.fromObject(returnMap.get("ICRREPORTDATA"));
			JSONObject ob3 = JSONObject.fromObject(ICRREPORTDATA.get("icridentity"));

			System.out.println("mobile=================================" + ob3.get("mobile"));
			System.out.println("officetelephoneno=================================" + ob3.get("officetelephoneno"));

			System.out.println(returnMap.get("RETCODE") + "=========" + returnMap.toString());

			map.put("mobile", ob3.get("mobile").toString());
			map.put("officetelephoneno", ob3.get("officetelephoneno").toString());

			return map;
		}

	/**
	 * Binds params in order to placeholders 1 to n and returns the first column of the first row,
	 * or null when there are no rows; the result set and statement are closed in finally blocks.
	 */
	private static String queryString(Transaction sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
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

	/**
	 * Binds params the same way as queryString and returns the number of rows affected.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
