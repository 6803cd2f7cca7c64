/*
 * Builds the working data for one credit-approval workflow task scene and returns it as an
 * ASValuePool keyed by role. run starts from the TaskNo attribute and loads the FLOW_TASK row.
 * That row's object number, object type, flow and phase then drive the lookups for the apply,
 * analyst, flow object, opinion, flow model and customer rows. The customer type decides which
 * individual and enterprise records are loaded and which customer ID the MemoryCalculate calls
 * use. Derived flags are written back onto the task object FI, and pledge, rule and end-date
 * values go into a Calculated unit, so later steps depend on values set by earlier ones.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 授信流程场景初始化
 *
 */
public class InitMemoryOfSWCreditWF extends com.velvora.biz.bizlet.Bizlet
{
	/**
	 * 业务项目相关功能初始化
	 */
	public Object run(Transaction Sqlca) throws Exception{

		ASValuePool InitMemoryData = new com.velvora.are.util.ASValuePool();
		ScriptObject FI = null;
		ScriptObject FM = null;
		
		//初始化场景所需要的参数
		String sTaskNo = com.velvora.are.util.DataConvert.toString((String)this.getAttribute("TaskNo"));
		// CurUserID is not checked here; it is only passed on to the approval helpers further
		// down.
		String sCurUserID = com.velvora.are.util.DataConvert.toString((String)this.getAttribute("CurUserID"));
		// DataConvert.toString runs before this check, so both a missing attribute and an empty
		// string stop the scene here, before any query is issued.
		if(sTaskNo == null || "".equals(sTaskNo)) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		String sSql = "";
		// The deduct date is read once from ploan_setup and is only used as the last argument to
		// getFlowApprovePa.
		String sCurDeductDate = Sqlca.getString("SELECT curdeductdate from ploan_setup"); // 贷款扣息日
		StringBuffer sbSql = new StringBuffer();

		//获取当前任务
		String sFlowSerialno = " select * from FLOW_TASK where serialno = '" + quoteLiteral(sTaskNo) + "'";
		// The task number is passed through quoteLiteral, which doubles any quote inside it, e.g.
		// A'1 becomes A''1, so it stays inside the SQL literal.
		FI = InitMemoryUnit.creditASValuePool(Sqlca, sFlowSerialno,true);
		String sObjectNo = com.velvora.are.util.DataConvert.toString((String)FI.getAttribute("OBJECTNO"));//对象编号
		String sObjectType = com.velvora.are.util.DataConvert.toString((String)FI.getAttribute("OBJECTTYPE"));//对象类型
		String sFlowNoTemp = com.velvora.are.util.DataConvert.toString((String)FI.getAttribute("FLOWNO"));//操作流程编号
		String sPhaseNoTemp = com.velvora.are.util.DataConvert.toString((String)FI.getAttribute("PHASENO"));//阶段号码
		
		//统计当前阶段之后的审批任务数（不含0020阶段）
		sbSql.append(" select count(*) from flow_task ")
		.append(" where objectNo = '").append(sObjectNo).append("' ")
		.append(" and ObjectType = '").append(sObjectType).append("' ")
		.append(" and PhaseNo > '").append(sPhaseNoTemp).append("' ")
		.append(" and PhaseNo <> '0020' ");
		// FLOWCHECK counts this object's tasks whose PhaseNo sorts after the current one as text,
		// excluding 0020; with current phase 0010 and tasks at 0020 and 0030 the count is 1,
		// stored as a string.
		FI.setAttribute("FLOWCHECK", com.velvora.are.util.DataConvert.toString(Sqlca.getString(sbSql.toString())));
		
		// The apply row is keyed by the task's object number; its CUSTOMERID, BUSINESSTYPE and
		// LOANTERM feed the later customer, rule and end-date steps.
		ScriptObject BusinessApply = InitMemoryUnit.creditASValuePool(Sqlca, " select * from BUSINESS_APPLY where serialno = '"+sObjectNo+"'",true);
		InitMemoryData.setAttribute("Apply", BusinessApply);
		
		
		double singleCount = 0;
		ScriptObject AnalystInfo = null;
		sSql = " select * from analyst_info where objectno = '" + sObjectNo + "' and objecttype = 'SWCreditApply'";
		// AnalystInfo is published only when exactly one matching row exists; zero or several rows
		// leave the key absent, so readers must handle it missing.
		singleCount = Sqlca.getDouble("select count(*) from analyst_info where objectno = '" + sObjectNo + "' and objecttype = 'SWCreditApply'");
		if(singleCount == 1){
			AnalystInfo = InitMemoryUnit.creditASValuePool(Sqlca, sSql,true);
			InitMemoryData.setAttribute("AnalystInfo", AnalystInfo);
		}
		
		ScriptObject FlowObject = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OBJECT where objectNo = '"+sObjectNo+"' and ObjectType = '"+sObjectType+"'",true);
		InitMemoryData.setAttribute("FlowObject", FlowObject);
		
		// The opinion is looked up by the task serial number itself, not by the object number.
		ScriptObject FlowOpinion = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OPINION where SerialNo = '"+quoteLiteral(sTaskNo)+"'",false);
		InitMemoryData.setAttribute("FlowOpinion", FlowOpinion);
		
		//当前任务的环节模型，一般用于作为场景流转的条件
		sSql = "select * from FLOW_MODEL where FlowNo = '"+sFlowNoTemp+"' and PhaseNo='"+sPhaseNoTemp+"'";
		// FM is also kept in a local because its ATTRIBUTE9, ATTRIBUTE5 and PHASEATTRIBUTE are
		// read again for the approval and spot-check values.
		FM = InitMemoryUnit.creditASValuePool(Sqlca, sSql,true);
		InitMemoryData.setAttribute("FlowModel",FM);
		
		
		ScriptObject CustomerInfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from CUSTOMER_INFO where CustomerID = '"+com.velvora.are.util.DataConvert.toString((String)BusinessApply.getAttribute("CUSTOMERID"))+"'",true);
		InitMemoryData.setAttribute("CustomerInfo", CustomerInfo);
		
		//====================================处理信息初始化人车客=============================begin
		String sCustomerType = (String)CustomerInfo.getAttribute("CUSTOMERTYPE");
		String sCustomerID = "";
		// Only type codes 03, 04 and 05 load individual and enterprise records; any other type
		// leaves sCustomerID empty, and that empty ID is what MemoryCalculate receives.
		if ("03".equals(sCustomerType)) {// 如果申请人为个人
			//个人信息获取
			ScriptObject IndInfo = InitMemoryUnit.creditASValuePool(Sqlca,
					" select * from IND_INFO where CustomerID = '"
							+ com.velvora.are.util.DataConvert.toString((String) BusinessApply
									.getAttribute("CUSTOMERID")) + "'", false);
			InitMemoryData.setAttribute("IndInfo", IndInfo);

			sCustomerID = com.velvora.are.util.DataConvert.toString((String) BusinessApply
					.getAttribute("CUSTOMERID"));// 初始化后面的数据

			// 如果是个人，还要初始个一个空的企业信息（因为有些数据规则中有企业信息，导致个人性质企业数据模型取值错误）
			ScriptObject EntInfo = InitMemoryUnit.creditASValuePool(Sqlca,
					"select * from ENT_INFO where CustomerID = ' ' ", false);
			// The placeholder enterprise record gets fixed defaults, so rules that read enterprise
			// fields still find values for this customer type.
			EntInfo.setAttribute("INDUSTRYTYPE", "Z9999");
			EntInfo.setAttribute("CREDITMONTH", "0");
			EntInfo.setAttribute("SETUPMONTH", "0");
			EntInfo.setAttribute("EMPLOYEENUMBER", "0");
			InitMemoryData.setAttribute("EndInfo", EntInfo);
		} else if ("04".equals(sCustomerType)) {// 如果客户类型为企业法人，企业法人信息不需要转置。
			//个人信息获取
			ScriptObject IndInfo = InitMemoryUnit.creditASValuePool(Sqlca,
					" select * from IND_INFO where CustomerID = '"
							+ com.velvora.are.util.DataConvert.toString((String) BusinessApply
									.getAttribute("CUSTOMERID")) + "'", false);
			InitMemoryData.setAttribute("IndInfo", IndInfo);

			sCustomerID = com.velvora.are.util.DataConvert.toString((String) BusinessApply
					.getAttribute("CUSTOMERID"));// 初始化后面的数据

			// 获取关联（0602）的企业信息
			ScriptObject EntInfo = InitMemoryUnit.creditASValuePool(Sqlca,
					" select * from ENT_INFO where CustomerID in(select RelativeID from CUSTOMER_RELATIVE "
							+ "where CustomerID = '"
							+ com.velvora.are.util.DataConvert.toString((String) BusinessApply
									.getAttribute("CUSTOMERID"))
							+ "' and RelationShip = '0602')", false);
			InitMemoryData.setAttribute("EntInfo", EntInfo);

			String sSetupDate = (String) EntInfo.getAttribute("SETUPDATE");
			// When SETUPDATE is null or empty, 2999/12/31 is used instead, so getMonths always
			// receives a date to compare against the system business date.
			String iSetupDate = "2999/12/31";
			if (sSetupDate != null && !"".equals(sSetupDate))
				iSetupDate = sSetupDate;

			String sSetupMonth = String.valueOf(DateTools.getMonths(iSetupDate,
					com.velvora.account.sysconfig.SystemConfig
							.getBusinessDate(Sqlca.conn)));
			EntInfo.setAttribute("SETUPMONTH", sSetupMonth);

			String sBusinessDate = (String) EntInfo.getAttribute("CreditDate");
			String iCreditDate = "2999/12/31";
			if (sBusinessDate != null && !"".equals(sBusinessDate))
				iCreditDate = sBusinessDate;

			String sCreditMonth = String.valueOf(DateTools.getMonths(iCreditDate,
					com.velvora.account.sysconfig.SystemConfig
							.getBusinessDate(Sqlca.conn)));
			EntInfo.setAttribute("CREDITMONTH", sCreditMonth);

			String sImIndustryType = DataConvert.toString((String) EntInfo.getAttribute("INDUSTRYTYPE"));
			if (sImIndustryType == null || "".equals(sImIndustryType)) {// 如果申请人行业类型为空的话...
				EntInfo.setAttribute("INDUSTRYTYPE", "Z9999");
			}

			String sEmployeeNum = DataConvert.toString((String) EntInfo.getAttribute("EMPLOYEENUMBER"));
			EntInfo.setAttribute("EMPLOYEENUMBER", sEmployeeNum);
			// The adjusted record is published a second time under EndInfo, the key the 03 and 05
			// branches also fill, after already being stored under EntInfo.
			InitMemoryData.setAttribute("EndInfo", EntInfo);

		} else if ("05".equals(sCustomerType)) {
			//个体工商户信息获取
			ScriptObject EntInfo = InitMemoryUnit
					.creditASValuePool(Sqlca,
							" select * from ENT_INFO where CustomerID = '"
									+ DataConvert.toString((String) BusinessApply
											.getAttribute("CUSTOMERID")) + "'",
							false);

			String sSetupDate = (String) EntInfo.getAttribute("SETUPDATE");
			String iSetupDate = "2999/12/31";
			if (sSetupDate != null && !"".equals(sSetupDate))
				iSetupDate = sSetupDate;
			String sSetupMonth = String.valueOf(DateTools.getMonths(iSetupDate,
					com.velvora.account.sysconfig.SystemConfig
							.getBusinessDate(Sqlca.conn)));
			EntInfo.setAttribute("SETUPMONTH", sSetupMonth);

			String sBusinessDate = (String) EntInfo.getAttribute("CreditDate");
			String iCreditDate = "2999/12/31";
			if (sBusinessDate != null && !"".equals(sBusinessDate))
				iCreditDate = sBusinessDate;
			String sCreditMonth = String.valueOf(DateTools.getMonths(iCreditDate,
					com.velvora.account.sysconfig.SystemConfig
							.getBusinessDate(Sqlca.conn)));
			EntInfo.setAttribute("CREDITMONTH", sCreditMonth);

			String sImIndustryType = DataConvert.toString((String) EntInfo.getAttribute("INDUSTRYTYPE"));
			if (sImIndustryType == null || "".equals(sImIndustryType)) {// 如果申请人行业类型为空的话...
				EntInfo.setAttribute("INDUSTRYTYPE", "Z9999");
			}

			// Unlike the 04 branch, the employee number goes through toInt and back to text here,
			// so the stored value is always a number string.
			String sEmployeeNum = String.valueOf(DataConvert.toInt((String) EntInfo.getAttribute("EMPLOYEENUMBER")));
			EntInfo.setAttribute("EMPLOYEENUMBER", sEmployeeNum);
			InitMemoryData.setAttribute("EndInfo", EntInfo);

			ScriptObject IndInfo = InitMemoryUnit.creditASValuePool(Sqlca,
					" select * from IND_INFO where CustomerID in(select RelativeID from CUSTOMER_RELATIVE " +
					"where CustomerID = '" + DataConvert.toString((String) BusinessApply.getAttribute("CUSTOMERID")) + 
							"' and RelationShip = '0601')", false);
			InitMemoryData.setAttribute("IndInfo", IndInfo);
			// In this branch the ID used for the credit calculations is the related individual's
			// CUSTOMERID taken from IndInfo, not the applicant's own ID.
			sCustomerID = DataConvert.toString((String) IndInfo.getAttribute("CUSTOMERID"));

		}

		//====================================处理信息初始化人车客=============================end


		// 获取审批权限 和 审批标志
		String sFlowParameter = com.velvora.are.util.DataConvert.toString((String)FM.getAttribute("ATTRIBUTE9"));
		String PhaseMaxSum = com.velvora.are.util.DataConvert.toString((String)FM.getAttribute("ATTRIBUTE5"));
		String sTaskRun = "";
		// TASKRUN is computed and stored on FI before getFlowApproveType runs, because that call
		// receives both sTaskRun and FI.
		sTaskRun = InitMemoryUnit.getFlowApprovePa(Sqlca, BusinessApply, sObjectType, sCurUserID, sFlowParameter, sCurDeductDate);
		FI.setAttribute("TASKRUN",sTaskRun);
		FI.setAttribute("APPROVEDRIVER",InitMemoryUnit.getFlowApproveType(Sqlca, BusinessApply, sObjectType, sCurUserID, sPhaseNoTemp, sTaskRun, FI));	
		//获取抽查标志
		if(("2140100".equals(BusinessApply.getAttribute("BUSINESSTYPE"))))
		{
			// Business type 2140100 passes the whole task object to getTransferCheck; every other
			// type passes the phase model's PHASEATTRIBUTE text instead.
			FI.setAttribute("SPOTCHECK", InitMemoryUnit.getTransferCheck(Sqlca, BusinessApply, FI, sObjectType));
		}else
		{
			FI.setAttribute("SPOTCHECK", InitMemoryUnit.getTransferCheck(Sqlca, BusinessApply, com.velvora.are.util.DataConvert.toString((String)FM.getAttribute("PHASEATTRIBUTE")), sObjectType));
		}
		
		
		InitMemoryData.setAttribute("FlowTask", FI);
		String sAuthFlag = "N";
		if("1".equals(PhaseMaxSum)){
		}
		ScriptObject ApproveLever = InitMemoryUnit.creditASValuePool(Sqlca, "select * from dual",false);
		// AuthFlag is set to N both here on ApproveLever and later on the task object.
		ApproveLever.setAttribute("AuthFlag", sAuthFlag);
		InitMemoryData.setAttribute("ApproveLever", ApproveLever);
		
		//增加信贷计算单元
		ScriptObject Calculated = new ScriptObject();
		//初始化本次计算数据
		MemoryCalculate.initializeCalculate(Sqlca, sCustomerID, Calculated);
		//初始化本次未结清贷款
		MemoryCalculate.initializeUnfinishCredit(Sqlca, sCustomerID, Calculated);
		//初始化本次征信报告解析数据
		MemoryCalculate.initializeCreditReport(Sqlca, sCustomerID, Calculated);
		//增加信贷计算单元end
		FI.setAttribute("AuthFlag", sAuthFlag);
		InitMemoryData.setAttribute("FlowTask", FI);
		
		//获取存单抵押中，最小到期日
		String sMinDespoitEndDate = "2999/12/31";
		// The nvl in the query turns an empty match into 2999/12/31, and the null check after the
		// read covers the same case on the Java side.
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(
				"select nvl(min(DATE2),'2999/12/31') as minDate from guaranty_info where guarantytype = '030010' "
						+" and  guarantyid in (select guarantyid from guaranty_relative where objecttype = 'SWCreditApply' and objectno = ? ) ");
		pstmt.setString(1, sObjectNo);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			sMinDespoitEndDate = rs.getString("minDate") == null ? "2999/12/31"
					: rs.getString("minDate");
		}

