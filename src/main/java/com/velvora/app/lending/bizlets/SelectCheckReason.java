/*
 * Two separate lookups, each taking a transaction from StringTools.getSqlca, running prepared
 * queries and closing the result set, statement and transaction in a finally block.
 * selectCheckReason builds a ';'-terminated list of rejection reason names. It draws them from
 * system-veto rule decisions and, for one check type, also from code_library entries keyed by
 * four-character prefixes of caller-supplied codes. selectinvestigateDateTime returns the begin
 * and end times of survey tasks that match whichever applicant filters are non-empty. Errors
 * inside the try blocks are printed and swallowed, so callers get partial or empty results instead
 * of exceptions.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询拒绝原因名称及调查开始、结束时间
 */
public class SelectCheckReason {

	public String selectCheckReason(String checkType, String reasonCodes,
			String applySerialNo) {

		StringBuffer sql = null;
		String[] reasonArray = null;
		String ReasonName = "";
		String reasoncode = "";
		PreparedStatement ps = null;

		// reasonCodes must not be null: the split runs before the try, so a null escapes as an
		// exception instead of being swallowed.
		reasonArray = reasonCodes.split("@");
		List<String> reason = new ArrayList<String>();
		ResultSet rs = null;
		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();
			if ("checkReasonSP".endsWith(checkType)) {

					sql = new StringBuffer();
					// 查询系统否决的拒绝原因名称
					sql.append("select distinct r.ReasonCode as RefuseReasonCode,");
					sql.append(" getItemName('RefuseReasonCode', r.reasoncode) RefuseReasonName");
					sql.append(" from decisionresponse d,ruledecision r where d.serialno = r.decisionresponseserialno");
					sql.append(" and d.isrecent = '1' and d.issysveto = '1' ");
					sql.append(" and d.applyserialno = ?");
					System.out.println("sql:" + sql.toString());
					ps = sqlca.conn.prepareStatement(sql.toString());
					ps.setString(1, applySerialNo);
					rs = ps.executeQuery();
					// Each veto row adds its name plus ';', so two rows give 'A;B;' and no rows
					// leave the string empty.
					while (rs.next()) {
						ReasonName = ReasonName + DataConvert.toString((rs.getString("RefuseReasonName"))) + ";";
					}
					// Codes are cut to their first four characters and de-duplicated in first-seen
					// order: 'ABCD01@ABCD02@@EFGH9' splits into four entries, the empty one is
					// skipped, and the prefixes become ABCD and EFGH.
					for (int i = 0; i < reasonArray.length; i++) {
						reasoncode = reasonArray[i];
						// 提取需要查询部分的 Code 的前四位
						if(!"".equals(reasoncode)){
							reasoncode = reasoncode.substring(0, 4);
							if(!reason.contains(reasoncode)){
								reason.add(reasoncode);
							}
						}
					}
					// 根据前四位进行查询 ReasonName
					for (String REASONCODE : reason) {
						// Each prefix is looked up as itemno under codeno 'NewReject' among in-use
						// rows, and matching names are appended after the veto names in the same
						// 'name;' form.
						sql = new StringBuffer();
						sql.append(" select itemname ");
						sql.append(" FROM code_library ");
						sql.append(" WHERE codeno = 'NewReject' and IsInuse = '1' and " +
								" itemno=?");
						System.out.println("sql:" + sql.toString());
						ps = sqlca.conn.prepareStatement(sql.toString());
						ps.setString(1, REASONCODE);
						rs = ps.executeQuery();
						while(rs.next()){
							ReasonName = ReasonName + DataConvert.toString((rs.getString("itemname"))) + ";";
						}
					}
			}
			
			// This check type runs only the veto query, with no prefix lookup.
			if("checkReasonxt".equals(checkType)){
				sql = new StringBuffer();
				// 查询系统否决的拒绝原因名称
				sql.append("select distinct r.ReasonCode as RefuseReasonCode,");
				sql.append(" getItemName('RefuseReasonCode', r.reasoncode) RefuseReasonName");
				sql.append(" from decisionresponse d,ruledecision r where d.serialno = r.decisionresponseserialno");
				sql.append(" and d.isrecent = '1' and d.issysveto = '1' ");
				sql.append(" and d.applyserialno = ?");
				System.out.println("sql:" + sql.toString());
				ps = sqlca.conn.prepareStatement(sql.toString());
				ps.setString(1, applySerialNo);
				rs = ps.executeQuery();
				while (rs.next()) {
					ReasonName = ReasonName + DataConvert.toString((rs.getString("RefuseReasonName"))) + ";";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return ReasonName;

	}
	
	/**
	 * 根据参数，获取调查开始&结束时间
	 * @param customerName 客户名称
	 * @param certId 客户证件号码
	 * @param mobiletel 客户手机
	 * @return
	 */
	public List<Object> selectinvestigateDateTime(String customerName,String certId,String mobiletel) {
		Transaction sqlca = null;
		StringBuffer sb = null;
		List<Object> list0 = new ArrayList<Object>();
		List<String> params = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			sqlca = StringTools.getSqlca();
			sb = new StringBuffer();
			sb.append("select ft.begintime as investigateStartTime,ft.endtime as investigateEndTime from flow_task ft, fieldsurvey_info fi,aheadwill_info ai where ft.objecttype = 'FieDsurveyType' ")
				.append("and ft.objectNo = fi.serialno and fi.relativeserialno = ai.serialno and ft.phaseno = '0020' ");
			// A condition and its parameter are added together for each argument that is not the
			// empty string, keeping placeholders and params in step. With name 'A', empty certId
			// and phone 'M', the SQL gets two placeholders bound to 'A' then 'M'; with all three
			// empty, no applicant filter applies.
			if(!"".equals(customerName)){
				sb.append(" and ai.customername=?");
				params.add(customerName);
			}
			if(!"".equals(certId)){
				sb.append(" and ai.certid=?");
				params.add(certId);
			}
			if(!"".equals(mobiletel)){
				sb.append(" and ai.mobiletelephone=?");
				params.add(mobiletel);
			}
			System.out.println("sql:" + sb.toString());
			ps = sqlca.conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			rs = ps.executeQuery();
			// Each row becomes its own map keyed investigateStartTime and investigateEndTime, so
			// several matching tasks give several entries and none gives an empty list.
			while (rs.next()) {
				Map<String, String> map0 = new HashMap<String, String>();
				map0.put("investigateStartTime", DataConvert.toString(rs.getString("investigateStartTime")));
				map0.put("investigateEndTime", DataConvert.toString(rs.getString("investigateEndTime")));
				list0.add(map0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				if(sqlca != null){
					sqlca.disConnect();
				}
			} catch (Exception e2) {
				System.out.println("对象关闭失败 ");
				e2.printStackTrace();
			}
		}
		return list0;
	}
}
