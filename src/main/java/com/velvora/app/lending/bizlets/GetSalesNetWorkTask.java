/*
 * Finds the user's open task at a given flow phase for the credit application of the customer with
 * a given certificate ID. It first looks up the user's BelongOrg, then queries tasks whose
 * application department lies in that org's subtree. It returns the fields joined by "@", or an
 * empty string when no object number is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetSalesNetWorkTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sCertId = (String) this.getAttribute("CertId");
		String sUserId = (String) this.getAttribute("UserId");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		if (sCertId == null)
			sCertId = "";
		if (sUserId == null)
			sUserId = "";
		// Without a PhaseNo attribute, the search looks in phase "0040".
		if (sPhaseNo == null)
			sPhaseNo = "0040";

		String sSql = "";
		String sReturn = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			List<Object> ParamValueList = new ArrayList<Object>();

			ParamValueList.add(sUserId);
			List<Map<String, Object>> UserInfoList = FlowPAMethod.getHashMapFromTable("select BelongOrg from User_Info where UserId = ?", ParamValueList, Sqlca.getConnection());
			// If the user does not exist, get(0) on an empty list throws, and the exception is
			// rethrown after the rollback in finally.
			Map<String, Object> UserInfoMap = UserInfoList.get(0);

			// Column keys are looked up in upper case, so the map is expected to hold upper-cased
			// column names.
			String sBelongOrg = (String) UserInfoMap.get("BelongOrg".toUpperCase());
			if (sBelongOrg == null)
				sBelongOrg = "";

			sSql = " select FT.ObjectType as ObjectType, BA.SerialNo as ObjectNo, FT.SerialNo as SerialNo, FT.PhaseNo as PhaseNo, BA.CustomerId as CustomerId "
					+ "from Business_Apply BA, Flow_Task FT, Ind_Info II "
					+ " where FT.ObjectNo = BA.SerialNo and FT.ObjectType = ? and II.CustomerId = BA.CustomerId and FT.EndTime is null and FT.UserId = ? and FT.PhaseNo = ? "
					+ " and (FT.Untreadflag ='1' or FT.Untreadflag is null) and (FT.DealFlag = '0' or FT.DealFlag is null) "
					+ "and exists(select 1 from Org_Info OI where OI.OrgId = BA.Appointed_Dept Connect by Prior OI.OrgId = OI.RelativeOrgId Start With OI.OrgId in (?)) "
					+ "and II.CertId = ?";
			System.out.println(sSql);
			// The list is emptied and reused; the order of the adds must match the order of the
			// five placeholders.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add("PACBCreditApply");
			ParamValueList.add(sUserId);
			ParamValueList.add(sPhaseNo);
			ParamValueList.add(sBelongOrg);
			ParamValueList.add(sCertId);

			List<Map<String, Object>> FlowTaskList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
			// Only the first matching task is used; an empty result throws here.
			Map<String, Object> FlowTaskMap = FlowTaskList.get(0);

			String sObjectType = (String) FlowTaskMap.get("ObjectType".toUpperCase());
			String sObjectNo = (String) FlowTaskMap.get("ObjectNo".toUpperCase());
			String sSerialNo = (String) FlowTaskMap.get("SerialNo".toUpperCase());
			String sCustomerId = (String) FlowTaskMap.get("CustomerId".toUpperCase());

			if (sObjectType == null)
				sObjectType = "";
			if (sObjectNo == null)
				sObjectNo = "";
			if (sSerialNo == null)
				sSerialNo = "";
			if (sCustomerId == null)
				sCustomerId = "";

			if ("".equals(sObjectNo)) {
				sReturn = "";
			} else {
				// For example, "PACBCreditApply@A1@T1@0040@C1", with PhaseNo taken from the input
				// rather than the row.
				sReturn = sObjectType + "@" + sObjectNo + "@" + sSerialNo
						+ "@" + sPhaseNo + "@" + sCustomerId;
			}
		} catch (Exception e) {
			sReturn = e.getMessage();
			e.printStackTrace();
			throw e;
		} finally {
			// Commits only when the result is exactly "true"; any other result, including a
			// failure, rolls back.
			if (("true").equals(sReturn)) {
				Sqlca.commit();
			} else {
				Sqlca.rollback();
			}
			if (rs == null) {
				rs = null;
			}
			if (pstmt == null) {
				pstmt = null;
			}
		}

		return sReturn;
	}
}
