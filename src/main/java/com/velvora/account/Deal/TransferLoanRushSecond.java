/*
 * Reverses a repayment bill as a next-day rush entry on the caller's connection. LoanLoanRushAcc
 * loads the open Back_Bill row and calls check to confirm that a matching LoanBack_Status row
 * exists. It then gathers bill amounts, loan balance values and figures from the original
 * repayment bill into one parameter map. CalcLoanRush fills four objects from that map: the bill,
 * its related bill, the repayment status and the loan balance. Ledger entries are built, every
 * batch is executed, and the ledger summary for the loan is rebuilt.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TransferLoanRushSecond extends TransProvider {

	public TransferLoanRushSecond() {

	}

	/**
	 * Returns false when a LoanBack_Status row matches the term, the prepayment number and an
	 * Accdate on or before the business date, and each of its six actual amounts plus the matching
	 * bill amount is zero or more. Returns true when no such row exists. For example, ActualInte
	 * 100 with refRateInteRepay -100 gives 0 and the row matches, while -120 gives -20 and the row
	 * is excluded. The bill amounts are written straight into the SQL text.
	 */
	public boolean check(String sPutoutNo, int iSterm, int aheadNum,
			double dwysjtj, double refRateInteRepay, double innerInteRepay,
			double prtInteRepay, double innerInteFine, double prtInteFine,Connection conn) throws Exception {
		boolean bReturn = true;
		String sSql = "select * from LoanBack_Status  where PutOutNo='"
				+ StringEscapeUtils.escapeSql(sPutoutNo) + "' and Sterm=" + iSterm
				+ " and AheadNum=" + aheadNum
				+ " and ActualOverdueCorp+" + dwysjtj + ">=0"
				+ " and ActualInte+" + refRateInteRepay + ">=0"
				+ " and ActualInnerInte+" + innerInteRepay + ">=0"
				+ " and ActualOutInte+" + prtInteRepay + ">=0"
				+ " and ActualInnerInteFine+" + innerInteFine + ">=0"
				+ " and ActualOutInteFine+" + prtInteFine + ">=0"
				+ " and Accdate <= '" + SystemConfig.getBusinessDate() + "'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if (rs.next()) {
			bReturn = false;
		}
		rs.close();
		stmt.close();
		return bReturn;
	}
	public void LoanLoanRushAcc(String transNo,String billNo,
			String accDate,Connection conn)throws Exception{

		String modelType = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		BackBill backBillRelative = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Each object opens its statements on the shared connection here, before any of its
		// Update, executeBatch or close calls below.
		backBill.OpenUpdateBackBill(conn);
		backBillRelative.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalanceTrans(conn);
		//Ledger
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// Only bills with BillStatus '0' are read. When billNo matches none, nothing is written
		// and the method only closes its statements.
		String sSqlBill = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency," +
				"RelativeBillNo,ActualCurrentCorp,ActualInte,ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp," +
				"ActualOutInte,ActualInnerInteFine,ActualOutInteFine,"+
				"Poundage FROM Back_Bill "+
				"WHERE BillNo=? AND BillStatus='0'";
		pstmt = conn.prepareStatement(sSqlBill);
		pstmt.setString(1,billNo);
		rs = pstmt.executeQuery();
		if(rs.next()){
			// A true result means no status row can absorb the reversal amounts, so the method
			// stops before any write.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("该笔隔日冲账数据存在问题，请核实（可能是重复制单）！");
			}
			// Plain concatenation: transNo T01 and billNo B09 give T01B09.
			String sSerialNo = transNo + billNo;
			String relativeBillNo = rs.getString("RelativeBillNo");
			// The original repayment bill supplies the return channel, the accounting date and the
			// bank interest, so a null or empty link stops the reversal.
			if(relativeBillNo==null||"".equals(relativeBillNo)){
				throw new LoanException("未找到原还款单据编号，请重新制单！");
			}
			HashMap inputPara = new HashMap<String, AttributeField>();
			inputPara = SetInputPara(inputPara,"TransNo",transNo);
			inputPara = SetInputPara(inputPara,"BillNo",billNo);
			inputPara = SetInputPara(inputPara,"RelativeBillNo",relativeBillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",sSerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",accDate);
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"Currency",rs.getString("Currency"));

			//设置余额输入参数
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			inputPara = SetInputPara(inputPara,"OrgID",loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara,"DisDate",loanBalance.getDisDate());
			inputPara = SetInputPara(inputPara,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"));
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"Poundage",rs.getDouble("Poundage"));
			
			inputPara = SetInputPara(inputPara,"PoundXXage",0.0);
			// Only business kind SWPM keeps the loan's own subtype; every other kind gets the
			// fixed subtype 100000.
			if("SWPM".equals(loanBalance.getBusinessKind())){
				inputPara = SetInputPara(inputPara,"BusinessSubType",loanBalance.getBusinessSubType());
			}else{
				inputPara = SetInputPara(inputPara,"BusinessSubType","100000");
			}
			String bankFlag = loanBalance.getBankFlag();
			// The empty-string test cannot throw on null, because equals on a literal returns
			// false. Null, empty and PAB map to 0 and SDB maps to 1. Any other flag leaves
			// BankFlag unset.
			if("".equals(bankFlag)||bankFlag==null||"PAB".equals(bankFlag)){
				inputPara = SetInputPara(inputPara,"BankFlag","0");
			}else if(bankFlag.equals("SDB")){
				inputPara = SetInputPara(inputPara,"BankFlag","1");
			}
			inputPara = SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara,"BusinessKind",StringTools.getBusinessKindChange(loanBalance.getBusinessKind()));
			//Calc
			BackBill backBillOriginal = BackBill.createBackBill(relativeBillNo, conn);
			//原还款渠道为'30'时，只冲回逾期本金对应的金额
			if("30".equals(backBillOriginal.getReturnChannel())){
				inputPara = SetInputPara(inputPara,"ActualCurrentCorp",0.0);
				inputPara = SetInputPara(inputPara,"ActualInte",0.0-rs.getDouble("ActualOverdueCorp"));
				inputPara = SetInputPara(inputPara,"ActualDefaultCorp",0.0);
				inputPara = SetInputPara(inputPara,"ActualInnerInte",0.0);
				inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				inputPara = SetInputPara(inputPara,"ActualOutInte",0.0);
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",0.0);
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",0.0);
				inputPara = SetInputPara(inputPara,"Poundage",0.0);
				inputPara = SetInputPara(inputPara,"PoundXXage",0.0);
			}
			// The related bill takes the accounting date of the original repayment, not accDate.
			backBillRelative.setAccDate(backBillOriginal.getAccDate());
			inputPara = SetInputPara(inputPara,"PayBankInte",backBillOriginal.getPayBankInte());
			inputPara = SetInputPara(inputPara,"RelativeActualBankInte",backBillOriginal.getActualBankInte());
			// Bank interest is reversed by negating the original figure, so 12.5 becomes -12.5;
			// the original value is kept under RelativeActualBankInte.
			inputPara = SetInputPara(inputPara,"ActualBankInte",0.0-backBillOriginal.getActualBankInte());
			inputPara = SetInputPara(inputPara,"HasPay","1");
			// All four calculations read the same finished map, so every SetInputPara above must
			// run first.
			CalcLoanRush calcRush = new CalcLoanRush();
			calcRush.CalcBackBill(inputPara, backBill);
			calcRush.CalcRelativeBackBill(inputPara, backBillRelative);
			calcRush.CalcLoanBackStatus(inputPara,loanBackStatus);
			calcRush.CalcLoanBalance(inputPara,loanBalance);
			//Ledger
			modelType = "LoanBalance";
			LedgerDeal(ledgerDetail, ledgerGeneral, inputPara, register(modelType,loanBalance).register("BackBill", backBill));
		
			// Ledger batches run before the four entity batches, and the ledger summary is rebuilt
			// only after all of them have run.
			backBill.UpdateBackBill();
			backBillRelative.UpdateBackBill();
			loanBackStatus.UpdateSql();
			loanBalance.UpdateLoanBalanceTrans();
			//Ledger
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();

			backBill.executeBatch();
			backBillRelative.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatchTrans();
			//处理汇总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
		}

		// These closes also run when no bill row was found.
		loanBackStatus.close();
		backBill.close();
		backBillRelative.close();
		loanBalance.closeTrans();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		pstmt.close();
	}
}
