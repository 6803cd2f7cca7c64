/*
 * Starts the SWCreditChangeFlow approval flow for a credit change request identified by ObjectNo.
 * It follows the request's ContractSerialNo in LOAN_CHANGEAPPLY to the Business_Contract row,
 * taking the customer name, contract sum, operating org, relative serial and customer id from it.
 * It also looks up the user and org names and the flow's initial phase. It then replaces the
 * request's FLOW_OBJECT and FLOW_TASK rows, storing the contract details in ObjAttribute1 to
 * ObjAttribute3. When an OSS accept number is given, it also records a sync row in
 * RELAT_OSS_ACCEPT_INFO. The new task serial is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 信用变更 插入流程信息
 *
 */
public class InitializeSWChangeFlow extends Bizlet {
	@Override
    public Object run(Transaction Sqlca) throws Exception {

    	// 获取参数值
    	String sObjectType = (String) this.getAttribute("ObjectType");
    	String sObjectNo = (String) this.getAttribute("ObjectNo");
    	String sUserID = (String) this.getAttribute("UserID");
    	String sOrgID = (String) this.getAttribute("OrgID");
    	//合同SerialNo
    	String sContractSerialNo = "";
    	//OSS申请件号
    	String sOssAcceptNo = (String) this.getAttribute("OssAcceptNo");
    	// A missing OssAcceptNo becomes an empty string, which later skips the
    	// RELAT_OSS_ACCEPT_INFO insert.
    	if(sOssAcceptNo==null)sOssAcceptNo="";
    	//额度编号
    	String sRelativeSerialNo = "";
    	//客户编号
    	String sCustomerID = "";
    	
    	// 默认值定义
    	String sFlowNo = "SWCreditChangeFlow";
    	String sApplyType = "SWChangeApply";
    	String sCustomerName="",sBusinessSum="",sBankFlag="",sManagerOrgID="";
    	String sFlowName = "";
    	String sPhaseNo = "";
    	String sPhaseName = "";
    	String sPhaseType = "";
    	String sUserName = "";
    	String sOrgName = "";
    	String sCurBeginTime = "";
    	String sToday = "";
    	double dBusinessSum=0d;
    	
    	// 生成流水号
    	String sSerialNo = null;
    	
    	// 业务实体
    	ASResultSet rs  = null;
    	
    	//获取客户名称，合同金额，合同客户经理所在支行
    	rs=Sqlca.getASResultSet(" select CustomerName,BusinessSum,OperateOrgID from Business_Contract where SerialNo =  ( select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+sqlText(sObjectNo)+"' ) ");
		// With no matching contract, the name and org stay empty and the sum stays 0, and the flow
		// object is still created.
		if(rs.next()){
			sCustomerName=DataConvert.toString(rs.getString("CustomerName"));
			sManagerOrgID=DataConvert.toString(rs.getString("OperateOrgID"));
			dBusinessSum=rs.getDouble("BusinessSum");
		}
		rs.close();
		
    	// 获取用户名称
    	sUserName = Sqlca.getString(" select UserName from USER_INFO where UserID = '"+sqlText(sUserID) +"' ");
    	// 获取组织名称 
    	sOrgName = Sqlca.getString(" select OrgName from ORG_INFO where OrgID = '"+sqlText(sOrgID) +"' ");
    	//获取合同SerialNo
    	sContractSerialNo = Sqlca.getString("SELECT CONTRACTSERIALNO FROM LOAN_CHANGEAPPLY WHERE CHANGESERIALNO = '"+sqlText(sObjectNo)+"' ");
    	//获取额度编号
    	sRelativeSerialNo = Sqlca.getString("SELECT relativeserialno FROM Business_Contract WHERE SerialNo = '"+sqlText(sContractSerialNo)+"' ");
    	//获取客户编号
    	sCustomerID = Sqlca.getString("SELECT customerid FROM Business_Contract WHERE SerialNo = '"+sqlText(sContractSerialNo)+"' ");
    	// 获取流程名称和初始阶段类型
    	rs  = Sqlca.getASResultSet(" select FlowName,InitPhase from FLOW_CATALOG where FlowNo = '"+sFlowNo +"' ");
    	// If no catalog row exists, the flow name and phase stay empty and the phase lookup below
    	// runs with PhaseNo ''.
    	if(rs.next()){
    		sFlowName = rs.getString("FlowName");
    		sPhaseNo  = rs.getString("InitPhase");
    	}
    	rs.getStatement().close();
    	// 获取阶段名称和阶段类型 
    	rs  = Sqlca.getASResultSet(" select PhaseName,PhaseType from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo = '"+sqlText(sPhaseNo) +"' ");
    	if(rs.next()){
    		sPhaseName = rs.getString("PhaseName");
    		sPhaseType = rs.getString("PhaseType");
    		
    		sPhaseName = (sPhaseName == null) ? "" : sPhaseName;
    		sPhaseType = (sPhaseType == null) ? "" : sPhaseType;
    	}
    	rs.getStatement().close();
    	// 获取当前时间 
    	sToday = SystemConfig.getBusinessDate(Sqlca.conn);
    	// The start stamp uses the business date from SystemConfig plus the clock time, while
    	// InputDate below uses StringFunction.getToday().
    	sCurBeginTime = "" + sToday + " " + StringFunction.getNow();
    	
    	sToday = SystemConfig.getBusinessDate(Sqlca.conn);
    	
    	// 删除原有流程和任务数据
    	Sqlca.executeSQL("DELETE FROM FLOW_OBJECT WHERE ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");
    	Sqlca.executeSQL("DELETE FROM FLOW_TASK WHERE ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"'");
    	
    	//将数据插入到FLOW_OBJECT，生成新的数据
    	
    	String sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
    	" PhaseName,OrgID,OrgName,UserID,UserName,InputDate,ObjAttribute1,ObjAttribute2,ObjAttribute3,CurBeginTime,CurUserID,CurUserName,CurOrgID,CurOrgName) "+
    	" values ('"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','"+sqlText(sPhaseType)+"','"+sqlText(sApplyType)+"','"+sqlText(sFlowNo)+"', "+
    	" '"+sqlText(sFlowName)+"','"+sqlText(sPhaseNo)+"','"+sqlText(sPhaseName)+"','"+sqlText(sOrgID)+"','"+sqlText(sOrgName)+"','"+sqlText(sUserID)+"', "+
    	" '"+sqlText(sUserName)+"','"+StringFunction.getToday()+"','"+sqlText(sCustomerName)+"',"+dBusinessSum+",'"+sqlText(sManagerOrgID)+"',"+
    	" '"+sCurBeginTime+"','"+sqlText(sUserID)+"','"+sqlText(sUserName)+"','"+sqlText(sOrgID)+"','"+sqlText(sOrgName)+"' ) ";
    	// ObjAttribute1 to ObjAttribute3 take the customer name, the business sum as an unquoted
    	// number (e.g. 250000.0 from double concatenation) and the contract's operating org.
    	Sqlca.executeSQL(sSql);
    	
    	//为新的流程生成任务数据
    	// 产生流水号
    	sSerialNo = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
    	// 生成流程任务
    	sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
    	" PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
    	" values ('"+sSerialNo+"','"+sqlText(sObjectType)+"','"+sqlText(sObjectNo)+"','"+sqlText(sPhaseType)+"','"+sqlText(sApplyType)+"', "+ 
    	" '"+sqlText(sFlowNo)+"','"+sqlText(sFlowName)+"','"+sqlText(sPhaseNo)+"','"+sqlText(sPhaseName)+"','"+sqlText(sOrgID)+"','"+sqlText(sUserID)+"', "+ 
    	" '"+sqlText(sUserName)+"','"+sqlText(sOrgName)+"','"+sCurBeginTime+"')";
    	// The task reuses the flow object's phase, applicant and start stamp.
    	Sqlca.executeSQL(sSql);
    	
    	//把OSS申请件号存入RELAT_OSS_ACCEPT_INFO
    	if(!"".equals(sOssAcceptNo)){
    		// SYN_TASK_ID is the task serial without its first two characters, with four zeros
    		// appended and left unquoted; e.g. serial AB12345 gives 123450000. The to_date masks
    		// expect sCurBeginTime as yyyy/MM/dd hh24:mi:ss and the business date as yyyy/MM/dd.
    		sSql = " insert into RELAT_OSS_ACCEPT_INFO(SYN_TASK_ID,SYN_STATUS_CODE,OSS_ACCEPT_NO,ACCEPT_NO,PRODUCT_NO,CLIENT_NO,ACCEPT_END_TIME,"+
        	"CREATED_BY,CREATED_DATE,UPDATED_BY,UPDATED_DATE) "+
        	" values ("+sSerialNo.substring(2,sSerialNo.length())+"0000,'W','"+sqlText(sOssAcceptNo)+"','"+sqlText(sRelativeSerialNo)+"','"+sqlText(sContractSerialNo)+"', "+ 
        	" '"+sqlText(sCustomerID)+"',to_date('"+sCurBeginTime+"','yyyy/MM/dd hh24:mi:ss'),'"+sqlText(sUserID)+"',to_date('"+sToday+"','yyyy/MM/dd'),'"+sqlText(sUserID)+"',to_date('"+sToday+"','yyyy/MM/dd'))";
        	Sqlca.executeSQL(sSql);
    	}
    	
    	
    	// Returned whether or not the OSS row was written.
    	return sSerialNo;
    }

	/**
	 * Doubles single quotes for embedding in quoted SQL literals, e.g. O'Neil becomes O''Neil;
	 * null stays null.
	 */
	private static String sqlText(String sValue) {
		return (sValue == null) ? null : sValue.replace("'", "''");
	}
}
