/*
 * Sends a workflow notification mail whose recipients, subject and body depend on the object type
 * and flow phase passed in as attributes. The run method picks a branch by type and phase and
 * queries the database through the supplied transaction for recipients and detail text. It fills
 * one map with Subject, Description, toList and sometimes ccList, hands it to MailSend, and
 * returns the mailSend result; any exception turns that into "false". Some branches return early:
 * "false" when the business record is missing, "" when no handling user is found. All SQL is built
 * by concatenation, and each inserted value goes through escapeSql.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.mail.MailSend;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * <p>
 * 功能描述：邮件提醒
 * </p>
 */
public class MailAction extends Bizlet {

	/**
	 * Builds and sends one mail per call. Each recipient list is a run of addresses with a
	 * trailing comma, made by adding the mail domain suffix to each user ID. When no type or phase
	 * matches, paraMap stays empty and is still passed to MailSend.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" })
	public Object run(Transaction Sqlca) throws Exception {
		// 输入参数
		String sObjectType = (String) this.getAttribute("ObjectType"); //申请类型
		String sObjectNo = (String) this.getAttribute("ObjectNo"); //申请流水号
		String sPhaseNo = (String) this.getAttribute("PhaseNo"); //流程阶段
		String sUserID = (String) this.getAttribute("UserID"); //发起用户
		String sRoleID = (String) this.getAttribute("RoleID"); //发起用户角色
		String sOrgID = (String) this.getAttribute("OrgID"); //发起用户机构
		// Only these four attributes get an empty-string default; sObjectType must be non-null for
		// the equals chain below, and the role and org feed the recipient queries.
		if (sObjectType == null) sObjectType = "";
		if (sUserID == null) sUserID = "";
		if (sRoleID == null) sRoleID = "";
		if (sOrgID == null) sOrgID = "";
		String retValue = "";
		System.out.println("sObjectNo=" + sObjectNo + "&sPhaseNo=" + sPhaseNo + "&sUserID" + sUserID + "&sRoleID=" + sRoleID + "&sOrgID="
				+ sOrgID);
		try {
			HashMap paraMap = new HashMap();
			//信贷
			if (sObjectType.equals("CBCreditApply")) {
				//获取申请机构
				String sOperateOrgID = Sqlca.getString(" select OperateOrgID from BUSINESS_APPLY where SerialNo = '" + escapeSql(sObjectNo) + "' ");
				// A null org becomes empty so it can still be placed in the SQL text below.
				if (sOperateOrgID == null) sOperateOrgID = "";
				StringBuffer sToUsers = new StringBuffer();
				//获取申请机构下该角色的所有用户
				ASResultSet rsTmp = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '" + escapeSql(sRoleID) + "' and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"
						+ escapeSql(sOperateOrgID) + "') ");
				// Collects every user holding the caller's role in any org listed under the
				// applying org in ORG_BELONG. The list is built for every credit phase, but only
				// phases 0025 and 0060 send to it.
				while (rsTmp.next()) {
					String sTempUserID = rsTmp.getString("UserID");
					// Null or blank IDs are skipped so no bare domain address enters the list;
					// rows "U1", "", "U2" give two addresses, each followed by a comma.
					if (sTempUserID != null && !sTempUserID.equals("")) sToUsers.append(sTempUserID + "@staff.example,");
				}
				rsTmp.close();
				System.out.println(sToUsers.toString());
				//面签审批通过阶段
				if (sPhaseNo.equals("PassApproveDDPA")) {//面签阶段
					// The sign-off mail goes to the pre-approver stored on the application, not to
					// the role list.
					ASResultSet asTmp = Sqlca.getASResultSet(" select BA.CustomerName,ba.preapproverid from BUSINESS_APPLY BA where BA.SerialNo = '" + escapeSql(sObjectNo) + "' ");
					//有申请记录才继续
					if (asTmp.next()) {
						paraMap.put("Subject", "面签任务到达提醒");
						paraMap.put("Description", "客户：" + asTmp.getString("CustomerName") + " 申请的贷款已经审批通过，申请编号:" + sObjectNo + "，请注意处理面签任务！<br>");
						paraMap.put("toList", asTmp.getString("preapproverid") + "@staff.example");
					} else {
						// Closed here because the return skips the close that follows the if/else.
						asTmp.close();
						return "false";
					}
					asTmp.close();
				} else if (sPhaseNo.equals("0020")) {//补件
					//获取客户经理
					ASResultSet asTmp = Sqlca.getASResultSet(" select BA.CustomerName,SM.WorkID from BUSINESS_APPLY BA,SALE_MANAGER SM where BA.SerialNo = '" + escapeSql(sObjectNo) + "' and BA.OperateUserID = SM.SerialNo ");
					//有客户经理才继续
					if (asTmp.next()) {
						String sCheckUpInfo = "";
						// Gathers check items with recheckresult '0', fromtype 0 or 1, and
						// wardtype 0 or null, each numbered by its row; rows "A" and "B" give
						// "1、A；2、B；".
						ASResultSet rsCheckup = Sqlca
								.getASResultSet(" select CheckContent from check_data  where objecttype='" + escapeSql(sObjectType) + "' and objectno = '" + escapeSql(sObjectNo) + "' "
										+ " and recheckresult='0' and fromtype in ('0','1') and (wardtype='0' or wardtype is null) ");
						while (rsCheckup.next()) {
							sCheckUpInfo += rsCheckup.getRow() + "、" + rsCheckup.getString(1) + "；";
						}
						rsCheckup.close();
						paraMap.put("Subject", "补件任务通知");
						paraMap.put("Description", "您的客户：" + asTmp.getString("CustomerName") + "，申请的贷款经审核需补充:" + sCheckUpInfo + "！<br>");
						paraMap.put("toList", asTmp.getString("WorkID") + "@staff.example");
					} else {
						asTmp.close();
						return "false";
					}
					asTmp.close();
				} else if (sPhaseNo.equals("0025")) {//现场调查
					paraMap.put("Subject", "现场调查任务通知");
					paraMap.put("Description", "您的权限内新产生一笔零售信贷现场调查任务，请及时处理！<br>");
					paraMap.put("toList", sToUsers.toString());
				} else if (sPhaseNo.equals("0080")) {//专家审批
					// split(" ")[0] keeps the first space-separated token of the UserID attribute,
					// so "U7 X" becomes U7 plus the domain; an empty attribute gives an empty
					// local part.
					System.out.println(sUserID.split(" ")[0] + "@staff.example");
					paraMap.put("Subject", "专家审批任务通知");
					paraMap.put("Description", "您名下新产生一笔零售信贷专家审批任务，请及时处理！<br>");
					paraMap.put("toList", sUserID.split(" ")[0] + "@staff.example");
				} else if (sPhaseNo.equals("0050")) {//审计退回
					//获取该阶段最近的处理用户
					String sUserID1 = Sqlca
							.getString(" select UserID from FLOW_TASK where ObjectNo = '" + escapeSql(sObjectNo) + "' and ObjectType = '" + escapeSql(sObjectType) + "' and PhaseNo = '" + escapeSql(sPhaseNo) + "' order by BeginTime desc  ");
					//有处理用户才继续
					if (sUserID1 == null || sUserID1.equals("")) {
						return "";
					}
					paraMap.put("Subject", "审计退回任务通知");
					paraMap.put("Description", "新产生一笔审计退回任务，请及时处理！<br>");
					paraMap.put("toList", sUserID1 + "@staff.example");
				} else if (sPhaseNo.equals("0060")) {//合同审核
					paraMap.put("Subject", "合同审核任务产生");
					paraMap.put("Description", "零售信贷管理系统中新产生一笔待审核任务，请及时处理。<br>");
					paraMap.put("toList", sToUsers.toString());
				} else if (sPhaseNo.equals("0040")) { //零售风险征信任务
					StringBuffer sToUsers1 = new StringBuffer();
					//找到三级机构（ORGLEVEL=3）
					String hqOrg = "";
					// Finds the level-3 org that ORG_BELONG links to the applying org. Its name
					// goes into the body, and its ORG_BELONG entries decide which A06 users are
					// notified.
					String sCheckOrgID = "SELECT OB.ORGID FROM ORG_INFO OI,ORG_BELONG OB WHERE OB.BELONGORGID='" + escapeSql(sOperateOrgID) + "' AND OI.ORGLEVEL='3' AND OI.ORGID=OB.ORGID";
					hqOrg = Sqlca.getString(sCheckOrgID);
					if (hqOrg == null) {
						hqOrg = "";
					}
					// Each detail comes from its own single-value lookup, and the business type is
					// rendered in SQL by getBusinessName.
					String customername = Sqlca.getString("select customername from customer_info where customerid=(select customerid from business_apply where serialno='" + escapeSql(sObjectNo) + "')");
					String businessSum = Sqlca.getString("select businessSum from business_apply where serialno='" + escapeSql(sObjectNo) + "'");
					String loanTerm = Sqlca.getString("select loanTerm from business_apply where serialno='" + escapeSql(sObjectNo) + "'");
					String orgname = Sqlca.getString("select orgname from org_info where orgid='" + escapeSql(hqOrg) + "'");
					String businessType = Sqlca.getString("select getBusinessName(businessType) as businessType" + " from business_apply where serialno='" + escapeSql(sObjectNo) + "'");
					// Unlike the shared list above, these recipients hold the fixed role A06 in
					// orgs found from hqOrg, whatever the caller's role is.
					ASResultSet asResultSet = Sqlca.getASResultSet("select distinct UI.UserID from USER_INFO UI,USER_ROLE UR"
							+ " where UI.UserID = UR.UserID and UR.RoleID = 'A06' and UI.BELONGORG IN (SELECT OB.Belongorgid"
							+ " FROM ORG_BELONG OB WHERE OB.ORGID='" + escapeSql(hqOrg) + "') ");
					while (asResultSet.next()) {
						String sTempUserID = asResultSet.getString("UserID");
						if (sTempUserID != null && !sTempUserID.equals("")) sToUsers1.append(sTempUserID + "@staff.example,");
					}
					asResultSet.close();
					paraMap.put("Subject", "零售风险征信任务");
					// With org "B1", customer "C", term "12" and sum "5000", the body reads
					// "...一笔B1的C客户12个月5000金额的..." followed by the type name.
					paraMap.put("Description", "零售信贷管理系统中新产生一笔" + orgname + "的" + customername + "客户" + loanTerm + "个月" + businessSum + "金额的" + businessType
							+ "零售风险征信任务，请及时处理。<br>");
					paraMap.put("toList", sToUsers1.toString());
					System.out.println("零售风险征信任务-----------------" + sToUsers1.toString());
				} else if (sPhaseNo.equals("0070")) { //零售贷款高级审批任务
					paraMap.put("Subject", "零售贷款高级审批任务");
					paraMap.put("Description", "零售信贷管理系统中新产生一笔高级审批任务，请及时处理。<br>");
					paraMap.put("toList", sUserID.split(" ")[0] + "@staff.example");
					System.out.println("零售贷款高级审批任务--------------" + sUserID.split(" ")[0] + "@staff.example");
				}
			} else if (sObjectType.equals("CBContractApply")) {//合同相关
			} else if (sObjectType.equals("ElectronicContract")) { //电子合同相关
				if (sPhaseNo.equals("0010")) { //独立合同法律审查
					StringBuffer sToUsers = new StringBuffer();
					//获取该角色的所有用户
					ASResultSet rsTmp = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '" + escapeSql(sRoleID) + "' ");
					while (rsTmp.next()) {
						String sTempUserID = rsTmp.getString("UserID");
						if (sTempUserID != null && !sTempUserID.equals("")) sToUsers.append(sTempUserID + "@staff.example,");
					}
					rsTmp.close();
					System.out.println(sToUsers.toString());
					paraMap.put("Subject", "独立合同法律审查任务通知");
					paraMap.put("Description", "新产生一笔独立合同法律审查任务，请及时处理！<br>");
					paraMap.put("toList", sToUsers.toString());
				}
			} else if (sObjectType.equals("CBPutOutApply")) {//出账相关
				if (sPhaseNo.equals("0930")) { //出账审计退回
					String sUserID1 = Sqlca
							.getString(" select UserID from FLOW_TASK where ObjectNo = '" + escapeSql(sObjectNo) + "' and ObjectType = '" + escapeSql(sObjectType) + "' and PhaseNo = '" + escapeSql(sPhaseNo) + "' order by BeginTime desc  ");
					//有处理用户才继续
					if (sUserID1 == null || sUserID1.equals("")) {
						return "";
					}
					paraMap.put("Subject", "出账审计退回任务通知");
					paraMap.put("Description", "新产生一笔出账审计退回任务，请及时处理！<br>");
					paraMap.put("toList", sUserID1 + "@staff.example");
				} else if (sPhaseNo.equals("0950")) { //出账额度调整
					// Recipients come from orgs under the caller's OrgID attribute rather than
					// under an application's org, and the list is built as a String instead of a
					// buffer.
					ASResultSet rsCriLvl = Sqlca.getASResultSet(" select UI.UserID from USER_INFO UI,USER_ROLE UR where UR.UserID = UI.UserID "
							+ " and UR.RoleID = '" + escapeSql(sRoleID) + "' and UI.Belongorg in ( " + " select OrgID from ORG_BELONG where BelongOrgID='" + escapeSql(sOrgID) + "')");
					String sUserIDs = "";
					while (rsCriLvl.next()) {
						String sTempUserID = rsCriLvl.getString("UserID");
						if (sTempUserID != null && !sTempUserID.equals("")) sUserIDs = sUserIDs + sTempUserID + "@staff.example,";
					}
					rsCriLvl.close();
					paraMap.put("toList", sUserIDs);
					paraMap.put("Subject", "额度异常调整");
					paraMap.put("Description", "零售信贷管理系统中新产生一笔额度异常任务，请及时处理。<br>");
				} else if (sPhaseNo.equals("0020")) {
					//获取客户经理
					ASResultSet asTmp = Sqlca.getASResultSet(" select BC.CustomerName,SM.WorkID from BUSINESS_CONTRACT BC,SALE_MANAGER SM where BC.SerialNo in(select ContractSerialNo from BUSINESS_PUTOUT where SerialNo = '" + escapeSql(sObjectNo)
							+ "') and BC.OperateUserID = SM.SerialNo ");
					//有客户经理才继续
					if (asTmp.next()) {
						// The supplement notes are CHECKUP_INFO rows whose TaskNo equals the OrgID
						// attribute, each numbered by row position and ended with <br>.
						ASResultSet iTemp = Sqlca.getASResultSet(" select EventDescribe from CHECKUP_INFO  where objecttype='" + escapeSql(sObjectType) + "' and objectno = '" + escapeSql(sObjectNo) + "' and TaskNo = '" + escapeSql(sOrgID)
								+ "' ");
						String sCheckupText = "";
						while (iTemp.next()) {
							sCheckupText += String.valueOf(iTemp.getRow()) + "、" + iTemp.getString("EventDescribe") + "<br>";
						}
						iTemp.close();
						paraMap.put("Subject", "出账补件任务通知");
						paraMap.put("Description", "您的客户：" + asTmp.getString("CustomerName") + "，申请的贷款经审核需补充:" + sCheckupText + "！<br>");
						paraMap.put("toList", asTmp.getString("WorkID") + "@staff.example");
					} else {
						asTmp.close();
						return "false";
					}
					asTmp.close();
				}
			} else if (sObjectType.equals("SWPutOutApply")) { //小微出账相关
				if (sPhaseNo.equals("0020")) {//出账补件
					// One query gathers every display field, with type and term-unit names
					// rendered in SQL and the operator resolved through SALE_MANAGER with NVL.
					ASResultSet rs = Sqlca.getASResultSet("SELECT CUSTOMERNAME,GETBUSINESSNAME(BUSINESSTYPE) AS BUSINESSTYPENAME,BUSINESSSUM,LOANTERM,GETITEMNAME('TermUnit',LOANTERMFLAG) AS LOANTERMFLAG,"
							+ "(SELECT NVL(WORKID,OPERATEUSERID) FROM SALE_MANAGER WHERE SERIALNO = OPERATEUSERID) AS OPERATEUSERID" + " FROM BUSINESS_PUTOUT WHERE SERIALNO = '" + escapeSql(sObjectNo) + "'");
					//有出账记录才继续
					if (rs.next()) {
						String sCustomerName = DataConvert.toString(rs.getString("CUSTOMERNAME"));
						String sBusinessTypeName = DataConvert.toString(rs.getString("BUSINESSTYPENAME"));
						// toMoney formats the sum for display, and the loan term is read as an int
						// before it is turned into text.
						String sBusinessSum = DataConvert.toMoney(rs.getDouble("BUSINESSSUM"));
						String sLoanTerm = String.valueOf(rs.getInt("LOANTERM"));
						String sLoanTermFlag = DataConvert.toString(rs.getString("LOANTERMFLAG"));
						String sOperateUserID = DataConvert.toString(rs.getString("OPERATEUSERID"));
						String sTempUserID = "";
						String sTempUserName = "";
						// Max(Serialno) picks this object's latest flow task. Its user is named in
						// the body as the one who returned it and is copied on the mail.
						ASResultSet asTmp = Sqlca.getASResultSet("Select UserID,UserName From Flow_Task Where Serialno = (Select Max(Serialno) From Flow_Task Where Objectno = '" + escapeSql(sObjectNo)
								+ "' And Objecttype = '" + escapeSql(sObjectType) + "')");
						if (asTmp.next()) {
							sTempUserID = DataConvert.toString(asTmp.getString("UserID"));
							sTempUserName = DataConvert.toString(asTmp.getString("UserName"));
						}
						asTmp.close();
						// Without a returning user no mail is built, and "" is returned.
						if (sTempUserID == null || sTempUserID.equals("")) {
							return "";
						}
						paraMap.put("Subject", "小微出账补件任务通知");
						paraMap.put("Description", "您申请的【" + sCustomerName + "】【" + sBusinessTypeName + "】" + "【" + sBusinessSum + " 元】【" + sLoanTerm + " " + sLoanTermFlag + "】的业务被【"
								+ sTempUserName + "】退回要求出账补件，请及时处理。<br>");
						paraMap.put("toList", sOperateUserID + "@staff.example");
						paraMap.put("ccList", sTempUserID + "@staff.example");
					}
					// If no putout row exists, paraMap stays empty and the send below still runs.
					rs.close();
				}
			} else if ("CBRateApply".equals(sObjectType)) {//利率变更
				//获取申请机构
				String sInputOrgID = Sqlca.getString(" select InputOrgID from RATEM_BATCH where BatchNo = '" + escapeSql(sObjectNo) + "' ");
				if (sInputOrgID == null) sInputOrgID = "";
				StringBuffer sToUsers = new StringBuffer();
				//获取申请机构下该角色的所有用户
				ASResultSet rsTmp = Sqlca.getASResultSet(" select distinct UI.UserID from USER_INFO UI,USER_ROLE UR where UI.UserID = UR.UserID and UR.RoleID = '" + escapeSql(sRoleID) + "' and UI.BelongOrg in(select OrgID from ORG_BELONG where BelongOrgID = '"
						+ escapeSql(sInputOrgID) + "') ");
				while (rsTmp.next()) {
					String sTempUserID = rsTmp.getString("UserID");
					if (sTempUserID != null && !sTempUserID.equals("")) sToUsers.append(sTempUserID + "@staff.example,");
				}
				rsTmp.close();
				// The recipient list is built for any phase, but only phase 0050 fills the map.
				if ("0050".equals(sPhaseNo)) {//利率审批
					paraMap.put("Subject", "利率审批通知");
					paraMap.put("Description", "您的权限内新产生一笔利率复核任务，请及时处理！<br>");
					paraMap.put("toList", sToUsers.toString());
					System.out.println(sToUsers.toString());
				}
			}
			// Every path that does not return early reaches here, including unmatched types whose
			// map is empty.
			MailSend ms = new MailSend(paraMap);
			retValue = ms.mailSend();
		} catch (Exception e) {
			// A failure in any query or in sending is printed and reported as "false", the same
			// value a missing record gives.
			e.printStackTrace();
			retValue = "false";
		}
		return retValue;
	}

	/**
	 * Doubles every single quote so it is read as a literal character inside a quoted SQL string;
	 * "O'Neil" becomes "O''Neil", and null is returned unchanged.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}
