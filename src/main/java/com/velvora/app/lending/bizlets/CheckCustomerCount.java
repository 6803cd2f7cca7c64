/*
 * Returns the given application number, followed by "@" and the serial number of each other
 * application of the same customer that has an open OPS task in the same phase, for example
 * "A1@A2@A3".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

//查找同一客户名下在当前阶段仍由OPS处理中的其他申请
public class CheckCustomerCount extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {		
		String sObjectNo = (String)this.getAttribute("ObjectNo");    
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sPhaseNo    = (String)this.getAttribute("PhaseNo");
		if(sObjectNo == null) sObjectNo = "";
		if(sObjectType == null) sObjectType = "";
		if(sPhaseNo == null) sPhaseNo = "";
		ASResultSet rs = null;
		String sSQL="";
		String sReturn="";
		String sSerialNo="";
		String sTaskSerialNo="";
		sSerialNo=sObjectNo;
		
		// This is a string comparison, so phase "0040" passes and "0010" does not. Below phase
		// 0030, only the object number itself is returned.
		if (sPhaseNo.compareTo("0030")>=0){
			sSQL="select serialno  from  business_apply  where  Customerid  in (select  Customerid  from  business_apply  where  serialno='"+sObjectNo.replace("'", "''")+"') and serialno <>'"+sObjectNo.replace("'", "''")+"'";
			rs = Sqlca.getASResultSet(sSQL);
			while(rs.next()){
				String sObjectId = rs.getString("serialno");
				// A task counts only if it belongs to user OPS, is in the same object type and
				// phase, and has no end time.
				sSQL="select serialno  from  flow_task  where objectno='"+sObjectId+"'  and objecttype='"+sObjectType.replace("'", "''")+"'  and phaseno='"+sPhaseNo.replace("'", "''")+"'  and  userid='OPS'   and endtime is null";
				 sTaskSerialNo = Sqlca.getString(sSQL);
				 if (sTaskSerialNo == null) sTaskSerialNo = "";
				 if (!"".equals(sTaskSerialNo)){
					 sSerialNo +="@"+sObjectId;
				 }
			}
			rs.close();
			sReturn=sSerialNo;
		}else{
			sReturn=sSerialNo;
		}
		return sReturn;				
	}
}
