/*
 * Writes one new put-out date and one new maturity date onto a disbursement row and onto the
 * contract that row points to; null attributes become empty strings, and "OK" is returned after
 * both updates.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能描述: 根据放款发生变化的发放日期和到期日更新放款及合同
 * 
 */
public class UpdateCDDate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception{
	//放款编号
	String sSerialNo = (String)this.getAttribute("SerialNo");
	//发放日期
	String sPutOutDate = (String)this.getAttribute("PutOutDate");
	//到期日期
	String sMaturityDate = (String)this.getAttribute("MaturityDate");
	
	if(sSerialNo == null) sSerialNo = "";
	if(sPutOutDate == null) sPutOutDate = "";
	if(sMaturityDate == null) sMaturityDate = "";

	Sqlca.executeSQL("update business_putout set PutOutDate='"+sPutOutDate+"',MaturityDate='"+sMaturityDate+"'" +
			" where serialno='"+sSerialNo+"'");
	
	// The contract is found through the putout row's contractserialno. If no putout row has this
	// serial number, the subquery returns nothing and no contract changes.
	Sqlca.executeSQL("update business_contract set PutOutDate='"+sPutOutDate+"',MaturityDate='"+sMaturityDate+"'" +
			" where serialno=(select contractserialno from business_putout where serialno='"+sSerialNo+"')");
	
	return "OK";
	}
}
