/*
 * Turns a pending personal-loan application row in Business_Apply_Emergency into a working
 * application: it creates or refreshes the customer records, inserts or updates the Business_Apply
 * row with pricing from the product setup, and rebuilds the fee list. It then starts the approval
 * workflow at the flow's initial phase by writing one Flow_Object row and one Flow_Task row. run
 * drives the whole sequence over a single Transaction connection and calls the helper methods in a
 * fixed order. Each later step reads rows that an earlier step has just written. The delete
 * helpers undo parts of this set-up, and the two ID helpers derive sex and birth date from the
 * certificate number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.app.util.City2OrgUtil;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Bizlet entry point. run receives its inputs as attributes and returns the new Flow_Task serial
 * number. The public helpers take a plain Connection, so they can also be called on their own.
 */
@SuppressWarnings("serial")
public class InitializePACBApplyFlow extends Bizlet {
	/**
	 * Runs the steps in dependency order: temp row, customer, product flow, Business_Apply, fees,
	 * then workflow rows. Business_Apply must be written before UpdateApplyInfoByProduct and
	 * initApplyFeeInfo run, because both read it back by SerialNo. Any exception is printed and
	 * rethrown after partial writes. No commit or rollback is issued here.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// ObjectNo serves as the key in every table touched here: SerialNo of the temp and apply
		// rows, ObjectNo of the workflow rows, and LoanSerialNo of the fees.
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sUserId = (String)this.getAttribute("UserId");
		String sOrgId = (String)this.getAttribute("OrgId");
		
		// Missing attributes become empty strings. The SQL below then binds "" rather than null,
		// so a missing ObjectNo matches no rows instead of failing.
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sUserId == null) sUserId = "";
		if(sOrgId == null) sOrgId = "";
		
		String sSql = "";
		String sFlowNo = "";
		String sFlowName = "";
		String sPhaseNo = "";
		String sPhaseName = "";
		String sPhaseType = "";
		String sUserName = "";
		String sOrgName = "";
		String sSerialNo = null;
		String sBeginTime = "";
		double dBusinessSum = 0;
		String sApplyType = null;
		String sCustomerId = null;
		String sCustomerName = null;
		String sLoanTerm = null;
		String sBusinessType = null;
		String sBusinessTypeName = null;
		String sPurpose = null;
		String sCustServiceId = null;
		String sCustServiceName = null;
		String sCustServiceTel = null;
		String sCustServiceMail = null;
		String sSalesChannel = null;
		String sBusiAcceptArea = null;
		String sMarketUnit = null;
		String sApplyDate = null;
		String sAppointed_Dept = null;
		String sInputUserId = null;
		String sInputOrgId = null;
		String sInputDate = null;
		String sUpdateUserId = null;

		try{
			List<Object> ParamValueList = new ArrayList<Object>();
			//加载个贷业务申请临时信息
			ParamValueList.add(sObjectNo);
			// Only the first returned row is read. The map keys are upper-cased column names, so
			// every lookup below uppercases its name first.
			List<Map<String,Object>> BAEmergencyList
				= FlowPAMethod.getHashMapFromTable("select * from Business_Apply_Emergency where SerialNo = ?",
						ParamValueList, Sqlca.getConnection());
			Map<String, Object> BAEmergencyMap = BAEmergencyList.get(0);
			
			sApplyType = (String)BAEmergencyMap.get("ApplyType".toUpperCase());
			// Only an empty ApplyType stops the run here. A null value passes and is later written
			// to Flow_Object and Flow_Task as is.
			if("".equals(sApplyType)){
				throw new Exception("<br>没有找到业务对应的申请类型！<br>请检查申请信息内容");
			}
			sCustomerId = (String)BAEmergencyMap.get("CustomerId".toUpperCase());
			sCustomerName = (String)BAEmergencyMap.get("CustomerName".toUpperCase());
			// A null or empty BusinessSum counts as 0. Otherwise the value must already be a
			// Double, because it is cast rather than parsed.
			dBusinessSum = (BAEmergencyMap.get("BusinessSum".toUpperCase()) != null && !"".equals(BAEmergencyMap.get("BusinessSum".toUpperCase()))) ? (Double)BAEmergencyMap.get("BusinessSum".toUpperCase()) : 0d;
			sLoanTerm = (String)BAEmergencyMap.get("LoanTerm".toUpperCase());
			// Defaults the term to "0" so that Integer.valueOf in the insert and update branches
			// has a number to parse. Any non-numeric text would still throw NumberFormatException
			// there.
			if(sLoanTerm == null || "".equals(sLoanTerm)) sLoanTerm = "0";
			sBusinessType = (String)BAEmergencyMap.get("BusinessType".toUpperCase());
			sPurpose = (String)BAEmergencyMap.get("Purpose".toUpperCase());
			sCustServiceId = (String)BAEmergencyMap.get("CustServiceId".toUpperCase());
			sCustServiceName = (String)BAEmergencyMap.get("CustServiceName".toUpperCase());
			sCustServiceTel = (String)BAEmergencyMap.get("CustServiceTel".toUpperCase());
			sCustServiceMail = (String)BAEmergencyMap.get("CustServiceMail".toUpperCase());
			sSalesChannel = (String)BAEmergencyMap.get("SalesChannel".toUpperCase());
			sBusiAcceptArea = (String)BAEmergencyMap.get("BusiAcceptArea".toUpperCase());
			sMarketUnit = (String)BAEmergencyMap.get("MarketUnit".toUpperCase());
			sApplyDate = (String)BAEmergencyMap.get("ApplyDate".toUpperCase());
			sInputUserId = (String)BAEmergencyMap.get("InputUserId".toUpperCase());
			sInputOrgId = (String)BAEmergencyMap.get("InputOrgId".toUpperCase());
			sInputDate = (String)BAEmergencyMap.get("InputDate".toUpperCase());
			sUpdateUserId = (String)BAEmergencyMap.get("UpdateUserId".toUpperCase());
			
			// Maps the acceptance area to the organisation stored as Appointed_Dept. The raw area
			// itself goes into Process_Dept.
			sAppointed_Dept = City2OrgUtil.city2Org(sBusiAcceptArea, Sqlca.getConnection());
			//初始化客户信息
			sCustomerId = initCustomer(sObjectType, sObjectNo, sUserId, sOrgId, BAEmergencyMap, Sqlca.getConnection());
			
			//从核心产品维护中读取对应的流程与UI模式
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sBusinessType);
			// The product's FlowNo decides which workflow the application enters. TypeName is read
			// only so the error message can name the product.
			List<Map<String,Object>> coreBTList
				= FlowPAMethod.getHashMapFromTable("select FlowNo, TypeName from Core_Business_Type where TypeNo = ?",
						ParamValueList, Sqlca.getConnection());
			sFlowNo = (String)coreBTList.get(0).get("FlowNo".toUpperCase());
			sBusinessTypeName = (String)coreBTList.get(0).get("TypeName".toUpperCase());
			// An empty FlowNo falls back to the PA0100 flow. Only a null FlowNo aborts the run.
			if("".equals(sFlowNo))
				sFlowNo = "PA0100";
			if(sFlowNo == null){
				throw new Exception("<br>没有找到产品[" + sBusinessTypeName + "]对应的流程！<br>请检查产品设置");
			}
			
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sObjectNo);
			//判断在业务申请信息表中是否已经存在该笔业务申请信息
			List<Map<String,Object>> BAList
				= FlowPAMethod.getHashMapFromTable("select SerialNo as ExistSerialNo from Business_Apply where SerialNo = ?",
						ParamValueList, Sqlca.getConnection());
			// The branch choice rests on the first entry's ExistSerialNo. Null or empty means no
			// Business_Apply row exists yet, so the code inserts one; any other value leads to an
			// update.
			String sExistSerialNo = (String)BAList.get(0).get("ExistSerialNo".toUpperCase());
			if(sExistSerialNo == null)
				sExistSerialNo = "";			
			// New application: Status starts as 001001. PhaseNo and PhaseName are left null, and
			// Created_Date and Updated_Date come from the database sysdate.
			if("".equals(sExistSerialNo)){
				//不存在则新增业务申请信息
				sSql =  " insert into Business_Apply (" +
						"SerialNo , Status, CustomerId, CustomerName , BusinessType, FlowNo, PhaseNo, PhaseName, " +
						"BusinessSum, LoanSum, LoanTerm, Purpose, CustServiceId, CustServiceName, CustServiceTel, " +
						"CustServiceMail, Sales_Channel, Process_Dept, MarketUnit, Appointed_Dept, Created_By, Created_Date, " +
						"Updated_By, Updated_Date, Sync_Status, InputUserId, InputOrgId, InputDate) values(" +
						"?, ?, ?, ?, ? ," +
						"?, ?, ?, ?, ?, " +
						"?, ?, ?, ?, ?, " +
						"?, ?, ?, ?, ?, " +
						"?, sysdate, ?, sysdate, " +
						"?, ?, ?, ?)";
				// The 26 values below follow the column list of the insert exactly. Reordering
				// either one shifts every later column.
				ParamValueList.removeAll(ParamValueList);
				ParamValueList.add(sObjectNo);
				ParamValueList.add("001001");
				ParamValueList.add(sCustomerId);
				ParamValueList.add(sCustomerName);
				ParamValueList.add(sBusinessType);
				ParamValueList.add(sFlowNo);
				// PhaseNo and PhaseName stay empty at insert. The workflow phase is recorded only
				// in Flow_Object and Flow_Task further down.
				ParamValueList.add(null);
				ParamValueList.add(null);
				// The same requested amount fills both BusinessSum and LoanSum.
				ParamValueList.add(dBusinessSum);
				ParamValueList.add(dBusinessSum);
				ParamValueList.add(Integer.valueOf(sLoanTerm));
				ParamValueList.add(sPurpose);
				ParamValueList.add(sCustServiceId);
				ParamValueList.add(sCustServiceName);
				ParamValueList.add(sCustServiceTel);
				ParamValueList.add(sCustServiceMail);
				ParamValueList.add(sSalesChannel);
				// BusiAcceptArea is stored as Process_Dept, and the city2Org result goes to
				// Appointed_Dept two values later.
				ParamValueList.add(sBusiAcceptArea);
				ParamValueList.add(sMarketUnit);
				ParamValueList.add(sAppointed_Dept);
				// Created_By and InputUserId come from the temp row's InputUserId, and Updated_By
				// comes from its UpdateUserId. None of them uses the caller's UserId.
				ParamValueList.add(sInputUserId);
				ParamValueList.add(sUpdateUserId);
				// Sync_Status starts as "N" for every newly inserted application.
				ParamValueList.add("N");
				ParamValueList.add(sInputUserId);
				ParamValueList.add(sInputOrgId);
				// InputDate receives the temp row's ApplyDate. The temp row's own InputDate value
				// is read but is not bound here.
				ParamValueList.add(sApplyDate);
				
				// The insert has to land before UpdateApplyInfoByProduct, which selects this row
				// by SerialNo to find its BusinessType and LoanTerm.
				FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
				//根据产品更新业务申请信息
				UpdateApplyInfoByProduct(sObjectType, sObjectNo, Sqlca.getConnection());
			}else{
				//已经存在则更新业务申请信息
				sSql = " update Business_Apply set " +
						"CustomerId = ?, CustomerName = ?, BusinessSum = ?, LoanSum = ?, LoanTerm = ?, " +
						"BusinessType = ?, Purpose = ?, CustServiceId = ?, " +
						"CustServiceName = ?, CustServiceTel = ?, CustServiceMail = ?, Sales_Channel = ?, " +
						"Process_Dept = ?, MarketUnit = ?, Appointed_Dept = ?, " +
						"InputUserId = ?, InputOrgId = ?, InputDate = ? " +
						"where SerialNo = ?";
				// Re-running on an existing application refreshes the customer, amount, term,
				// product and service fields only. Status, FlowNo and Created_* keep their earlier
				// values.
				ParamValueList.removeAll(ParamValueList);
				ParamValueList.add(sCustomerId);
				ParamValueList.add(sCustomerName);
				ParamValueList.add(dBusinessSum);
				ParamValueList.add(dBusinessSum);
				ParamValueList.add(Integer.valueOf(sLoanTerm));
				ParamValueList.add(sBusinessType);
				ParamValueList.add(sPurpose);
				ParamValueList.add(sCustServiceId);
				ParamValueList.add(sCustServiceName);
				ParamValueList.add(sCustServiceTel);
				ParamValueList.add(sCustServiceMail);
				ParamValueList.add(sSalesChannel);
				ParamValueList.add(sBusiAcceptArea);
				ParamValueList.add(sMarketUnit);
				ParamValueList.add(sAppointed_Dept);
				ParamValueList.add(sInputUserId);
				ParamValueList.add(sInputOrgId);
				ParamValueList.add(sApplyDate);
				ParamValueList.add(sObjectNo);
				
				// Product pricing is re-applied after the update, because BusinessType or LoanTerm
				// may have changed.
				FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
				//根据产品更新业务申请信息
				UpdateApplyInfoByProduct(sObjectType, sObjectNo, Sqlca.getConnection());
			}
			//初始化费用信息
			initApplyFeeInfo(sObjectType, sObjectNo, Sqlca.getConnection());
			
			// The display names come from the caller's UserId and OrgId, not from the temp row.
			// They go into both workflow rows.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sUserId);
			List<Map<String,Object>> userInfoList
				= FlowPAMethod.getHashMapFromTable("select UserName from User_Info where UserId = ?",
						ParamValueList, Sqlca.getConnection());
			sUserName = (String)userInfoList.get(0).get("UserName".toUpperCase());
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sOrgId);
			List<Map<String,Object>> orgInfoList
				= FlowPAMethod.getHashMapFromTable("select OrgName from Org_Info where OrgId = ?",
						ParamValueList, Sqlca.getConnection());
			sOrgName = (String)orgInfoList.get(0).get("OrgName".toUpperCase());
			
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sFlowNo);
			List<Map<String,Object>> flowCatalogList
				= FlowPAMethod.getHashMapFromTable("select FlowName, InitPhase from Flow_Catalog where FlowNo = ?",
						ParamValueList, Sqlca.getConnection());
			// The flow's InitPhase becomes the phase where the new task starts.
			sFlowName = (String)flowCatalogList.get(0).get("FlowName".toUpperCase());
			sPhaseNo = (String)flowCatalogList.get(0).get("InitPhase".toUpperCase());
			
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sFlowNo);
			ParamValueList.add(sPhaseNo);
			// Phase name and type are looked up by the pair of flow number and initial phase just
			// read.
			List<Map<String,Object>> flowModelList
				= FlowPAMethod.getHashMapFromTable("select PhaseName, PhaseType from Flow_Model where FlowNo = ? and PhaseNo = ?",
						ParamValueList, Sqlca.getConnection());
			sPhaseName = (String)flowModelList.get(0).get("PhaseName".toUpperCase());
			sPhaseType = (String)flowModelList.get(0).get("PhaseType".toUpperCase());
			// BeginTime is the current date and time joined by a single space. Flow_Object gets
			// the date only.
			sBeginTime = StringFunction.getToday() + " " + StringFunction.getNow();
			
			// Removing earlier workflow rows for this object makes a rerun leave exactly one
			// Flow_Object and one newly keyed Flow_Task, instead of piling up duplicates.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sObjectType);
			ParamValueList.add(sObjectNo);
			//删除流程对象信息
			FlowPAMethod.getHashMapFromTable(" delete from Flow_Object where ObjectType = ? and ObjectNo = ?",
					ParamValueList, Sqlca.getConnection());
			
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sObjectType);
			ParamValueList.add(sObjectNo);
			//删除流程任务信息
			FlowPAMethod.getHashMapFromTable(" delete from Flow_Task where ObjectType = ? and ObjectNo = ?",
					ParamValueList, Sqlca.getConnection());
			
			//新增流程对象信息
			sSql = " insert into Flow_Object(ObjectType, ObjectNo, PhaseType, " +
							"ApplyType, FlowNo, FlowName, PhaseNo, PhaseName, OrgID, OrgName, UserID, " +
							"UserName, InputDate) values (?, ?, ?, " +
									     "?, ?, ?, ?, ?, ?, ?, ?," +
									     "?, ?)";
			// The 13 values below match the Flow_Object column order, starting with the object key
			// and then the phase, flow, organisation and user fields.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sObjectType);
			ParamValueList.add(sObjectNo);
			ParamValueList.add(sPhaseType);
			
			ParamValueList.add(sApplyType);
			ParamValueList.add(sFlowNo);
			ParamValueList.add(sFlowName);
			ParamValueList.add(sPhaseNo);
			ParamValueList.add(sPhaseName);
			ParamValueList.add(sOrgId);
			ParamValueList.add(sOrgName);
			ParamValueList.add(sUserId);
			
			ParamValueList.add(sUserName);
			ParamValueList.add(StringFunction.getToday());
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
			
			//取得主键
			sSerialNo = DBKeyHelp.getSerialNo("Flow_Task", "SerialNo", Sqlca);			
			//新增流程任务信息
			sSql = " insert into Flow_Task(SerialNo, ObjectType, ObjectNo, " +
						 					"PhaseType, ApplyType, FlowNo, FlowName, PhaseNo, PhaseName, UserID, " +
						 					"UserName, OrgID, OrgName, BegInTime) values (?, ?, ?, " + 
						 							   "?, ?, ?, ?, ?, ?, ?, " +
						 							   "?, ?, ?, ?)";								    
			// The task row repeats the object's flow and phase data and adds the freshly drawn
			// SerialNo and BeginTime.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sSerialNo);
			ParamValueList.add(sObjectType);
			ParamValueList.add(sObjectNo);
			
			ParamValueList.add(sPhaseType);
			ParamValueList.add(sApplyType);
			ParamValueList.add(sFlowNo);
			ParamValueList.add(sFlowName);
			ParamValueList.add(sPhaseNo);
			ParamValueList.add(sPhaseName);
			ParamValueList.add(sUserId);
			
			ParamValueList.add(sUserName);
			ParamValueList.add(sOrgId);
			ParamValueList.add(sOrgName);
			ParamValueList.add(sBeginTime);
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
		}
		catch (Exception e) {
			// The stack trace is printed and the same exception is rethrown, so the caller still
			// sees the failure.
			e.printStackTrace();
			throw e;
		}
		// Returns the key of the Flow_Task just created. It is null only if the run failed before
		// that key was drawn, and in that case the exception has already been thrown.
		return sSerialNo;
	}
	
	/**
	 *  @description 删除业务申请信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@throws SQLException
	 */
	public void deleteApplyInfo(String ObjectType, String ObjectNo, Connection conn) throws SQLException{
		// Deletes the Business_Apply row whose SerialNo equals ObjectNo. The statement is prepared
		// here and passed to FlowPAMethod.executeUpdate together with the key.
		String sSql = "  delete from Business_Apply where SerialNo = ?";
		PreparedStatement pstmt = conn.prepareStatement(sSql);
		FlowPAMethod.executeUpdate(pstmt, ObjectNo);
	}
	
