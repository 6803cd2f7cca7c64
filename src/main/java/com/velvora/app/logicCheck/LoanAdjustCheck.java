/*
 * Checks whether an account adjustment may go ahead for a loan, term and AheadNum. It counts the
 * unposted type-40 BACK_BILL documents for them and returns messages under RESULT and ALERT.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

public class LoanAdjustCheck implements ILogicCheck {
	/**
	 * 调帐逻辑检查
	 * 输入：CheckValue第2至4项为借据号、期次、AheadNum
	 * 输出：RESULT 检查结果，ALERT 提示
	 */
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> CheckValue, Transaction sqlca) throws Exception {
		HashMap<String,ArrayList<String>> backValue = new HashMap<String,ArrayList<String>>();
		ArrayList<String> Result = new ArrayList<String>();
		ArrayList<String> alertInfo = new ArrayList<String>();

		// Indexes 1 to 3 hold the loan number, term and AheadNum. Index 0 is not read.
		String putOutNo = CheckValue.get(1);
		String sTerm = CheckValue.get(2);
		String aheadNum = CheckValue.get(3);
		LoanBalance LoanBalance = new LoanBalance();
		LoanBalance.SetLoanBalance(putOutNo, sqlca.conn);
		//检查调帐帐目是否存在调帐单
		ASResultSet rs = sqlca.getASResultSet(" select count(*) as iCount from BACK_BILL  where PutOutNo ='"+quote(putOutNo)+"' " +
				" and STerm='"+quote(sTerm)+"' and AheadNum='"+quote(aheadNum)+"' " +
				" and BillType='40' and BillStatus = '0' ");
		// Any matching unposted document blocks the adjustment. ALERT is always returned empty.
		if(rs.next() && rs.getInt("iCount")>0) Result.add("存在未记账单据，请先删除已有单据！");
		rs.close();
		backValue.put("RESULT", Result);
		backValue.put("ALERT", alertInfo);
		return backValue;
	}

	private static String quote(String s) {
		// Doubles single quotes so that each value stays inside its SQL string literal.
		return s == null ? null : s.replace("'", "''");
	}

}
