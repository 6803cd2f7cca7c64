package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class GetResearchFlag extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");
		
		GangerCreditResearch gcr = new GangerCreditResearch();
		// quotes in the serial number are doubled so the literal cannot be broken out of
		String count = Sqlca.getString("select count(*) from business_apply where serialno = '"+(sSerialNo == null ? null : sSerialNo.replace("'", "''"))+"' and ("+gcr.run(Sqlca, 2)+")");
		// Only a count of exactly one gives "true"; zero or several matching rows both give
		// "false".
		if("1".equals(count)) {
			return "true";
		}else {
			return "false";
		}
	}

}
