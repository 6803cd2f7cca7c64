/*
 * Posts one accounting day's scheduled repayments in bulk for loanback_status rows whose paydate
 * equals pAccDate on loans with loanstatus '0' or '1'. For each row, it loads the loan_balance
 * record and builds a parameter map. It then splits the repaid period amount across fine, interest
 * and overdue-principal buckets in a fixed order. CalcLoanPay and LedgerDeal turn the map into
 * bill, repayment-status, balance and ledger writes. Writes are executed and committed after every
 * 500 bills and again at the end, and any exception rolls the connection back and is rethrown.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class TransPay extends TransProvider
{

	/**
	 * Same posting with the return channel set to "10".
	 */
	public void BatchPayAcc(String pTransNo, String pAccDate, Connection conn) throws Exception
	{
		BatchPayAcc(pTransNo, pAccDate, "10", conn);
	}

	public void BatchPayAcc(String pTransNo, String pAccDate, String pReturnChannel, Connection conn) throws Exception
	{
		String tAccYM = DateTools.getStringDate(pAccDate); 
		// Base for bill numbering. Each bill adds 1 before use, so the first bill gets this value
		// plus 1.
		int tBillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", tAccYM, 8, conn);
		
		// tLastPutOutNo holds the loan whose balance row is loaded. The select has no ORDER BY, so
		// the reuse in the loop only saves a query when rows of one loan arrive next to each
		// other.
		String tTempPutOutNo = "", tLastPutOutNo = "";
		double tPayOverdueCorp = 0, tActualOverdueCorp = 0, tPayInte = 0, tPayCurrentCorp = 0, tActualInte = 0, tPayInnerInte = 0, tActualInnerInte = 0, tPayOutInte = 0, tActualOutInte = 0, tPayInnerInteFine = 0, tActualInnerInteFine = 0, tPayOutInteFine = 0, tActualOutInteFine = 0;
		double tPayAmount1 = 0, tActualPayAmount1 = 0;
		String tTempDeductAccNo = "";
		// Each *Left variable holds an amount not yet allocated for the current row.
		// tPayAmount1Left is the sum still to be spread over the buckets.
		double tOutInteFineLeft = 0, tActualOutInteFineLeft = 0, tInnerInteFineLeft = 0, tActualInnerInteFineLeft = 0, tOutInteLeft = 0, tActualOutInteLeft = 0, tInnerInteLeft = 0, tActualInnerInteLeft = 0, tInteLeft = 0, tActualInteLeft = 0, tOverdueCorpLeft = 0, tActualOverdueCorpLeft = 0, tPayAmount1Left = 0, tActualPayAmount1Left = 0;
		HashMap tInputPara = null;
		
		ArrayList tList = new ArrayList();
		
		int tBatchCount = 0;
		
		LedgerDetail tLedgerDetail = new LedgerDetail();
		LedgerGeneral tLedgerGeneral = new LedgerGeneral();
		BackBill tBackBill = new BackBill();
		BackBill tUpdateBackBill = new BackBill();
		LoanBackStatus tLoanBackStatus = new LoanBackStatus();
		LoanBalance tLoanBalance = new LoanBalance();

		// The update, insert and ledger statements are opened once on conn and reused for every
		// row.
		tBackBill.OpenInsertBackBill(conn);
		tUpdateBackBill.OpenUpdateBackBill(conn);
		tLoanBackStatus.OpenUpdateSql(conn);
		tLoanBalance.OpenUpdateLoanBalance(conn);
		tLedgerDetail.OpenInsertLedgerDetail(conn);
		tLedgerGeneral.OpenUpdateLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		PreparedStatement pstLoanPayStatus = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and ls.paydate=? ");
		pstLoanPayStatus.setString(1, pAccDate);
		ResultSet rs = pstLoanPayStatus.executeQuery();		
		
		try
		{
			while(rs.next())
			{
				tTempPutOutNo = rs.getString("PutOutNo");
				ResultSet rs1;
				// Requeries loan_balance only when PutOutNo changes. If no row is found,
				// tLoanBalance keeps the values it already held.
				if(tLastPutOutNo.equals("") || !tLastPutOutNo.equals(tTempPutOutNo))
				{
					ps.setString(1, tTempPutOutNo);
					rs1 = ps.executeQuery();
					if(rs1.next())
					{
						tLoanBalance.SetLoanBalance(rs1);
					}
					rs1.close();
					
					tLastPutOutNo = tTempPutOutNo;
				}

				// A fresh map for each row, so no entries carry over from the previous loan.
				tInputPara = new HashMap();
				
				//设置计算参数
				//应还逾期本金
				tPayOverdueCorp = rs.getDouble("PayOverdueCorp");
				//实还逾期本金
				tActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
				// Each bucket's remaining amount starts at the amount actually repaid for it on
				// this row.
				tOverdueCorpLeft = tActualOverdueCorp;
				//应还正常利息
				tPayInte = rs.getDouble("PayInte");
				//应还正常本金
				tPayCurrentCorp = rs.getDouble("PayCurrentCorp");
				
				//实还正常利息
				tActualInte = rs.getDouble("ActualInte");
				tInteLeft = tActualInte;				
				//应还表内利息
				tPayInnerInte = rs.getDouble("PayInnerInte");				
				//实还表内利息
				tActualInnerInte = rs.getDouble("ActualInnerInte");
				tInnerInteLeft = tActualInnerInte;								
				//应还表外利息
				tPayOutInte = rs.getDouble("PayOutInte");				
				//实还表外利息
				tActualOutInte = rs.getDouble("ActualOutInte");
				tOutInteLeft = tActualOutInte;				
				//应还表内罚息
				tPayInnerInteFine = rs.getDouble("PayInnerInteFine");				
				//实还表内罚息
				tActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
				tInnerInteFineLeft = tActualInnerInteFine;
				//应还表外罚息
				tPayOutInteFine = rs.getDouble("PayOutInteFine");				
				//实还表外罚息
				tActualOutInteFine = rs.getDouble("ActualOutInteFine");
				tOutInteFineLeft = tActualOutInteFine;
				
				//应还期初总金额
				tPayAmount1 = rs.getDouble("PayAmount1");				
				//实还期初总金额
				tActualPayAmount1 = rs.getDouble("ActualPayAmount1");				
				//扣款账号
				tTempDeductAccNo = rs.getString("DeductAccNo");

				//设置还款批量参数
				tInputPara = SetInputPara(tInputPara, "LoanTerm", tLoanBalance.getLoanTerm());
				tInputPara = SetInputPara(tInputPara, "BusinessType", tLoanBalance.getBusinessType());
				tInputPara = SetInputPara(tInputPara, "PayCurrentCorp", tPayCurrentCorp);
				tInputPara = SetInputPara(tInputPara, "PayInte", tPayInte);
				tInputPara = SetInputPara(tInputPara, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));
				tInputPara = SetInputPara(tInputPara, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));
				tInputPara = SetInputPara(tInputPara, "PayInnerInte", tPayInnerInte);
				tInputPara = SetInputPara(tInputPara, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));
				tInputPara = SetInputPara(tInputPara, "PayOverdueCorp", tPayOverdueCorp);
				tInputPara = SetInputPara(tInputPara, "PayOutInte", tPayOutInte);
				tInputPara = SetInputPara(tInputPara, "PayInnerInteFine", tPayInnerInteFine);
				tInputPara = SetInputPara(tInputPara, "PayOutInteFine", tPayOutInteFine);
				tInputPara = SetInputPara(tInputPara, "OrgID", tLoanBalance.getOrgID());
				tInputPara = SetInputPara(tInputPara, "GracePeriod", tLoanBalance.getGracePeriod());
				tInputPara = SetInputPara(tInputPara, "TransNo", pTransNo);
				tInputPara = SetInputPara(tInputPara, "BillType", "11");
				tInputPara = SetInputPara(tInputPara, "AccDate", pAccDate);
				tInputPara = SetInputPara(tInputPara, "DeductType", "B");
				tInputPara = SetInputPara(tInputPara, "ReturnChannel", pReturnChannel);
				tInputPara = SetInputPara(tInputPara, "PutOutNo", tTempPutOutNo);
				tInputPara = SetInputPara(tInputPara, "STerm", rs.getInt("STerm"));
				tInputPara = SetInputPara(tInputPara, "AheadNum", rs.getInt("AheadNum"));
				tInputPara = SetInputPara(tInputPara, "PayDate", rs.getString("PayDate"));
				tInputPara = SetInputPara(tInputPara, "Currency", tLoanBalance.getCurrency());
				tInputPara = SetInputPara(tInputPara, "PayAmount1", tPayAmount1);
				tInputPara = SetInputPara(tInputPara, "BankCodeNo", tLoanBalance.getBankCodeNo());
				tInputPara = SetInputPara(tInputPara, "CustomerType", tLoanBalance.getCustomerType());
				tInputPara = SetInputPara(tInputPara, "DisDate", tLoanBalance.getDisDate());
				
				// Only rows with a positive PayAmount1 create a bill. Other rows go straight to
				// the batch-size check.
				if(tPayAmount1 > 0)
				{
					tBillNo += 1;

					// The counter is left-padded to 8 digits after tAccYM, so counter 42 gives
					// tAccYM + "00000042". The serial number adds pTransNo in front.
					String tTempBillNo = tAccYM + NumberTools.lPad(tBillNo, 8, '0');
					String tTempSerialNo = pTransNo + tTempBillNo;

					// If the amount due exceeds the amount paid, ActualPayAmount1 is the amount
					// paid and the shortfall goes on to the buckets below. For example, 100 due
					// and 70 paid gives ActualPayAmount1 70 and a shortfall of 30. Otherwise
					// ActualPayAmount1 is the amount due and nothing goes on.
					if(tPayAmount1 > tActualPayAmount1)
					{
						tPayAmount1Left = tPayAmount1 - tActualPayAmount1;
						tActualPayAmount1Left = tActualPayAmount1;
						tInputPara = SetInputPara(tInputPara, "ActualPayAmount1", tActualPayAmount1);
						tActualPayAmount1 = 0;
					}
					else
					{
						tActualPayAmount1Left = tActualPayAmount1 - tPayAmount1;
						tPayAmount1Left = 0;
						tInputPara = SetInputPara(tInputPara, "ActualPayAmount1", tPayAmount1);
						tActualPayAmount1 = tActualPayAmount1 - tPayAmount1;
					}
					// Each step takes the smaller of the remaining sum and the bucket's remaining
					// amount as that bucket's Actual value, in this order: off-book fine, in-book
					// fine, off-book interest, in-book interest, normal interest, overdue
					// principal. With a shortfall of 30, off-book fine 10 and in-book fine 25,
					// this sets 10 and then 20, and every later bucket gets 0.
					if(tPayAmount1Left > tOutInteFineLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tOutInteFineLeft;
						tActualOutInteFineLeft = tOutInteFineLeft;
						tInputPara = SetInputPara(tInputPara, "ActualOutInteFine", tOutInteFineLeft);
						tOutInteFineLeft = 0;
					}
					else
					{
						tActualOutInteFineLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualOutInteFine", tPayAmount1Left);
						tOutInteFineLeft = tOutInteFineLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
					if(tPayAmount1Left  > tInnerInteFineLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tInnerInteFineLeft;
						tActualInnerInteFineLeft = tInnerInteFineLeft;
						tInputPara = SetInputPara(tInputPara, "ActualInnerInteFine", tInnerInteFineLeft);
						tInnerInteFineLeft = 0;
					}
					else
					{
						tActualInnerInteFineLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualInnerInteFine", tPayAmount1Left);
						tInnerInteFineLeft = tInnerInteFineLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
					if(tPayAmount1Left  > tOutInteLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tOutInteLeft;
						tActualOutInteLeft = tOutInteLeft;
						tInputPara = SetInputPara(tInputPara, "ActualOutInte", tOutInteLeft);
						tOutInteLeft = 0;
					}
					else
					{
						tActualOutInteLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualOutInte", tPayAmount1Left);
						tOutInteLeft = tOutInteLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
					if(tPayAmount1Left  > tInnerInteLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tInnerInteLeft;
						tActualInnerInteLeft = tInnerInteLeft;
						tInputPara = SetInputPara(tInputPara, "ActualInnerInte", tInnerInteLeft);
						tInnerInteLeft = 0;
					}
					else
					{
						tActualInnerInteLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualInnerInte", tPayAmount1Left);
						tInnerInteLeft = tInnerInteLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
					if(tPayAmount1Left  > tInteLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tInteLeft;
						tActualInteLeft = tInteLeft;
						tInputPara = SetInputPara(tInputPara, "ActualInte", tInteLeft);
						tInteLeft = 0;
					}
					else
					{
						tActualInteLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualInte", tPayAmount1Left);
						tInteLeft = tInteLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
					if(tPayAmount1Left  > tOverdueCorpLeft)
					{
						tPayAmount1Left = tPayAmount1Left - tOverdueCorpLeft;
						tActualOverdueCorpLeft = tOverdueCorpLeft;
						tInputPara = SetInputPara(tInputPara, "ActualOverdueCorp", tOverdueCorpLeft);
						tOverdueCorpLeft = 0;
					}
					else
					{
						tActualOverdueCorpLeft = tPayAmount1Left;
						tInputPara = SetInputPara(tInputPara, "ActualOverdueCorp", tPayAmount1Left);
						tOverdueCorpLeft = tOverdueCorpLeft - tPayAmount1Left;
						tPayAmount1Left = 0;
					}
				
						
					tInputPara = SetInputPara(tInputPara, "BillNo", tTempBillNo, false);
					tInputPara = SetInputPara(tInputPara, "SerialNo", tTempSerialNo, false);
					tInputPara = SetInputPara(tInputPara, "DeductAccNo", tTempDeductAccNo, false);
					// Read before CalcLoanBalance runs below, so this is the normal-plus-overdue
					// balance as it stood before this repayment.
					tInputPara = SetInputPara(tInputPara, "LoanBalance", tLoanBalance.getNormalBalance() + tLoanBalance.getOverDueBalance(), false);
					
					// The bill, status and balance objects are filled from the same map. The
					// ledger entries are built from it afterwards, using this loan's subject map.
					CalcLoanPay tPay = new CalcLoanPay();
					tPay.CalcBackBill(tInputPara, tBackBill);
					tPay.CalcLoanBackStatus(tInputPara, tLoanBackStatus);
					tPay.CalcLoanBalance(tInputPara, tLoanBalance);
				
					LedgerDeal(tLedgerDetail, tLedgerGeneral, tInputPara, LoanBalance.getAccountSubjectHashMap(getStringInputPara(tInputPara, "PutOutNo"), conn));
									
					tBackBill.InsertBackBill();
					tLoanBackStatus.UpdateSql();
					tLoanBalance.UpdateLoanBalance();
					
					// Collects bill numbers since the last flush. batchUpdateInteFine gets them
					// after the bill batch has been executed.
					tList.add(tTempBillNo);
					tBatchCount += 1;
				}
				
				// Sits outside the positive-amount branch, but the counter only grows there, so a
				// flush happens every 500 bills and not every 500 rows.
				if( tBatchCount >= 500)
				{
					tBatchCount = 0;
					
					// Sends the batches in this order: bills, status, balances, ledger detail,
					// ledger general. The fine update and the commit come after them.
					tBackBill.executeBatch();
					tLoanBackStatus.executeBatch();
					tLoanBalance.executeBatch();
					
					tLedgerDetail.executeBatch();
					tLedgerGeneral.executeBatch();
					
					tUpdateBackBill.batchUpdateInteFine(tList, conn);
					
					conn.commit();
					tList.clear();
				}
			}
			
			// Sends the fewer-than-500 bills left over, in the same order as the periodic flush,
			// then commits and closes the statements.
			tBackBill.executeBatch();
			tLoanBackStatus.executeBatch();
			tLoanBalance.executeBatch();

			tLedgerDetail.executeBatch();
			tLedgerGeneral.executeBatch();
			tUpdateBackBill.batchUpdateInteFine(tList, conn);

			tList.clear(); 

			conn.commit();
			tBackBill.close();
			tUpdateBackBill.close();
			tLoanBackStatus.close();
			tLoanBalance.close();
			tLedgerDetail.close();
			tLedgerGeneral.close();	
			
			rs.close();
			ps.close();
			pstLoanPayStatus.close();
		}
		catch(Exception e)
		{
			// Undoes only the work since the last commit. Groups of 500 that were already
			// committed stay in place.
			conn.rollback();
			throw e;
		}
	}
}
