/*
 * Assigns evaluation organizations in bulk. LUATION_USER holds "evaluationId=orgId" pairs joined
 * by "@", and each well-formed pair sets EvalOrg_ID on the matching rcs_evaluation_info row.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertMtgEvaluationEvaUser extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
	
		String sLUATION_USER =(String)this.getAttribute("LUATION_USER");
		String[] sLUATIONUSER = sLUATION_USER.split("@");
		for(int i=0;i<sLUATIONUSER.length;i++){
			if(sLUATIONUSER[i]!=null){
				String[] StrArr = sLUATIONUSER[i].split("=");
				// Entries without exactly one value on each side of "=" are skipped, e.g.
				// "E1=U1@bad@E2=" updates only E1.
				if(StrArr.length==2){
					String sID_EVALUATION = StrArr[0].replace("'", "''");
					String sID_EVAUSER = StrArr[1].replace("'", "''");
					Sqlca.executeSQL("UPDATE rcs_evaluation_info SET EvalOrg_ID = '"+sID_EVAUSER+"'"
							+"  WHERE ID_EVALUATION = '"+sID_EVALUATION+"'");
				}
		     }
		}
		
		return "Success";
	}

}
