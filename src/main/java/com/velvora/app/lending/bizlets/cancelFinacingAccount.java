/*
 * Cancels a financing limit. The core unfreeze call through FCRESBInstance.freezeAndUnfreeze runs
 * first. Only when its RET_STATUS is S are the limit row in Finacing_Account and its reservation
 * rows in Finacing_Relative moved from status 1 to the caller's Status. Returns the string true or
 * false.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;

import java.sql.PreparedStatement;

public class cancelFinacingAccount extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception{
		
		String FinacingAccNo = (String) this.getAttribute("FinacingAccNo");//额度编号
		String BeginDate = (String) this.getAttribute("BeginDate");//额度开始日期
		String CancelDate = (String) this.getAttribute("CancelDate");//额度作废日期
		String CancelReason = (String) this.getAttribute("CancelReason");//作废原因
		String Status = (String) this.getAttribute("Status");//额度状态
		
		// Missing attributes become empty strings, so the bindings below never receive null.
		if(FinacingAccNo == null) FinacingAccNo = "";
		if(BeginDate == null) BeginDate = "";
		if(CancelDate == null) CancelDate = "";
		if(CancelReason == null) CancelReason = "";
		if(Status == null) Status = "";
		// For example, the reason a@b is stored as a,b.
		CancelReason = CancelReason.replace("@", ",");//页面SQL转义
		//调用核心解冻接口
		FCRESBInstance esbins = new FCRESBInstance();
		String RET_STATUS = (String) ESBInstance.getValue(esbins.freezeAndUnfreeze("66", "D", FinacingAccNo, "", "RMB", "", "", ""),"RET_STATUS");	
		// Any other status, including null, returns false without touching the database.
		if("S".equals(RET_STATUS)){
			//将额度信息表中的额度作废
			PreparedStatement psAccount = Sqlca.conn.prepareStatement("update Finacing_Account set CancelDate=?," +
					"CancelReason =?," +
					"Status=? " +
					" where FinacingAccNo=? " +
					" and BeginDate =? " +
					"and Status='1' ");
			try{
				psAccount.setString(1, CancelDate);
				psAccount.setString(2, CancelReason);
				psAccount.setString(3, Status);
				psAccount.setString(4, FinacingAccNo);
				psAccount.setString(5, BeginDate);
				psAccount.executeUpdate();
			}finally{
				psAccount.close();
			}
			//将预占关系表中的信息作废
			PreparedStatement psRelative = Sqlca.conn.prepareStatement("update Finacing_Relative set Status=? " +
					" where FinacingAccNo=? " +
					" and InputDate =? " +
					"and Status='1' ");
			try{
				psRelative.setString(1, Status);
				psRelative.setString(2, FinacingAccNo);
				psRelative.setString(3, BeginDate);
				psRelative.executeUpdate();
			}finally{
				psRelative.close();
			}
			
			// Row counts are not checked, so true means only that the core call returned S and
			// both updates ran, even if they matched no rows.
			return "true";
		}else{
			return "false";
		}

	}
	
}
