/*
 * Applies a prepayment adjustment to one unsettled bill of type '41'. It reads the bill and copies
 * its amounts and the loan balance's attributes into a parameter map. CalcPrePayAdjust uses that
 * map to fill the BackBill and LoanBackStatus entities, LedgerDeal posts ledger entries from the
 * map and the registered entities, and then each entity's batch is executed. All entities are
 * opened on the caller's connection before the bill is read, and all are closed at the end. check
 * is a separate lookup against LoanBack_Status.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransLoanPreAdjust extends TransProvider{
	/**
	 * Returns false as soon as one LoanBack_Status row for the loan, term and advance number
	 * satisfies PayOverdueCorp - ActualOverdueCorp + actualoverduecorp >= 0. For example,
	 * PayOverdueCorp 100, ActualOverdueCorp 80 and an argument of -30 give -10, so that row does
	 * not match; if no other row matches, the result stays true.
	 */
	public boolean check(String puroutno,int sterm,int ahead_num,double actualoverduecorp,Connection conn) throws Exception{
		boolean bl = true;
		String sql="select * from LoanBack_Status " +
				" where PutOutNo=? and Sterm=?"+
				" and AheadNum=? and PayOverdueCorp-ActualOverdueCorp+?>=0 ";
		PreparedStatement st = conn.prepareStatement(sql);
		st.setString(1, puroutno);
		st.setInt(2, sterm);
		st.setInt(3, ahead_num);
		st.setDouble(4, actualoverduecorp);
		ResultSet rs = st.executeQuery();
		if(rs.next())
			bl = false;
		
		rs.close();
		st.close();
		return bl;
	}
	
	public void LoanLoanPreAdjust(String TransNo, String billNo, String AccDate,
			Connection conn) throws Exception {
		String PutOutNo = "";
		String BillType="";
		int STerm=0;
		int AheadNum=0;
		String PayDate="";
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();	
		LoanBackStatus LBS = new LoanBackStatus();
		LedgerDetail lDetail = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		
		HashMap<String, AttributeField> para = null;
		CalcPrePayAdjust calc = null;
		PreparedStatement query = null;
		ResultSet rs = null;
		// Every entity is opened on the same connection before the bill query, so the later
		// updates and ledger inserts all go through that connection.
		bb.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		lb.OpenUpdateLoanBalance(conn);	
		lDetail.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		// Only a bill with BillStatus '0' and BillType '41' is picked; if none matches, nothing is
		// written and the method only closes its resources.
		query = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,PayCurrentCorp,PayDefaultCorp,PayOverdueCorp,PayInte,Poundage,Payamount1,Actualoverduecorp,Actualinte,Actualpayamount1 "+
				"FROM Back_Bill WHERE BillNo=? and BillStatus='0' and BillType='41' ");
		query.setString(1, billNo);
		rs = query.executeQuery();
		if(rs.next()){
			 PutOutNo = rs.getString("PutOutNo");
			 
			 BillType = rs.getString("BillType");
			 STerm = rs.getInt("STerm");
			 AheadNum = rs.getInt("AheadNum");
			 PayDate = rs.getString("PayDate");
			 
			 // The event serial is the transaction number followed by the bill number, e.g. "T1" +
			 // "B9" gives "T1B9".
			 String EventSN = TransNo + billNo;
			 para = new HashMap<String,AttributeField>();
			 
			 para = SetInputPara(para, "TransNo", TransNo);
			 para = SetInputPara(para, "BillNo", billNo);
			 para = SetInputPara(para, "SerialNo", EventSN);
			 para = SetInputPara(para, "AccDate", AccDate);
			 
			 para = SetInputPara(para, "PutOutNo", PutOutNo);
			 para = SetInputPara(para, "STerm", STerm);
			 para = SetInputPara(para, "AheadNum", AheadNum);
			 
			 para = SetInputPara(para, "BillType", BillType);
			 
			 para = SetInputPara(para, "PayDate", PayDate);
			 // Loads the loan balance row so its org, term, business type, bank code and currency
			 // can be copied into para; both "LoanTerm" and "Term" receive the loan term.
			 lb.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
			
			 para = SetInputPara(para, "OrgID", lb.getOrgID());
			 
			 para = SetInputPara(para, "LoanTerm", lb.getLoanTerm());
			 
			 para = SetInputPara(para, "BusinessType", lb.getBusinessType());
			 
			 para = SetInputPara(para, "BankCodeNo", lb.getBankCodeNo());
			 
			 para = SetInputPara(para, "Term", lb.getLoanTerm());
			
			 para = SetInputPara(para, "Currency", lb.getCurrency());
			 
			 para = SetInputPara(para, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			 para = SetInputPara(para, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			 para = SetInputPara(para, "PayInte", rs.getDouble("PayInte"));
			 para = SetInputPara(para, "ActualInte", rs.getDouble("Actualinte"));
			 para = SetInputPara(para, "Poundage", rs.getDouble("Poundage"));
			 para = SetInputPara(para, "Payamount1", rs.getDouble("Payamount1"));
			 para = SetInputPara(para, "Actualpayamount1", rs.getDouble("Actualpayamount1"));
			 
			 // PeriodAmount1 and AdjustFeeInte are both filled from the bill's Actualpayamount1.
			 para = SetInputPara(para, "PeriodAmount1", rs.getDouble("Actualpayamount1"));
			 para = SetInputPara(para, "AdjustFeeInte", rs.getDouble("Actualpayamount1"));
			 
			 calc = new CalcPrePayAdjust();
			 // bb and LBS are filled from para before ledger posting, and LedgerDeal can reach bb
			 // through the "BackBill" registration.
			 calc.CalcBackBill(para, bb);
			 calc.CalcLoanBackStatus(para, LBS);
			 
			 // The register calls chain, so LedgerDeal can look up both the loan balance and the
			 // bill by name.
			 this.LedgerDeal(lDetail, lg, para, register("LoanBalance", lb).register("BackBill", bb));
			 
			 // The Update calls run first, then each entity's batch is executed in this order:
			 // bill, status, balance, ledger detail, ledger general.
			 bb.UpdateBackBill();
			 LBS.UpdateSql();
			 bb.executeBatch();
			 LBS.executeBatch();
			 lb.executeBatch();
			 lDetail.executeBatch();
			 lg.executeBatch();
			 
		}
		lb.close();
		bb.close();
		LBS.close();
		lDetail.close();
		lg.close();
		rs.close();
		query.close();
		
	}
}
