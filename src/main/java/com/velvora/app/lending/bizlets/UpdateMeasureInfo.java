/*
 * Records the user on the CALL_INFO row for the object: as measure approver in phase 0020, measure
 * executor in 0030, or result approver in 0040. Any other phase writes nothing. The object number
 * is returned unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述：按阶段编号更新CALL_INFO中的审批、经办人员
 * */
public class UpdateMeasureInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectNo = (String)this.getAttribute("ObjectNo"); //受理编号
		String sUserID = (String)this.getAttribute("UserID");     //用户ID
		String sPhaseNo = (String)this.getAttribute("PhaseNo");   //阶段编号
		
		if(sUserID!=null&&!"".equals(sUserID)){
			// Only the text before the first space is kept, so "u01 Some Name" becomes "u01".
			sUserID = sUserID.split(" ")[0].trim();
		}
		//安全检验
		if((sUserID==null&&"".equals(sUserID))){
			return sObjectNo;
		}else{
			if(sObjectNo==null) sObjectNo ="";
			if(sUserID==null) sUserID ="";
		}
		// Quote-doubled copies go into the SQL, while the raw object number is what gets returned.
		String sObjectNoSql = sObjectNo.replace("'", "''");
		String sUserIDSql = sUserID.replace("'", "''");
		
		if("0020".equals(sPhaseNo)){
			Sqlca.executeSQL(" update CALL_INFO set MeasureApprover = '"+sUserIDSql+"' where SerialNo='"+sObjectNoSql+"'");
		}
		
		if("0030".equals(sPhaseNo)){
			Sqlca.executeSQL(" update CALL_INFO set MeasureExecute = '"+sUserIDSql+"' where SerialNo='"+sObjectNoSql+"'");
		}
		
		if("0040".equals(sPhaseNo)){
			Sqlca.executeSQL(" update CALL_INFO set ResultApprover = '"+sUserIDSql+"' where SerialNo='"+sObjectNoSql+"'");
		}
		return  sObjectNo; 
	}
}
