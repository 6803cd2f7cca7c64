/*
 * Recalculates three counters on one credit-apply or contract row. updateApply maps the object
 * type to Business_Apply or Business_Contract and runs three UPDATE statements on the row whose
 * Serialno is sContractNo. Any other object type leaves the table name empty, so no SQL runs.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;

/**
 * 信贷系统申请表更新法调用
 *
 */
public class SWUpdateCreditApply { 

	public void updateApply(String sObjectType,String sContractNo,Transaction sqlca) throws Exception{
		
		String sBusinessTable = "";
		if("SWCreditApply".equals(sObjectType)) {
			sBusinessTable = "Business_Apply";
		}else if("SWContractApply".equals(sObjectType)) {
			sBusinessTable = "Business_Contract";
		}
		// 更新共同借款人数量
		if(!sBusinessTable.equals("")) {
		// Counts active applicants of type 020 for this object; Count returns 0 when none match,
		// which resets a stale value.
		sqlca.executeSQL(" Update " + sBusinessTable + " Tab " +
				"	Set Ctogetherborrower =" +
				" 	(Select Count(1) " +
				"		 From Business_Applicant Bat " +
				"		 Where Objectno = Tab.Serialno " +
				"      And Objecttype = '"+sObjectType+"' " +
				"      And Applicanttype = '020' And Status = '1')" +
				" Where Tab.Serialno = '" + sContractNo.replace("'", "''") + "'");
		// Same counting as above, for applicant type 030.
		sqlca.executeSQL(" Update " + sBusinessTable + " Tab " +
				" Set CSinglnAssure =" +
				" 	 (Select Count(1) " +
				"		From Business_Applicant Bat " +
				"	   Where Objectno = Tab.Serialno" +
				" 		 And Objecttype = '"+sObjectType+"' " +
				"		 And Applicanttype = '030' And Status = '1')" +
				" Where Tab.Serialno = '" + sContractNo.replace("'", "''") + "'");
		// Counts guaranty records linked through Guaranty_Relative whose type starts with 020 or
		// 030; unlike the applicant counts, no status filter applies.
		sqlca.executeSQL(" Update " + sBusinessTable + " Tab " +
				" Set Guarantyhouse = " +
				"    (Select Count(Gi.Guarantyid) " +
				"        From Guaranty_Info Gi, Guaranty_Relative Gr" +
				"       Where Gi.Guarantyid = Gr.Guarantyid " +
				"         And (Gi.Guarantytype Like '020%' Or Gi.Guarantytype Like '030%') " +
				"         And Gr.Objectno = Tab.Serialno " +
				"         And Gr.Objecttype = '"+sObjectType+"')" +
				" Where Tab.Serialno = '" + sContractNo.replace("'", "''") + "'");
		}
	}


}
