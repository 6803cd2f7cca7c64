/*
 * Reverses a loan fee. It loads the fee bill by bill number and the fee detail by the bill's loan
 * number and payment date, then fills the parameter map with the negated fee amount. CalcLoanRush
 * updates both fee records, LedgerDeal posts the entries, and the general ledger for the loan is
 * rebuilt last.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.FareBill;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;

import java.sql.Connection;
import java.util.HashMap;

public class TransLoanRushFare extends TransProvider {

	// 录入贷款冲账手续费交易
	// 输入：交易流水号、单据编号、入账日期
	// 输出：无

	public void LoanRushFareAcc(String strTransNo, String strBillNo,
			String strAccDate, Connection con) throws Exception {
		String strSerialNo; // 明细流水号

		// 贷款账务数据
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		FareBill fareBill;
		FareDetail fareDetail = new FareDetail();

		// 输入类
		HashMap inputClass = new HashMap();

		// 单据计算类
		CalcLoanRush calcLoanRush = new CalcLoanRush();

		// 设置事务管理类
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);

		// The fee bill must be loaded before the detail, because the detail is looked up by the
		// bill's PutOutNo and PayDate.
		fareBill = FareBill.createFareBill1(strBillNo, con);
		fareBill.OpenUpdateFareBill(con);
		fareDetail = FareDetail.createFareDetail(fareBill.getPutOutNo(),fareBill.getPayDate(), con);
		fareDetail.OpenUpdateFareDetail(con);

		// 设置明细流水号
		strSerialNo = strTransNo + strBillNo;

		// 设置输入变量
		if (fareDetail.getPutOutNo().startsWith("QY"))
			inputClass = SetInputPara(inputClass, "LoanFeeType", "210");
		else
			inputClass = SetInputPara(inputClass, "LoanFeeType", "02");
		// Loans whose PutOutNo starts with QY get fee type 210, all others 02. SerialNo above is
		// TransNo followed by BillNo.
		inputClass = SetInputPara(inputClass, "TransNo", strTransNo);
		inputClass = SetInputPara(inputClass, "BillNo", strBillNo);
		inputClass = SetInputPara(inputClass, "SerialNo", strSerialNo);
		inputClass = SetInputPara(inputClass, "AccDate", strAccDate);
		inputClass = SetInputPara(inputClass, "PutOutNo", fareBill
				.getPutOutNo());
		inputClass = SetInputPara(inputClass, "BillType", fareBill
				.getBillType());
		inputClass = SetInputPara(inputClass, "PayDate", fareBill.getPayDate());
		inputClass = SetInputPara(inputClass, "Currency", fareBill
				.getCurrency());
		inputClass = SetInputPara(inputClass, "OrgID", fareBill.getOrgID());
		// The fee amount is negated so the posting reverses the fee; for example, an amount of 30
		// is booked as -30.
		inputClass = SetInputPara(inputClass, "ActualMoney",
				-fareBill.getAmount());

		// 获取贷款基本数据
		loanBalance.SetLoanBalance(getStringInputPara(inputClass, "PutOutNo"),
				con);
		inputClass = SetInputPara(inputClass, "CustomerType", loanBalance
				.getCustomerType());
		// 入账标志：为空或PAB时设为0，SDB时设为1
		String bankFlag = loanBalance.getBankFlag();
		// Empty, null or PAB give 0, SDB gives 1, and any other value leaves BankFlag unset.
		if ("".equals(bankFlag) || bankFlag == null
				|| "PAB".equals(bankFlag))
			inputClass = SetInputPara(inputClass, "BankFlag", "0");
		else if (bankFlag.equals("SDB")) {
			inputClass = SetInputPara(inputClass, "BankFlag", "1");
		}

		// 设置新值
		calcLoanRush.CalcFareBill(inputClass, fareBill);
		calcLoanRush.CalcFareDetail(inputClass, fareDetail);

		// 更新数据库
		fareBill.UpdateFareBill();
		// Unlike the loan reversal, the fee updates are issued before the ledger posting, and
		// LedgerDeal receives only the loan balance, with a null bill.
		fareDetail.UpdateFareDetail();

		// 帐务处理
		LedgerDeal(ledgerDetail, ledgerGeneral, inputClass,
				register("LoanBalance", loanBalance).register("BackBill", null));

		// 执行更新操作
		ledgerDetail.executeBatch();
		// The ledger batches run before the fee batches, and the general-ledger step follows them
		// all.
		ledgerGeneral.executeBatch();
		fareBill.executeBatch();
		fareDetail.executeBatch();
		
		// 更新总账
		UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
		String strPutOutAccountNo = getStringInputPara(inputClass,"PutOutNo");
		updateLedgerGeneral.HandLedgerGeneral(strPutOutAccountNo, con);
		
		// 关闭事务管理类
		fareDetail.close();
		fareBill.close();
	}

}
