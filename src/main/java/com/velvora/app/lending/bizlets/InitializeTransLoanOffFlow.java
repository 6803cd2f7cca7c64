/*
 * Starts the off-balance-sheet post-loan transaction flow, SWTransLoanOffFlow, for one object. It
 * writes a FLOW_OBJECT row and a matching FLOW_TASK row, both at phase 0010 with phase type 0100
 * and ApplyType equal to the object type. The organization and user fields in both rows come from
 * the user named by the UserID attribute. Returns the object number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

/**
 * 描述：<br>
 * 	表外借款后续业务交易流程，交易初始化后流程生成
 * 参数：<br>
 * 	String ObjectNo----对象编号
 * 	String ObjectType----对象类型
 *  返回值：<br>
 *  	对象编号
 * 
 *
 */
public class InitializeTransLoanOffFlow extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		// The organization is looked up from the user's OrgID to fill OrgName in both rows.
		ASUser CurUser = ASUser.getUser(sUserID, Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.getOrgID(), Sqlca);
		String sSql2 = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,"+
			   "PhaseNo,  PhaseName,OrgID,OrgName,UserID,UserName,InputDate)  values ('"+
			   escapeQuotes(sObjectType)+"','"+escapeQuotes(sObjectNo)+"','0100','"+escapeQuotes(sObjectType)+"','SWTransLoanOffFlow', "+
			   " '表外贷后交易流程','0010','交易申请','"+escapeQuotes(CurUser.getOrgID())+"','"+escapeQuotes(CurOrg.getOrgName())+"','"+escapeQuotes(CurUser.getUserID())+"', "+
			   " '"+escapeQuotes(CurUser.getUserName())+"','"+StringFunction.getToday()+"') ";
		// The task key is drawn before either insert runs, so both statements are fully built
		// before any row is written.
		String sTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String sSql3 =" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
					  " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime)  values ('"+
				      escapeQuotes(sTaskNo)+"','"+escapeQuotes(sObjectType)+"','"+escapeQuotes(sObjectNo)+"','0100','"+escapeQuotes(sObjectType)+"', "+
				      " 'SWTransLoanOffFlow','表外贷后交易流程','0010','交易申请','"+escapeQuotes(CurUser.getOrgID())+"','"+escapeQuotes(CurUser.getUserID())+"', "+
					  " '"+escapeQuotes(CurUser.getUserName())+"','"+escapeQuotes(CurOrg.getOrgName())+"','"+StringFunction.getTodayNow()+"' )";
		// The flow object row is written before its first task; both go through the same Sqlca
		// transaction.
		Sqlca.executeSQL(sSql2);
		Sqlca.executeSQL(sSql3);
		
		return sObjectNo;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
