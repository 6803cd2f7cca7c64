/*
 * Creates a field-survey record for a loan application and places it in the survey workflow at
 * distribution phase 0010. run reads a score, the applicant's details and the product parameters
 * for the business type and organization. It then writes one FIELDSURVEY_INFO, one FLOW_OBJECT and
 * one FLOW_TASK row, all sharing the new survey serial number. In Auto mode this happens only when
 * the threshold checks pass; in Manual mode it always happens.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.HashMap;

/**
 * @description 按调查类型（自动/手动）生成现场调查记录并加载调查工作流
 */
public class InsertSceneInevs extends Bizlet {

	/**
	 * Returns "Error" only when no product parameters exist. Otherwise it returns "Success", even
	 * when no survey is created: SITESUM is missing, the checks fail, or Type is neither Auto nor
	 * Manual.
	 */
	public Object run(Transaction Sqlca) throws Exception{
		String sObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));// 输入要素：对象编号
		String sType = DataConvert.toString((String) this.getAttribute("Type"));// 调查类型：自动调查
																				// 手动调查
		if (sType == null || "".equals(sType))
			sType = "Auto";
		String sEmployeeType = "";// 客户类型
		String sBusinessType = "";// 业务品种
		double dBusinessSum = 0.0;// 申请金额
		String sOrgID = "";// 经办机构
		String sCertID = "";// 证件号
		String sCustomerName = "";// 客户名称
		double dSiteSum = 0.0; // 现场调查金额
		double dPFKScore = 0;
		// --获取风快得分
		ASResultSet rsTemp2 = Sqlca
				.getASResultSet("select xrq.pfkscore from xyd_rate_query_record xrq where  xrq.ObjectNo = '"
						+ escapeSql(sObjectNo) + "'");
		// With no rate query record the score stays 0, which is below 400, so the score condition
		// by itself never blocks an Auto survey.
		if (rsTemp2.next())
			dPFKScore = rsTemp2.getDouble("pfkscore");
		rsTemp2.close();

		// --获取描述信息
		ASResultSet rsTemp = Sqlca
				.getASResultSet("select II.EmployeeType,II.CertID,BA.BusinessSum,BA.BusinessType,BA.OperateOrgid,BA.CustomerName "
						+ " from Business_Apply BA,Ind_Info II where BA.CustomerID = II.CustomerID and BA.SerialNo = '"+ escapeSql(sObjectNo) + "'");
		// With no matching application every field keeps its empty default and the sum stays 0.0,
		// and the Auto check then compares 0.0 with the threshold.
		if (rsTemp.next()) {
			sEmployeeType = rsTemp.getString("EmployeeType");
			dBusinessSum = rsTemp.getDouble("BusinessSum");
			sBusinessType = rsTemp.getString("BusinessType");
			sOrgID = rsTemp.getString("OperateOrgid");
			sCertID = rsTemp.getString("CertID");
			sCustomerName = rsTemp.getString("CustomerName");
			if (sEmployeeType == null) sEmployeeType = "";
			if (sBusinessType == null) sBusinessType = "";
			if (sOrgID == null) sOrgID = "";
			if (sCertID == null) sCertID = "";
			if (sCustomerName == null) sCustomerName = "";
		}
		rsTemp.close();	
		//从产品参数表中获取该业务品种及机构的核算参数
		HashMap hRelationProduct = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, sOrgID);
		// This check comes before the mode branch, so a Manual request also returns "Error" and
		// writes nothing when the type and organization have no parameters.
		if(hRelationProduct == null) {
			System.out.println("产品中未定义该机构及分行的核算参数!");
			return "Error";
		}
		if ("Auto".equals(sType)) {
			if(hRelationProduct.get("SITESUM") != null) {
				dSiteSum = Double.valueOf(hRelationProduct.get("SITESUM").toString());
				System.out.println("自雇客户金额下限："+String.valueOf(dSiteSum));
				// 客户类型为010、申请金额大于配置金额且风快评分低于400时，发起现场调查
				if ("010".equals(sEmployeeType)) {
					// Both comparisons are strict. With SITESUM 50000, a sum of 80000 and a score
					// of 350, a survey is created; a sum of exactly 50000 or a score of exactly
					// 400 skips it.
					if (dBusinessSum > dSiteSum && dPFKScore < 400) {
						// Serials are drawn before the inserts because sSerialNo2 also becomes the
						// ObjectNo of the FLOW_OBJECT and FLOW_TASK rows, linking them to the
						// survey.
						String sSerialNo1 = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
						String sSerialNo2 = DBFunction.getSerialNo("FIELDSURVEY_INFO",	"SerialNo", Sqlca);
						String SURveryDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
						// The business date from PLOAN_SETUP, joined with the current time, stamps
						// the record and both workflow begin times.
						String SurvEryDateTime = SURveryDate + " "+ StringFunction.getNow();
						Sqlca.executeSQL("Insert Into FIELDSURVEY_INFO(SerialNo,RelativeSerialNo,CertID,CustomerName,InputDate,Flag,Type) "
								+ " Values('" + sSerialNo2 + "','" + escapeSql(sObjectNo) + "','" + escapeSql(sCertID) + "','" + escapeSql(sCustomerName)+ "','"+ SurvEryDateTime + "','0','" + escapeSql(sType) + "')");
						// 工作流节点加载，调查任务进入工作流
						Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,"
								+ "FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,"
								+ "CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
								+ " values ('"+ "FieDsurveyType" + "','" + sSerialNo2 + "','0100','FieDsurveyApply',"
								+ "'CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','','','OPS','','',"
								+ " '"+ SurvEryDateTime + "','OPS','','','') ");
						Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,"
										+ "FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
										+ " values ('" + sSerialNo1 + "','FieDsurveyType','" + sSerialNo2 + "','0100',"
										+ "'FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发',"
										+ "'','OPS','','','" + SurvEryDateTime + "' )");

					}
				}
			}
		} // 手动调查
		else if ("Manual".equals(sType)) {
			// Manual mode skips the customer-type, sum and score checks and writes the same three
			// rows, so only the stored Type column distinguishes the modes.
			String SerialNo1 = DBFunction.getSerialNo("FLOW_TASK", "SerialNo",Sqlca);
			String SerialNo2 = DBFunction.getSerialNo("FIELDSURVEY_INFO", "SerialNo", Sqlca);
			String SURveryDate = Sqlca.getString("SELECT CURDEDUCTDATE FROM PLOAN_SETUP");
			String SurvEryDateTime = SURveryDate + " " + StringFunction.getNow();
			Sqlca.executeSQL("Insert Into FIELDSURVEY_INFO(SerialNo,RelativeSerialNo,CertID,CustomerName,InputDate,Flag,Type) "
					+ " Values('" + SerialNo2 + "','"+ escapeSql(sObjectNo) + "','" + escapeSql(sCertID) + "','"+ escapeSql(sCustomerName)+ "','"+ SurvEryDateTime + "','0','" + escapeSql(sType) + "')");
			// 工作流节点加载，调查任务进入工作流
			Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "
							+ " values ('"+ "FieDsurveyType" + "','" + SerialNo2 + "','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','','','OPS','','',"
							+ " '" + SurvEryDateTime + "','OPS','','','') ");
			Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "
							+ " values ('"+ SerialNo1 + "','FieDsurveyType','" + SerialNo2+ "','0100','FieDsurveyApply','CBFieDsurveyFlow','现场调查流程','0010','现场调查分发','','OPS','','','"+ SurvEryDateTime + "' )");
		}
		return "Success";
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null is returned
	 * as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
