/*
 * Checks the deduction account's six-character prefix against the AcctBin entries in CODE_LIBRARY
 * and returns "TRUE" or "FALSE". The meaning flips with the bank flag: for "SDB" a listed prefix
 * fails, and for every other flag an unlisted prefix fails.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 国家卡Bin列表校验
 * **/

public class CheckCardBin extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sDeductAccNo = (String)this.getAttribute("DeductAccNo");
		String sBankFlag	= (String)this.getAttribute("BankFlag");
		// Only the six-character prefix is looked up, for example "6222021234" becomes "622202".
		// Shorter values are looked up whole.
		if(sDeductAccNo.length() > 6)
			sDeductAccNo = sDeductAccNo.substring(0,6);
		String sReturn = "TRUE";
		/*判断当前账号是否在国家卡Bin范围内*/
		String sItemNo = Sqlca.getString("SELECT CL.ITEMNO FROM CODE_LIBRARY CL WHERE CL.CODENO='AcctBin' AND CL.ITEMNO='"+escapeQuotes(sDeductAccNo)+"'");
		
		if("SDB".equals(sBankFlag)){
			if(sItemNo!=null && !"".equals(sItemNo))
				sReturn = "FALSE";
		}else{
			if(sItemNo == null || "".equals(sItemNo))
				sReturn = "FALSE";
		}		
		return sReturn;
	}
}
