/*
 * Counts the disbursement records under a contract whose status is 1 or SU and returns the count
 * as text; it differs from IsPendingLoanSendMail only in also counting SU.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.util.CalculationTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class IsPendingLoanSendMail2 extends Bizlet {
	
	/**
	 * 统计借款合同下状态为'1'或'SU'的放款记录数
	 */
    @Override
    public Object run(Transaction Sqlca) throws Exception {

       //获得输入参数
		String sSerialNo = (String)this.getAttribute("SerialNo");//合同流水号
		
		if(sSerialNo == null) sSerialNo = ""; 
		
		String putoutSerialNo = "";//放款业务流水号
		String result = "";
		
		//获取该合同下的所有放款业务流水号,并以逗号为分隔连接起来
		putoutSerialNo = CalculationTools.getSerialNo(sSerialNo);
		// The list from CalculationTools.getSerialNo is spliced into IN unchanged, so it must
		// already be valid SQL list syntax.
		result = DataConvert.toString(Sqlca.getString("select count(*) from   business_putout   where   serialno   in  ("+putoutSerialNo+")   and   STATUS in ('1','SU') "));
		return result;//若结果不等于0,表明该合同下有状态为'1'或'SU'的放款记录
	}
}
