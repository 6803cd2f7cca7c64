/*
 * Applies a management-fee adjustment bill of type 42. execute reads the pending bill and fills a
 * parameter map from it and from the loan balance. CalcManageFeeAdjust then sets the bill and the
 * repayment status row, and LedgerDeal posts the ledger entries. After that, the queued batches
 * run and every object is closed. The adjusted amount is the bill's Actualpayamount1, carried
 * under that name and again as AdjustFeeInte.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcManageFeeAdjust;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TransManageFeeAdjustLoanLoanPreAdjust_400201 extends TransProvider implements TransactionImpl{

	@Override
	public void execute(String transNo, String billNo, String putNo,String accDate, ASValuePool engPara, Connection conn) throws Exception {
		LoanLoanPreAdjust(transNo, billNo,accDate, conn);
	}
	
	/**
	 * Returns true only when no status row meets PayOverdueCorp - ActualOverdueCorp + overdueCorp
	 * >= 0. For example, due 100, paid 80 and overdueCorp -30 give -10, so that row does not
	 * count.
	 */
	public boolean check(String putOutNo,int sTerm,int aheadNum,
			double overdueCorp,
			Connection conn) throws Exception{
		boolean flag = true;
		String sql = "select * from LoanBack_Status " 
					+" where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'" 
					+" and Sterm="+sTerm 
					+" and AheadNum="+aheadNum 
			
					+" and PayOverdueCorp-ActualOverdueCorp+"+overdueCorp+">=0 ";
					
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery(sql);
		if (rs.next()){
			flag = false;
		}
		rs.close();
		s.close();
		return flag;
	}
	
	public void LoanLoanPreAdjust(String transNo, String billNo, String accDate, Connection conn) throws Exception{
		String sSql = "";
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		/**** 第一步 获取交易要素 ****/
		sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,PayCurrentCorp,PayDefaultCorp,PayOverdueCorp,PayInte,Poundage,Payamount1,Actualoverduecorp,Actualinte,Actualpayamount1" +
				" FROM Back_Bill WHERE BillNo=? and BillStatus='0' and BillType='42' ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			String serialNo = transNo + billNo;
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para,"TransNo",transNo);
			para = SetInputPara(para,"BillNo",billNo);
			para = SetInputPara(para,"SerialNo",serialNo);
			para = SetInputPara(para,"AccDate",accDate);
			para = SetInputPara(para,"PutOutNo",rs.getString("PutOutNo"));
			para = SetInputPara(para,"STerm",rs.getInt("STerm"));
			para = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
			para = SetInputPara(para,"BillType",rs.getString("BillType"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			loanBalance.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
			para = SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para = SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para = SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para = SetInputPara(para,"BankCodeNo",loanBalance.getBankCodeNo());
			// 作为调整费用的币种
			para = SetInputPara(para,"Currency",loanBalance.getCurrency());

			para = SetInputPara(para,"Actualpayamount1",rs.getDouble("Actualpayamount1"));
			// The same bill amount feeds both keys, so CalcManageFeeAdjust and LedgerDeal can read
			// it under either name.
			para = SetInputPara(para,"AdjustFeeInte",rs.getDouble("Actualpayamount1"));
			CalcManageFeeAdjust calcManageFeeAdjust = new CalcManageFeeAdjust();
			calcManageFeeAdjust.CalcBackBill(para, backBill);
			calcManageFeeAdjust.CalcLoanBackStatus(para, loanBackStatus);
			LedgerDeal(ledgerDetail, ledgerGeneral, para, register("LoanBalance", loanBalance).register("BackBill", backBill));
			
			// Bill and status updates are queued, then executed before the ledger batches. No
			// balance update is queued here, but the balance batch still runs.
			backBill.UpdateBackBill();
			loanBackStatus.UpdateSql();
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();		
		}
		// The closes follow the if block, so they also run when no type-42 bill matched.
		rs.close();
		loanBalance.close();
		backBill.close();
		loanBackStatus.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		ps.close();
	}
}
