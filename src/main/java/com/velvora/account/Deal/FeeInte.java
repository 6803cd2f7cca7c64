/*
 * Amortises deferred fees from Acct_Fee_Detail into the ledger. One job takes rows with Flag 'A',
 * the other rows with Flag 'P'; both require Status '0', IfDeferred '1', an ObjectType other than
 * 'SWRushFeePayApply' and an OccurDate before AccDate. For each row, the share of the outstanding
 * amount for the days since OccurDate is computed. FinishAmt and OccurDate are written back
 * through AcctFeeDetail, the share goes to LedgerDeal as ActualMoney, and UpdateStatus closes the
 * row once FinishAmt equals Amount. Work is committed at the end, and rolled back with the
 * exception rethrown on failure.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;

import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * @Description: 费用计价子类
 */
public class FeeInte extends TransProvider{

	/**
	 * 批处理费用收入计息
	 */
	public void BatchFeeInComeInte(String TransNo,String AccDate, Connection conn) throws Exception {
		// AccMonth is used only to build the serial and bill numbers below.
		String AccMonth = DateTools.getStringDate(AccDate);
		LedgerDetail LedgerDetailHelper = new LedgerDetail();
		LedgerGeneral LedgerGeneralHelper = new LedgerGeneral();
		LedgerDetailHelper.OpenInsertLedgerDetail(conn);
		LedgerGeneralHelper.OpenUpAndInLedgerGeneral(conn);
		AcctFeeDetail AcctFeeDetailHelper = new AcctFeeDetail();
		AcctFeeDetailHelper.OpenUpdateAcctFeeDetail(conn);
		int i =0;
		PreparedStatement pstmt = null;
		ResultSet rs =null;

		pstmt = conn.prepareStatement(
				"select SerialNo,Currency,OrgID,BeginDate,EndDate,Amount,FinishAmt,FeeType,OccurDate" +
				" from Acct_Fee_Detail where Status = '0' " +
				" and ObjectType <> 'SWRushFeePayApply' " +
				" and IfDeferred = '1' and Flag = 'A' and OccurDate<?");
		// Because each processed row gets OccurDate set to AccDate, a committed rerun for the same
		// AccDate does not pick it up again.
		pstmt.setString(1, AccDate);
		rs = pstmt.executeQuery();
		try {
			while (rs.next()) {
				AcctFeeDetailHelper.setSerialNo(rs.getString("SerialNo"));
				String Currency = rs.getString("Currency");
				String OrgID = rs.getString("OrgID");
				String BeginDate = rs.getString("BeginDate");
				String EndDate = rs.getString("EndDate");
				String FeeType = rs.getString("FeeType");	//费用类型
				String OccurDate = rs.getString("OccurDate");
				// difDays counts the days already amortised (BeginDate to OccurDate), totalDays
				// the whole term, and accDays the days to book now. A row with more elapsed than
				// total days is printed and skipped.
				int difDays = DateTools.getDays(BeginDate,OccurDate);
				int totalDays = DateTools.getDays(BeginDate,EndDate);
				int accDays = DateTools.getDays(OccurDate, AccDate);
				if(difDays>totalDays){
					System.out.println(AcctFeeDetailHelper.getSerialNo()+"当前日期不正确，或者费用递延已更改费用递延到期日");
					continue;
				}

				double conAmt = rs.getDouble("Amount");
				double finAmt = rs.getDouble("FinishAmt");
				// difDays becomes the remaining days, and 0 is raised to 1 so the division below
				// never divides by zero.
				difDays = totalDays - difDays;
				if(difDays==0) difDays=1;
				double rate = 0;
				double interest =0;

				// Example: Amount 300, FinishAmt 100, a 30-day term, 10 days elapsed and accDays 5
				// give 200/20*5 = 50.00. An accDays of 1 or less books one day's share, and on or
				// after EndDate the whole remainder is booked.
				if(AccDate.compareTo(EndDate)<0){
						if(accDays>1){
							interest = NumberTools.round((conAmt-finAmt)/difDays*accDays,2);
						}else{
							interest = NumberTools.round((conAmt-finAmt)/difDays,2);
						}
				}else{
					interest = NumberTools.round((conAmt-finAmt),2);
				}
				AcctFeeDetailHelper.setFinishAmt(
						NumberTools.round(finAmt+interest,2));
				// Moving OccurDate to AccDate makes the next run count its days from here.
				AcctFeeDetailHelper.setOccurDate(AccDate);
				HashMap<String, AttributeField> InputPara = new HashMap<String, AttributeField>();
				// serialNo and putoutno hold the same string, TransNo + AccMonth + the fee serial;
				// one is sent as SerialNo and the other as BillNo.
				String serialNo = TransNo+ AccMonth +AcctFeeDetailHelper.getSerialNo();
				String putoutno = new StringBuilder().append(TransNo).append(AccMonth)
				.append(AcctFeeDetailHelper.getSerialNo()).toString();
				InputPara = SetInputPara(InputPara, "TransNo", TransNo);
				InputPara = SetInputPara(InputPara, "Currency", Currency);
				InputPara = SetInputPara(InputPara, "OrgID", OrgID);
				InputPara = SetInputPara(InputPara, "PutOutNo", AcctFeeDetailHelper.getSerialNo());
				InputPara = SetInputPara(InputPara, "LoanFeeType", FeeType);//复式记账主键
				InputPara = SetInputPara(InputPara, "AccDate", DateTools.getRelativeDate(AccDate, "D", -1));
				InputPara = SetInputPara(InputPara, "SerialNo", serialNo);
				InputPara = SetInputPara(InputPara, "BillNo", putoutno);
				InputPara = SetInputPara(InputPara, "ActualMoney", interest);
				AcctFeeDetailHelper.UpdateAcctFeeDetail();
				// The row update runs immediately, before LedgerDeal receives the helper holding
				// the new values.
				AcctFeeDetailHelper.executeBatch();
				LedgerDeal(LedgerDetailHelper,LedgerGeneralHelper, InputPara, register("FeeDetail",AcctFeeDetailHelper));
				UpdateStatus(AcctFeeDetailHelper.getFinishAmt(),conAmt,AcctFeeDetailHelper.getSerialNo(), conn);
				i++;
				// At the 500th row the ledger batches are flushed and everything so far is
				// committed.
				if (i == 500){
					LedgerDetailHelper.executeBatch();
					LedgerGeneralHelper.executeBatch();
					conn.commit();
				}
			}
			LedgerDetailHelper.executeBatch();
			LedgerGeneralHelper.executeBatch();
			conn.commit();
			rs.close();
			pstmt.close();
			AcctFeeDetailHelper.close();
			LedgerGeneralHelper.close();
			LedgerDetailHelper.close();
		} catch (Exception e) {
			// The rollback only undoes work since the last commit, so rows committed at the 500th
			// row stay.
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 批处理费用支出计息
	 */
	public void BatchFeePayOutInte(String TransNo,String AccDate, Connection conn) throws Exception {
		// The same amortisation as BatchFeeInComeInte, for Flag 'P' rows, sending PayMethod to the
		// ledger instead of LoanFeeType.
		String AccMonth = DateTools.getStringDate(AccDate);
		LedgerDetail LedgerDetailHelper = new LedgerDetail();
		LedgerGeneral LedgerGeneralHelper = new LedgerGeneral();
		LedgerDetailHelper.OpenInsertLedgerDetail(conn);
		LedgerGeneralHelper.OpenUpAndInLedgerGeneral(conn);
		AcctFeeDetail AcctFeeDetailHelper = new AcctFeeDetail();
		AcctFeeDetailHelper.OpenUpdateAcctFeeDetail(conn);
		int i =0 ;
		PreparedStatement pstmt = null;
		ResultSet rs =null;

		pstmt = conn.prepareStatement(
				"select SerialNo,Currency,OrgID,BeginDate,EndDate,Amount,FinishAmt," +
				"PayMethod,OccurDate from Acct_Fee_Detail " +
				"where Status = '0' "+
				" and ObjectType <> 'SWRushFeePayApply' " +
				"and IfDeferred = '1' and Flag = 'P' " +
				"and OccurDate<?");
		pstmt.setString(1, AccDate);
		rs = pstmt.executeQuery();
		try {
			while (rs.next()) {
				AcctFeeDetailHelper.setSerialNo(rs.getString("SerialNo"));
				String Currency = rs.getString("Currency");
				String OrgID = rs.getString("OrgID");
				String BeginDate = rs.getString("BeginDate");
				String EndDate = rs.getString("EndDate");
				String PayMethod = rs.getString("PayMethod");	//自动还款方式
				String OccurDate = rs.getString("OccurDate");
				int difDays = DateTools.getDays(BeginDate,OccurDate);
				int totalDays = DateTools.getDays(BeginDate,EndDate);
				int accDays = DateTools.getDays(OccurDate, AccDate);
				if(difDays>totalDays){
					System.out.println(AcctFeeDetailHelper.getSerialNo()+"当前日期不正确，或者费用递延已更改费用递延到期日");
					continue;
				}

				double conAmt = rs.getDouble("Amount");
				double finAmt = rs.getDouble("FinishAmt");
				difDays = totalDays - difDays;
				if(difDays==0) difDays=1;
				double rate = 0;
				double interest =0;

				if(AccDate.compareTo(EndDate)<0){
						if(accDays>1){
							interest = NumberTools.round((conAmt-finAmt)/difDays*accDays,2);
						}else{
							interest = NumberTools.round((conAmt-finAmt)/difDays,2);
						}
				}else{
					interest = NumberTools.round((conAmt-finAmt),2);
				}
				AcctFeeDetailHelper.setFinishAmt(
						NumberTools.round(finAmt+interest,2));
				AcctFeeDetailHelper.setOccurDate(AccDate);
				HashMap<String, AttributeField> InputPara = new HashMap<String, AttributeField>();
				String serialNo = TransNo+ AccMonth +AcctFeeDetailHelper.getSerialNo();
				String putoutno = new StringBuilder().append(TransNo).append(AccMonth)
				.append(AcctFeeDetailHelper.getSerialNo()).toString();
				InputPara = SetInputPara(InputPara, "TransNo", TransNo);
				InputPara = SetInputPara(InputPara, "Currency", Currency);
				InputPara = SetInputPara(InputPara, "OrgID", OrgID);
				InputPara = SetInputPara(InputPara, "PutOutNo", AcctFeeDetailHelper.getSerialNo());
				InputPara = SetInputPara(InputPara, "AccDate", DateTools.getRelativeDate(AccDate, "D", -1));
				InputPara = SetInputPara(InputPara, "SerialNo", serialNo);
				InputPara = SetInputPara(InputPara, "BillNo", putoutno);
				InputPara = SetInputPara(InputPara, "ActualMoney", interest);
				// Only "FCR" maps to 0; any other value, including null, maps to 1.
				if("FCR".equals(PayMethod)){//复式记账区分企业客户和同业
					InputPara = SetInputPara(InputPara, "PayMethod", 0);
				}else{
					InputPara = SetInputPara(InputPara, "PayMethod", 1);
				}
				AcctFeeDetailHelper.UpdateAcctFeeDetail();
				AcctFeeDetailHelper.executeBatch();
				LedgerDeal(LedgerDetailHelper,LedgerGeneralHelper, InputPara, register("FeeDetail",AcctFeeDetailHelper));
				UpdateStatus(AcctFeeDetailHelper.getFinishAmt(),conAmt,AcctFeeDetailHelper.getSerialNo(), conn);
				i++;
				if (i == 500){
					LedgerDetailHelper.executeBatch();
					LedgerGeneralHelper.executeBatch();
					conn.commit();
				}
			}
			LedgerDetailHelper.executeBatch();
			LedgerGeneralHelper.executeBatch();
			conn.commit();
			rs.close();
			pstmt.close();
			AcctFeeDetailHelper.close();
			LedgerGeneralHelper.close();
			LedgerDetailHelper.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * Sets Status '1' only when finAmt equals conAmt exactly as doubles (for example 300.00 and
	 * 300.0), which removes the row from later queries filtered on Status '0'. The statement is
	 * prepared and closed on every call.
	 */
	public void UpdateStatus(double finAmt,double conAmt,String serialNo, Connection conn)
	throws Exception {
		PreparedStatement pstmt3 = conn.prepareStatement(
		"update Acct_Fee_Detail set Status = '1' where SerialNo = ? ");
		if(finAmt==conAmt){
			pstmt3.setString(1,serialNo);
			pstmt3.addBatch();
			pstmt3.executeBatch();
		}
		pstmt3.close();
	}

}
