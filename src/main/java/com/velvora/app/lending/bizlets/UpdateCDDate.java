/*
 * Copies new putout and maturity dates onto a putout record and onto the contract that putout
 * belongs to, returning "OK" in every case.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取新日期并更新到出账信息表和合同信息表中
 * 
 *
 */
public class UpdateCDDate extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");//出账申请流水号
		String sPutOutDate=(String)this.getAttribute("PutOutDate");//出账日
		String sMaturityDate=(String)this.getAttribute("MaturityDate");//到期日
		if(sSerialNo==null)sSerialNo="";
		if(sPutOutDate==null)sPutOutDate="";
		if(sMaturityDate==null)sMaturityDate="";
		// Quotes are doubled once here, so all three values can go straight into both statements.
		sSerialNo=sSerialNo.replace("'", "''");
		sPutOutDate=sPutOutDate.replace("'", "''");
		// The contract row is found through the putout's ContractSerialNo; if no putout matches,
		// the subquery yields null and no contract row is updated.
		sMaturityDate=sMaturityDate.replace("'", "''");

		//用新日期更新出账流水号对应的出账信息表数据
		Sqlca.executeSQL("update business_putout set PutOutDate='"+sPutOutDate+"',MaturityDate='"+sMaturityDate+"' where serialno='"+sSerialNo+"'");

		//用新日期更新出账流水号对应的合同信息表中的数据
		Sqlca.executeSQL("update business_contract set PutOutDate='"+sPutOutDate+"',MaturityDate='"+sMaturityDate+"' where serialno=("
				+ "select contractserialno from business_putout where serialno='"+sSerialNo+"')");
		
		return "OK";
	}

}
