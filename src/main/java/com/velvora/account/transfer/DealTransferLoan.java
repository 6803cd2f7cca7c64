/*
 * Posts a loan asset transfer for one loan balance. It reserves a bill number and fills a
 * parameter map with the principal, interest and fine amounts being transferred. CreateLedger
 * turns that map into ledger lines, which are written to the general ledger before the shared
 * LedgerDeal posting runs. A back-bill row then records the transfer. The BackBill, LedgerDetail,
 * LedgerGeneral and LoanBalance writers are opened on the same connection and collect batched
 * writes that run near the end. Only loans with status "0" (accrual) or "1" (non-accrual) are
 * accepted; any other status throws before anything is written to the ledger.
 */
package com.velvora.account.transfer;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贷款资产转让
 * 
 */
public class DealTransferLoan extends TransProvider {
	/**
	 * Business date set by transferLoan and read later by InsertBackBill for AccDate and SendDate;
	 * it stays null until transferLoan has run on this instance.
	 */
	private String sBusinessDate = null;

	public DealTransferLoan() {
		super();
	}

	/**
	 * 贷款业务转让
	 * 
	 * @param objLoanBalance
	 * @param conn
	 * @throws Exception
	 */
	public void transferLoan(LoanBalance objLoanBalance, Connection conn) throws Exception {

		// 流水号
		String strSeqNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

		// The bill writer is opened on the caller's connection before any fields are set, so its
		// batched insert runs in that connection's work.
		BackBill objBackBill = new BackBill();
		objBackBill.OpenInsertBackBill(conn);

		// 营业日期
		sBusinessDate = SystemConfig.getBusinessDate(conn);

		LedgerGeneral objLedgerGeneral = new LedgerGeneral();
		LedgerDetail objLedgerDetail = new LedgerDetail();

		// All three writers must be opened before the ledger loop and LedgerDeal, because both add
		// rows to their batches.
		objLedgerDetail.OpenInsertLedgerDetail(conn);
		objLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		objLoanBalance.OpenUpdateLoanBalance(conn);

		// 转让记账参数
		HashMap objInputPara = new HashMap();
		String sTransNo = "2003";
		// The serial is the transaction code followed by the bill sequence; a bill number "000123"
		// would give "2003000123".
		String sSerialNo = sTransNo + strSeqNo;
		objInputPara = SetInputPara(objInputPara, "TransNo", sTransNo);
		objInputPara = SetInputPara(objInputPara, "BillNo", strSeqNo);
		objInputPara = SetInputPara(objInputPara, "SerialNo", sSerialNo);
		objInputPara = SetInputPara(objInputPara, "AccDate", sBusinessDate);
		objInputPara = SetInputPara(objInputPara, "PutOutNo", objLoanBalance.getPutOutNo());
		objInputPara = SetInputPara(objInputPara, "Currency", objLoanBalance.getCurrency());
		objInputPara = SetInputPara(objInputPara, "OrgID", objLoanBalance.getOrgID());

		double dblPayMoney = 0;
		double dblPayAmt = 0;

		// 费用
		double dblPayFine = 0;

		// Period interest plus interest base seeds the payable amount. For example, 10 + 2 sets
		// dblPayAmt to 12.
		objInputPara = SetInputPara(objInputPara, "PeriodInte", objLoanBalance.getPeriodInte()
				+ objLoanBalance.getInteBase());

		dblPayAmt = getDoubleInputPara(objInputPara, "PeriodInte");

		// Transferred principal is normal plus overdue balance; for example, 800 + 200 gives 1000.
		objInputPara = SetInputPara(objInputPara, "TransferCorp", objLoanBalance.getNormalBalance()
				+ objLoanBalance.getOverDueBalance());

		// 应计贷款
		if ("0".equals(objLoanBalance.getLoanStatus())) {
			// Accrual loans carry on-book interest only (PayInte + PayInnerInte) and zero off-book
			// interest. Continuing the example, 5 + 3 raises dblPayAmt to 20. The non-accrual
			// branch does the reverse.
			objInputPara = SetInputPara(objInputPara, "PayInnerInte", objLoanBalance.getPayInte()
					+ objLoanBalance.getPayInnerInte());
			// 表外息支付总额
			objInputPara = SetInputPara(objInputPara, "PayOutInte", 0);

			dblPayAmt += getDoubleInputPara(objInputPara, "PayInnerInte");
		} else if ("1".equals(objLoanBalance.getLoanStatus())) {
			// 非应计贷款
			objInputPara = SetInputPara(objInputPara, "PayOutInte", objLoanBalance.getPayOutInte());

			// 表内息支付总额
			objInputPara = SetInputPara(objInputPara, "PayInnerInte", 0);

			dblPayAmt += getDoubleInputPara(objInputPara, "PayOutInte");
		} else {
			// 其他
			throw new Exception("贷款状态不是应计贷款或非应计贷款不允许做贷款转让！");
		}

		// Fines are summed for both statuses and kept apart in dblPayFine; they join the payable
		// amount only when the transfer amount is set.
		objInputPara = SetInputPara(
				objInputPara,
				"PayFine",
				objLoanBalance.getPayInnerInteFine()
				+ objLoanBalance.getPayOutInteFine());
		dblPayFine = getDoubleInputPara(objInputPara, "PayFine");

		ArrayList objLedgerList = new ArrayList();
		LedgerDetail objLedgerTmp = new LedgerDetail();

		// Each LedgerDetail returned becomes one general-ledger row. Each row takes its own serial
		// from getAccountNo, so every line costs one sequence fetch.
		objLedgerList = CreateLedger.getTransferLedgerSubjectList(objInputPara);
		for (int i = 0; i < objLedgerList.size(); i++) {

			objLedgerTmp = (LedgerDetail) objLedgerList.get(i);
			objLedgerGeneral.setPutOutNo(objLedgerTmp.getPutOutNo());
			objLedgerGeneral.setAccountNo(objLedgerTmp.getAccountNo());
			objLedgerGeneral.setSubjectNo(objLedgerTmp.getSubjectNo());
			objLedgerGeneral.setSubjectName(objLedgerTmp.getSubjectname());
			objLedgerGeneral.setCurrency(objLedgerTmp.getCurrency());
			objLedgerGeneral.setDebitBalance(objLedgerTmp.getDebitAmt());
			objLedgerGeneral.setCreditBalance(objLedgerTmp.getCreditAmt());
			objLedgerGeneral.setOrgID(objLedgerTmp.getOrgID());
			objLedgerGeneral.setSerialNo(getAccountNo(conn));
			objLedgerGeneral.setDirection(objLedgerTmp.getLoanWay());
			objLedgerGeneral.InsertLedgerGeneral();
		}
		// General-ledger rows are flushed before LedgerDeal posts against the same writers.
		objLedgerGeneral.executeBatch();

		// 贷款账务处理
		LedgerDeal(
				objLedgerDetail,
				objLedgerGeneral,
				objInputPara,
				register("LoanBalance", objLoanBalance).register("BackBill", objBackBill));

		// 待转给资管的贷款本息
		objLoanBalance.setTransferPayLoanInte(dblPayAmt + dblPayFine);

		// 待转让期数
		objLoanBalance.setTransferSterm(objLoanBalance.getSTerm());

		// Fields must be filled before InsertBackBill() queues the row; the batch is sent by
		// executeBatch on the next step.
		InsertBackBill(objLoanBalance, objBackBill, strSeqNo);
		objBackBill.InsertBackBill();

		// 提交转让账务处理表
		objBackBill.executeBatch();
		// The bill writer is closed only after its batch has executed.
		objBackBill.close();

		objLedgerGeneral.executeBatch();
		// Detail rows queued by LedgerDeal are sent here, before both ledger writers are closed.
		objLedgerDetail.executeBatch();
		objLedgerDetail.close();
		objLedgerGeneral.close();
	}

