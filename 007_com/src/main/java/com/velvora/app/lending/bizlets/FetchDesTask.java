package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchDesTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String)getAttribute("ObjectType");
		String sObjectNo = (String)getAttribute("ObjectNo");
		String sBar_Code_NO = (String)getAttribute("Bar_Code_NO");
		String sSerialNo = (String)getAttribute("SerialNo");
		String sUserID = (String)getAttribute("UserID");
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sBar_Code_NO == null) sBar_Code_NO = "";
		if(sUserID == null) sUserID = "";
		
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		ASResultSet rs = null;
		
		String sReturnValue = "yes";
		String sOrgName = Sqlca.getString("select orgname from org_info where orgid = '"+User.getOrgID()+"'");
			rs = Sqlca.getASResultSet("select * from flow_task where serialno = '"+sSerialNo+"' and (userid ='OPS' or userid ='"+sUserID+"')  and ( endtime is null or endtime = '')");
			if(rs.next()){
				Sqlca.executeSQL("update business_apply set inputuserid='"+sUserID+"',inputorgid='"+User.getOrgID()+"',inputdate='"+StringFunction.getToday()+"'  where serialno = '"+sObjectNo+"' ");
				Sqlca.executeSQL("update Flow_task set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE serialno='"+sSerialNo+"' and userid ='OPS'");
				Sqlca.executeSQL("update Flow_object set UserID='"+sUserID+"',UserName = '"+User.getUserName()+"',OrgID='"+User.getOrgID()+"',OrgName='"+sOrgName+"' WHERE ObjectNo='"+sObjectNo
							   + "' and ObjectType = '"+sObjectType+"'");
			}else{
				sReturnValue = "no";
			}
			rs.getStatement().close();
		return sReturnValue;
	}
}
