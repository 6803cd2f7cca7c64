/*
 * Decides whether a flow task may be submitted. A PACreditApply object at a phase starting with
 * 0040 first needs at least one ICR_OPINIONINFO opinion row, or the method returns a message. It
 * then finds the object's latest task, the one with the highest serial number. If that task's flow
 * is not PA0040 and its phase is not 0040, 0080 or a 005 prefix, the method returns "Cancel";
 * otherwise it returns "true".
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class PAFlowCheck extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		 String sSerialNo = (String)this.getAttribute("SerialNo");
		 String sObjectNo = (String)this.getAttribute("ObjectNo");
		 String sObjectType = (String)this.getAttribute("ObjectType");
		 if(sSerialNo==null) sSerialNo="";
	     if(sObjectType==null) sObjectType ="";
	     if(sObjectNo==null) sObjectNo="";
	              
	     double dcount=0;
	     String sReturnValue = "true";
	     // The phase comes from the task being submitted, named by SerialNo, not from the latest
	     // task checked further down.
	     String sPhaseNo = queryString(Sqlca, "select PhaseNo from FLOW_TASK where serialNo=?", sSerialNo);
	     if(sPhaseNo==null) sPhaseNo="";

	     //请把业务处理完成再提交
	     if(sPhaseNo.startsWith("0040") && sObjectType.equals("PACreditApply") ){
	    	 // count(*) comes back as text and is converted to a number. Zero means no opinion was
	    	 // recorded.
	    	 dcount=DataConvert.toDouble(queryString(Sqlca, "select count(*) from ICR_OPINIONINFO where ObjectNo=? and ObjectType=?", sObjectNo, sObjectType));
	         if(dcount<=0){
	              sReturnValue ="请把业务处理完成再提交!";
	              return "请把业务处理完成再提交!";
	         }
	     }
	     //当FlowNo不为PA0040，且最新任务的phaseno不以005开头、不为0040且不为0080时，就为退件
	     String sMaxSerialNo = DataConvert.toString(queryString(Sqlca, "SELECT MAX(SERIALNO) FROM FLOW_TASK WHERE OBJECTNO = ? AND OBJECTTYPE = ?", sObjectNo, sObjectType));
	     String sFlowNo = DataConvert.toString(queryString(Sqlca, "SELECT FLOWNO FROM FLOW_TASK WHERE SERIALNO = ?", sMaxSerialNo));
	     if(!"PA0040".equals(sFlowNo)){
		     // For example, a latest phase of 0030 in a flow other than PA0040 gives "Cancel",
		     // while 0051 or 0080 keep "true".
		     String sMaxPhaseNo = DataConvert.toString(queryString(Sqlca, "SELECT PHASENO FROM FLOW_TASK WHERE SERIALNO = ?", sMaxSerialNo));
		     if(!"0040".equals(sMaxPhaseNo) && !sMaxPhaseNo.startsWith("005") && !"0080".equals(sMaxPhaseNo)){
		    	 sReturnValue = "Cancel";
		     }
	     }
	     
	return sReturnValue;
	
	}
	
	/**
	 * Returns the first column of the first row, or null when there is no row. Closing the
	 * statement in finally also closes its result set.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}
}
