/*
 * Hands an open workflow task to a given user and makes that user the current handler of the flow
 * object. It checks flow_task for an unfinished task with the serial number held by 'OPS' or by
 * the user. If one exists, it stamps the OPS-held task and the matching Flow_object row with the
 * user's ID, name and org and returns "yes". Otherwise nothing is changed and it returns "no".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * @describe:业务经办流程自动处理
 */
public class HandRateWork extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
    	//获取参数
    	String sObjectType = (String)this.getAttribute("ObjectType");	
    	String sObjectNo = (String)this.getAttribute("ObjectNo");	
    	String sSerialNo = (String)this.getAttribute("SerialNo");	
    	String sUserID = (String)this.getAttribute("UserID");
    	String sResult = "yes";
    	
    	if(sObjectType==null) sObjectType="";
    	if(sObjectNo==null) sObjectNo="";
    	if(sUserID==null) sUserID="";

		// The user's name and org are looked up with the raw ID, before it is escaped for SQL.
		ASUser curUser = new ASUser(sUserID,Sqlca);
		String USERID = escapeSql(sUserID);
		String USERNAME = curUser.UserName;
		String ORGID = curUser.OrgID;
		String ORGNAME = curUser.BelongOrgName;
		ASResultSet rs = null;
		sObjectType = escapeSql(sObjectType);
		sObjectNo = escapeSql(sObjectNo);
		sSerialNo = escapeSql(sSerialNo);
		sUserID = escapeSql(sUserID);
    	//处理流程表
    	rs = Sqlca.getASResultSet("select * from flow_task where serialno = '"+sSerialNo+"' and (userid ='OPS' or userid ='"+sUserID+"') and ( endtime is null or endtime = '')");
		if(rs.next()){
			// Only a row still held by 'OPS' is reassigned; when the task already belongs to the
			// user this update matches nothing, while Flow_object below is still refreshed.
			Sqlca.executeSQL("update Flow_task set UserID='"+USERID+"',UserName = '"+USERNAME+"',OrgID='"+ORGID+"',"
	 				+ "OrgName='"+ORGNAME+"',ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE serialno='"+sSerialNo+"' and userid ='OPS'");		 				
	 		
	 		//处理流程对象表
	 		Sqlca.executeSQL("update Flow_object set UserID='"+USERID+"',UserName = '"+USERNAME+"',OrgID='"+ORGID+"',"
	 				+ "OrgName='"+ORGNAME+"',"
	 				+ " CurBeginTime='"+StringFunction.getTodayNow()+"',CurUserID='"+USERID+"',CurUserName='"+USERNAME+"',CurOrgID='"+ORGID+"',"
	 				+ "CurOrgName='"+ORGNAME+"' "
	 				+ " WHERE ObjectNo='"+sObjectNo+"' and ObjectType = '"+sObjectType+"'");
		}else{
			sResult = "no";
		}
		rs.getStatement().close();
    	
		return sResult;
        
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal; null passes through as null.
     */
    private static String escapeSql(String s)
    {
    	return s == null ? null : s.replace("'", "''");
    }
    
}
