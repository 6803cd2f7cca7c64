/*
 * Queries early-repayment information for a record, using the SerialNo and PutOutNo attributes,
 * either of which becomes "" when absent. On response code "cmd0000" it returns "S@" followed by
 * the phase number, "@" and the phase name, for example "S@0010@name". Any other code returns just
 * "F@", without the interface's message.
 */
package com.velvora.app.client.sendclient;

import com.velvora.app.client.uti.InterFaceClientUtil;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Map;

/**
 * MPOS2 查询提前还款
 *
 */
public class SelectAheadRePay extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {		


		String ObjectNo = (String) this.getAttribute("SerialNo");
		String PutoutSerialno = (String) this.getAttribute("PutOutNo");
		// Null attributes are replaced with "" so the query always gets non-null arguments.
		if(ObjectNo == null){
			ObjectNo = "";
		}
		if(PutoutSerialno == null){
			PutoutSerialno = "";
		}

		Map<String ,Object> obj =  new InterFaceClientUtil(Sqlca).aheadRePayQuery(Sqlca, ObjectNo,PutoutSerialno);
		String PhaseNo = "";
		String PhaseName = "";
		if (DataConvert.toString(String.valueOf(obj.get("RspCode"))).equals("cmd0000")) {
			PhaseNo = DataConvert.toString(String.valueOf(obj.get("PhaseNo")));
			PhaseName = DataConvert.toString(String.valueOf(obj.get("PhaseName")));
			// Both values go through String.valueOf, so a missing key shows up here as "null"
			// unless DataConvert.toString changes it.
			return "S@"+PhaseNo+"@"+PhaseName;		
		}else {
         return "F@";
		}
			

	}	  
}