	/**
	 * @describe: 取总账流水号
	 * @return: 流水号
	 */
	private String getAccountNo(Connection conn) throws Exception {
		// 冲正流水号
		String accountNo = StringTools.getSequence(conn, "SEQ_CLEAN");
		// The value comes from the SEQ_CLEAN database sequence through StringTools.
		return accountNo;
	}

	// 贷款转让后处理
	public void InsertBackBill(LoanBalance obj, BackBill objBackBill, String BillNo)
			throws Exception {
		// Copies identifiers from the loan and zeroes every amount except the overdue-principal
		// pair. Bill type is "160", status "1" and return channel "10". The deduct account is the
		// loan's transfer bank account.
		objBackBill.setPutOutNo(obj.getPutOutNo());
		objBackBill.setBillNo(BillNo);
		objBackBill.setBillType("160");
		objBackBill.setSTerm(obj.getSTerm());
		objBackBill.setAheadNum(obj.getAheadNum());
		objBackBill.setTerm(0);
		objBackBill.setPayDate(obj.getNextPayDate());
		objBackBill.setAccDate(sBusinessDate);
		objBackBill.setCurrency(obj.getCurrency());
		objBackBill.setDeductAccNo(obj.getTransferBankAccountIn());
		objBackBill.setDeductAccNo1("");
		objBackBill.setDeductAccNo2("");
		objBackBill.setPayCurrentCorp(0);
		objBackBill.setActualCurrentCorp(0);
		objBackBill.setPayInte(0);
		objBackBill.setActualInte(0);
		objBackBill.setPayDefaultCorp(0);
		objBackBill.setPayInnerInte(0);
		objBackBill.setActualDefaultCorp(0);
		objBackBill.setActualInnerInte(0);
		// Both the payable and the actual overdue-principal fields carry the whole transferred
		// principal. For example, 800 normal + 200 overdue puts 1000 in each.
		objBackBill.setPayOverdueCorp(obj.getNormalBalance() + obj.getOverDueBalance());
		objBackBill.setPayOutInte(0);
		objBackBill.setActualOverdueCorp(obj.getNormalBalance() + obj.getOverDueBalance());
		objBackBill.setActualOutInte(0);
		objBackBill.setPayInnerInteFine(0);
		objBackBill.setActualInnerInteFine(0);
		objBackBill.setPayOutInteFine(0);
		objBackBill.setActualOutInteFine(0);
		objBackBill.setOverDueInte(0);
		objBackBill.setLoanBalance(0);
		objBackBill.setOrgID(obj.getOrgID());
		// Uses the loan's transfer serial number, the same key DealTransferPay writes as seq_no in
		// ENTRY_ARRAY_400, rather than the bill sequence.
		objBackBill.setSerialNo(obj.getTransSerialNo());
		objBackBill.setSendDate(sBusinessDate);
		objBackBill.setBillStatus("1");
		objBackBill.setReturnChannel("10");
		objBackBill.setAccountFlag(obj.getAccountFlag());
	}

}
