/*
 * Posts repayments for transferred loans in two ways: settling one existing Back_Bill row, or
 * turning a batch of Deduct_Data rows into new Back_Bill rows. Each path loads the loan into a
 * LoanBalance and builds a HashMap of input values. It then passes that map to CalcLoanPay to fill
 * the BackBill, LoanBackStatus and LoanBalance objects, and calls LedgerDeal to post ledger
 * entries. Finally it flushes every object's queued work in a fixed order. The objects share the
 * caller's Connection and must be opened before any calculation runs. The batch path commits after
 * each row that produces a bill and rolls back on any exception. The single-bill paths neither
 * commit nor roll back.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SecondDeductControl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 转让业务扣款
 *
 */
public class TransferLoanRepaySecond extends TransProvider {
	
	/**
	 * 检查还款数据是否出现重复操作
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param ActualOverdueCorp
	 * @param ActualInte
	 * @param ActualInnerInte
	 * @param ActualOutInte
	 * @param ActualInnerIntFine
	 * @param ActualOutIntFine
	 * @param connection
	 * @return
	 * @throws Exception
	 */
	public boolean check(String PutOutNo,int STerm,int AheadNum,
			double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			double ActualInnerIntFine,double ActualOutIntFine,Connection connection) throws Exception{
		// Starts as true and turns false only when at least one matching LoanBack_Status row is
		// found.
		boolean bReturn = true;
		StringBuffer sql = new StringBuffer(200);
		// Matches unpaid status rows (PayOffFlag '0') for the same loan, term and AheadNum whose
		// remaining amount in each of the six parts can absorb the bill's actual amount. For
		// example, with PayInte 100, ActualInte already 40 and a bill ActualInte of 50, 100-40=60
		// is at least 50, so the row matches; a bill ActualInte of 70 would not. Because AheadNum
		// is fixed by the filter, the date clause in effect depends on the argument. A value of 0
		// compares PayDate with the loan's calcdayintedate, and 1 or more compares AccDate with
		// the system business date.
		sql.append("select * from LoanBack_Status where PutOutNo='").append(StringEscapeUtils.escapeSql(PutOutNo)).append("' and Sterm=").append(STerm)
				.append(" and AheadNum=").append(AheadNum).append(" and PayOverdueCorp-ActualOverdueCorp>=").append(ActualOverdueCorp)
				.append(" and PayInte-ActualInte>=").append(ActualInte).append(" and PayInnerInte-ActualInnerInte>=").append(ActualInnerInte)
				.append(" and PayOutInte-ActualOutInte>=").append(ActualOutInte).append(" and PayInnerInteFine-ActualInnerInteFine>=").append(ActualInnerIntFine)
				.append(" and PayOutInteFine-ActualOutInteFine>=").append(ActualOutIntFine).append(" and PayOffFlag='0'")
				.append(" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='").append(StringEscapeUtils.escapeSql(PutOutNo)).append("' ) and aheadnum = 0) or ")
				.append(" (aheadnum >= 1 and AccDate <='").append(SystemConfig.getBusinessDate(connection)).append("'))");
		// The amounts and date are written into the SQL text, so a plain Statement runs it without
		// bound parameters.
		Statement statement= connection.createStatement();
		ResultSet rs = statement.executeQuery(sql.toString());
		// Only existence matters, so reading one row is enough.
		if(rs.next())
			bReturn = false;
		rs.close();
		statement.close();
		// Returns true when no status row can take the bill and false otherwise. Both HandPayAcc
		// overloads throw when this returns true.
		return bReturn;
	}
	
