/*
 * Creates one evaluation record for a guaranty with a new ID_EVALUATION from DBKeyHelp, evaluation
 * type '01', and the caller as creator and updater. Both timestamps are set to now, and IS_DELETED
 * and ISUSE are set to 'N'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class InsertMtgEvaluationCor extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sGuarantyID =(String)this.getAttribute("GuarantyID");
		String sUserID =(String)this.getAttribute("UserID");
		
		// Null attributes become empty strings so that replace and concatenation below do not
		// throw.
		if(sGuarantyID==null) sGuarantyID="";
		if(sUserID==null) sUserID="";
		sGuarantyID = sGuarantyID.replace("'", "''");
		sUserID = sUserID.replace("'", "''");

		String sIDEVALUATION= DBKeyHelp.getSerialNo("rcs_evaluation_info", "ID_EVALUATION", Sqlca);
		// to_date parses the getTodayNow text with the pattern yyyy/mm/dd hh24:mi:ss, so that text
		// must follow this layout.
		String sSql = "insert into rcs_evaluation_info (ID_EVALUATION,GUARANTYID,EVALUATE_TYPE,CREATED_BY,CREATED_DATE,UPDATED_BY,UPDATED_DATE,IS_DELETED,ISUSE) "
                + "values('"+sIDEVALUATION+"','"+sGuarantyID+"','01','"+sUserID+"',"
                + "to_date('"+StringFunction.getTodayNow()+"','yyyy/mm/dd hh24:mi:ss')," 
                + "'"+sUserID+"',to_date('"+StringFunction.getTodayNow()+"','yyyy/mm/dd hh24:mi:ss'),'N','N')";

		Sqlca.executeSQL(sSql);
		
		return "success";
	}

}