	/**
	 *  @description 删除客户信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@throws SQLException
	 */
	public void deleteCustomer(String ObjectType, String ObjectNo, Connection conn) throws SQLException{
		// Finds the customer through the temp row and removes the customer's records only when no
		// other application still refers to that customer.
		String sCustomerId = "";
		List<Object> ParamValueList = new ArrayList<Object>();
		
		//取得客户号
		ParamValueList.add(ObjectNo);
		List<Map<String,Object>> BAEmergencyList
			= FlowPAMethod.getHashMapFromTable("select CustomerId from Business_Apply_Emergency where SerialNo = ?",
					ParamValueList, conn);
		Map<String, Object> BAEmergencyMap = BAEmergencyList.get(0);
		
		sCustomerId = (String)BAEmergencyMap.get("CustomerId".toUpperCase());
		if(sCustomerId == null) sCustomerId = "";
		
		int iCount = 0;
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sCustomerId);
		ParamValueList.add(ObjectNo);
		//统计该客户的其他业务申请数量
		List<Map<String,Object>> BAList
			= FlowPAMethod.getHashMapFromTable("select Count(1) as iCount from Business_Apply where CustomerId = ? and SerialNo != ?",
					ParamValueList, conn);
		Map<String, Object> BAMap = BAList.get(0);
		// The count is cast to Integer, and a null or empty count is treated as 0, which allows
		// the deletion below.
		iCount = (BAMap.get("iCount".toUpperCase()) != null && !"".equals(BAMap.get("iCount".toUpperCase()))) ? (Integer)BAMap.get("iCount".toUpperCase()) : 0;
		