	/**
	 * 提前还款差额扣款
	 * @param tranNo
	 * @param billNo
	 * @param accDate
	 * @param connection
	 * @throws Exception
	 */
	public void HandPayAcc(String tranNo,String billNo,String accDate,Connection connection) throws Exception{
		// Both control calls run before any statement is opened, so if either throws there is
		// nothing to close.
		SecondDeductControl.controlByBillNo(billNo,connection);
		SecondDeductControl.controlBatch(connection);
		StringBuffer sSelect = new StringBuffer(1000);
		HashMap parameter;
		String serialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Each object opens its write handles on the shared connection here, before any Calc,
		// Update or Insert call uses them. Both LoanBackStatus handles are opened because the
		// insert-or-update choice is made only after the calculation starts.
		backBill.OpenUpdateBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBackStatus.OpenInsertLoanBackStatus(connection);
		loanBalance.OpenUpdateLoanBalanceTrans(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		// Only bills with BillStatus '0' are picked up. With no such bill, the method skips all
		// work and just closes what it opened.
		sSelect.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,")
			.append("PayDefaultCorp,PayInnerInte,ActualDefaultCorp,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,")
			.append("ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,AccountFlag,BankFlag ")
			.append("FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		PreparedStatement preStatement = connection.prepareStatement(sSelect.toString());
		preStatement.setString(1, billNo);
		ResultSet rs = preStatement.executeQuery();
		// Only the first returned row is processed; any further rows for the same BillNo are
		// ignored.
		if(rs.next()){
			//0.判断还款表中的数据是否重复
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			// The serial number is the transaction number followed by the bill number, so "T1" and
			// "B9" give "T1B9".
			serialNo = tranNo+billNo;
			//1.赋初始值
			parameter = new HashMap();
			// Each SetInputPara result is assigned back to parameter, so later calls and
			// CalcLoanPay read the map it returns.
			parameter = SetInputPara(parameter, "TransNo", tranNo);
			parameter = SetInputPara(parameter, "BillNo", billNo);
			parameter = SetInputPara(parameter, "SerialNo", serialNo);
			parameter = SetInputPara(parameter, "AccDate", accDate);
			// The single-bill paths tag the deduction "S"; the batch path uses "B".
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "AccountFlag", rs.getString("AccountFlag"));
			// The loan must be loaded here, by the bill's PutOutNo, because the getters below and
			// the bank-flag and bank-interest logic all read from this object.
			loanBalance.SetLoanBalance(getStringInputPara(parameter, "PutOutNo"),connection);
			parameter = SetInputPara(parameter, "Currency", loanBalance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", loanBalance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", loanBalance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", loanBalance.getBusinessType());
			parameter = SetInputPara(parameter, "DisDate", loanBalance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", loanBalance.getGracePeriod());
			parameter = SetInputPara(parameter, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"));
			parameter = SetInputPara(parameter, "PayInte", rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));
			parameter = SetInputPara(parameter, "PayInnerInte", rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));
			parameter = SetInputPara(parameter, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "PayOutInte", rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			parameter = SetInputPara(parameter, "BankCodeNo", loanBalance.getBankCodeNo());
			// Rule for the loan's bank flag: empty, null or "PAB" gives "0", and "SDB" gives "1".
			// Any other value leaves BankFlag unset at this point. The empty check comes first,
			// and the later equals call is reached only with a non-null value.
			if(!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag()!=null && !"PAB".equals(loanBalance.getBankFlag())) {
				if(loanBalance.getBankFlag().equals("SDB"))
					parameter = SetInputPara(parameter, "BankFlag", "1");
			} else
				parameter = SetInputPara(parameter, "BankFlag", "0");
			// When the bill's AccountFlag is "2", the bill's own BankFlag column is run through
			// the same rule. It overrides the loan's value when it yields "0" or "1" and leaves
			// the earlier value otherwise.
			if("2".equals(rs.getString("AccountFlag")))
			{
				String sBankFlag = rs.getString("BankFlag");
				if(!"".equals(sBankFlag) && sBankFlag!=null && !"PAB".equals(sBankFlag)) {
					if(sBankFlag.equals("SDB"))
						parameter = SetInputPara(parameter, "BankFlag", "1");
				} else
					parameter = SetInputPara(parameter, "BankFlag", "0");
			}
			// Only loans whose business kind is "SWPM" pass their own BusinessSubType; every other
			// loan gets the fixed value "100000".
			if("SWPM".equals(loanBalance.getBusinessKind()))
				parameter = SetInputPara(parameter, "BusinessSubType", loanBalance.getBusinessSubType());
			else
				parameter = SetInputPara(parameter, "BusinessSubType", "100000");
			parameter = SetInputPara(parameter, "CustomerType", loanBalance.getCustomerType());
			// The bank interest still unpaid is the loan's transfer pay interest minus its
			// transfer actual interest.
			double BankInte = loanBalance.getTransferPayLoanInte() - loanBalance.getTransferActualLoanInte();
			// Sums the five interest and fine parts of the bill; principal is left out, so the
			// bank share is capped by interest-type money only.
			double allAmount = rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte")+
				   rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine");
			double ActualBankInte = 0;
			// Clamps the bank share to min(BankInte, allAmount) and uses 0 when BankInte is not
			// positive. With BankInte 30, allAmount 50 gives 30 and allAmount 20 gives 20. If
			// BankInte is -5, the share is 0. An allAmount equal to BankInte takes the else branch
			// but gives the same number.
			if(BankInte>0)
				if(allAmount-BankInte>0)
					ActualBankInte = BankInte;
				else
					ActualBankInte = allAmount;
			parameter = SetInputPara(parameter, "PayBankInte", BankInte);
			parameter = SetInputPara(parameter, "ActualBankInte", ActualBankInte);
			// HasPay is set only on the single-bill paths; the batch path never puts this key.
			parameter = SetInputPara(parameter, "HasPay", "1");
			//2.计算实还金额
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			//3.计算BackBill表中实还金额
			calcLoanPay.CalcBackBill(parameter, backBill);
			// Return type "11" with a maturity date after accDate takes the contract-schedule path
			// and inserts a new status row; everything else updates the existing one. The dates
			// are compared as strings, so both must use a format that sorts in date order.
			if (loanBalance.getReturnType().equals("11") && loanBalance.getMaturityDate().compareTo(accDate) > 0) {
				//4.计算按合同应还情况下LoanBackStatus中的内容，同时减去逾期金额。
				calcLoanPay.CalcAccordLoanBackStatus(parameter, loanBackStatus);
				//5.计算按合同应还情况下LoanBalance中的内容，同时减去逾期金额。
				calcLoanPay.CalcAccordLoanBalance(parameter, loanBalance);
				loanBackStatus.InsertLoanBackStatus();
			} else {
				//4.1.计算LoanBackStatus中的内容，同时减去逾期金额。
				calcLoanPay.CalcLoanBackStatus(parameter, loanBackStatus);
				//5.计算LoanBalance中的内容，同时减去逾期金额。
				calcLoanPay.CalcLoanBalance(parameter, loanBalance);
				loanBackStatus.UpdateSql();
			}
			//6.更新backbill表
			backBill.UpdateBackBill();
			//7.更新LoanBalance表
			loanBalance.UpdateLoanBalanceTrans();
			//8.执行分账，并insertledgerdetail表、更新ledgergeneral表
			LedgerDeal(ledgerDetail, ledgerGeneral, parameter, register("LoanBalance",loanBalance).register("BackBill",backBill));
			//9.更新还款表和余额表
			backBill.executeBatch();
			// Nothing queued by the Update, Insert and LedgerDeal calls above reaches the database
			// until these flushes run. The flush order is bill, status, balance, ledger detail,
			// then ledger general.
			loanBackStatus.executeBatch();
			loanBalance.executeBatchTrans();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// Runs after the first flush so it works on the bill as just updated. The next
			// executeBatch sends anything this call adds to backBill's batch.
			backBill.updateInteFine(getStringInputPara(parameter, "BillNo"),connection);
			backBill.executeBatch();
			// Runs last, after the ledger batches are flushed, using the loan number from the
			// parameter map.
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"),connection);
		}
		// Handles are closed only on a normal return; an exception anywhere above leaves them to
		// the caller's connection handling.
		backBill.close();
		loanBackStatus.close();
		loanBalance.closeTrans();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null) rs.close();
		if(preStatement!=null) preStatement.close();
	}
	
	/**
	 * 单笔还款扣款
	 * @param tranNo
	 * @param billNo
	 * @param accDate
	 * @param payBankInte
	 * @param connection
	 * @throws Exception
	 */
	public void HandPayAcc(String tranNo,String billNo,String accDate,double payBankInte,Connection connection) throws Exception{
		// Follows the same flow as the other overload, with two differences. The caller supplies
		// the bank interest as payBankInte instead of having it derived from the loan's transfer
		// fields, and no BankCodeNo is put into the parameter map.
		SecondDeductControl.controlByBillNo(billNo,connection);
		SecondDeductControl.controlBatch(connection);
		StringBuffer sSelect = new StringBuffer(1000);
		HashMap parameter;
		String serialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Same opening order as the other overload; all handles must be open before the
		// calculations below queue work on them.
		backBill.OpenUpdateBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBackStatus.OpenInsertLoanBackStatus(connection);
		loanBalance.OpenUpdateLoanBalanceTrans(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		sSelect.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayCurrentCorp,PayInte,ActualCurrentCorp,ActualInte,")
			.append("PayDefaultCorp,PayInnerInte,ActualDefaultCorp,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,")
			.append("ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,AccountFlag,BankFlag ")
			.append("FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		PreparedStatement preStatement = connection.prepareStatement(sSelect.toString());
		preStatement.setString(1, billNo);
		ResultSet rs = preStatement.executeQuery();
		if(rs.next()){
			//0.判断还款表中的数据是否重复
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),connection))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			// Built the same way as in the other overload: transaction number followed by bill
			// number.
			serialNo = tranNo+billNo;
			//1.赋初始值
			parameter = new HashMap();
			parameter = SetInputPara(parameter, "TransNo", tranNo);
			parameter = SetInputPara(parameter, "BillNo", billNo);
			parameter = SetInputPara(parameter, "SerialNo", serialNo);
			parameter = SetInputPara(parameter, "AccDate", accDate);
			parameter = SetInputPara(parameter, "DeductType", "S");
			parameter = SetInputPara(parameter, "PutOutNo", rs.getString("PutOutNo"));
			parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"));
			parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"));
			parameter = SetInputPara(parameter, "BillType", rs.getString("BillType"));
			parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"));
			parameter = SetInputPara(parameter, "AccountFlag", rs.getString("AccountFlag"));
			// The loan must be loaded before the loan-derived keys and bank-flag rules below read
			// it.
			loanBalance.SetLoanBalance(getStringInputPara(parameter, "PutOutNo"),connection);
			parameter = SetInputPara(parameter, "Currency", loanBalance.getCurrency());
			parameter = SetInputPara(parameter, "OrgID", loanBalance.getOrgID());
			parameter = SetInputPara(parameter, "LoanTerm", loanBalance.getLoanTerm());
			parameter = SetInputPara(parameter, "BusinessType", loanBalance.getBusinessType());
			parameter = SetInputPara(parameter, "DisDate", loanBalance.getDisDate());
			parameter = SetInputPara(parameter, "GracePeriod", loanBalance.getGracePeriod());
			parameter = SetInputPara(parameter, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"));
			parameter = SetInputPara(parameter, "PayInte", rs.getDouble("PayInte"));
			parameter = SetInputPara(parameter, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));
			parameter = SetInputPara(parameter, "ActualInte", rs.getDouble("ActualInte"));
			parameter = SetInputPara(parameter, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));
			parameter = SetInputPara(parameter, "PayInnerInte", rs.getDouble("PayInnerInte"));
			parameter = SetInputPara(parameter, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));
			parameter = SetInputPara(parameter, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			parameter = SetInputPara(parameter, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			parameter = SetInputPara(parameter, "PayOutInte", rs.getDouble("PayOutInte"));
			parameter = SetInputPara(parameter, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			parameter = SetInputPara(parameter, "ActualOutInte", rs.getDouble("ActualOutInte"));
			parameter = SetInputPara(parameter, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			parameter = SetInputPara(parameter, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			parameter = SetInputPara(parameter, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			parameter = SetInputPara(parameter, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			// Same flag rule: empty, null or "PAB" gives "0", "SDB" gives "1", and any other value
			// leaves BankFlag unset.
			if(!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag()!=null && !"PAB".equals(loanBalance.getBankFlag())) {
				if(loanBalance.getBankFlag().equals("SDB"))
					parameter = SetInputPara(parameter, "BankFlag", "1");
			} else
				parameter = SetInputPara(parameter, "BankFlag", "0");
			if("2".equals(rs.getString("AccountFlag")))
			{
				String sBankFlag = rs.getString("BankFlag");
				if(!"".equals(sBankFlag) && sBankFlag!=null && !"PAB".equals(sBankFlag)) {
					if(sBankFlag.equals("SDB"))
						parameter = SetInputPara(parameter, "BankFlag", "1");
				} else
					parameter = SetInputPara(parameter, "BankFlag", "0");
			}
			if("SWPM".equals(loanBalance.getBusinessKind()))
				parameter = SetInputPara(parameter, "BusinessSubType", loanBalance.getBusinessSubType());
			else
				parameter = SetInputPara(parameter, "BusinessSubType", "100000");
			parameter = SetInputPara(parameter, "CustomerType", loanBalance.getCustomerType());
			// Only the five interest and fine parts count toward the cap on the bank share.
			double allAmount = rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte")+
				   rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine");
			double ActualBankInte = 0;
			// Same clamp applied to the caller's figure. payBankInte 30 with allAmount 20 gives
			// 20, and a zero or negative payBankInte gives 0.
			if(payBankInte>0)
				if(allAmount-payBankInte>0)
					ActualBankInte = payBankInte;
				else
					ActualBankInte = allAmount;
			parameter = SetInputPara(parameter, "PayBankInte", payBankInte);
			parameter = SetInputPara(parameter, "ActualBankInte", ActualBankInte);
			parameter = SetInputPara(parameter, "HasPay", "1");
			//2.计算实还金额
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			//3.计算BackBill表中实还金额
			calcLoanPay.CalcBackBill(parameter, backBill);
			// Same split: return type "11" before maturity inserts a status row, and other cases
			// update it.
			if (loanBalance.getReturnType().equals("11") && loanBalance.getMaturityDate().compareTo(accDate) > 0) {
				//4.计算按合同应还情况下LoanBackStatus中的内容，同时减去逾期金额。
				calcLoanPay.CalcAccordLoanBackStatus(parameter, loanBackStatus);
				//5.计算按合同应还情况下LoanBalance中的内容，同时减去逾期金额。
				calcLoanPay.CalcAccordLoanBalance(parameter, loanBalance);
				loanBackStatus.InsertLoanBackStatus();
			} else {
				//4.1.计算LoanBackStatus中的内容，同时减去逾期金额。
				calcLoanPay.CalcLoanBackStatus(parameter, loanBackStatus);
				//5.计算LoanBalance中的内容，同时减去逾期金额。
				calcLoanPay.CalcLoanBalance(parameter, loanBalance);
				loanBackStatus.UpdateSql();
			}
			//6.更新backbill表
			backBill.UpdateBackBill();
			//7.更新LoanBalance表
			loanBalance.UpdateLoanBalanceTrans();
			//8.执行分账，并insertledgerdetail表、更新ledgergeneral表
			LedgerDeal(ledgerDetail, ledgerGeneral, parameter, register("LoanBalance",loanBalance).register("BackBill",backBill));
			//9.更新还款表和余额表
			backBill.executeBatch();
			// Flushes follow the same order as in the other overload; queued work reaches the
			// database only here.
			loanBackStatus.executeBatch();
			loanBalance.executeBatchTrans();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// Operates on the bill after the first flush, and the following executeBatch sends
			// whatever it queued.
			backBill.updateInteFine(getStringInputPara(parameter, "BillNo"),connection);
			backBill.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(parameter, "PutOutNo"),connection);
		}
		// Closes the handles on the normal path only; no commit or rollback happens in this
		// method.
		backBill.close();
		loanBackStatus.close();
		loanBalance.closeTrans();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null) rs.close();
		if(preStatement!=null) preStatement.close();
	}
	
	/**
	 * 转让批量还款
	 * @param tranNo
	 * @param accDate
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAcc(String tranNo,String accDate,Connection connection) throws Exception{
		// Delegates to the four-argument form with the return channel fixed at "10".
		BatchPayAcc(tranNo,accDate,"10",connection);
	}
	
	/**
	 * 批量还款
	 * @param tranNo 批量扣款流程号
	 * @param accDate 批量扣款日期
	 * @param returnChannel 还款渠道
	 * @param connection
	 * @throws Exception
	 */
	public void BatchPayAcc(String tranNo,String accDate,String returnChannel,Connection connection) throws Exception{
		// The date string produced here becomes the prefix of every bill number created in this
		// run.
		String currentDate=DateTools.getStringDate(accDate);
		//获取最大流水号
		int serial=NumberTools.getMaxNo("Back_Bill", "BillNo", currentDate, 8,connection);
		StringBuffer sSelect = new StringBuffer(1000);
		HashMap parameter;
		String billNo = "";
		String serialNo = "";
		String PutOutNo = "";
		String AccountFlag = "";
		String sCurrency = "";
		String sOrgID = "";
		double OverDueInte = 0;
		double ActualOutInteFine = 0;
		double ActualInnerInteFine = 0;
		double ActualOutInte = 0;
		double ActualInnerInte = 0;
		double ActualInte = 0;
		double ActualOverdueCorp = 0;
		double ActualDefaultCorp = 0;
		double ActualCurrentCorp = 0;
		double ActOutInteFine = 0;
		double ActInnerInteFine = 0;
		double ActOutInte = 0;
		double ActInnerInte = 0;
		double ActualAmount1 = 0;
		double ActualAmount2 = 0;
		double ActualAmount3 = 0;
		double LoanBalance = 0;
		String DeductAccNo = "";
		String DeductAccNo1 = "";
		String DeductAccNo2 = "";
		//本批生成的单据号
		ArrayList<String> dataList = new ArrayList<String>();
		// Counts the bills made for the current Deduct_Data row and decides whether that row
		// triggers a commit.
		int count = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		// A separate BackBill handles the interest-fine update so it does not mix with the insert
		// batch on backBill.
		BackBill updateBackBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();
		backBill.OpenInsertBackBill(connection);
		updateBackBill.OpenUpdateBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalanceTrans(connection);
		deductData.OpenDeleteDeductData(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		sSelect.append("Select *  From Loan_Balance Where PutOutNo = ? ");
		// Prepared once and reused with a new PutOutNo whenever the loan changes.
		PreparedStatement selectLoanBalance =  connection.prepareStatement(sSelect.toString());
		sSelect = new StringBuffer(1000);
		
		// Drives the batch. It selects Deduct_Data rows whose eight actual parts sum above zero,
		// for loans with status '0' or '1' and a non-null TransferContractNo. Ordering by PutOutNo
		// and Sterm keeps each loan's rows together and its terms in order.
		sSelect.append("Select dd.* From Deduct_Data dd,loan_balance lb")
			.append("  where dd.putoutno=lb.putoutno")
			.append("  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+")
			.append("  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine>0 ")
			.append("and lb.loanstatus in ('0','1') and lb.TransferContractNo is not null ")
			.append("order by dd.PutOutNo,dd.Sterm");
		PreparedStatement sqlStatement = connection.prepareStatement(sSelect.toString());
		ResultSet rs = sqlStatement.executeQuery();
		try {
			while(rs.next()){
				String curPutOutNo = rs.getString("PutOutNo");
				//重新获取合同信息
				if(PutOutNo.equals("")||!PutOutNo.equals(curPutOutNo)){
					selectLoanBalance.setString(1, curPutOutNo);
					ResultSet rsLoanBalance = selectLoanBalance.executeQuery();
					if(rsLoanBalance.next()){
						loanBalance.SetLoanBalance(rsLoanBalance);
					}
					rsLoanBalance.close();
					PutOutNo = curPutOutNo;
				}
				parameter = new HashMap();
				// Pay amounts are read into locals, while the actual amounts go into the outer
				// variables that the account allocation below consumes.
				double PayOverdueCorp = rs.getDouble("PayOverdueCorp");
				ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				double PayInte = rs.getDouble("PayInte");
				ActualInte = rs.getDouble("ActualInte");
				double PayInnerInte = rs.getDouble("PayInnerInte");
				ActualInnerInte = rs.getDouble("ActualInnerInte");
				double PayOutInte = rs.getDouble("PayOutInte");
				ActualOutInte = rs.getDouble("ActualOutInte");
				double PayInnerInteFine = rs.getDouble("PayInnerInteFine");
				ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rs.getDouble("PayOutInteFine");
				ActualOutInteFine = rs.getDouble("ActualOutInteFine");
				// The three amounts are what each deduction account supplies; they pair with
				// DeductAccNo, DeductAccNo1 and DeductAccNo2 when the bills are built.
				ActualAmount1 = rs.getDouble("ActualAmount1");
				ActualAmount2 = rs.getDouble("ActualAmount2");
				ActualAmount3 = rs.getDouble("ActualAmount3");
				DeductAccNo = rs.getString("DeductAccNo");
				DeductAccNo1 = rs.getString("DeductAccNo1");
				DeductAccNo2 = rs.getString("DeductAccNo2");
				//需要另外再扣的金额
				ActOutInteFine = ActualOutInteFine;
				ActInnerInteFine = ActualInnerInteFine;
				ActOutInte = ActualOutInte;
				ActInnerInte = ActualInnerInte;
				parameter = SetInputPara(parameter, "LoanTerm", loanBalance.getLoanTerm());
				parameter = SetInputPara(parameter, "BusinessType", loanBalance.getBusinessType());
				parameter = SetInputPara(parameter, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false);
				parameter = SetInputPara(parameter, "PayInte", PayInte);
				parameter = SetInputPara(parameter, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false);
				parameter = SetInputPara(parameter, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false);
				parameter = SetInputPara(parameter, "PayInnerInte", PayInnerInte, false);
				parameter = SetInputPara(parameter, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false);
				parameter = SetInputPara(parameter, "PayOverdueCorp", PayOverdueCorp, false);
				parameter = SetInputPara(parameter, "PayOutInte", PayOutInte, false);
				parameter = SetInputPara(parameter, "PayInnerInteFine", PayInnerInteFine, false);
				parameter = SetInputPara(parameter, "PayOutInteFine", PayOutInteFine, false);
				parameter = SetInputPara(parameter, "OrgID", loanBalance.getOrgID(), false);
				parameter = SetInputPara(parameter, "GracePeriod", loanBalance.getGracePeriod(), false);
				parameter = SetInputPara(parameter, "TransNo", tranNo, false);
				// Every bill created by the batch gets bill type "22".
				parameter = SetInputPara(parameter, "BillType", "22", false);
				parameter = SetInputPara(parameter, "AccountFlag", rs.getString("AccountFlag"), false);
				parameter = SetInputPara(parameter, "AccDate", accDate, false);
				parameter = SetInputPara(parameter, "DeductType", "B", false);
				parameter = SetInputPara(parameter, "ReturnChannel", returnChannel, false);
				parameter = SetInputPara(parameter, "PutOutNo", PutOutNo, false);
				parameter = SetInputPara(parameter, "STerm", rs.getInt("STerm"), false);
				parameter = SetInputPara(parameter, "AheadNum", rs.getInt("AheadNum"), false);
				parameter = SetInputPara(parameter, "PayDate", rs.getString("PayDate"), false);
				parameter = SetInputPara(parameter, "Currency", loanBalance.getCurrency(), false);
				// The per-bill account goes into DeductAccNo below, so these two keys are cleared
				// for every bill.
				parameter = SetInputPara(parameter, "DeductAccNo1", "", false);
				parameter = SetInputPara(parameter, "DeductAccNo2", "", false);
				// Unlike the single-bill paths, the loan's BusinessSubType is used as-is, without
				// the "SWPM" check.
				parameter = SetInputPara(parameter, "BusinessSubType", loanBalance.getBusinessSubType());
				parameter = SetInputPara(parameter, "CustomerType", loanBalance.getCustomerType());
				// Same bank-flag rule as the single-bill paths, without the AccountFlag "2"
				// override.
				if(!"".equals(loanBalance.getBankFlag()) && loanBalance.getBankFlag()!=null && !"PAB".equals(loanBalance.getBankFlag())) {
					if(loanBalance.getBankFlag().equals("SDB"))
						parameter = SetInputPara(parameter, "BankFlag", "1");
				} else
					parameter = SetInputPara(parameter, "BankFlag", "0");
				
				//预分配账户
				if(ActualAmount1 > 0){
					//生成单据号
					serial=serial+1;
					// The serial is incremented before use, so bills in one run get consecutive
					// numbers after the stored maximum.
					billNo=currentDate+NumberTools.lPad(serial, 8,'0');
					serialNo=tranNo+billNo;
					// Pays the parts in this order: out fine, inner fine, out interest, inner
					// interest, interest, overdue principal. Each part takes the smaller of what
					// is left and what is owed. With 100 available and owed 10, 0, 20, 0, 50 and
					// 40, the bill gets 10, 0, 20, 0, 50 and 20. That leaves 20 of overdue
					// principal for the next account, and anything left after overdue principal is
					// not assigned.
					if(ActualAmount1 > ActOutInteFine){
						ActualAmount1 = ActualAmount1 - ActOutInteFine;
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActOutInteFine);
						ActOutInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActualAmount1);
						ActOutInteFine = ActOutInteFine - ActualAmount1;
						ActualAmount1 = 0;
					}
					if(ActualAmount1 > ActInnerInteFine){
						ActualAmount1 = ActualAmount1 - ActInnerInteFine;
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActInnerInteFine);
						ActInnerInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActualAmount1);
						ActInnerInteFine = ActInnerInteFine - ActualAmount1;
						ActualAmount1 = 0;
					}
					if(ActualAmount1 > ActOutInte){
						ActualAmount1 = ActualAmount1 - ActOutInte;
						parameter = SetInputPara(parameter, "ActualOutInte", ActOutInte);
						ActOutInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInte", ActualAmount1);
						ActOutInte = ActOutInte - ActualAmount1;
						ActualAmount1 = 0;
					}
					if(ActualAmount1 > ActInnerInte){
						ActualAmount1 = ActualAmount1 - ActInnerInte;
						parameter = SetInputPara(parameter, "ActualInnerInte", ActInnerInte);
						ActInnerInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInte", ActualAmount1);
						ActInnerInte = ActInnerInte - ActualAmount1;
						ActualAmount1 = 0;
					}
					if(ActualAmount1 > ActualInte){
						ActualAmount1 = ActualAmount1 - ActualInte;
						parameter = SetInputPara(parameter, "ActualInte", ActualInte);
						ActualInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInte", ActualAmount1);
						ActualInte = ActualInte - ActualAmount1;
						ActualAmount1 = 0;
					}
					if(ActualAmount1 > ActualOverdueCorp){
						ActualAmount1 = ActualAmount1 - ActualOverdueCorp;
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualOverdueCorp);
						ActualOverdueCorp = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualAmount1);
						ActualOverdueCorp = ActualOverdueCorp - ActualAmount1;
						ActualAmount1 = 0;
					}
					//将新的数据赋值到parameter中 
					parameter = SetInputPara(parameter, "BillNo", billNo, false);
					parameter = SetInputPara(parameter, "SerialNo", serialNo, false);
					parameter = SetInputPara(parameter, "DeductAccNo", DeductAccNo, false);
					// Read from the in-memory loan at this moment, so it reflects whatever earlier
					// bills' calculations left in the object.
					parameter = SetInputPara(parameter, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
					parameter = SetInputPara(parameter, "OverDueInte", rs.getDouble("OverDueInte"), false);
					// Recomputed for each bill from the in-memory transfer fields rather than
					// fixed once per row.
					double BankInte = loanBalance.getTransferPayLoanInte() - loanBalance.getTransferActualLoanInte();
					// Uses only this bill's allocated interest and fine parts, so each account's
					// bill caps its own bank share.
					double allAmount = getDoubleInputPara(parameter, "ActualOutInteFine")+
									   getDoubleInputPara(parameter, "ActualInnerInteFine")+
									   getDoubleInputPara(parameter, "ActualOutInte")+
									   getDoubleInputPara(parameter, "ActualInnerInte")+
									   getDoubleInputPara(parameter, "ActualInte");
					double ActualBankInte=0;
					// Same clamp as the single-bill paths: min(BankInte, allAmount) when BankInte
					// is positive, otherwise 0.
					if(BankInte>0)
						if(allAmount-BankInte>0)
							ActualBankInte=BankInte;
						else
							ActualBankInte=allAmount;
					parameter = SetInputPara(parameter, "PayBankInte", BankInte);
					parameter = SetInputPara(parameter, "ActualBankInte", ActualBankInte);
					//2.计算实还金额
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					//3.计算BackBill表中实还金额
					calcLoanPay.CalcBackBill(parameter, backBill);
					//4.计算LoanBackStatus中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBackStatus(parameter, loanBackStatus);
					//5.计算LoanBalance中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBalance(parameter, loanBalance);
					//10.执行分账，并insertledgerdetail表、更新ledgergeneral表
					LedgerDeal(ledgerDetail, ledgerGeneral, parameter, register("LoanBalance",loanBalance).register("BackBill",backBill));
					//6.将数据插入backbill表中
					backBill.InsertBackBill();
					//7.更新loanbackstatus表
					loanBackStatus.UpdateSql();
					//8.将数据更新到LoanBalance表中
					loanBalance.UpdateLoanBalanceTrans();
					//记录批量更新的billno
					dataList.add(billNo);
					// Any bill made for this row makes count positive, which triggers the commit
					// below.
					count ++;
				}
				// The second account covers what the first left over, in the same order.
				// Continuing the example, 30 available pays 0 on the first five parts and 20 of
				// overdue principal, leaving 10 unassigned.
				if(ActualAmount2 > 0){
					//生成单据号
					serial=serial+1;
					billNo=currentDate+NumberTools.lPad(serial, 8,'0');
					// Bill and serial numbers are built the same way as for the first account,
					// with the next serial.
					serialNo=tranNo+billNo;
					if(ActualAmount2 > ActOutInteFine){
						ActualAmount2 = ActualAmount2 - ActOutInteFine;
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActOutInteFine);
						ActOutInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActualAmount2);
						ActOutInteFine = ActOutInteFine - ActualAmount2;
						ActualAmount2 = 0;
					}
					if(ActualAmount2 > ActInnerInteFine){
						ActualAmount2 = ActualAmount2 - ActInnerInteFine;
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActInnerInteFine);
						ActInnerInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActualAmount2);
						ActInnerInteFine = ActInnerInteFine - ActualAmount2;
						ActualAmount2 = 0;
					}
					if(ActualAmount2 > ActOutInte){
						ActualAmount2 = ActualAmount2 - ActOutInte;
						parameter = SetInputPara(parameter, "ActualOutInte", ActOutInte);
						ActOutInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInte", ActualAmount2);
						ActOutInte = ActOutInte - ActualAmount2;
						ActualAmount2 = 0;
					}
					if(ActualAmount2 > ActInnerInte){
						ActualAmount2 = ActualAmount2 - ActInnerInte;
						parameter = SetInputPara(parameter, "ActualInnerInte", ActInnerInte);
						ActInnerInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInte", ActualAmount2);
						ActInnerInte = ActInnerInte - ActualAmount2;
						ActualAmount2 = 0;
					}
					if(ActualAmount2 > ActualInte){
						ActualAmount2 = ActualAmount2 - ActualInte;
						parameter = SetInputPara(parameter, "ActualInte", ActualInte);
						ActualInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInte", ActualAmount2);
						ActualInte = ActualInte - ActualAmount2;
						ActualAmount2 = 0;
					}
					if(ActualAmount2 > ActualOverdueCorp){
						ActualAmount2 = ActualAmount2 - ActualOverdueCorp;
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualOverdueCorp);
						ActualOverdueCorp = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualAmount2);
						ActualOverdueCorp = ActualOverdueCorp - ActualAmount2;
						ActualAmount2 = 0;
					}
					//将新的数据赋值到parameter中 
					parameter = SetInputPara(parameter, "BillNo", billNo, false);
					parameter = SetInputPara(parameter, "SerialNo", serialNo, false);
					// Ties this bill to the second deduction account.
					parameter = SetInputPara(parameter, "DeductAccNo", DeductAccNo1, false);
					// Read after the first account's bill may have changed the in-memory loan.
					parameter = SetInputPara(parameter, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
					parameter = SetInputPara(parameter, "OverDueInte", rs.getDouble("OverDueInte"), false);
					double BankInte = loanBalance.getTransferPayLoanInte() - loanBalance.getTransferActualLoanInte();
					double allAmount = getDoubleInputPara(parameter, "ActualOutInteFine")+
									   getDoubleInputPara(parameter, "ActualInnerInteFine")+
									   getDoubleInputPara(parameter, "ActualOutInte")+
									   getDoubleInputPara(parameter, "ActualInnerInte")+
									   getDoubleInputPara(parameter, "ActualInte");
					double ActualBankInte=0;
					// Same bank-share clamp, applied to the second account's allocation.
					if(BankInte>0)
						if(allAmount-BankInte>0)
							ActualBankInte=BankInte;
						else
							ActualBankInte=allAmount;
					parameter = SetInputPara(parameter, "PayBankInte", BankInte);
					parameter = SetInputPara(parameter, "ActualBankInte", ActualBankInte);
					//2.计算实还金额
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					//3.计算BackBill表中实还金额
					calcLoanPay.CalcBackBill(parameter, backBill);
					//4.计算LoanBackStatus中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBackStatus(parameter, loanBackStatus);
					//5.计算LoanBalance中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBalance(parameter, loanBalance);
					//10.执行分账，并insertledgerdetail表、更新ledgergeneral表
					LedgerDeal(ledgerDetail, ledgerGeneral, parameter, register("LoanBalance",loanBalance).register("BackBill",backBill));
					//6.将数据插入backbill表中
					backBill.InsertBackBill();
					//7.更新loanbackstatus表
					loanBackStatus.UpdateSql();
					//8.将数据更新到LoanBalance表中
					loanBalance.UpdateLoanBalanceTrans();
					//记录批量更新的billno
					dataList.add(billNo);
					// Counted so the row is committed together with any other bills made for it.
					count ++;
				}
				// The third account takes whatever the first two left owed, in the same order.
				if(ActualAmount3 > 0){
					//生成单据号
					serial=serial+1;
					billNo=currentDate+NumberTools.lPad(serial, 8,'0');
					serialNo=tranNo+billNo;
					if(ActualAmount3 > ActOutInteFine){
						ActualAmount3 = ActualAmount3 - ActOutInteFine;
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActOutInteFine);
						ActOutInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInteFine", ActualAmount3);
						ActOutInteFine = ActOutInteFine - ActualAmount3;
						ActualAmount3 = 0;
					}
					if(ActualAmount3 > ActInnerInteFine){
						ActualAmount3 = ActualAmount3 - ActInnerInteFine;
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActInnerInteFine);
						ActInnerInteFine = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInteFine", ActualAmount3);
						ActInnerInteFine = ActInnerInteFine - ActualAmount3;
						ActualAmount3 = 0;
					}
					if(ActualAmount3 > ActOutInte){
						ActualAmount3 = ActualAmount3 - ActOutInte;
						parameter = SetInputPara(parameter, "ActualOutInte", ActOutInte);
						ActOutInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOutInte", ActualAmount3);
						ActOutInte = ActOutInte - ActualAmount3;
						ActualAmount3 = 0;
					}
					if(ActualAmount3 > ActInnerInte){
						ActualAmount3 = ActualAmount3 - ActInnerInte;
						parameter = SetInputPara(parameter, "ActualInnerInte", ActInnerInte);
						ActInnerInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInnerInte", ActualAmount3);
						ActInnerInte = ActInnerInte - ActualAmount3;
						ActualAmount3 = 0;
					}
					if(ActualAmount3 > ActualInte){
						ActualAmount3 = ActualAmount3 - ActualInte;
						parameter = SetInputPara(parameter, "ActualInte", ActualInte);
						ActualInte = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualInte", ActualAmount3);
						ActualInte = ActualInte - ActualAmount3;
						ActualAmount3 = 0;
					}
					if(ActualAmount3 > ActualOverdueCorp){
						ActualAmount3 = ActualAmount3 - ActualOverdueCorp;
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualOverdueCorp);
						ActualOverdueCorp = 0;
					}else{
						parameter = SetInputPara(parameter, "ActualOverdueCorp", ActualAmount3);
						ActualOverdueCorp = ActualOverdueCorp - ActualAmount3;
						ActualAmount3 = 0;
					}
					//将新的数据赋值到parameter中 
					parameter = SetInputPara(parameter, "BillNo", billNo, false);
					parameter = SetInputPara(parameter, "SerialNo", serialNo, false);
					// Ties this bill to the third deduction account.
					parameter = SetInputPara(parameter, "DeductAccNo", DeductAccNo2, false);
					parameter = SetInputPara(parameter, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
					parameter = SetInputPara(parameter, "OverDueInte", rs.getDouble("OverDueInte"), false);
					double BankInte = loanBalance.getTransferPayLoanInte() - loanBalance.getTransferActualLoanInte();
					double allAmount = getDoubleInputPara(parameter, "ActualOutInteFine")+
									   getDoubleInputPara(parameter, "ActualInnerInteFine")+
									   getDoubleInputPara(parameter, "ActualOutInte")+
									   getDoubleInputPara(parameter, "ActualInnerInte")+
									   getDoubleInputPara(parameter, "ActualInte");
					// Plays the same role as ActualBankInte in the other two account blocks.
					double ActuralBankInte=0;
					if(BankInte>0)
						if(allAmount-BankInte>0)
							ActuralBankInte=BankInte;
						else
							ActuralBankInte=allAmount;
					parameter = SetInputPara(parameter, "PayBankInte", BankInte);
					parameter = SetInputPara(parameter, "ActualBankInte", ActuralBankInte);
					//2.计算实还金额
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					//3.计算BackBill表中实还金额
					calcLoanPay.CalcBackBill(parameter, backBill);
					//4.计算LoanBackStatus中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBackStatus(parameter, loanBackStatus);
					//5.计算LoanBalance中的内容，同时减去逾期金额。
					calcLoanPay.CalcLoanBalance(parameter, loanBalance);
					//10.执行分账，并insertledgerdetail表、更新ledgergeneral表
					LedgerDeal(ledgerDetail, ledgerGeneral, parameter, register("LoanBalance",loanBalance).register("BackBill",backBill));
					//6.将数据插入backbill表中
					backBill.InsertBackBill();
					//7.更新loanbackstatus表
					loanBackStatus.UpdateSql();
					//8.将数据更新到LoanBalance表中
					loanBalance.UpdateLoanBalanceTrans();
					//记录批量更新的billno
					dataList.add(billNo);
					// Counted so the row's bills are committed below.
					count ++;
				}
				//删除deductdata表的内容
				deductData.DeleteDeductData(PutOutNo, getIntInputPara(parameter, "STerm"), getIntInputPara(parameter, "AheadNum"), rs.getString("AccountFlag"));
				//提交数据
				if(count >= 1){
					// Commits after every row that produced a bill. A row that produced none still
					// queues its Deduct_Data delete, which is sent at the next commit or the final
					// flush.
					count = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatchTrans();
					deductData.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// Runs after the inserts are flushed, so the bills in dataList already exist
					// as Back_Bill rows.
					updateBackBill.batchUpdateInteFine(dataList, connection);
					connection.commit();
					dataList.clear();
				}
			}
			// Final flush for trailing rows that produced no bill, whose Deduct_Data deletes are
			// still queued. When nothing is pending, the flushes and the empty-list update have
			// nothing to send.
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatchTrans();
			deductData.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			updateBackBill.batchUpdateInteFine(dataList, connection);
			dataList.clear();
			connection.commit();
			// Statements are closed only on this success path; the catch block rethrows without
			// closing them.
			backBill.close();
			updateBackBill.close();
			loanBackStatus.close();
			loanBalance.closeTrans();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			sqlStatement.close();
			selectLoanBalance.close();
		} catch (Exception e) {
			// Rolls back only the work since the last commit. If rows 1 to 3 were committed and
			// row 4 fails, only row 4's changes are undone.
			connection.rollback();	//如果发生异常数据库回退
			throw e;
		}
	}
}
