/*
 * Looks up the saving account linked to a financing account with AccountType 01, passes it to
 * InsertFinacingLoanAccNo.getCDDPutOutNo and returns that method's result.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.write.InsertFinacingLoanAccNo;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 *获取关联账户借据号
 *
 */
public class GetFinacingPutOutNo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sFinacingAccNo = (String) this.getAttribute("FinacingAccNo");//融资账号
		if (sFinacingAccNo == null) sFinacingAccNo = "";
		String PutOutNo = DataConvert.toString(Sqlca.getString("Select SavingAccNo from Finacing_Relative where FinacingAccNo = '"+sFinacingAccNo.replace("'", "''")+"' and AccountType='01'"));
		return InsertFinacingLoanAccNo.getCDDPutOutNo(PutOutNo);
	}
}
