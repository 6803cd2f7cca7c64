/*
 * Handles repayments received on a written-off loan. The check method queries Loan_Cancel and
 * returns true when the write-off record cannot cover the repayment; LoanCancalPayAcc throws in
 * that case before opening anything. Otherwise it takes a new CanCel_Detail serial, updates the
 * write-off record, and inserts a detail row straight away. It then queues ledger entries through
 * LedgerDeal and finally executes the batches for the cancel record and both ledgers.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.CancalLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class  TransLoanCancelPay extends TransProvider {
	//从Loan_Cancel校验核销本息是否足够覆盖回款额
	public boolean check( String PutOutNo,double CancelCorp,double CancelOutInte,Connection conn) throws Exception{
		// The result reads inverted: true means no matching row, which the caller treats as an
		// error. Example: stored CancelCorp 1000 and CancelOutInte 50, checked against 300 and 20,
		// match a row, so false returns and the repayment proceeds. Checking 1200 against 1000
		// finds no row and returns true.
		boolean bReturn = true;
		String strSql = "select * from Loan_Cancel where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) +"' and CancelCorp>="+CancelCorp+" and CancelOutInte>="+CancelOutInte;
		Statement pstmt = conn.createStatement();
        ResultSet rs = pstmt.executeQuery(strSql);		
		if(rs.next()){//核销本息不小于回款额时允许操作
			bReturn = false;	
		}else{
			bReturn = true;	
		}
		rs.close();
		pstmt.close();
		return bReturn;
	}
		
	/**
	 *核销还款交易，对核销后的还款操作进行处理
	 * @throws Exception
	 */
	public void LoanCancalPayAcc(String cancentrasnno,String PutOutNo,double RealBackAmt,double ManageFee, String LoanBackDate,Connection conn) throws Exception
	{
		//校验核实数据是否正确
		if (check(PutOutNo,RealBackAmt,ManageFee,conn)){
			throw new Exception("核销贷款还款数据存在问题，请核实！");
		}
		String CurBackQuant ="";
		// The new serial keys the CanCel_Detail row and is appended to the transaction code to
		// form the ledger serial, e.g. code "X" and serial "00012" give "X00012".
		CurBackQuant=DBFunction.getSerialNo("CanCel_Detail", "SerialNo", "", null);
		Statement pstmt=conn.createStatement();
		LoanBalance baEO =new LoanBalance();
		LedgerDetail ldEo=new LedgerDetail();
		LedgerGeneral lgEO=new LedgerGeneral();
		CancalLoan canEO =new CancalLoan();
		canEO.OpenUpdateCancalLoan(conn);
		ldEo.OpenInsertLedgerDetail(conn);
		lgEO.OpenUpAndInLedgerGeneral(conn);
		// The balance is loaded to read business kind, organisation and currency; no update
		// statement is opened on it in this method.
		baEO.SetLoanBalance(PutOutNo, conn);
		String BusinessKind=baEO.getBusinessKind();
		String BillNo= cancentrasnno+CurBackQuant;
		HashMap<String, AttributeField> bpp = new HashMap<String, AttributeField>();
		bpp=SetInputPara(bpp, "TransNo", cancentrasnno);
		bpp = SetInputPara(bpp, "SerialNo", BillNo);
		bpp=SetInputPara(bpp, "AccDate", LoanBackDate);
		bpp=SetInputPara(bpp, "PutOutNo", PutOutNo);	
		bpp=SetInputPara(bpp, "OrgID", baEO.getOrgID());
		bpp=SetInputPara(bpp, "Currency", baEO.getCurrency());
			bpp=SetInputPara(bpp, "ActualOverdueCorp",RealBackAmt);
			bpp=SetInputPara(bpp, "ActualOutInteFine", ManageFee);
			bpp=SetInputPara(bpp, "BusinessKind",StringTools.getBusinessKindChange(BusinessKind));
			
			canEO.setPutOutNo(PutOutNo);
			// The amounts pass through bpp and back, so CancelCorp and ActualCorp both receive
			// RealBackAmt, and CancelOutInte and ActualOutInte both receive ManageFee.
			canEO.setCancelCorp(getDoubleInputPara(bpp, "ActualOverdueCorp"));
			canEO.setCancelOutInte(getDoubleInputPara(bpp, "ActualOutInteFine"));
			canEO.setActualCorp(getDoubleInputPara(bpp, "ActualOverdueCorp"));
			canEO.setActualOutInte(getDoubleInputPara(bpp, "ActualOutInteFine"));
			canEO.UpdateCancalLoan();
			// This insert runs immediately on the plain statement, unlike the cancel and ledger
			// writes, which wait for executeBatch below.
			pstmt.execute("Insert Into CanCel_Detail(SerialNo,PutOutNo,OccurDate,Currency,ActualCorp,ActualOutInte)"
					+ "  VALUES('"
					+ StringEscapeUtils.escapeSql(CurBackQuant)
					+ "','"
					+ StringEscapeUtils.escapeSql(PutOutNo)
					+ "','"
					+ StringEscapeUtils.escapeSql(LoanBackDate)
					+ "','"
					+ StringEscapeUtils.escapeSql(baEO.getCurrency())
					+ "',"
					+ RealBackAmt
					+ ","+ ManageFee + ")");
			
			// The ledger entries are built from the same bpp and the loaded balance, with no back
			// bill registered.
			LedgerDeal(ldEo, lgEO,bpp, register("LoanBalance", baEO).register("BackBill", null));
			canEO.executeBatch();
			ldEo.executeBatch();
			lgEO.executeBatch();
			canEO.close();
			ldEo.close();
			lgEO.close();
			pstmt.close();
	}
}
