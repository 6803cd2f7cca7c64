/*
 * Writes Attribute5 into the contract's OperateUserID and, when a Sale_Manager row whose Serialno
 * equals that same value joins to User_Info, copies its Workid and Belongorg into MANAGEUSERID and
 * MANAGEORGID; it always returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * ChangeOperateUser.java 
 * 处理变更中的经办人
 */
public class ChangeOperateUser extends Bizlet {
	/**
	 * 准备参数：  
	 * @param String Attribute5			变更后的经办人
	 * @param String ObjectNo		 	申请流水号
	 * @return_Type: String  	"true"
	 */
	
	public Object run(Transaction Sqlca) throws Exception {
		String sNewValue = (String) this.getAttribute("Attribute5");
		String sObjectNo = (String) this.getAttribute("ObjectNo");
		if(sNewValue==null) sNewValue = "";
		if(sObjectNo==null) sObjectNo = "";
		//转义单引号，防止SQL注入
		sNewValue = sNewValue.replace("'", "''");
		sObjectNo = sObjectNo.replace("'", "''");

		String sErrorCode = "true";
		ASResultSet rs = null;
		
		// This runs whether or not the manager lookup below finds a row.
		Sqlca.executeSQL("Update Business_CONTRACT set OperateUserID='"+sNewValue+"' where SerialNo='"+sObjectNo+"' ");
		//更新客户经理及所属机构
		rs = Sqlca.getASResultSet("Select Ui.Belongorg,Sm.Workid From Sale_Manager Sm, User_Info Ui Where Sm.Workid = Ui.Userid And Serialno = '"+sNewValue+"'");
		// With no match, the manager fields keep their old values, and only the first row is used.
		if(rs.next()){
			String sBelongOrgId = rs.getString("belongorg");
			String sUserID = rs.getString("Workid");
			Sqlca.executeSQL("Update business_contract set MANAGEUSERID='"+sUserID+"', MANAGEORGID='"+sBelongOrgId+"' where serialno='"+sObjectNo+"'");
		}
		rs.getStatement().close();
		return sErrorCode;
		
		
	}

}
