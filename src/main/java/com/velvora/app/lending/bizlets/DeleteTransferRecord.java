/*
 * Removes transfer data for a contract, choosing the scope by the flag attribute. With "D" it
 * deletes both the contract_transfer and transfer_record rows for the serial number and contract.
 * With "U" it deletes only the transfer_record row. Any other flag, including null, deletes
 * nothing, and "true" is returned in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteTransferRecord extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号
		String sTransferContract = (String)this.getAttribute("TransferContract");//合同编号
		String sFlag = (String)this.getAttribute("flag");//事件标志：D、U
		sSerialNo = quoteLiteral(sSerialNo);
		sTransferContract = quoteLiteral(sTransferContract);
		
		if ("D".equals(sFlag)) {
			Sqlca.executeSQL("delete from contract_transfer ct where ct.transfercontract= '"+sTransferContract+"' and ct.serialno = '"+sSerialNo+"'");
			Sqlca.executeSQL("delete from transfer_record tr where tr.transfercontract= '"+sTransferContract+"' and tr.serialno = '"+sSerialNo+"'");
		}else if("U".equals(sFlag))
			Sqlca.executeSQL("delete from transfer_record tr where tr.transfercontract= '"+sTransferContract+"' and tr.serialno = '"+sSerialNo+"'");
		
		return "true";
	}

	/**
	 * String.valueOf turns null into "null" before quotes are doubled, so a missing value matches
	 * the literal text null rather than throwing.
	 */
	private static String quoteLiteral(String sValue) {
		return String.valueOf(sValue).replace("'", "''");
	}
}
