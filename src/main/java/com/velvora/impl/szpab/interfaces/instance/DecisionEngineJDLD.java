/*
 * Holds three private helpers. One writes a return message, status and code into an ESB
 * transaction's constantsList. One converts a rate to an annual figure. One checks the latest
 * credit report for a current overdue amount.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBTransaction;

/**
 * 京东来敲，特殊处理类
 *
 */
public class DecisionEngineJDLD {

	private void esbTransactionPut(ESBTransaction esbTransaction,String message,String _STATUS,String STATUSCODES){
		esbTransaction.constantsList.put("RET_MSG", message);
		esbTransaction.constantsList.put("RET_STATUS", _STATUS);
		esbTransaction.constantsList.put("RET_CODE", STATUSCODES);
	}
	
	/**
	 * 01 年化，02 月化，03 日化，统一换算为年化利率
	 */
	private double changeToYearRate(double interest, String rateUnit) {
		double yearInterest = 0.0;
		if ("03".equals(rateUnit)) {
			// For a daily rate, 5 gives 5*360/10000*100 = 18; for a monthly rate below, 5 gives
			// 5*12/1000*100 = 6. Any other unit, 01 or null included, returns the input unchanged.
			yearInterest = interest*360/10000*100;
		} else if ("02".equals(rateUnit)) {
			yearInterest = interest*12/1000*100;
		} else {
			yearInterest = interest;
		}
		return yearInterest;
	}
	/**
	 * 最新征信报告中存在当前逾期金额时返回 ZYDQ_LISK099
	 * @throws Exception 
	 */
	private String checkExpectedAmount(Transaction sqlca, String certType, String certid) throws Exception {
		String updateSql = "";
		// The report with the highest numeric refid for this ID type and number is taken as the
		// latest. Under it, only overdue rows of detail type 1 or 2 with an amount above zero are
		// counted.
		String sRefId = DataConvert.toString(sqlca.getString("select max(to_number(refid)) " +
				" from ccf_ccfreport t where  queryedidtype = '"+(certType == null ? null : certType.replace("'", "''"))
				+"' and queryedidno ='"+(certid == null ? null : certid.replace("'", "''"))+"'"));
		int sCount = DataConvert.toInt(sqlca.getString("select count(1) as count from ccf_pbc_bank_curr_overdue a, " +
				"ccf_pbc_credit_detail b where a.refid = b.refid and a.ref_id = b.seq_no and b.credit_detail_type_cd " +
				"in ('1', '2') and a.curr_overdue_amount > 0 and a.refid = '"+sRefId+"'"));
		
		if(sCount > 0){
			updateSql = "ZYDQ_LISK099";
		}
		
		return updateSql;
	}

}
