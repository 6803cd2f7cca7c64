/*
 * Repeals a loan put-out recorded by an unsettled bill. It reads the bill's loan number, amounts
 * and related bill number, and reads contract and loan data from Loan_Balance. It then resets the
 * put-out status, adds the bill's PayOverdueCorp to the contract's ActualPutOutSum and updates the
 * statuses of the bill and its related bill. Next it deletes the loan's repayment-status and fee
 * rows, clears links to the loan in business_pl_batch, opens the ledger writers and builds a
 * parameter map. Last, it deletes the loan's balance and ledger rows. Every statement runs on the
 * caller's connection.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class TransLoanPutOutRepeal extends TransProvider{
	
	/**
	 * Runs one statement whose single parameter is the loan number, and closes it even if
	 * execution throws.
	 */
	private static void executeForPutOutNo(Connection conn, String sql, String putOutNo) throws SQLException {
		PreparedStatement st = conn.prepareStatement(sql);
		try {
			st.setString(1, putOutNo);
			st.execute();
		} finally {
			st.close();
		}
	}
	
	public void PutOutLoanRepealAcc(String TransNo, String billNo, String AccDate,
			Connection conn) throws Exception {
		String PutOutNo = "";
		HashMap<String, AttributeField> para = null;
		String Currency="";
		String OrgID="";
		double BusinessSum=0;
		double accountFee = 0;
		double accountOpenFee = 0;
		double actualPayamount1 = 0;
		String ContractSerialNo="",BusinessType="",LoanTerm="",RelativeBillNo="";
		LedgerDetail lDetail = null;
		LedgerGeneral lg = null;
		PreparedStatement ps = null,ps2=null,ps3=null,updateP=null,updateBill = null,updateRelativeBill = null,updateP2 = null;
		ResultSet rsBoundret = null;
		ResultSet rs1=null;
		try {
			// If no bill with status '0' matches, the local fields keep their initial values and
			// the rest of the method still runs with them.
			ps2=conn.prepareStatement("Select * FROM Back_Bill where BillNo=? and BillStatus='0'");
			ps2.setString(1, billNo);
			rs1=ps2.executeQuery();
			if(rs1.next()){
				PutOutNo=rs1.getString("PutOutNo");
				Currency=rs1.getString("Currency");
				OrgID=DataConvert.toString(rs1.getString("OrgID"));
				// BusinessSum is taken from the bill's PayOverdueCorp column.
				BusinessSum=rs1.getDouble("PayOverdueCorp");
				accountFee = rs1.getDouble("AccountFee");
				accountOpenFee = rs1.getDouble("AccountOpenFee");
				RelativeBillNo = rs1.getString("RelativeBillNo");
				actualPayamount1 = rs1.getDouble("ActualPayamount1");
			}
			ps3=conn.prepareStatement(" select ContractSerialNo,BusinessType,LoanTerm,BusinessSubType,CustomerType,BusinessKind,BankFlag from Loan_Balance where PutOutNo = ? ");
			ps3.setString(1, PutOutNo);
			rsBoundret = ps3.executeQuery();
			// If one loan has several balance rows, the values from the last row read are kept.
			while(rsBoundret.next()){
				ContractSerialNo = rsBoundret.getString("ContractSerialNo");
				BusinessType = rsBoundret.getString("BusinessType");
				LoanTerm = rsBoundret.getString("LoanTerm");
		    }
			updateP = conn.prepareStatement(" update Business_PutOut set PutOutStatus = '0' where SerialNo = ? ");
			updateP.setString(1, PutOutNo);
			updateP.execute();
			// Adds BusinessSum to the contract's ActualPutOutSum; for example, 5000 plus a
			// BusinessSum of 1000 gives 6000.
			updateP2 = conn.prepareStatement(" update Business_Contract set ActualPutOutSum = ActualPutOutSum + ? where SerialNo = ? ");
			updateP2.setDouble(1, BusinessSum);
			updateP2.setString(2, ContractSerialNo);
			updateP2.execute();
			// Stamps the repealed bill with the accounting date and sets its status to '1'.
			updateBill = conn.prepareStatement(" update Back_Bill set AccDate=?,BillStatus='1' where PutOutNo=? and BillNo=? ");
			updateBill.setString(1, AccDate);
			updateBill.setString(2, PutOutNo);
			updateBill.setString(3, billNo);
			updateBill.execute();
			
			// The bill named in RelativeBillNo, under the same loan, is set to status '2'.
			updateRelativeBill = conn.prepareStatement(" update Back_Bill set BillStatus='2' where PutOutNo=? and BillNo =? ");
			updateRelativeBill.setString(1, PutOutNo);
			updateRelativeBill.setString(2, RelativeBillNo);
			updateRelativeBill.execute();
			
			// This runs after the status '1' update on the same bill and changes its status to '2'
			// only when the bill type is '01'.
			updateBill = conn.prepareStatement(" update Back_Bill set AccDate=?,BillStatus='2' where PutOutNo=? and BillNo=?  and billtype='01' ");
			updateBill.setString(1, AccDate);
			updateBill.setString(2, PutOutNo);
			updateBill.setString(3, billNo);
			updateBill.execute();
			// These three calls remove the loan's repayment status rows and its 'Loan' fee rows,
			// and clear relativeserialno wherever it points at this loan.
			executeForPutOutNo(conn, " DELETE FROM LOANBACK_STATUS  where PutOutNo=?", PutOutNo);
			executeForPutOutNo(conn, " DELETE FROM acct_fee_info  where objectno=? AND objecttype='Loan'", PutOutNo);
			executeForPutOutNo(conn, " UPDATE  business_pl_batch SET  relativeserialno=''  where relativeserialno= ?", PutOutNo);
			
			lDetail = new LedgerDetail();
			lg = new LedgerGeneral();
			LoanBalance lb = new LoanBalance();
		
			lDetail.OpenInsertLedgerDetail(conn);
			lg.OpenUpAndInLedgerGeneral(conn);
			
			 para = new HashMap<String,AttributeField>();
			 para = SetInputPara(para, "SerialNo", TransNo + billNo);
			 para = SetInputPara(para, "TransNo", TransNo);
			 para = SetInputPara(para, "PutOutNo", PutOutNo);
			 para = SetInputPara(para, "BillNo", billNo);
			 para = SetInputPara(para, "AccDate", AccDate);
			 para = SetInputPara(para, "OrgID", OrgID);
			 para = SetInputPara(para, "Currency", Currency);
			 para = SetInputPara(para, "BusinessSum",BusinessSum);
			 para = SetInputPara(para, "BusinessType", BusinessType);
			 para = SetInputPara(para, "LoanTerm", LoanTerm);
			 para = SetInputPara(para, "ActualMoney", accountFee);
			 para = SetInputPara(para, "AccountOpenFee", accountOpenFee);
			 para = SetInputPara(para, "ActualPayamount1", actualPayamount1);
			 
			 // Only the bank code is copied from the loaded balance into para.
			 lb.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
			 
			 para = SetInputPara(para, "BankCodeNo", lb.getBankCodeNo());
			 // FeeInte is the loan's LAS balance under key "112201001", stored negated in para;
			 // for example, 120.5 becomes -120.5.
			 double FeeInte = NumberTools.toDouble(LedgerGeneral.getBalance(PutOutNo, "LAS", conn).get("112201001"));
			 para = SetInputPara(para, "FeeInte", 0.0-FeeInte);
		
			 // The ledger batches are executed before the Loan_Balance, ledger_general and
			 // Ledger_Detail rows for the loan are deleted below.
			 lDetail.executeBatch();
			 lg.executeBatch();
			 
			 ps = conn.prepareStatement(" delete  from  Loan_Balance  where PutOutNo = ? ");
			 ps.setString(1, PutOutNo);
			 ps.execute();
			 ps = conn.prepareStatement(" delete  from  ledger_general  where PutOutNo = ? ");
			 ps.setString(1, PutOutNo);
			 ps.execute();
			 ps = conn.prepareStatement(" delete  from  Ledger_Detail  where PutOutNo = ? ");
			 ps.setString(1, PutOutNo);
			 ps.execute();

		} finally {
		    // Each resource is closed only if it was created, so a failure partway through closes
		    // just what already exists.
		    if(ps2 != null){
		        ps2.close();
		    }
		    if(rs1 != null){
		        rs1.close();
		    }
		    if(ps3 != null){
		        ps3.close();
		    }
		    if (rsBoundret != null)
		    	rsBoundret.close();
		    if(ps != null){
		        ps.close();
		    }
		    if(updateP != null){
		    	updateP.close();
		    }
		    if(updateP2 != null){
		    	updateP2.close();
		    }
		    if(updateBill != null){
		    	updateBill.close();
		    }
		    if(updateRelativeBill != null){
		    	updateRelativeBill.close();
		    }
		    if(lDetail != null){
		    	lDetail.close();
		    }
		    if(lg != null){
		    	lg.close();
		    }
		}
	}
}
