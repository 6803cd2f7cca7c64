/*
 * Looks up a car-loan summary for the deduction account number received through the ESB and
 * reports it through the transaction's constants. execute runs dealCarLoanQuerryEngine, which
 * first finds a payment card id in business_apply for that account and then reads loan_balance
 * joined with Business_Contract for the card. It writes the loan figures and the return status,
 * code and message into rt.constantsList, and execute then asks rt to build the response. The
 * proceed and rs fields hold state between these steps on the instance.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

public class CarLoanQuerryEngine implements IExecuteUnit {
	private boolean proceed = true;// 判断程序是否继续向下执行
	private ASResultSet rs = null;
	public CompositeData execute(CompositeData input, ESBTransaction rt,
			Transaction sqlca) throws Exception {
		CompositeData output = new CompositeData();

		dealCarLoanQuerryEngine(input, rt, sqlca);

		// The response is built by rt after dealCarLoanQuerryEngine has filled constantsList, and
		// it replaces the empty output created above.
		output = rt.getResponseCompositeData(null, sqlca.conn);
		return output;
	}

	public void esbTransactionPut(ESBTransaction rt, String retMsg,
			String retStatus, String retCode) {
		rt.constantsList.put("RET_STATUS", retStatus);
		rt.constantsList.put("RET_CODE", retCode);
		rt.constantsList.put("RET_MSG", retMsg);
	}

	public void dealCarLoanQuerryEngine(CompositeData cd, ESBTransaction rt,
			Transaction sqlca) throws Exception {
		String bankAccno = DataConvert.toString((String) ESBInstance.getValue(
				cd, "ACCT_NO"));
		String retMsg = "";
		String retCode = "";
		String retStatus = "F";
		// An empty ACCT_NO fails with code 100001 and skips both queries, while the status stays
		// F.
		if ("".equals(bankAccno)) {
			retMsg = "传入参数不能为空";
			retCode = "100001";
			proceed = false;
		}
		if (proceed) {
			// 单引号转义，防止SQL注入
			String sSql = "select BA.Paymentcardid from business_apply BA where BA.Deductaccno = '"
					+ bankAccno.trim().replace("'", "''")
					+ "' and  BA.Paymentcardid is not null and rownum = 1";
			// rownum = 1 keeps a single non-null card id even when several applications share the
			// account.
			String paymentcardid = sqlca.getString(sSql);
			// ExpectPay divides business sum plus account expenses by the loan term, e.g. (120000
			// + 6000) / 36 = 3500, and only business type 1120030, statuses 0, 1, 4, 5 and fee
			// type 04 count.
			sSql = "select LB.businessSum,(LB.normalbalance+LB.overduebalance) as LoanBalance,((LB.Businesssum + BC.Accountexpenses)/LB.Loanterm) as ExpectPay,BC.PaymentCardID "
					+ " from loan_balance LB,Business_Contract BC "
					+ "where LB.businesstype = '1120030' "
					+ " and LB.Deductaccno = '"
					+ escapeQuotes(paymentcardid)
					+ "' and LoanStatus in ('0','1','4','5')"
					+ " and BC.Serialno = LB.ContractSerialNo and BC.FeeType = '04'";
			rs = sqlca.getASResultSet(sSql);
			// Only the first matching row is read, and no row fails with code 100002.
			if (rs.next()) {
				String AMT = rs.getString("businessSum");// 总额度
				String LOAN_BALANCE = rs.getString("LoanBalance"); // 贷款剩余额度
				String TOTAL_PAY_AMT = rs.getString("ExpectPay");// 每月赊账固定额度
				String Paymentcardid = rs.getString("PaymentCardID");// 信用卡卡号
				rt.constantsList.put("TOTAL_LIMIT", AMT);
				rt.constantsList.put("LOAN_BALANCE", LOAN_BALANCE);
				rt.constantsList.put("TOTAL_PAY_AMT", TOTAL_PAY_AMT);
				rt.constantsList.put("CREDIT_CARD_NO", Paymentcardid);
				rt.constantsList.put("ACCT_NO", bankAccno);
				retMsg = "交易成功";
				retCode = "000000";
				retStatus = "S";
			} else {
				retMsg = "该卡号不存在车贷或未结清车款";
				retCode = "100002";
			}
			rs.getStatement().close();
		}
		// Runs on every path, so the input-error result is also reported.
		esbTransactionPut(rt, retMsg, retStatus, retCode);
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal, and null is returned
	 * as null.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