		rs.close();
		pstmt.close();
		Calculated.setAttribute("MINDESPOSITENDDATE", sMinDespoitEndDate);	
		//获取存单抵押中，最小到期日end
		//获取业务品种对应的授信台账规则和自动审批规则
		PreparedStatement pstmt2 = Sqlca.conn.prepareStatement("select DecisionScript,DecisionScript3 from business_type where typeno = ?");
		// String.valueOf turns a missing BUSINESSTYPE into the text null, and that text is what
		// gets bound as the type number.
		pstmt2.setString(1, String.valueOf(BusinessApply.getAttribute("BUSINESSTYPE")));
		ResultSet rs2 = pstmt2.executeQuery();
		if (rs2.next()) {
			String AutoRule = rs2.getString("DecisionScript");
			String CreditRule = rs2.getString("DecisionScript3");
			Calculated.setAttribute("AutoRule", AutoRule);//获取自动审批过程存在的规则
			Calculated.setAttribute("CreditRule", CreditRule);//获取授信台账过程存在的规则
		}

		rs2.close();
		pstmt2.close();
		//获取授信到期日
		String sEndDate = DateTools.getRelativeDate(StringFunction.getToday(), "M", DataConvert.toInt((String)BusinessApply.getAttribute("LOANTERM")));
		if(sEndDate==null) sEndDate= "2999/12/31";
		Calculated.setAttribute("ENDDATE", sEndDate);
		InitMemoryData.setAttribute("Calculated", Calculated);
		
		//将初始化后的数据返回
		return InitMemoryData;
	}

	/**
	 * Doubles every single quote so the value can sit inside an SQL string literal; null passes
	 * through unchanged.
	 */
	private static String quoteLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}
