/*
 * Postpones an application by opening a new pending flow task for it at phase 0010 and resetting
 * its flow state. run copies the flow number and name from an existing flow_task row of the
 * application and looks up the name of phase 0010 in flow_model. User and organisation fields come
 * from an ASUser built from the UserID attribute. It then moves FLOW_OBJECT to phase 0010 and sets
 * occurtype 070 on business_apply, without committing, and always returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 延期
 *	在我的事务中添加一条待提交的待办，等待业务人员提交
 */
public class insertPostpone extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception 
	{
        String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sSerialNo == null) sSerialNo = "";
		//申请号只用于拼接SQL，转义单引号
		sSerialNo = sSerialNo.replace("'","''");
		String result = "true";
		String UserID = DataConvert.toString((String)this.getAttribute("UserID"));
		String apptime = SystemConfig.getBusinessDate(Sqlca.conn);
		ASUser CurUser = new ASUser(UserID,Sqlca);
		String objecttype = "";
		//获得流水号
		String flowserialno = DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
		String relativeserialno = "";
    	String flowno = "";
    	String flowname = "";
    	String phasename = "";
		ASResultSet rs1 = null;
    	rs1 = Sqlca.getASResultSet(" select SERIALNO,FLOWNO,FLOWNAME from flow_task where objectno='"+sSerialNo+"'");	
    	// If the application has several flow tasks, only the first row returned is copied; with
    	// none, the fields stay empty.
    	if(rs1.next()){
    		relativeserialno = rs1.getString("SERIALNO");
    		flowno = rs1.getString("FLOWNO");
    		flowname = rs1.getString("FLOWNAME");
    	}
    	rs1.getStatement().close();
    	rs1 = null;
    	rs1 = Sqlca.getASResultSet("Select phasename from flow_model where FlowNo='"+ sqlText(flowno)+"'and phaseno='0010'");	
    	if(rs1.next()){
    		phasename = rs1.getString("phasename");
    	}
    	rs1.getStatement().close();
		
		 // The new task points back to the copied task through RELATIVESERIALNO and begins at the
		 // business date taken from SystemConfig.
		 String sSql = "insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME)"+
			 "values('"+flowserialno+"','"+sSerialNo+"','SWCreditApply','"+sqlText(relativeserialno)+"','"+sqlText(flowno)+"','"+sqlText(flowname)
			 +"','0010','"+sqlText(phasename)+"','0100','SWCreditApply','"+sqlText(CurUser.UserID)+"',"+"'"+sqlText(CurUser.UserName)+"','"+sqlText(CurUser.OrgID)+"','"+sqlText(CurUser.BelongOrgName)+"','"+apptime+"')";
		
		 Sqlca.executeSQL(sSql);
		
		//更新流程对象状态
		String sMonth = "update FLOW_OBJECT set PHASETYPE='0100', PHASENO='0010',PHASENAME='业务申请受理以及录入'"+"where objectno='"+sSerialNo+"'";

		Sqlca.executeSQL(sMonth);
		
		//更新业务的状态
		String sMonth1 = "Update business_apply set occurtype='070' where serialno='"+sSerialNo+"'";
		Sqlca.executeSQL(sMonth1);
		
		return result;
	}

	/**
	 * Doubles single quotes for SQL literals; because String.valueOf is used, a null value is
	 * written as the text null rather than throwing.
	 */
	private static String sqlText(String value)
	{
		return String.valueOf(value).replace("'","''");
	}

}
