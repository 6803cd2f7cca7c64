/*
 * Takes a contract serial number and loads the customer columns for it through
 * CheckColumnGetCustomer. It then compares the deduction account of that contract's most recent
 * loan with the payment card account on the business apply. It returns "true" only when the two
 * match, and "false" on a mismatch or when the column string holds no '@'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 对公抵债流程，校验客户信息
 */
public class CheckColumnAccount extends Bizlet{

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 源客户的银行账户与转入客户编号下的银行账户一致，即校验成功
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String flag = "true";
		String serialno = (String)this.getAttribute("serialno");
		if(serialno == null){serialno="";}
		String sSql = "";
		// The helper returns the columns joined by '@'. A result without '@' is treated as no
		// contract found, so the check fails before any account query runs.
		CheckColumnGetCustomer cc = new CheckColumnGetCustomer();
		//根据合同取客户编号
		String columns = cc.getCustomerColumnContractserialno(Sqlca,DataConvert.toString(serialno));
		if(!columns.contains("@")){
			return "false";
		}
		
		//获取对公客户贷款的原银行账户
		sSql = "select lb.deductaccno from loan_balance lb where lb.contractserialno='"+escapeQuotes(CheckColumnGetCustomer.replaceStr(columns, 0))+"' order by lb.putoutdate desc";
		// Ordering by putoutdate descending makes getString return the deduction account of the
		// latest disbursement under the contract.
		String lbdeductaccno = DataConvert.toString(Sqlca.getString(sSql));
		
		//获取对公申请抵债的银行账户
		sSql = "select ba.PayMentCardID from business_apply ba where ba.serialno='"+escapeQuotes(serialno)+"'";
		String badeductaccno =  DataConvert.toString(Sqlca.getString(sSql));
		
		// Both sides go through DataConvert.toString before this exact, case-sensitive string
		// comparison.
		if(!lbdeductaccno.equals(badeductaccno)){
			flag = "false";
		}
		
		return flag;
	}
}
