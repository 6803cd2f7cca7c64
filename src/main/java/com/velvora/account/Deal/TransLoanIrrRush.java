/*
 * Reverses a posted repayment bill. It reads the posted Back_Bill row for BillNo and builds an
 * input map under a new bill number with bill type "05". It takes negated management fees from the
 * bill numbered "2004" plus the row's RelativeBillNo and marks that related bill with status '2'.
 * CalcLoanPay then fills a new back bill and the repayment status. Existing ledger detail rows for
 * the related bill go to LedgerDetailDeal, and the finally block closes the statements and the
 * ledger, bill and status objects once the try has started.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.sql.DBFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 还款冲正交易，冲回关联还款单据并重新生成对应账务
 */
public class TransLoanIrrRush extends TransProvider
{	
	/**
	 * 冲正指定单据关联的还款记录
	 * @throws Exception
	 */
	public void PutOutLoanIrrRushAcc(String transNo, String BillNo,
			String accDate, Connection conn) throws Exception {
		// If no posted bill matches BillNo, an exception is thrown before any of the steps
		// below run.
		String PutOutNo = "";
		String remark = "";
		String serialNo = "";
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt4 = null;
		PreparedStatement pstmt5 = null;
		PreparedStatement pstmt6 = null;
		PreparedStatement pstmt7 = null;
		ResultSet rs0 = null;
		ResultSet rs1 = null;
		LedgerDetail ldBO = new LedgerDetail();
		LedgerGeneral lgBO = new LedgerGeneral();
		LoanBalance lbBO = new LoanBalance();
		BackBill billBO = new BackBill();
		LoanBackStatus lbsBO = new LoanBackStatus();
		ldBO.OpenInsertLedgerDetail(conn);
		lgBO.OpenUpAndInLedgerGeneral(conn);
		billBO.OpenInsertBackBill(conn);
		lbsBO.OpenUpdateSql(conn);
		String Currency = "";
		HashMap<String, AttributeField> bpp = new HashMap<String, AttributeField>();

		try {
			pstmt1 = conn
					.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,ActualInte,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage,ActualpayAmount1,ActualPayMoney,dcActualCorp,dcActualInte,dcActualInnerFine,dcActualOutFine,dcPayDate,dcStatus"
							+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1'");
			pstmt1.setString(1, BillNo);
			rs0 = pstmt1.executeQuery();
			if (rs0.next()) {
				PutOutNo = rs0.getString("PutOutNo");
				Currency = rs0.getString("Currency");
				serialNo = rs0.getString("RelativeBillNo");
				// A fresh Back_Bill number for the reversing bill, distinct from the BillNo being
				// reversed.
				String LoanBillNo = DBFunction.getSerialNo("Back_Bill",
						"BillNo", "", null);
				// SerialNo joins transNo and BillNo, while TransNo appends "01" to transNo; e.g.
				// transNo "T" and BillNo "B9" give serial "TB9" and code "T01".
				bpp = SetInputPara(bpp, "SerialNo",
						new StringBuilder(String.valueOf(transNo)).append(
								BillNo).toString());
				bpp = SetInputPara(bpp, "TransNo",
						new StringBuilder(String.valueOf(transNo)).append("01")
								.toString());
				bpp = SetInputPara(bpp, "PutOutNo", PutOutNo);
				bpp = SetInputPara(bpp, "BillNo", LoanBillNo);
				bpp = SetInputPara(bpp, "AccDate", accDate);
				bpp = SetInputPara(bpp, "STerm", rs0.getInt("STerm"));
				bpp = SetInputPara(bpp, "AheadNum", rs0.getInt("AheadNum"));
				bpp = SetInputPara(bpp, "BillType", "05");
				bpp = SetInputPara(bpp, "PayDate", rs0.getString("PayDate"));
				bpp = SetInputPara(bpp, "Currency", rs0.getString("Currency"));

				// The balance is loaded only to copy organisation, term, business type and bank
				// code into bpp.
				lbBO.SetLoanBalance(getStringInputPara(bpp, "PutOutNo"), conn);

				bpp = SetInputPara(bpp, "OrgID", lbBO.getOrgID());
				bpp = SetInputPara(bpp, "LoanTerm", lbBO.getLoanTerm());
				bpp = SetInputPara(bpp, "BusinessType",
						lbBO.getBusinessType());

				bpp = SetInputPara(bpp, "BankCodeNo", lbBO.getBankCodeNo());
			} else {
				throw new Exception("No posted bill found for BillNo " + BillNo);
			}
			// Fees come from the bill numbered "2004" followed by RelativeBillNo; when that bill
			// is missing, ActualFeeCorp and ActualPayfeeInte stay unset in bpp.
			pstmt1 = conn
					.prepareStatement("select managerfeeinte,managerfeecorp from  back_bill where billno=?");

			pstmt1.setString(1, new StringBuilder(String
					.valueOf(2004)).append(serialNo)
					.toString());
			rs0 = pstmt1.executeQuery();
			if (rs0.next()) {
				// Both fee amounts are negated, e.g. a managerfeecorp of 12.5 becomes -12.5.
				bpp = SetInputPara(bpp, "ActualFeeCorp",
						0.0D - rs0.getDouble("managerfeecorp"));

				bpp = SetInputPara(bpp, "ActualPayfeeInte",
						0.0D - rs0.getDouble("managerfeeinte"));
			}
			bpp = SetInputPara(bpp, "DeductType", "B");

			bpp = SetInputPara(bpp, "SendDate", accDate);

			// Executed at once rather than batched, so the related bill is marked with status '2'
			// before the new bill is calculated.
			pstmt6 = conn
					.prepareStatement(" update Back_Bill set BillStatus='2' where PutOutNo='"
							+ StringEscapeUtils.escapeSql(PutOutNo)
							+ "' and BillNo ='"
							+ StringEscapeUtils.escapeSql(serialNo) + "' ");
			pstmt6.execute();

			CalcLoanPay lpBO = new CalcLoanPay();

			// Both calculations read the same bpp; the status update and the bill insert are only
			// queued here and are sent by executeBatch below.
			lpBO.CalcBackBill(bpp, billBO);
			
			lpBO.CalcLoanIRRBackStatus(bpp, lbsBO);
			lbsBO.UpdateSql();
			billBO.InsertBackBill();
			
			ArrayList sLD = new ArrayList();
		    // Ledger detail rows are looked up by PutOutNo, the related bill number and the code
		    // "200401". An empty list skips LedgerDetailDeal, so no ledger entries are queued.
		    sLD = new GetLedgerDetailList().getLdList(PutOutNo, new StringBuilder(String
					.valueOf(2004)).append(serialNo)
					.toString(), "200401", conn);
			if (sLD.size()>0 ) LedgerDetailDeal(ldBO, lgBO, bpp, sLD);	
			

			// The ledger batches are sent first, then the new bill insert and the status update.
			ldBO.executeBatch();
			lgBO.executeBatch();
			billBO.executeBatch();
			lbsBO.executeBatch();

		} finally {
			if (pstmt1 != null) pstmt1.close();
			if(rs0 != null) rs0.close();
			if(pstmt2 != null) pstmt2.close();
			if(rs1 != null) rs1.close();
			if(pstmt3 != null) pstmt3.close();
			if(pstmt4 != null) pstmt4.close();
			if(pstmt7 != null) pstmt7.close();
			if(pstmt5 != null) pstmt5.close();
			if(pstmt6 != null) pstmt6.close();
			if(ldBO != null) ldBO.close();
			if(lgBO != null) lgBO.close();
			if(billBO != null) billBO.close();
			if(lbsBO != null) lbsBO.close();

		}
	}
}
