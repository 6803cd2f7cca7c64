package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class TransPayHandFreePayAmount_200601
  extends TransProvider implements TransactionImpl
{
	/**
	 * 按行号和单据号对未记账的还款单进行记账
	 * @throws Exception
	 */
	public void BatchPayAcc2(String bankCodeNo,String transNo,String billNo,String deductDate,
			Connection conn) 
	throws Exception {
		
		// Only the first matching bill with BillStatus '0' is booked. If none matches, nothing is
		// written, but the opened statements are still closed.
		HashMap input = null;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		
		LoanBalance loanbalance = new LoanBalance();
		BackBill backbill = new BackBill();
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		
		backbill.OpenUpdateBackBill(conn);
		loanbackstatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
			
		String sql="Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,"
		+" bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,"
		+" bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,"
		+" bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"
		+" bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,"
		+" bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,"
		+" bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
		+" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? "
		+" and bb.BillNo=? AND bb.BillStatus='0'";
		
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1,bankCodeNo);
		ps.setString(2,billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			// A true result from check aborts the posting before any update, with the message
			// pointing to a possibly repeated bill.
			if(check(rs.getString("PutOutNo"),
					rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),
					rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The serial number is transNo followed by billNo, so it is unique only as long as
			// that pair is.
			String serialNo = transNo + billNo;
			input = new HashMap<String, AttributeField>();
			input = this.SetInputPara(input, "TransNo", transNo);
			input = this.SetInputPara(input, "BillNo", billNo);
			input = this.SetInputPara(input, "SerialNo", serialNo);
			input = this.SetInputPara(input, "AccDate",rs.getString("AccDate"));
			input = this.SetInputPara(input, "DeductType", "S");//S--实划
			input = this.SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = this.SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = this.SetInputPara(input, "AheadNum",rs.getInt("AheadNum"));
			input = this.SetInputPara(input, "BillType",rs.getString("BillType"));
			input = this.SetInputPara(input, "PayDate",rs.getString("PayDate"));
			// The loan balance must be loaded here, because the following parameters read its
			// currency, org, term and type.
			loanbalance.SetLoanBalance(this.getStringInputPara(input, "PutOutNo"),conn);
			input = this.SetInputPara(input, "Currency", loanbalance.getCurrency());
			input = this.SetInputPara(input, "OrgID", loanbalance.getOrgID());
			input = this.SetInputPara(input, "LoanTerm", loanbalance.getLoanTerm());
			input = this.SetInputPara(input, "BusinessType", loanbalance.getBusinessType());
			input = this.SetInputPara(input, "GracePeriod", loanbalance.getGracePeriod());
			input = this.SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = this.SetInputPara(input, "ActualInte", rs.getDouble("ActualInte"));
			input = this.SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));
			input = this.SetInputPara(input, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = this.SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));
			input = this.SetInputPara(input, "ActualOutInte", rs.getDouble("ActualOutInte"));
			input = this.SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = this.SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = this.SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = this.SetInputPara(input, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = this.SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = this.SetInputPara(input, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = this.SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = this.SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = this.SetInputPara(input, "PayMoney", loanbalance.getPayMoney());
			input = this.SetInputPara(input, "ActualPayMoney", loanbalance.getPayMoney());
			input = this.SetInputPara(input, "TopBusinessType", loanbalance.getTopBusinessType());
			input = this.SetInputPara(input, "BankCodeNo", loanbalance.getBankCodeNo());
			input = this.SetInputPara(input, "CustomerType", loanbalance.getCustomerType());
			CalcLoanPay calc = new CalcLoanPay();
			// The Calc* steps fill the entities from input. Their updates are issued next,
			// LedgerDeal then reads the same entities, and only after that are all batches
			// executed.
			calc.CalcBackBill(input, backbill);
			calc.CalcLoanBackStatus(input, loanbackstatus);
			calc.CalcLoanBalance(input, loanbalance);
			loanbackstatus.UpdateSql();
			backbill.UpdateBackBill();
			loanbalance.UpdateLoanBalance();
			LedgerDeal(ld, lg, input, this.register("LoanBalance",loanbalance).register("BackBill",backbill));
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			loanbalance.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			//分户账的更新
			UpdateLedgerGeneral ul = new UpdateLedgerGeneral() ;
			// This runs after the batches above have executed, so it works on the rows they wrote
			// for this PutOutNo.
			ul.HandLedgerGeneral(this.getStringInputPara(input, "PutOutNo"), conn);
			
			// Transaction 2401 adds a second loan-status step after the general ledger update.
			if(transNo.equals("2401")){
				CalcLoanPay2 loanPay = new CalcLoanPay2();
				loanPay.LoanBackStatus(input, conn);
			}
		}
		backbill.close();
		loanbackstatus.close();
		loanbalance.close();
		ld.close();
		lg.close();
		
		if(rs != null) rs.close();
		if(ps != null) ps.close();
	}		
	
	/**
	 * 按公积金划款记录依次冲还各期欠款，每500笔提交一次
	 */
	public void BatchRushPayAcc(String transNo,String accDate, Connection conn) throws Exception
	{
		// Bills are numbered from the highest existing BillNo for accDate's date, and each
		// instalment touched gets its own bill of type 22 with deduct type B.
		String billDate = DateTools.getStringDate(accDate);
		int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", billDate, 8, conn);
		String updateSql = "";
		String putOutNo = "";
		String serialNo = "";
		String refSerial = "";
		String putOutNoOld = "";
		ArrayList billList = new ArrayList() ;
		int nums = 0;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill backbill = new BackBill();
		BackBill backbill1 = new BackBill();
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		LoanBalance loanbalance = new LoanBalance();
		backbill.OpenInsertBackBill(conn);
		backbill1.OpenUpdateBackBill(conn);
		loanbackstatus.OpenUpdateSql(conn);
		loanbalance.OpenUpdateLoanBalance(conn);
		ld.OpenInsertLedgerDetail(conn);
		lg.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pstmt = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement pstmt1 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid instalments (PayOffFlag '0') due no later than CalcDayInteDate are returned
		// oldest first by STerm and AheadNum, so earlier terms absorb the payment before later
		// ones.
		PreparedStatement ps = conn.prepareStatement("" +
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp," +
				"ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  " +
				"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte," +
				"ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  " +
				"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine," +
				"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte," +
				"lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls," +
				"LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
				" and ls.PayDate <= lb.CalcDayInteDate  " +
				"order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// PayAmt here is the transfer amount minus what earlier runs already used. GJJ rows are
		// linked to loans in two ways, using getGjjLoanNo with '1' and with '2', and both are
		// limited to LoanType 01 or 03 on the given InputDate.
		PreparedStatement ps1 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = " +
				"getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all  " +
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = " +
				"getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
		ps1.setString(1, accDate);
		ps1.setString(2, accDate);
		ResultSet rs1 = ps1.executeQuery();
		try {
			while(rs1.next()){
				putOutNo = rs1.getString("PutOutNo");
				// The balance row is reloaded only when PutOutNo differs from the previous record.
				// Otherwise the in-memory object, already changed by CalcLoanBalance for the
				// earlier record, carries over.
				if(putOutNoOld.equals("") || !putOutNoOld.equals(putOutNo)){
					pstmt.setString(1, putOutNo);
					ResultSet rs = pstmt.executeQuery();
					if(rs.next()){
						loanbalance.SetLoanBalance(rs);
					}
					rs.close();
					putOutNoOld = putOutNo;
				}
				double dPayAmt = rs1.getDouble("PayAmt");
				// Records with nothing left to spend are skipped before any instalment is read, so
				// they add nothing to the useAmt batch or the 500 count.
				if(dPayAmt <= 0){
					continue;
				}
				ps.setString(1, putOutNo);
				ResultSet rs = ps.executeQuery();
				while(rs.next()){
					// Once the payment is used up, the remaining instalments of this loan are left
					// untouched.
					if(dPayAmt == 0){
						break;
					}
					double dCUAmt = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
					double dDUAmt = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
					double dOverDueAmt = rs.getDouble("PayOverDueCorp") - rs.getDouble("ActualOverDueCorp");
					double dInte = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
					double dInnerInte = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
					double dOutInte = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
					double dInnerInteFine = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
					double dOutInteFine = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");
					
					// The payment is spent on the unpaid part of each bucket in a fixed order:
					// out-of-table interest fine, in-table interest fine, out-of-table interest,
					// in-table interest, normal interest, overdue principal, default principal,
					// then current principal. Each bucket is cut to what is left. For example,
					// with 100 left and unpaid amounts of 30, 20 and 80 in the first three
					// buckets, 100 becomes 70, then 50, then out-of-table interest takes 50 and
					// every later bucket becomes 0.
					if(dPayAmt > dOutInteFine){
						dPayAmt = dPayAmt - dOutInteFine;
					}else{
						dOutInteFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInnerInteFine){
						dPayAmt = dPayAmt - dInnerInteFine;
					}else{
						dInnerInteFine = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dOutInte){
						dPayAmt = dPayAmt - dOutInte;
					}else{
						dOutInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInnerInte){
						dPayAmt = dPayAmt - dInnerInte;
					}else{
						dInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dInte){
						dPayAmt = dPayAmt - dInte;
					}else{
						dInte = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dOverDueAmt){
						dPayAmt = dPayAmt - dOverDueAmt;
					}else{
						dOverDueAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dDUAmt){
						dPayAmt = dPayAmt - dDUAmt;
					}else{
						dDUAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					if(dPayAmt > dCUAmt){
						dPayAmt = dPayAmt - dCUAmt;
					}else{
						dCUAmt = dPayAmt;
						dPayAmt = 0;
					}
					
					HashMap input = new HashMap();
					maxNo++;
					// Bill numbers are billDate followed by the counter padded to 8 digits. maxNo
					// is raised before use, so with maxNo 41 the first new bill ends in 00000042.
					String billNo = billDate + NumberTools.lPad(maxNo, 8, '0');
					serialNo = transNo + billNo;
					//输入参数初始化
					input = this.SetInputPara(input, "LoanTerm", loanbalance.getLoanTerm());
					input = this.SetInputPara(input, "BusinessType", loanbalance.getBusinessType());
					input = this.SetInputPara(input, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false);
					input = this.SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
					input = this.SetInputPara(input, "ActualCurrentCorp", NumberTools.round(dCUAmt,2), false);
					input = this.SetInputPara(input, "ActualInte", NumberTools.round(dInte,2));
					
					input = this.SetInputPara(input, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false);
					input = this.SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"), false);
					input = this.SetInputPara(input, "ActualDefaultCorp", NumberTools.round(dDUAmt,2), false);
					input = this.SetInputPara(input, "ActualInnerInte", NumberTools.round(dInnerInte,2));
					
					input = this.SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"), false);
					input = this.SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"), false);
					input = this.SetInputPara(input, "ActualOverdueCorp", NumberTools.round(dOverDueAmt,2));
					input = this.SetInputPara(input, "ActualOutInte", NumberTools.round(dOutInte,2));
					
					input = this.SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"), false);
					input = this.SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"), false);
					input = this.SetInputPara(input, "ActualInnerInteFine", NumberTools.round(dInnerInteFine,2));
					input = this.SetInputPara(input, "ActualOutInteFine", NumberTools.round(dOutInteFine,2));
					
					input = this.SetInputPara(input, "OrgID", loanbalance.getOrgID(), false);
					input = this.SetInputPara(input, "GracePeriod", loanbalance.getGracePeriod(), false);
					input = this.SetInputPara(input, "TransNo", transNo, false);
					input = this.SetInputPara(input, "BillNo", billNo, false);
					input = this.SetInputPara(input, "SerialNo", serialNo, false);
					input = this.SetInputPara(input, "BillType", "22", false);
					input = this.SetInputPara(input, "AccountFlag", "0", false);
					input = this.SetInputPara(input, "AccDate", accDate, false);
					input = this.SetInputPara(input, "DeductType", "B", false);
					input = this.SetInputPara(input, "ReturnChannel", "30", false);//公积金渠道
					input = this.SetInputPara(input, "PutOutNo", putOutNo, false);
					input = this.SetInputPara(input, "STerm", rs.getInt("STerm"), false);
					input = this.SetInputPara(input, "AheadNum", rs.getInt("AheadNum"), false);
					input = this.SetInputPara(input, "PayDate", rs.getString("PayDate"), false);
					input = this.SetInputPara(input, "Currency", loanbalance.getCurrency(), false);
					input = this.SetInputPara(input, "DeductAccNo", rs.getString("DeductAccNo"), false);
					input = this.SetInputPara(input, "DeductAccNo1", rs.getString("DeductAccNo1"), false);
					input = this.SetInputPara(input, "DeductAccNo2", rs.getString("DeductAccNo2"), false);
					input = this.SetInputPara(input, "LoanBalance", loanbalance.getNormalBalance() + loanbalance.getOverDueBalance(), false);
					double eJHInte = rs.getDouble("OverDueInte");
					input = this.SetInputPara(input, "OverDueInte", eJHInte, false);
					input = this.SetInputPara(input, "BusinessSubType", loanbalance.getBusinessSubType());
					input = this.SetInputPara(input, "CustomerType",loanbalance.getCustomerType());
					//银行类型
					if ("".equals(loanbalance.getBankFlag()) || loanbalance.getBankFlag() == null || "PAB".equals(loanbalance.getBankFlag()))
						input = this.SetInputPara(input, "BankFlag", "0");
					else if(loanbalance.getBankFlag().equals("SDB"))
						input = this.SetInputPara(input, "BankFlag", "1");
					
					CalcLoanPay calc = new CalcLoanPay();
					//还款明细初始化
					calc.CalcBackBill(input, backbill); 
					//还款状态初始化
					calc.CalcLoanBackStatus(input, loanbackstatus);
					//计算贷款余额
					calc.CalcLoanBalance(input, loanbalance);
					//账务处理
					input = this.SetInputPara(input, "ActualOverdueCorp", NumberTools.round(dOverDueAmt,2));
					input = this.SetInputPara(input, "ActualInte", NumberTools.round(0 - dOverDueAmt,2));
					// These overrides come after the Calc* steps. CalcBackBill, CalcLoanBackStatus
					// and CalcLoanBalance therefore used the waterfall amounts, while LedgerDeal
					// gets the values set here.
					input = this.SetInputPara(input, "ActualInnerInteFine", 0.0);
					input = this.SetInputPara(input, "ActualOutInteFine", 0.0);
					input = this.SetInputPara(input, "ActualOutInte", 0.0);
					input = this.SetInputPara(input, "ActualInnerInte", 0.0);
					LedgerDeal(ld, lg, input, this.register("LoanBalance",loanbalance).register("BackBill",backbill));
					
					backbill.InsertBackBill();
					loanbackstatus.UpdateSql();
					billList.add(billNo);
				}
				rs.close();
				// The balance update is added once per GJJ record, after all of its instalments
				// have been applied.
				loanbalance.UpdateLoanBalance();
				// The amount spent on this record is the original PayAmt minus what the waterfall
				// left in dPayAmt. Adding it to useAmt means a later run for the same date only
				// sees the unspent remainder through ps1.
				pstmt1.setDouble(1, rs1.getDouble("PayAmt") - dPayAmt);
				pstmt1.setString(2, rs1.getString("LoanNo"));
				pstmt1.addBatch();
				nums++;
				// Every 500 GJJ records, not every 500 bills, all batches are flushed and
				// committed. The inserted bills are flushed before batchUpdateInteFine runs on
				// billList, and billList is cleared only after the commit.
				if(nums >= 500){
					nums = 0;
					backbill.executeBatch();
					loanbackstatus.executeBatch();
					loanbalance.executeBatch();
					ld.executeBatch();
					lg.executeBatch();
					pstmt1.executeBatch();
					
					backbill1.batchUpdateInteFine(billList, conn);
					conn.commit();
					billList.clear();
				}
			}
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			loanbalance.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			pstmt1.executeBatch();
			
			backbill1.batchUpdateInteFine(billList, conn);
			billList.clear();
			conn.commit();
			backbill.close();
			backbill1.close();
			loanbackstatus.close();
			loanbalance.close();
			ld.close();
			lg.close();
			rs1.close();
			pstmt.close();
			ps1.close();
			ps.close();
			pstmt1.close();
			
		} catch (Exception e) {
			// The rollback only undoes work since the last 500-record commit. Earlier blocks stay
			// committed together with their useAmt increments, so a rerun does not spend those
			// amounts again.
			conn.rollback();
			throw e;
		}
	}	
}
