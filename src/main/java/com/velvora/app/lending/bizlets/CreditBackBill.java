/*
 * Writes a reversing repayment record for an existing BACK_BILL entry when that entry is rushed or
 * written off. It loads the original bill by BillNo and the loan balance by draw number, and takes
 * a fresh bill serial. It derives the new bill type from CommitFlag and the original type, then
 * inserts a row whose actual amounts and fees are the originals with their signs flipped. The row
 * links back through RelativeBillNo, and the method returns "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 根据冲账/核销标志生成反向还款记录
 * 
 * 还款类型：10;20@21@22@23@24
 */

public class CreditBackBill extends Bizlet {
	@Override
	public Object run(Transaction sqlca) throws Exception {
		//借据流水号
		String PutOutNo = (String) this.getAttribute("PutOutNo");
		//还款类型
		String BillType = (String) this.getAttribute("BillType");
		//原还款记录号
		String BillNo = (String) this.getAttribute("BillNo");
		//BusinessDate
		String BusinessDate = (String) this.getAttribute("BusinessDate");
		//CommitFlag
		String CommitFlag = (String) this.getAttribute("CommitFlag");
		//userID
		String userID = (String) this.getAttribute("userID");

		// CommitFlag is not defaulted and is used with equals, so it must be supplied.
		// BusinessDate and userID may stay null and are then bound as null.
		if(PutOutNo ==null){PutOutNo = "";}
		if(BillType ==null){BillType = "";}
		if(BillNo == null){BillNo="";}
		
		BackBill ub = BackBill.createBackBill(BillNo,sqlca.conn);
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(PutOutNo,sqlca.conn);	//初始化贷款余额

		// Stays empty when none of the four branches below matches, and the row is then written
		// with an empty BillType.
		String BillType_new = "";
		// The overdue principal due is copied as is, except for a principal repayment (type 10),
		// where both branches below negate it.
		double PayOverdueCorp = ub.getPayOverdueCorp();//逾期本金
		double Poundage = ub.getLoanTrustFee();   //委托费
		String BusinessSerialNo=DBFunction.getSerialNo("BACK_BILL","BillNo",sqlca);	//还款记录流水号
		// TransLoanRushDetail maps type 10 to 50 and the interest types to 51.
		// TransLoanCancelDetail maps them to 52 and 53.
		if(CommitFlag.equals("TransLoanRushDetail") && BillType.equals("10")){
			BillType_new = "50";//抢本金(原正常还款抢本金)
			PayOverdueCorp = 0.0 - ub.getPayOverdueCorp();
			Poundage = 0.0 - ub.getLoanTrustFee();
		}
		// This is a substring test. For example, "22" is found at index 6, which gives 51. Any
		// substring of the list also matches, including the empty BillType that a null becomes.
		if(CommitFlag.equals("TransLoanRushDetail") && "20@21@22@23@24".indexOf(BillType) > -1){
			BillType_new = "51";//抢息(原正常还款抢息)
		}
		if(CommitFlag.equals("TransLoanCancelDetail") && BillType.equals("10")){
			BillType_new = "52";//贷款核销(原核销本金)
			PayOverdueCorp = 0.0 - ub.getPayOverdueCorp();
			Poundage = 0.0 - ub.getLoanTrustFee();
		}
		if(CommitFlag.equals("TransLoanCancelDetail") && "20@21@22@23@24".indexOf(BillType) > -1){
			BillType_new = "53";//贷款核销(原核销利息)
		}
		
		//写台帐记录
		String SQL = " insert into back_bill (PutOutNo," +
				"BillNo," +
  			    "RelativeBillNo," +
	            "Currency," +
	            "BillType," +
	            "PayDate," +
	            "AccDate, " +
		        "PayCurrentCorp," +
		        "ActualCurrentCorp," +
		        "PayInte," +
		        "ActualInte," +
		        "PayDefaultCorp," +
		        "ActualDefaultCorp, " +
		    
		        "PayOverdueCorp," +
		        "ActualOverdueCorp," +
		        "PayInnerInte," +
		        "ActualInnerInte," +
		        "PayOutInte," +
		        "ActualOutInte, " +
		        "PayInnerInteFine," +
		        "PayOutInteFine," +
		        "ActualInnerInteFine," +
		        "ActualOutInteFine," +
		        "DeductAccNo, " +
		        "DeductAccNo1," +
		        "DeductAccNo2," +
		        "BillStatus," +
		        "AheadNum," +
		        "Term," +
		        "STerm," +
		        "AccountFee," +
		        "OrgID," +
		        "OperateUserID," +
		        "AccountFlag,  SerialNo,Poundage,ACCOUNTOPENFEE,LoanTrustFee,ACTUALINTEFINE,PayAmount1,ActualPayAmount1)  values(" +
		        "?,?,?,?," +
		        " ?,?,?," +
		        " ?,?, " +
		        " ?,?," +
		        " ?,?," +
		        " ?,?," +
		        " ?,?," +
		        " ?,?," +
		        " ?,?," +
		        " ?,?,?," +
		        " ?,?," +
		        " '0',?,?,?," +
		        " ?,?,?,?," +
		        " ?,?,?,?," +
		        " ?,?,?) ";
		// The statement has forty placeholders. BillStatus is fixed at '0' in the SQL text,
		// between placeholders 26 and 27.
		PreparedStatement ps = sqlca.conn.prepareStatement(SQL);
		try {
			ps.setString(1, PutOutNo);
			ps.setString(2, BusinessSerialNo);
			// RelativeBillNo points to the original bill, while BillNo at placeholder 2 is the
			// fresh serial.
			ps.setString(3, ub.getBillNo());
			ps.setString(4, ub.getCurrency());
			ps.setString(5, BillType_new);
			ps.setString(6, ub.getPayDate());
			ps.setString(7, BusinessDate);
			ps.setDouble(8, ub.getPayCurrentCorp());
			// Each Actual amount, the fees and both PayAmount1 columns are stored with their sign
			// flipped. An original ActualCurrentCorp of 100.00 is written as -100.00, so summing
			// the two rows cancels. The other Pay amounts keep their original sign.
			ps.setDouble(9, -ub.getActualCurrentCorp());
			ps.setDouble(10, ub.getPayInte());
			ps.setDouble(11, -ub.getActualInte());
			ps.setDouble(12, ub.getPayDefaultCorp());
			ps.setDouble(13, -ub.getActualDefaultCorp());
			ps.setDouble(14, PayOverdueCorp);
			ps.setDouble(15, -ub.getActualOverdueCorp());
			ps.setDouble(16, ub.getPayInnerInte());
			ps.setDouble(17, -ub.getActualInnerInte());
			ps.setDouble(18, ub.getPayOutInte());
			ps.setDouble(19, -ub.getActualOutInte());
			ps.setDouble(20, ub.getPayInnerInteFine());
			ps.setDouble(21, ub.getPayOutInteFine());
			ps.setDouble(22, -ub.getActualInnerInteFine());
			ps.setDouble(23, -ub.getActualOutInteFine());
			ps.setString(24, ub.getDeductAccNo());
			ps.setString(25, ub.getDeductAccNo1());
			ps.setString(26, ub.getDeductAccNo2());
			ps.setInt(27, ub.getAheadNum());
			ps.setInt(28, ub.getTerm());
			ps.setInt(29, ub.getSTerm());
			ps.setDouble(30, -ub.getAccountFee());
			// OrgID is taken from the loan balance, not from the original bill.
			ps.setString(31, lb.getOrgID());
			ps.setString(32, userID);
			ps.setString(33, ub.getAccountFlag());
			ps.setString(34, ub.getSerialNo());
			ps.setDouble(35, -ub.getPoundage());
			ps.setDouble(36, -ub.getAccountOpenFee());
			ps.setDouble(37, -ub.getLoanTrustFee());
			ps.setDouble(38, -ub.getActualInteFine());
			ps.setDouble(39, -ub.getPayAmount1());
			ps.setDouble(40, -ub.getActualPayAmount1());
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
		// A failed insert throws after the statement is closed, so this string is returned only
		// when the row was written.
		return "true";
	}
}