		// The SerialNo != ObjectNo filter leaves out the current application. For example, a
		// customer with only this application yields 0, and the records are deleted. A second
		// application yields 1, and the records are kept.
		if(iCount == 0){
			//不存在其他使用该客户的业务				
			//--------------------------------------------
			//材料：删除个人客户工作单位信息
			FlowPAMethod.executeUpdate(" delete from Customer_Work  where ObjectType = ? and ObjectNo = ? and CustomerId = ?",
					conn, ObjectType, ObjectNo, sCustomerId);
			
			//--------------------------------------------
			//材料：个人客户基本信息
			FlowPAMethod.executeUpdate(" delete from Ind_Info where CustomerId = ?",
					conn, sCustomerId);
			
			//--------------------------------------------
			//材料：接口表用于存放客户编号
			FlowPAMethod.executeUpdate(" delete from Customer_Info where CustomerId = ?",
					conn, sCustomerId);
		}
	}
	
	/**
	 *  @description 初始化客户信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@param UserId
	 * 	@param OrgId
	 * 	@return String
	 * 	@throws Exception
	 */
	public String initCustomer(String ObjectType, String ObjectNo, String UserId, String OrgId, Map<String, Object> BAEmergencyMap, Connection conn) throws Exception{
		// Returns the customer id that run uses for Business_Apply. It either creates
		// Customer_Info, Ind_Info and Customer_Work rows for a new customer, or updates those rows
		// for a known one.
		String sSql = "";
		String sCustomerId = "";
		String sCustomerName = "";
		String sCertId = null;
		String sMobileTel = null;
		String sMobileTel1 = null;
		String sEmployType = null;
		String sWorkCorp = null;
		String sStartServTime = null;
		String sWorkAdd = null;
		String sWorkTel = null;
		String sTelExt = null;
		double dPayMentIncome = 0d;
		String sPayMentType = null;
		int iPayMentDay = 0;
		String sRegisterDate = null;
		
		// Null name and id become "" so the priority test and the insert below work on strings.
		sCustomerId = (String)BAEmergencyMap.get("CustomerId".toUpperCase());
		if(sCustomerId == null) sCustomerId = "";
		sCustomerName = (String)BAEmergencyMap.get("CustomerName".toUpperCase());
		if(sCustomerName == null) sCustomerName = "";		
		sCertId = (String)BAEmergencyMap.get("CertId".toUpperCase());
		sMobileTel = (String)BAEmergencyMap.get("MobileTel".toUpperCase());
		sMobileTel1 = (String)BAEmergencyMap.get("MobileTel1".toUpperCase());
		sEmployType = (String)BAEmergencyMap.get("EmployType".toUpperCase());
		sWorkCorp = (String)BAEmergencyMap.get("WorkCorp".toUpperCase());
		sStartServTime = (String)BAEmergencyMap.get("StartServTime".toUpperCase());
		sWorkAdd = (String)BAEmergencyMap.get("WorkAdd".toUpperCase());
		sWorkTel = (String)BAEmergencyMap.get("WorkTel".toUpperCase());
		sTelExt = (String)BAEmergencyMap.get("TelExt".toUpperCase());
		// PayMentIncome must be a Double and PayMentDay an Integer when present. Null or empty
		// values become 0.
		dPayMentIncome = (BAEmergencyMap.get("PayMentIncome".toUpperCase()) != null && !"".equals(BAEmergencyMap.get("PayMentIncome".toUpperCase()))) ? (Double)BAEmergencyMap.get("PayMentIncome".toUpperCase()) : 0d;
		sPayMentType = (String)BAEmergencyMap.get("PayMentType".toUpperCase());
		iPayMentDay = (BAEmergencyMap.get("PayMentDay".toUpperCase()) != null && !"".equals(BAEmergencyMap.get("PayMentDay".toUpperCase()))) ? (Integer)BAEmergencyMap.get("PayMentDay".toUpperCase()) : 0;
		sRegisterDate = (String)BAEmergencyMap.get("RegisterDate".toUpperCase());

		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(sCustomerName);
		ParamValueList.add("Ind01");
		ParamValueList.add(sCertId);
		//判断客户信息是否已经存在（根据客户名称与证件号码）
		List<Map<String,Object>> customerInfoList
			= FlowPAMethod.getHashMapFromTable("select CustomerId as ExistCustomerId from Customer_Info where CustomerName = ? and CertType = ? and CertId = ?",
					ParamValueList, conn);
		// Matches an existing personal customer by name, certificate type Ind01 and certificate
		// number together. A difference in any one of the three counts as no match.
		String sExistCustomerId = (String)customerInfoList.get(0).get("ExistCustomerId".toUpperCase());
		if(sExistCustomerId == null) sExistCustomerId = "";
		
		//以临时表中存储的客户号为准
		sCustomerId = !"".equals(sCustomerId) ? sCustomerId : sExistCustomerId;
		
		//临时表中没有存储客户号，并且客户信息不存在的情况下，新建客户信息
		if("".equals(sCustomerId)){
			// A new customer id is drawn through the same connection with a yyyyMMdd date part and
			// a 000000 pattern. It is used in all three inserts and then written back to the temp
			// row.
			sCustomerId = DBKeyHelp.getSerialNo("Customer_Info", "CustomerId", "yyyyMMdd", "000000", new Date(), new Transaction (conn));
			
			sSql = " insert into Customer_Info (CustomerId, Status, CustomerName, " +
							"CustomerType, CertType, CertId, " +
							"InputOrgId, InputUserId, InputDate, Belong) values (?, ?, ?, " +
							"?, ?, ?, " +
							"?, ?, ?, ?)";
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerId);
			// New customers start with the normal status constant, customer type 0101, certificate
			// type Ind01, and Belong set to "1".
			ParamValueList.add(FlowConstant.UserStatus_Normal);
			ParamValueList.add(sCustomerName);
			
			ParamValueList.add("0101");
			ParamValueList.add("Ind01");
			ParamValueList.add(sCertId);
			
			ParamValueList.add(OrgId);
			ParamValueList.add(UserId);
			ParamValueList.add(StringFunction.getToday());
			ParamValueList.add("1");
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, conn);
			
			//个人客户基本信息
			sSql = " insert into Ind_Info (CustomerId, FullName, CustomerType, " +
							"Sex, BirthDay, CertType, CertId, " +
							"MobileTelephone, MobileTelephone2, Created_By, Updated_By) values (?, ?, ?, " +
							"?, ?, ?, ?, ?, ?, ?, ?)";
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerId);
			ParamValueList.add(sCustomerName);
			ParamValueList.add("0101");
			// Sex is stored as "1" when getSexBit returns 1 and as "2" otherwise. An empty or
			// unreadable certificate defaults to "1".
			ParamValueList.add(getSexBit(sCertId) == 1 ? "1" : "2");
			ParamValueList.add(getBirthDay(sCertId));
			
			ParamValueList.add("Ind01");
			ParamValueList.add(sCertId);
			ParamValueList.add(sMobileTel);
			ParamValueList.add(sMobileTel1);
			ParamValueList.add(UserId);
			
			ParamValueList.add(UserId);
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, conn);
			
			//个人客户工作单位信息
			String sCustWorkSerialNo = DBKeyHelp.getSerialNo("Customer_Work", "SerialNo", new Transaction(conn));
			sSql = " insert into Customer_Work (SerialNo, ObjectNo, ObjectType, CustomerId, " +
						"EmployeeType, WorkCorp, WorkAdd, WorkTel, CorpExtension, Start_Date, " +
						"Salary, Payment_Type, Payment_Day, Unit_Register_Date, Created_By, Updated_By) values (?, ?, ?, ?, " +
						                                              "?, ?, ?, ?, ?, ?, " +
						                                              "?, ?, ?, ?, ?, ?)";
			ParamValueList.removeAll(ParamValueList);
			// The work record is tied to this application through ObjectType and ObjectNo as well
			// as CustomerId. deleteCustomer and the update branch use the same triple as their
			// key.
			ParamValueList.add(sCustWorkSerialNo);
			ParamValueList.add(ObjectNo);
			ParamValueList.add(ObjectType);
			ParamValueList.add(sCustomerId);
			
			ParamValueList.add(sEmployType);
			ParamValueList.add(sWorkCorp);
			ParamValueList.add(sWorkAdd);
			ParamValueList.add(sWorkTel);
			ParamValueList.add(sTelExt);
			
			ParamValueList.add(sStartServTime);
			ParamValueList.add(dPayMentIncome);
			ParamValueList.add(sPayMentType);
			ParamValueList.add(iPayMentDay);
			ParamValueList.add(sRegisterDate);
			
			ParamValueList.add(UserId);
			ParamValueList.add(UserId);
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, conn);
			
			// The new customer id is stored on the temp row, so that later runs take the first
			// branch of the priority test and reuse this id.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerId);
			ParamValueList.add(ObjectNo);
			//将客户号更新至个贷业务申请临时信息
			FlowPAMethod.getHashMapFromTable(" update Business_Apply_Emergency set CustomerId = ? where SerialNo = ?",
					ParamValueList, conn);
		}
		//客户信息已经存在，此处只管客户下面的信息
		else{
			// For a known customer, the name and certificate number are overwritten with the temp
			// row's values. Type, status and input fields are left as they are.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerName);
			ParamValueList.add(sCertId);
			ParamValueList.add(sCustomerId);
			FlowPAMethod.getHashMapFromTable(" update Customer_Info set CustomerName = ?, CertId = ? where CustomerId = ?",
					ParamValueList, conn);
			
			//个人客户基本信息
			sSql = " update Ind_Info set FullName = ?, Sex = ?, BirthDay = ?, CertId = ?, " +
						"MobileTelephone = ?, MobileTelephone2 = ?, Updated_By = ? where CustomerId = ?";
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sCustomerName);
			ParamValueList.add(getSexBit(sCertId) == 1 ? "1" : "2");
			ParamValueList.add(getBirthDay(sCertId));
			ParamValueList.add(sCertId);
			
			ParamValueList.add(sMobileTel);
			ParamValueList.add(sMobileTel1);
			ParamValueList.add(UserId);
			ParamValueList.add(sCustomerId);
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, conn);
			
			//个人客户工作单位信息（更新条件根据业务、客户确定唯一记录）
			sSql = " update Customer_Work set EmployeeType = ?, WorkCorp = ?, WorkAdd = ?, WorkTel = ?, " +
						"CorpExtension = ?, Start_Date = ?, Salary = ?, Payment_Type = ?, Payment_Day = ?, " +
						"Unit_Register_Date = ?, Updated_By = ? where ObjectType = ? and ObjectNo = ? and CustomerId = ?";
			// Only a Customer_Work row already keyed to this object, object type and customer is
			// changed. No work row is inserted in this branch.
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sEmployType);
			ParamValueList.add(sWorkCorp);
			ParamValueList.add(sWorkAdd);
			ParamValueList.add(sWorkTel);
			
			ParamValueList.add(sTelExt);
			ParamValueList.add(sStartServTime);
			ParamValueList.add(dPayMentIncome);
			ParamValueList.add(sPayMentType);
			ParamValueList.add(iPayMentDay);
			
			ParamValueList.add(sRegisterDate);
			ParamValueList.add(UserId);
			ParamValueList.add(ObjectType);
			ParamValueList.add(ObjectNo);
			ParamValueList.add(sCustomerId);
			FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, conn);
		}

		// The returned id replaces the value run read from the temp row. That matters when the
		// temp row had none and the id was found or created here.
		return sCustomerId;
	}
	
	/**
	 *  @description 删除申请费用信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@param conn
	 * 	@throws SQLException
	 */
	public void deleteApplyFeeInfo(String ObjectType, String ObjectNo, Connection conn) throws SQLException{
		// Removes every fee row for the application, matching ObjectType and using ObjectNo as
		// LoanSerialNo.
		FlowPAMethod.executeUpdate(" delete from Acct_Fee_Loan_Info where ObjectType = ? and LoanSerialNo = ?",
				conn, ObjectType, ObjectNo);
	}
	
	/**
	 *  @description 初始化费用信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@param conn
	 * 	@throws Exception
	 */
	@SuppressWarnings("resource")
	public void initApplyFeeInfo(String ObjectType, String ObjectNo, Connection conn) throws Exception{
		// Rebuilds the application's fee list from the product's fee library. The old rows are
		// deleted first, so repeated calls never duplicate fees.
		String sSql = null;
		PreparedStatement pstmt = null;
		//删除费用信息
		deleteApplyFeeInfo(ObjectType, ObjectNo, conn);
		
		// BusinessType is read back from Business_Apply, so this method needs run's insert or
		// update to have happened first.
		String sBusinessType = "";
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(ObjectNo);
		//取得业务申请对应的产品类型
		List<Map<String,Object>> BApplyList
			= FlowPAMethod.getHashMapFromTable("select BusinessType from Business_Apply where SerialNo = ?",
					ParamValueList, conn);
		Map<String, Object> BApplyMap = BApplyList.get(0);
		
		sBusinessType = (String)BApplyMap.get("BusinessType".toUpperCase());
		
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sBusinessType);
		FlowPAMethod.getHashMapFromTable("select LoanRate from Acct_Business_Define where TypeNo = ?",
				ParamValueList, conn);
		//批量操作提交颗粒大小
		int iCommitCount = 0;	//已执行未提交的sql条数
		// Batch size. Rows are sent to the database in groups of up to 100 statements.
		int iMaxCommitCount = 100;	//单次最多提交的条数
		
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sBusinessType);
		ParamValueList.add(FlowConstant.YesNo_1);
		// Only library entries whose IsInuse equals the YesNo_1 constant are copied, in SerialNo
		// order. Empty maps in the result are skipped below.
		List<Map<String,Object>> acctBFLList
			= FlowPAMethod.getHashMapFromTable(" select * from Acct_Business_Fee_Library where TypeNo = ? and IsInuse = ? order by SerialNo",
					ParamValueList, conn);
		
		sSql = " insert into Acct_Fee_Loan_Info (SerialNo, TypeNo, FeeCode, FeeRate, FeeFreqncy, " +
						"FeeAmount, FeeCalType, SegStartTerm, SegEndTerm, OrgCompanyFlag, " +
						"IsInuse, FeePayDateFlag, FeeTransactionCode, FeeOverDueRate, BeginDate, " +
						"EndDate, LoanSerialNo, LoanRate, CoopeRateFee, LoanCost, " +
						"DelayDays, GraceDays, FeeTypeOwner, ObjectType) values (?, ?, ?, ?, ?, " +
								 "?, ?, ?, ?, ?, " +
								 "?, ?, ?, ?, ?, " +
								 "?, ?, ?, ?, ?, " +
								 "?, ?, ?, ?)";
		pstmt = conn.prepareStatement(sSql);
		for(Map<String, Object> map : acctBFLList){
			//跳过空记录
			if(map.isEmpty()) continue;
			
			// Each fee row gets its own key, drawn before it is added to the batch.
			String sAcctFeeLoanInfoSerialNo = DBKeyHelp.getSerialNo("Acct_Fee_Loan_Info", "SerialNo", new Transaction(conn));
			// FeeAmount and LoanCost are always 0. Null or empty rate fields become 0d. DelayDays
			// and GraceDays are passed as they are, including null.
			FlowPAMethod.addBatch(pstmt, sAcctFeeLoanInfoSerialNo, sBusinessType, 
									(String)map.get("FeeCode".toUpperCase()),
									(Double)((map.get("FeeRate".toUpperCase()) != null && !"".equals(map.get("FeeRate".toUpperCase()))) ? map.get("FeeRate".toUpperCase()) : 0d),
									(String)map.get("FeeFreqncy".toUpperCase()), 0d,
									(String)map.get("FeeCalType".toUpperCase()), 
									(String)map.get("SegStartTerm".toUpperCase()),
									(String)map.get("SegEndTerm".toUpperCase()),
									(String)map.get("OrgCompanyFlag".toUpperCase()),
									(String)map.get("IsInuse".toUpperCase()),
									(String)map.get("FeePayDateFlag".toUpperCase()),
									(String)map.get("FeeTransactionCode".toUpperCase()), 
									(Double)((map.get("FeeOverDueRate".toUpperCase()) != null && !"".equals(map.get("FeeOverDueRate".toUpperCase()))) ? map.get("FeeOverDueRate".toUpperCase()) : 0d),
									(String)map.get("BeginDate".toUpperCase()), 
									(String)map.get("EndDate".toUpperCase()),
									ObjectNo,
									(Double)((map.get("LoanRate".toUpperCase()) != null && !"".equals(map.get("LoanRate".toUpperCase()))) ? map.get("LoanRate".toUpperCase()) : 0d),
									(Double)((map.get("CoopeRateFee".toUpperCase()) != null && !"".equals(map.get("CoopeRateFee".toUpperCase()))) ? map.get("CoopeRateFee".toUpperCase()) : 0d),
									0d, (Integer)map.get("DelayDays".toUpperCase()),
									(Integer)map.get("GraceDays".toUpperCase()),
									(String)map.get("FeeTypeOwner".toUpperCase()), 
									ObjectType);
			iCommitCount++;
				
			//数据量过大则需要执行一次提交
			if(iCommitCount >= iMaxCommitCount){
				pstmt.executeBatch();
				iCommitCount = 0;
			}
		}

		//最后剩余的数据强制提交
		if(iCommitCount > 0) pstmt.executeBatch();
		
		// The statement is closed only after the final batch has run.
		pstmt.close();
	}
	
	/**
	 *  @description 根据产品更新业务申请信息
	 * 	@param ObjectType
	 * 	@param ObjectNo
	 * 	@param conn
	 * 	@throws Exception
	 */
	public void UpdateApplyInfoByProduct(String ObjectType, String ObjectNo, Connection conn) throws Exception{
		// Copies the product's rate, repayment and penalty settings, plus the term-specific fee
		// rates, onto the application row.
		String sSql = null;
		String sBusinessType = "";
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(ObjectNo);
		List<Map<String,Object>> BApplyList
			= FlowPAMethod.getHashMapFromTable(" select BusinessType, Sales_Channel, LoanTerm from Business_Apply where SerialNo = ?",
					ParamValueList, conn);
		Map<String, Object> BApplyMap = BApplyList.get(0);
		
		sBusinessType = (String)BApplyMap.get("BusinessType".toUpperCase());
		if(sBusinessType == null) sBusinessType = "";
		// LoanTerm comes back as an Integer, or 0 when absent. It is turned into text because
		// FeeRate_Maintenance is looked up by FeeRateLevel as a string.
		int iLoanTerm = (BApplyMap.get("LoanTerm".toUpperCase()) != null && !"".equals(BApplyMap.get("LoanTerm".toUpperCase()))) ? (Integer)BApplyMap.get("LoanTerm".toUpperCase()) : 0;
		String sLoanTerm = String.valueOf(iLoanTerm);
		// With no BusinessType, nothing is looked up and the application row is left unchanged.
		if(!"".equals(sBusinessType)){
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sBusinessType);
			List<Map<String,Object>> AcctBDList
				= FlowPAMethod.getHashMapFromTable(" select RateFloatType, RateFloat, LoanRate, RateCode, RateMode, " + 
							"BaseRateType, RepaymentMethod, RateAdjustType, LoanTermFlag, ReturnPeriod, " +
							"FineRate  from Acct_Business_Define where TypeNo = ?",
							ParamValueList, conn);
			Map<String, Object> AcctBDMap = AcctBDList.get(0);
			String sRateFloatType = (String)AcctBDMap.get("RateFloatType".toUpperCase());
			double dRateFloat = NumberUtils.toDouble(AcctBDMap.get("RateFloat".toUpperCase()) != null && !"".equals(AcctBDMap.get("CoopeRateFee".toUpperCase())) ? String.valueOf(AcctBDMap.get("RateFloat".toUpperCase())) : "0");
			// LoanRate becomes BusinessRate. FineRate is handled the same way further down, with
			// null or empty counting as 0.
			double dLoanRate = (AcctBDMap.get("LoanRate".toUpperCase()) != null && !"".equals(AcctBDMap.get("LoanRate".toUpperCase()))) ? (Double)AcctBDMap.get("LoanRate".toUpperCase()) : 0d;
			String sRateCode = (String)AcctBDMap.get("RateCode".toUpperCase());
			String sRateMode = (String)AcctBDMap.get("RateMode".toUpperCase());
			String sBaseRateType = (String)AcctBDMap.get("BaseRateType".toUpperCase());
			String sRepaymentMethod = (String)AcctBDMap.get("RepaymentMethod".toUpperCase());
			String sRateAdjustType = (String)AcctBDMap.get("RateAdjustType".toUpperCase());
			String sLoanTermFlag = (String)AcctBDMap.get("LoanTermFlag".toUpperCase());
			String sReturnPeriod = (String)AcctBDMap.get("ReturnPeriod".toUpperCase());
			double dFineRate=(AcctBDMap.get("FineRate".toUpperCase()) != null && !"".equals(AcctBDMap.get("FineRate".toUpperCase()))) ? (Double)AcctBDMap.get("FineRate".toUpperCase()) : 0d;
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add(sBusinessType);
			// The term selects the fee level. For example, a 12-period loan looks up FeeRateLevel
			// "12" for its product, and that row's FeeRate and Fee2Rate become Fee1Rate and
			// Fee2Rate.
			ParamValueList.add(sLoanTerm);
			List<Map<String,Object>> FeeRateMainList
				= FlowPAMethod.getHashMapFromTable(" select FeeRate, Fee2Rate from FeeRate_Maintenance where BusinessType = ? and FeeRateLevel = ?",
						ParamValueList, conn);
			Map<String, Object> FeeRateMainMap = FeeRateMainList.get(0);
			double dFeeRate = (FeeRateMainMap.get("FeeRate".toUpperCase()) != null && !"".equals(FeeRateMainMap.get("FeeRate".toUpperCase()))) ? (Double)FeeRateMainMap.get("FeeRate".toUpperCase()) : 0d;
			double dFee2Rate = (FeeRateMainMap.get("Fee2Rate".toUpperCase()) != null && !"".equals(FeeRateMainMap.get("Fee2Rate".toUpperCase()))) ? (Double)FeeRateMainMap.get("Fee2Rate".toUpperCase()) : 0d;
			
			 sSql = " update Business_Apply set RateFloatType = ?, RateFloat = ?, BusinessRate = ?, " +
			 					"RateCode = ?, RateMode = ?, BaseRateType = ?, Fee1Rate = ?, " +
			 					"Fee2Rate = ?, RepaymentMethod = ?, RateAdjustType = ?, LoanTermFlag = ?, " +
			 					"ReturnPeriod = ? ," +
			 							"FineRate = ? where SerialNo = ?";
		 // The 14 arguments follow the placeholders in order, and the last one, ObjectNo, fills
		 // the WHERE clause.
		 FlowPAMethod.executeUpdate(sSql, conn, sRateFloatType, dRateFloat,
	 										  	dLoanRate, sRateCode,
	 										  	sRateMode, sBaseRateType,
	 										    dFeeRate, dFee2Rate, 
	 										  	sRepaymentMethod, sRateAdjustType,
	 										  	sLoanTermFlag, sReturnPeriod,
	 										  	dFineRate, ObjectNo);
		}
	}
	
	/**
	 * Returns 1 or 0 from one digit of the certificate number: the 15th character of a
	 * 15-character id, or the 17th of an 18-character id. Other lengths fall back to 1.
	 */
	public int getSexBit(String CertId){
		if(CertId == null) CertId = "";
		
		String sSexBit = "";
		int iSexBit = 0;
		if(CertId.length() == 15){
			sSexBit = CertId.substring(14);
		}else if(CertId.length() == 18){
			sSexBit = CertId.substring(16, 17);
		}
		try{
			// An empty digit becomes "1". A character that cannot be parsed is caught and also
			// gives 1.
			iSexBit = Integer.valueOf(sSexBit != null && !"".equals(sSexBit) ? sSexBit : "1");
		}catch(Exception e){
			iSexBit = 1;
		}
		
		// An odd digit gives 1 and an even digit gives 0. For example, a digit 4 gives 0, which
		// initCustomer stores as sex "2".
		return iSexBit % 2;
	}
	
	/**
	 * Returns the birth date embedded in a 15- or 18-character certificate number in yyyy/MM/dd
	 * form. Any other length, including null, gives "".
	 */
	public String getBirthDay(String CertId){
		if(CertId == null) CertId = "";
		
		String sBirthDay = "";
		if(CertId.length() == 15){
			CertId = CertId.substring(6, 12);
			
			// For a 15-character id, characters 7–12 hold a two-digit year, month and day, with
			// "19" put in front. For example, 900307 gives 1990/03/07.
			sBirthDay = "19"+ CertId.substring(0, 2) +"/"+ CertId.substring(2, 4) +"/"+ CertId.substring(4, 6);
		}else if(CertId.length() == 18){
			CertId = CertId.substring(6, 14);
			
			// For an 18-character id, characters 7–14 hold the full date. For example, 19900307
			// gives 1990/03/07.
			sBirthDay = CertId.substring(0, 4) +"/"+ CertId.substring(4, 6) +"/"+ CertId.substring(6, 8);	
		}
		
		// The digits are not checked, so any characters in those positions are copied into the
		// result as they are.
		return sBirthDay;
	}
}
