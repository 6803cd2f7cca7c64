/*
 * Measures or checks a credit limit (CRD) for a business application, choosing the work by the
 * MethodName attribute. getCRD finds the application's flow and loads that flow's script scenario
 * into an AmarInterpreter. It then runs the CRD_CB rule group and commits the interpreter's
 * bindings. checkCRD compares the application's amount and count, plus the amounts and counts
 * already used, against the limit linked to the application and against its parent limit, and
 * returns TRUE or FALSE. Any other method name yields an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.ASException;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.Anything;

/**
 * <p>Title: 授信额度检查</p>
 */
 
public class CRDCheck extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception{

		//传入参数
		String sMethodName =  (String)this.getAttribute("MethodName");
		String sObjectType =  (String)this.getAttribute("ObjectType");
		String sObjectNo =  (String)this.getAttribute("ObjectNo");
		String sSerialNo =  (String)this.getAttribute("SerialNo");
		
		// Blank defaults let the later replace calls and string concatenations run when attributes
		// are missing.
		if(sMethodName == null) sMethodName = "";
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		
		//授信额度检查返回值
		String sReturn = "";
		//授信额度计量
		if (sMethodName.equals("getCRD")){
			sReturn = getCRD(Sqlca,sObjectType,sObjectNo,sSerialNo);
		//授信额度检查
		}else if (sMethodName.equals("checkCRD")){
			sReturn = checkCRD(Sqlca,sObjectType,sObjectNo,sSerialNo);
		}
		return sReturn;
	}
	
	/**
	 * 授信额度计量
	 */
	public String getCRD(Transaction Sqlca,String sObjectType,String sObjectNo,String sSerialNo) throws Exception{
		String sSql = "";
		String sRuleSet = "";
		sRuleSet = "!规则组.执行(CRD_CB)";//审批流程节点调用的规则组
		sSql = "select FlowNo from FLOW_OBJECT where ObjectNo = '"+String.valueOf(sObjectNo).replace("'", "''")+"'";
		String sFlowNo = Sqlca.getString(sSql);
		// The flow's catalog entry supplies the scenario that the interpreter is initialised with,
		// together with TaskNo set to the task serial number.
		String sScriptScenario = Sqlca.getString("select ScriptScenario from FLOW_CATALOG where FlowNo='"+sFlowNo+"'");
		
		AmarInterpreter interpreter = new AmarInterpreter();
		//初始化
		interpreter.initMemory(Sqlca,sScriptScenario,"TaskNo="+sSerialNo);
		//执行调用规则集，获取结果
		Anything aLogID = interpreter.explain(Sqlca,sRuleSet);
		// The rule group's result is converted to text and becomes the return value.
		String sLogID = aLogID.toStringValue();
	    //将业务属性数据存入数据表
		interpreter.commitBinding(Sqlca);
		
		System.out.println("-------------------getCRD Result:"+sLogID);
		return sLogID;
	}
	
	/**
	 * 授信检查：判断授信额度是否有足够的金额
	 */
	public String checkCRD(Transaction Sqlca,String sObjectType,String sObjectNo,String sSerialNo) throws Exception{
		String sReturnT = "TRUE";
		String sReturnF = "FALSE";
		String sSql = "";
		ASResultSet rs = null;
		String sToday = StringFunction.getToday();
		String sSafeObjectNo = String.valueOf(sObjectNo).replace("'", "''");
		
		String sCRDID = "";
		//先取得该笔业务对应的CRDID
		sSql = "select CRDID from BUSINESS_APPLY where SerialNo = '"+sSafeObjectNo+"'";
		sCRDID = Sqlca.getString(sSql);
		if(sCRDID == null){ sCRDID = "";}
		
		//如果该笔业务未关联授信额度定义，则返回TRUE
		if(sCRDID.equals("")) return sReturnT;
		
		String sParentCRDID = "";
		//该笔业务对应的授信编号如果没有父授信，说明定义有误
		sSql = "select ParentID from POL_DEF where PolicyType = 'SUBCRD' and PolicyID = '"+sCRDID+"'";
		sParentCRDID = Sqlca.getString(sSql);
		if(sParentCRDID == null){sParentCRDID = "";}
		
		// A sub-limit must have a parent in POL_DEF; if it has none, the check stops with an
		// exception instead of returning FALSE.
		if(sParentCRDID.equals("")){
			throw new ASException("CRD定义错误，CRD编号"+sCRDID+"没有对应的父编号！");
		}
	
		//业务对应的授信额度定义金额、笔数，未取到时为0
		double dLimitSum = 0;
		int iLimitNum = 0;
		
		// Only a definition with EffStatus 1 whose test window contains today counts. Otherwise
		// the limit stays 0, so any positive application fails check b3.
		sSql = "select nvl(ApproveSum,0) as Sum, nvl(ApproveNumber,0) as Num from POL_DEF where TestStart <= '"+sToday+"' and TestEnd >= '"+sToday+"' and EffStatus = '1' "
			+"and PolicyID = '"+sCRDID+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dLimitSum = rs.getDouble("Sum");
			iLimitNum = rs.getInt("Num");
		}
		rs.getStatement().close();
		
		//该笔业务对应父授信的定义金额、笔数，未取到时为0
		double dParentLimitSum = 0;
		int iParentLimitNum = 0;
		sSql = "select nvl(ApproveSum,0) as Sum, nvl(ApproveNumber,0) as Num from POL_DEF where TestStart <= '"+sToday+"' and TestEnd >= '"+sToday+"' and EffStatus = '1' "
			+"and PolicyID = '"+sParentCRDID+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dParentLimitSum = rs.getDouble("Sum");
			iParentLimitNum = rs.getInt("Num");
		}
		rs.getStatement().close();
		
		//已使用的授信金额、授信笔数
		double dApproveSum = 0.0;
		int iApproveNum = 0;
		// This sub-limit's used amount and count come from two database functions evaluated once
		// over DUAL.
		sSql = "select getCRDApproveSum('"+sCRDID+"') as Sum, getCRDApproveNum('"+sCRDID+"') as Num from DUAL ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dApproveSum = rs.getDouble("Sum");
			iApproveNum = rs.getInt("Num");
		}
		rs.getStatement().close();
		
		
		//已使用的父授信金额、授信笔数
		double dParentApproveSum = 0.0;
		int iParentApproveNum = 0;
		// Parent usage covers every CBCreditApply application whose approval result starts with P,
		// across all sub-limits that share this parent.
		sSql = "select sum(getCBApproveSum(SerialNo)) as Sum, count(*) as Num from BUSINESS_APPLY where ApplyType = 'CBCreditApply' and ApproveResult like 'P%' and CRDID in (select PolicyID from POL_DEF where ParentID = '"+sParentCRDID+"') ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dParentApproveSum = rs.getDouble("Sum");
			iParentApproveNum = rs.getInt("Num");
		}
		rs.getStatement().close();
		
		//增加授信申请的金额
		double dApplySum = 0.0;
		int iApplyNum = 0;
		// count(*) is 1 when the application exists and 0 otherwise, so the applied count adds at
		// most one.
		sSql = "select sum(getCBApproveSum(SerialNo)) as Sum, count(*) as Num from BUSINESS_APPLY where SerialNo = '"+sSafeObjectNo+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			dApplySum = rs.getDouble("Sum");
			iApplyNum = rs.getInt("Num");
		}
		rs.getStatement().close();
	
		//父授信检查 -通过返回true
		boolean b1 = false;
		// Parent check, for example: a limit of 1,000,000 with 700,000 used and a 200,000
		// application gives 900,000 <= 1,000,000, so the amount part passes; the count part must
		// pass as well.
		b1 = (dApplySum+dParentApproveSum <= dParentLimitSum ) && (iApplyNum+iParentApproveNum <= iParentLimitNum);  
		
		//子授信检查
		boolean b2 = false;
		// Compares this sub-limit's usage plus the application against the parent's limits, not
		// against the sub-limit's own.
		b2 = (dApplySum+dApproveSum <= dParentLimitSum ) && (iApplyNum+iApproveNum <= iParentLimitNum);  
		
		//授信本身检查
		boolean b3 = false;
		// Compares against the sub-limit's own amount and count.
		b3 = (dApplySum+dApproveSum <= dLimitSum ) && (iApplyNum+iApproveNum <= iLimitNum);  
		
		// All three checks must pass to return TRUE.
		if (b1 && b2 && b3) return sReturnT;
		return sReturnF;
	}
}
