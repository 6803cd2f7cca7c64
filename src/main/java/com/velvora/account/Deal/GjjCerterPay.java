/*
 * Posts loan repayments into bills, installment status, loan balances and ledgers, all on a
 * connection supplied by the caller. HandPayAcc posts one Back_Bill row with status '0'. The two
 * deduction batches read Deduct_Data or ahead_deduct_data rows joined to gjj_file_mapping, and
 * BatchRushPayAcc spreads fund amounts from GJJ_CTOB over a loan's unpaid installments in term
 * order. Every path builds a HashMap of posting values, lets CalcLoanPay fill the BackBill (and,
 * on the fund path, the status and balance objects), creates general-ledger rows the first time a
 * loan is seen, and then hands the map to LedgerDeal. Helper objects are opened on the connection
 * first, values are queued and sent with executeBatch (in groups of 500 in the batch methods), and
 * the helpers are closed at the end. Only BatchRushPayAcc commits.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.GjjFileMapping;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses SetInputPara, getStringInputPara, register and LedgerDeal from TransProvider. It declares
 * no fields of its own, so each public method keeps its working state in locals and on the
 * caller's connection.
 */
public class GjjCerterPay extends TransProvider{
	
	/**
	 * Posts the one bill with this number whose status is '0'. If none matches, it only releases
	 * resources. It neither commits nor rolls back. The serial number is sTrans followed by
	 * sBillNo.
	 */
	public void HandPayAcc(String sTrans, String sBillNo, String sAccDate,Connection conn) throws Exception{
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBillNo = new BackBill();
		// The three helpers are bound to conn before any value is set. They are closed after the
		// if block, whether or not a bill matched.
		backBillNo.OpenUpdateBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Only the first matching row is used, because the result is read with a single if rather
		// than a loop.
		String sSql = "Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement pstmtI = conn.prepareStatement(sSql);
		pstmtI.setString(1, sBillNo);
		ResultSet rs = pstmtI.executeQuery();
		if(rs.next()){
			// Example: sTrans "P1" and sBillNo "B7" give serial number "P1B7".
			String sSerialNo = sTrans+sBillNo;
			
			// Stays null until the BankFlag branch below assigns the map returned by SetInputPara.
			// From then on, every read uses bankInputPara rather than inputPara.
			HashMap bankInputPara = null;
			HashMap inputPara = new HashMap();
			// The identifying keys come from the arguments and the bill row. The rest are fixed
			// for this path, for example STerm "1", AheadNum "0", LoanTerm "12" and BusinessType
			// "1200130", whatever the bill holds.
			inputPara = SetInputPara(inputPara, "TransNo", sTrans);
			inputPara = SetInputPara(inputPara, "BillNo", sBillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", sAccDate);
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", "1");
			inputPara = SetInputPara(inputPara, "AheadNum", "0");
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", sAccDate);
			inputPara = SetInputPara(inputPara, "AccountFlag", "0");
			inputPara = SetInputPara(inputPara, "Currency", "RMB");
			inputPara = SetInputPara(inputPara, "OrgID", rs.getString("OrgID"));
			inputPara = SetInputPara(inputPara, "LoanTerm", "12");
			inputPara = SetInputPara(inputPara, "BusinessType", "1200130");
			inputPara = SetInputPara(inputPara, "DisDate", sAccDate);
			inputPara = SetInputPara(inputPara, "GracePeriod", "0");
			
			// All sixteen pay and actual amounts are copied from the bill as stored. JDBC
			// getDouble returns 0 for a SQL NULL column, so a missing amount posts as zero.
			inputPara = SetInputPara(inputPara, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"));
			inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"));
			inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"));
			inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"));
			inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			
			// These classification codes have the same values the two deduction batch methods set.
			inputPara = SetInputPara(inputPara, "BusinessSubType", "100000000000");
			inputPara = SetInputPara(inputPara, "CustomerType", "03");
			inputPara = SetInputPara(inputPara, "BusinessKind", "0");			
			inputPara = SetInputPara(inputPara, "LoanFeeType", "2000000");
			inputPara = SetInputPara(inputPara, "HouseType", "4000000");
			inputPara = SetInputPara(inputPara, "Purpose", "3000000");
			
			// BankFlag is "1" only for BillType "140".
			if("140".equals(getStringInputPara(inputPara, "BillType")))
			{
				bankInputPara = SetInputPara(inputPara, "BankFlag", "1");
			}else
			{
				bankInputPara = SetInputPara(inputPara, "BankFlag", "0");
			}
			
			// A new calculator is created for each call. It holds nothing that is shared with
			// other bills.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			// CalcBackBill must fill the bill before UpdateBackBill takes it.
			calcLoanPay.CalcBackBill(bankInputPara, backBillNo);
			
			// The filled bill is handed over here but reaches the database only when
			// backBillNo.executeBatch runs further down.
			backBillNo.UpdateBackBill();
		
			// General-ledger rows for a loan are created only once. A separate object builds them
			// and is executed and closed right away, so the rows exist before LedgerDeal and
			// HandLedgerGeneral run.
			int iFlag = 0;
			PreparedStatement pstmtC = conn.prepareStatement("Select 1 from ledger_general where PutOutNo = ? ");
			pstmtC.setString(1,  getStringInputPara(bankInputPara, "PutOutNo"));
			ResultSet rsC = pstmtC.executeQuery();
			// Any row sets the flag, however many there are. Only existence matters here, not the
			// count.
			while(rsC.next()){
				iFlag = 1;
			}
			rsC.close();
			pstmtC.close();
			//不存在则生成总帐
			if(iFlag==0){
				LedgerGeneral ledgerGeneralNew = new LedgerGeneral();
				ledgerGeneralNew.OpenUpAndInLedgerGeneral(conn);
				
				ArrayList ledgerSubjectList = new ArrayList();
				LedgerDetail ledgerDetail2 = new LedgerDetail();
				
				// Each list element is a LedgerDetail whose account, subject, currency, amounts,
				// org and loan way seed exactly one general-ledger row. An empty list creates no
				// rows.
				ledgerSubjectList = CreateLedger.getLedgerSubjectList(bankInputPara);
				for(int l=0;l<ledgerSubjectList.size();l++){
					ledgerDetail2 = (LedgerDetail)ledgerSubjectList.get(l);
					// One object is reused for every element. InsertLedgerGeneral takes the values
					// set just before it, so every setter has to run again for each element.
					ledgerGeneralNew.setPutOutNo(ledgerDetail2.getPutOutNo());
					ledgerGeneralNew.setAccountNo(ledgerDetail2.getAccountNo());
					ledgerGeneralNew.setSubjectNo(ledgerDetail2.getSubjectNo());
					ledgerGeneralNew.setSubjectName(ledgerDetail2.getSubjectname());
					ledgerGeneralNew.setCurrency(ledgerDetail2.getCurrency());
					ledgerGeneralNew.setDebitBalance(ledgerDetail2.getDebitAmt());//借方余额
					ledgerGeneralNew.setCreditBalance(ledgerDetail2.getCreditAmt());//贷方余额
					ledgerGeneralNew.setOrgID(ledgerDetail2.getOrgID());
					// Each general-ledger row gets its own SEQ_CLEAN value.
					ledgerGeneralNew.setSerialNo(getAccountNo(conn));
					// The direction of the general-ledger row is taken from the detail's loan way.
					ledgerGeneralNew.setDirection(ledgerDetail2.getLoanWay());
					ledgerGeneralNew.InsertLedgerGeneral();
				}
				ledgerGeneralNew.executeBatch();
				ledgerGeneralNew.close();
			}
			
			// LoanBalance is registered as null, so only the bill is passed to LedgerDeal.
			LedgerDeal(ledgerDetail,ledgerGeneral, bankInputPara, register("BackBill", backBillNo).register("LoanBalance", null));

			
			// The bill update goes first, then the detail rows, then the general-ledger rows
			// queued by LedgerDeal.
			backBillNo.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// Runs after all three batches are executed, so it works on the rows just written for
			// this loan.
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(bankInputPara, "PutOutNo"),conn);
		}
		
		// These closes run on both paths, after a posted bill and when no bill matched.
		backBillNo.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(pstmtI!=null){
			pstmtI.close();
		}
	}
	/**
	 * Next value of sequence SEQ_CLEAN.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		// Whatever StringTools.getSequence returns replaces the initial empty string
		// unconditionally.
		String sAccountNo = "";
		sAccountNo = StringTools.getSequence(conn, "SEQ_CLEAN");
		return sAccountNo;
	}
	/**
	 * 批量处理代扣记录
	 * 生成的批量交易流水号按当天的顺序生成
	 * @param sAccDate
	 * @throws Exception
	 */	
	public void BatchPayAcc(String sTrans,String sAccDate,Connection conn) throws Exception{
		// The return channel defaults to "10".
		BatchPayAcc(sTrans, sAccDate,"10",conn);
	}
	/**
	 * Turns auto-commit off and never commits, so the caller must commit. Any exception rolls back
	 * everything on conn since the last commit and is rethrown.
	 */
	public void BatchPayAcc(String sTrans,String sAccDate,String sReturnChannel,Connection conn) throws Exception{
		// With auto-commit on, each executeBatch would commit by itself, and the rollback in the
		// catch block would then have nothing left to undo.
		conn.setAutoCommit(false);
		
		// Used both as the prefix of every bill number built below and as the key getMaxNo
		// searches under.
		String sBatchDate = DateTools.getStringDate(sAccDate);
		// Bill numbers continue from the highest one already stored for this date. Example: if
		// getMaxNo returns 41, the first bill is sBatchDate followed by "00000042", and its serial
		// number is sTrans in front of that.
		int iBillSequence = NumberTools.getMaxNo("Back_Bill","BillNo",sBatchDate,8,conn);
		String sBillNo = "";
		String sDeductAccNo = "";
		String sSerialNo = "";
		String sPutOutNo = "";
		// An empty string means no loan has been read yet, so the first row always loads its
		// mapping.
		String sLastPutOutNo = "";
		
		double dActualOverdueCorp = 0.0;
		double dActualInte = 0.0;
		
		ArrayList sBillNoArray = new ArrayList();
		// Counts rows posted since the last flush. Skipped rows never increment it.
		int iCount = 0;
		// Once 500 rows are posted, all batches are sent together, and the count starts again from
		// zero.
		int iBatchCount = 500;

		LedgerDetail ledgerDetail = new LedgerDetail();//分户账
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		BackBill billUpdate = new BackBill();
		DeductData deductData = new DeductData();
		
		// Holds the mapping row of the loan currently being processed. It is overwritten only when
		// PutOutNo changes.
		GjjFileMapping gth = new GjjFileMapping();
		
		// Bills are inserted as new rows here, unlike HandPayAcc, which updates an existing bill.
		billUpdate.OpenInsertBackBill(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Prepared once and reused for every row. Only the parameter changes.
		PreparedStatement pstmtC = conn.prepareStatement("select count(1) as icount from ledger_general where putoutno = ? ");
		ResultSet rsC = null;//查询是否已经为此笔借据生成总帐

		HashMap inputPara = null;
		String sSql = "";
		sSql = "Select * From gjj_file_mapping Where serialno = ? ";
		// Prepared once. It is executed only at a change of loan, not for every row.
		PreparedStatement pstmtI = conn.prepareStatement(sSql);
		// Only rows with something collected are posted. Ordering by PutOutNo keeps a loan's rows
		// together, so the mapping lookup below runs once per loan.
		sSql="Select dd.* From Deduct_Data dd,gjj_file_mapping gbi "+
			" where dd.putoutno=gbi.serialno "+
			" and dd.ActualOverdueCorp+dd.ActualInte>0 "+
			" order by dd.PutOutNo";
		PreparedStatement pstmtD = conn.prepareStatement(sSql);
		// The query runs before the try block, so a failure here propagates without the rollback.
		ResultSet rs = pstmtD.executeQuery();
		try{
				while(rs.next()){
					sPutOutNo = rs.getString("PutOutNo");//借据号
					//借据发生转变，重新获取公积金文件映射
					if(sLastPutOutNo.equals("")||!sLastPutOutNo.equals(sPutOutNo)){
						// Runs on the first row and whenever PutOutNo differs from the previous
						// row.
						pstmtI.setString(1, sPutOutNo);
						ResultSet rsI = pstmtI.executeQuery();
						// The join in the main query guarantees a mapping row for every PutOutNo,
						// so gth is never left holding the previous loan's values.
						if(rsI.next()){
							gth.setGjjFile(rsI);//得到公积金汇总文件中的借据
						}
						rsI.close();
						sLastPutOutNo = sPutOutNo;
					}
					// A new map for each row, so no value from the previous deduction can carry
					// over.
					inputPara = new HashMap();
					dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");//实收逾期
					dActualInte = rs.getDouble("ActualInte");//实收利息
					sDeductAccNo = rs.getString("DeductAccNo");
					// The business type comes from the mapping row, not from the deduction row.
					String BusinessType = gth.getATTRIBUTE2();
					// Rows of these business types are skipped before a bill number is taken. They
					// use no sequence number and do not count toward the 500-row flush.
					if("1200120".equals(BusinessType)||"1200130".equals(BusinessType)||"1200060".equals(BusinessType))
					{
						continue;
					}
					// LoanTerm is fixed at "12" for every deduction, whatever the loan's real
					// term.
					inputPara = SetInputPara(inputPara, "LoanTerm", "12");
					inputPara = SetInputPara(inputPara, "BusinessType", gth.getATTRIBUTE2());
					// Empty when business_type has no row for the type.
					inputPara = SetInputPara(inputPara, "OrgID", getOrgId(gth.getATTRIBUTE2(), conn), false);
					
					// Fixed posting values for this path: BillType "22", AccountFlag "1" and
					// DeductType "B". ReturnChannel is the caller's value, "10" by default.
					inputPara = SetInputPara(inputPara, "TransNo", sTrans, false);
					inputPara = SetInputPara(inputPara, "BillType", "22", false);
					inputPara = SetInputPara(inputPara, "AccountFlag", "1", false);
					inputPara = SetInputPara(inputPara, "AccDate", sAccDate, false);
					inputPara = SetInputPara(inputPara, "DeductType", "B", false);
					inputPara = SetInputPara(inputPara, "ReturnChannel", sReturnChannel, false);
					inputPara = SetInputPara(inputPara, "PutOutNo", sPutOutNo, false);
					// The installment term comes from the deduction row. AheadNum is always 0
					// here.
					inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"), false);
					inputPara = SetInputPara(inputPara, "AheadNum", 0, false);
					
					inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"), false);
					inputPara = SetInputPara(inputPara, "Currency", "RMB", false);
					inputPara = SetInputPara(inputPara, "DeductAccNo1", "", false);
					inputPara = SetInputPara(inputPara, "DeductAccNo2", "", false);
					
					// The Pay amounts are the row's scheduled values, passed on as stored.
					inputPara = SetInputPara(inputPara, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
					// ActualCurrentCorp and ActualDefaultCorp are still taken from the row as
					// stored. Interest and overdue principal come from the values read at the top
					// of the loop.
					inputPara = SetInputPara(inputPara, "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false);
					inputPara = SetInputPara(inputPara, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"), false);
					inputPara = SetInputPara(inputPara, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false);
					inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"), false);
					inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"), false);
					inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"), false);
					inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"), false);

					// Batch deductions carry only interest and overdue principal. Inner and outer
					// interest and fines are posted as zero.
					inputPara = SetInputPara(inputPara, "LoanBalance", 0, false);
					inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
					inputPara = SetInputPara(inputPara, "GracePeriod", "", false);

					// BankFlag is fixed at "0" on this path. No bill type changes it, unlike in
					// HandPayAcc.
					inputPara = SetInputPara(inputPara, "BusinessSubType", "100000000000");
					inputPara = SetInputPara(inputPara, "CustomerType", "03");
					inputPara = SetInputPara(inputPara, "BankFlag", "0");
					inputPara = SetInputPara(inputPara, "ActualOutInteFine",0);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", 0);
					inputPara = SetInputPara(inputPara, "ActualOutInte", 0);
					inputPara = SetInputPara(inputPara, "ActualInnerInte", 0);
					inputPara = SetInputPara(inputPara, "ActualInte", dActualInte);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", dActualOverdueCorp);
					inputPara = SetInputPara(inputPara, "LoanFeeType", "2000000");
					inputPara = SetInputPara(inputPara, "BusinessKind", "0");
					inputPara = SetInputPara(inputPara, "HouseType", "4000000");
					inputPara = SetInputPara(inputPara, "Purpose", "3000000");

					// 生成交易流水号
					iBillSequence = iBillSequence + 1;
					// Example: iBillSequence 42 is padded to "00000042" and appended to
					// sBatchDate. The counter lives only in this call.
					sBillNo = sBatchDate+ NumberTools.lPad(iBillSequence, 8,'0');
					sSerialNo = sTrans+sBillNo;
					// BillNo and SerialNo must be in the map before CalcBackBill and LedgerDeal
					// read it.
					inputPara = SetInputPara(inputPara, "BillNo", sBillNo, false);
					inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo, false);
					inputPara = SetInputPara(inputPara, "DeductAccNo", sDeductAccNo, false);
					
					// billUpdate is one object reused for all rows. CalcBackBill fills it with
					// this row's values, and InsertBackBill further down takes them before the
					// next row overwrites them.
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(inputPara, billUpdate);
					
					// Checked for every row because a loan can appear on several rows. The
					// executeBatch below sends the new general-ledger rows at once, so the next
					// count for the same loan in this transaction finds them and they are not
					// created twice.
					pstmtC.setString(1, sPutOutNo);
					// The count query returns one row, so iFlag ends up holding the number of
					// general-ledger rows the loan already has.
					rsC = pstmtC.executeQuery();
					int iFlag = 0;
					while(rsC.next()){
						iFlag = rsC.getInt("icount");
					}
					//若不存在生成总帐
					if(iFlag==0){
						ArrayList ledgerSubjectList = new ArrayList();
						LedgerDetail ledgerDetail2 = new LedgerDetail();
						
						ledgerSubjectList = CreateLedger.getLedgerSubjectList(inputPara);
						for(int i=0;i<ledgerSubjectList.size();i++){
							ledgerDetail2 = (LedgerDetail)ledgerSubjectList.get(i);
							// Unlike HandPayAcc, the shared ledgerGeneral object is used here. It
							// is the same one later given to LedgerDeal.
							ledgerGeneral.setPutOutNo(ledgerDetail2.getPutOutNo());
							ledgerGeneral.setAccountNo(ledgerDetail2.getAccountNo());
							ledgerGeneral.setSubjectNo(ledgerDetail2.getSubjectNo());
							ledgerGeneral.setSubjectName(ledgerDetail2.getSubjectname());
							ledgerGeneral.setCurrency(ledgerDetail2.getCurrency());
							ledgerGeneral.setDebitBalance(ledgerDetail2.getDebitAmt());//借方余额
							ledgerGeneral.setCreditBalance(ledgerDetail2.getCreditAmt());//贷方余额
							ledgerGeneral.setOrgID(ledgerDetail2.getOrgID());
							ledgerGeneral.setSerialNo(getAccountNo(conn));
							ledgerGeneral.setDirection(ledgerDetail2.getLoanWay());
							ledgerGeneral.InsertLedgerGeneral();
						}
						// Sends whatever has been queued on ledgerGeneral up to this point, not
						// only the rows just built for this loan.
						ledgerGeneral.executeBatch();
					}
					//生成借款人资金流水；机构资金流水
					LedgerDeal(ledgerDetail,ledgerGeneral, inputPara, register("BackBill", billUpdate).register("LoanBalance", null));
					//还款状态对象装载
					billUpdate.InsertBackBill();

					//处理sBillNoArray,记录交易流水号
					sBillNoArray.add(sBillNo);
					// Counted only after the bill is queued. This number is what decides the
					// 500-row flush.
					iCount++;
					//每500笔交易做批提交
					if(iCount >= iBatchCount){
						// A flush sends all four batches but does not commit. Every row stays in
						// one transaction until the caller commits.
						iCount = 0;
						billUpdate.executeBatch();
						deductData.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						sBillNoArray.clear();
					}

				}
				// 处理剩余交易
				billUpdate.executeBatch();
				// Sends what is left after the last full group of 500. It also runs when the loop
				// posted nothing.
				deductData.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				sBillNoArray.clear();

				
				// 释放资源
				pstmtC.close();
				// rsC is still null if no row reached the count query, either because the result
				// was empty or because every row was skipped.
				if(rsC!=null){
					rsC.close();
				}
				billUpdate.close();
				deductData.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				rs.close();
				pstmtI.close();
				pstmtD.close();
		}catch(Exception e){
			//出现异常，回滚
			conn.rollback();
			throw e;
		}
	}
	/**
	 * Uses the same default return channel, "10", as BatchPayAcc.
	 */
	public void BatchAheadPayAcc(String sTrans,String sAccDate,Connection conn) throws Exception{
		BatchAheadPayAcc(sTrans, sAccDate,"10",conn);
	}
	/**
	 * Same flow as BatchPayAcc, but it reads ahead_deduct_data and posts early repayment of
	 * current principal as overdue principal. Example: paycurrentcorp 1000, actualcurrentcorp 1000
	 * and ActualInte 30 give PayCurrentCorp 0, PayOverdueCorp 1000, ActualOverdueCorp 1000 and
	 * ActualInte 30.
	 */
	public void BatchAheadPayAcc(String sTrans,String sAccDate,String sReturnChannel,Connection conn) throws Exception{
		// Turned off for the same reason as in BatchPayAcc. The caller must commit.
		conn.setAutoCommit(false);
		
		String sBatchDate = DateTools.getStringDate(sAccDate);
		
		//得到当前系统最大的交易流水号
		int iBillSequence = NumberTools.getMaxNo("Back_Bill","BillNo",sBatchDate,8,conn);
		String sBillNo = "";
		String sDeductAccNo = "";
		String sSerialNo = "";
		String sPutOutNo = "";
		String sLastPutOutNo = "";
		
		double dPayCurrentCorp = 0.0;
		double dActualInte = 0.0;  // 实收利息
		
		ArrayList sBillNoArray = new ArrayList();
		int iCount = 0;
		int iBatchCount = 500;

		LedgerDetail ledgerDetail = new LedgerDetail();//分户账
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		BackBill billUpdate = new BackBill();
		DeductData deductData = new DeductData();
		
		// Reloaded only when the loan changes. Rows of one loan reuse the mapping values already
		// in this object.
		GjjFileMapping gth = new GjjFileMapping();
		
		billUpdate.OpenInsertBackBill(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pstmtC = conn.prepareStatement("select count(1) as icount from ledger_general where putoutno = ? ");
		ResultSet rsC = null;//查询是否已经为此笔借据生成总帐
		
		HashMap inputPara = null;
		String sSql = "";
		sSql = "Select * From gjj_file_mapping Where serialno = ? ";
		PreparedStatement pstmtI = conn.prepareStatement(sSql);
		// There is no ORDER BY, so rows of one loan may not be adjacent. The mapping lookup then
		// simply runs again at each change of loan.
		sSql="select dd.* from ahead_deduct_data dd,gjj_file_mapping gi "+
			" where dd.putoutno=gi.serialno"+
			" and dd.actualcurrentcorp+dd.actualinte>0 "; // 提前还款从预收分录表取值
		// The filter tests actualcurrentcorp plus actualinte, not overdue principal, because early
		// repayments carry their collected amount as current principal.
		PreparedStatement pstmtD = conn.prepareStatement(sSql);
		ResultSet rs = pstmtD.executeQuery();
		try{
				while(rs.next()){
					sPutOutNo = rs.getString("PutOutNo");
					//借据发生转变，重新获取公积金文件映射
					if(sLastPutOutNo.equals("")||!sLastPutOutNo.equals(sPutOutNo)){
						pstmtI.setString(1, sPutOutNo);
						ResultSet rsI = pstmtI.executeQuery();
						if(rsI.next()){
							gth.setGjjFile(rsI);//得到公积金汇总文件中的借据
						}
						rsI.close();
						sLastPutOutNo = sPutOutNo;
					}
					inputPara = new HashMap();
					
					// 取出实收
					dPayCurrentCorp = rs.getDouble("actualcurrentcorp");
					dActualInte = rs.getDouble("ActualInte");
					sDeductAccNo = rs.getString("DeductAccNo");
					// The same three business types are skipped as in BatchPayAcc, before the bill
					// counter moves.
					String BusinessType = gth.getATTRIBUTE2();
					if("1200120".equals(BusinessType)||"1200130".equals(BusinessType)||"1200060".equals(BusinessType))
					{
						continue;
					}
					// Every fixed value from here on matches BatchPayAcc, apart from the principal
					// fields that are moved to overdue.
					inputPara = SetInputPara(inputPara, "LoanTerm", "12");
					inputPara = SetInputPara(inputPara, "BusinessType", gth.getATTRIBUTE2());
					inputPara = SetInputPara(inputPara, "OrgID", getOrgId(gth.getATTRIBUTE2(), conn), false);
					
					inputPara = SetInputPara(inputPara, "TransNo", sTrans, false);
					inputPara = SetInputPara(inputPara, "BillType", "22", false);
					inputPara = SetInputPara(inputPara, "AccountFlag", "1", false);
					inputPara = SetInputPara(inputPara, "AccDate", sAccDate, false);
					inputPara = SetInputPara(inputPara, "DeductType", "B", false);
					inputPara = SetInputPara(inputPara, "ReturnChannel", sReturnChannel, false);
					inputPara = SetInputPara(inputPara, "PutOutNo", sPutOutNo, false);
					inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"), false);
					inputPara = SetInputPara(inputPara, "AheadNum", 0, false);
					
					inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"), false);
					inputPara = SetInputPara(inputPara, "Currency", "RMB", false);
					inputPara = SetInputPara(inputPara, "DeductAccNo1", "", false);
					inputPara = SetInputPara(inputPara, "DeductAccNo2", "", false);
					
					// 提前还款将预收计入逾期
					inputPara = SetInputPara(inputPara, "PayCurrentCorp", 0, false);
					// PayInte is the only scheduled amount passed on unchanged. All other
					// scheduled amounts except overdue principal are set to zero.
					inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
					inputPara = SetInputPara(inputPara, "ActualCurrentCorp", 0, false);
					inputPara = SetInputPara(inputPara, "PayDefaultCorp", 0, false);
					inputPara = SetInputPara(inputPara, "PayInnerInte", 0, false);
					inputPara = SetInputPara(inputPara, "ActualDefaultCorp", 0, false);
					// The scheduled current principal is posted as scheduled overdue principal.
					// The real overdue columns of the row are ignored.
					inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("paycurrentcorp"), false);
					inputPara = SetInputPara(inputPara, "PayOutInte", 0, false);
					inputPara = SetInputPara(inputPara, "PayInnerInteFine", 0, false);
					inputPara = SetInputPara(inputPara, "PayOutInteFine", 0, false);

					inputPara = SetInputPara(inputPara, "LoanBalance", 0, false);
					inputPara = SetInputPara(inputPara, "OverDueInte", 0, false);
					inputPara = SetInputPara(inputPara, "GracePeriod", "", false);

					inputPara = SetInputPara(inputPara, "BusinessSubType", "100000000000");
					inputPara = SetInputPara(inputPara, "CustomerType", "03");
					inputPara = SetInputPara(inputPara, "BankFlag", "0");
					
					inputPara = SetInputPara(inputPara, "ActualOutInteFine",0);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", 0);
					inputPara = SetInputPara(inputPara, "ActualOutInte", 0);
					inputPara = SetInputPara(inputPara, "ActualInnerInte", 0);
					// 将实收提前还款入逾期
					inputPara = SetInputPara(inputPara, "ActualInte", dActualInte);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("actualcurrentcorp"));
					inputPara = SetInputPara(inputPara, "LoanFeeType", "2000000");
					inputPara = SetInputPara(inputPara, "BusinessKind", "0");
					inputPara = SetInputPara(inputPara, "HouseType", "4000000");
					inputPara = SetInputPara(inputPara, "Purpose", "3000000");

					// 生成交易流水号
					iBillSequence = iBillSequence + 1;
					// Bill numbers follow the same date prefix and counter rule as BatchPayAcc.
					sBillNo = sBatchDate+ NumberTools.lPad(iBillSequence, 8,'0');
					sSerialNo = sTrans+sBillNo;
					inputPara = SetInputPara(inputPara, "BillNo", sBillNo, false);
					inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo, false);
					inputPara = SetInputPara(inputPara, "DeductAccNo", sDeductAccNo, false);
					
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// As in BatchPayAcc, the shared bill object takes this row's values before
					// InsertBackBill queues it.
					calcLoanPay.CalcBackBill(inputPara, billUpdate);
					
					// 检查总帐是否已经有了余量
					pstmtC.setString(1, sPutOutNo);
					// Checked for every row, so a loan seen again in the same run finds the rows
					// sent by the executeBatch below.
					rsC = pstmtC.executeQuery();
					int iFlag = 0;
					while(rsC.next()){
						iFlag = rsC.getInt("icount");
					}
					//若不存在生成总帐
					if(iFlag==0){
						ArrayList ledgerSubjectList = new ArrayList();
						LedgerDetail ledgerDetail2 = new LedgerDetail();
						
						ledgerSubjectList = CreateLedger.getLedgerSubjectList(inputPara);
						for(int i=0;i<ledgerSubjectList.size();i++){
							ledgerDetail2 = (LedgerDetail)ledgerSubjectList.get(i);
							ledgerGeneral.setPutOutNo(ledgerDetail2.getPutOutNo());
							ledgerGeneral.setAccountNo(ledgerDetail2.getAccountNo());
							ledgerGeneral.setSubjectNo(ledgerDetail2.getSubjectNo());
							ledgerGeneral.setSubjectName(ledgerDetail2.getSubjectname());
							ledgerGeneral.setCurrency(ledgerDetail2.getCurrency());
							ledgerGeneral.setDebitBalance(ledgerDetail2.getDebitAmt());//借方余额
							ledgerGeneral.setCreditBalance(ledgerDetail2.getCreditAmt());//贷方余额
							ledgerGeneral.setOrgID(ledgerDetail2.getOrgID());
							ledgerGeneral.setSerialNo(getAccountNo(conn));
							ledgerGeneral.setDirection(ledgerDetail2.getLoanWay());
							ledgerGeneral.InsertLedgerGeneral();
						}
						// Sends the new general-ledger rows at once, so a later row for the same
						// loan counts them and does not create them again.
						ledgerGeneral.executeBatch();
					}
					//生成借款人资金流水
					LedgerDeal(ledgerDetail,ledgerGeneral, inputPara, register("BackBill", billUpdate).register("LoanBalance", null));
					//还款状态对象装载
					billUpdate.InsertBackBill();

					//处理sBillNoArray,记录交易流水号
					sBillNoArray.add(sBillNo);
					// Counted after the bill is queued. Skipped rows do not move it.
					iCount++;
					//每500笔交易做批提交
					if(iCount >= iBatchCount){
						// Sends all four batches without committing. The caller decides when to
						// commit.
						iCount = 0;
						billUpdate.executeBatch();
						deductData.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						sBillNoArray.clear();
					}

				}// end deductdata while
				// 处理剩余交易
				billUpdate.executeBatch();
				// Sends the remainder after the last full group of 500. It also runs when no row
				// was posted.
				deductData.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				sBillNoArray.clear();

				
				// 释放资源
				pstmtC.close();
				if(rsC!=null){
					rsC.close();
				}
				billUpdate.close();
				deductData.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				rs.close();
				pstmtI.close();
				pstmtD.close();
		}catch(Exception e){
			//出现异常，回滚
			conn.rollback();
			throw e;
		}
	}
	/*
	 * 根据业务品种取机构代码
	 */
	public String getOrgId(String BusinessType,Connection conn) throws Exception{
		// Returned empty when business_type has no row for the type. getString gives null if the
		// column is NULL.
		String sOrgId="";
		// A new statement is prepared and closed on every call. The batch methods call this once
		// for each posted row.
		PreparedStatement pstm = conn.prepareStatement("select decisionscript4 from business_type where typeno=?");
		pstm.setString(1, BusinessType);
		ResultSet rs = pstm.executeQuery();
		// Only the first matching row is used.
		if(rs.next()){
			sOrgId=rs.getString("decisionscript4");
		}
		if( rs != null){
			rs.close();
		}
		if( pstm != null){
			pstm.close();
		}
		return sOrgId;
	}
	/**
	 * 公积金逾期回收
	 * @param sPayDate
	 * @throws Exception
	 */	
	public void BatchRushPayAcc(String sTrans,String sPayDate,Connection conn) throws Exception{
		
		// The pay date supplies both the bill-number prefix and the InputDate the fund query
		// filters on.
		String sBatchDate = DateTools.getStringDate(sPayDate);
		
		//得到当前系统最大的交易流水号
		int iBillSequence = NumberTools.getMaxNo("Back_Bill","BillNo",sBatchDate,8,conn);
		String sBillNo = "";
		String sSerialNo = "";
		
		ArrayList sBillNoArray = new ArrayList();
		int iCount = 0;
		int iBatchCount = 500;
		
		LedgerDetail ledgerDetail = new LedgerDetail();//分户账
		LedgerGeneral ledgerGeneral = new LedgerGeneral();//总帐
		// Receives one new bill for each installment touched.
		BackBill billUpdate = new BackBill();
		// Used only for batchUpdateInteFine on the bill numbers gathered since the last flush.
		BackBill billInteUpdate = new BackBill();
		// Queues the updated paid amounts of each installment.
		LoanBackStatus LoanBackStatusUpdate = new LoanBackStatus ();
		// Holds one loan's balance. It is loaded at each change of loan and updated after each
		// fund record.
		LoanBalance LoanBalanceUpdate = new LoanBalance ();
		
		billUpdate.OpenInsertBackBill(conn);
		billInteUpdate.OpenUpdateBackBill(conn);
		LoanBackStatusUpdate.OpenUpdateSql(conn);
		LoanBalanceUpdate.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Loads the loan's balance row into LoanBalanceUpdate.
		PreparedStatement pstmLB = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");//借据表对象
		// nvl treats an unset useAmt as 0. Example: a NULL useAmt plus 260 becomes 260.
		PreparedStatement pstmLBSql = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");//更新公积金
		PreparedStatement pstmt = null;
		String sSql = "";
		
		// 1.获取 逾期回收待扣款记录 
		sSql = "select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,"+
		"ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,"+
		"ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,"+
		"ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from "+
		"LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
		" and ls.PayDate <= lb.CalcDayInteDate "+					
		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		// Selects the loan's installments with PayOffFlag '0' whose PayDate is on or before
		// CalcDayInteDate. The ORDER BY makes the money go to the earliest term first, then by
		// AheadNum.
		pstmt = conn.prepareStatement(sSql);

		// 2.获取 逾期回收代扣余额
		String sSqlDJ = "Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "+
		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all "+
		" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "+
		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')"+
		" order by 1";
		// Available money per fund record is PayAmt minus what was already used, for LoanType '01'
		// or '03' on the given date. The two halves differ only in the variant passed to
		// getGjjLoanNo, and ordering by the first column keeps each loan's records together.
		PreparedStatement pstmtSqlDJ = conn.prepareStatement(sSqlDJ);
		// Both halves of the union take the same date.
		pstmtSqlDJ.setString(1, sPayDate);
		pstmtSqlDJ.setString(2, sPayDate);
		ResultSet rsSqlDJ = pstmtSqlDJ.executeQuery();
		// The loan and the available amount of the current fund record.
		String sPutOutNoDJ = "";
		double dPayAmtDJ = 0.0;
		
		// 归还顺序： 外罚息->内罚息->外息->内息->利息->逾期本金->拖欠本金->当期本金
		// 未还金额
		double dPayCurrentCorp = 0.0;
		// Each outstanding amount is the scheduled amount minus what was already paid on the
		// installment.
		double dPayDefaultCorp = 0.0;
		double dPayOverDueCorp = 0.0;
		double dPayInte = 0.0;
		double dPayInnerInte = 0.0;
		double dPayOutInte = 0.0;
		double dPayInnerInteFine = 0.0;
		double dPayOutInteFine = 0.0;
		// 本次实还金额
		double dActualCurrentCorp = 0.0;
		// This posting's share of each component, as set by the waterfall.
		double dActualDefaultCorp = 0.0;
		double dActualOverDueCorp = 0.0;
		double dActualInte = 0.0;
		double dActualInnerInte = 0.0;
		double dActualOutInte = 0.0;
		double dActualInnerInteFine = 0.0;
		double dActualOutInteFine = 0.0;
		
		// What is still unspent of the current fund record. It starts at the record's available
		// amount and only decreases.
		double dRemainValue = 0.0;
		
		HashMap inputPara = null;
		// An empty string forces the balance to load on the first record.
		String sLastPutOutNo = "";
		
		try{
			// One iteration for each fund record. The inner loop spends its amount across
			// installments.
			while(rsSqlDJ.next()){
				sPutOutNoDJ = rsSqlDJ.getString("PutOutNo");
				if(sLastPutOutNo.equals("")||!sLastPutOutNo.equals(sPutOutNoDJ)){
					pstmLB.setString(1, sPutOutNoDJ);
					ResultSet rs = pstmLB.executeQuery();
					if(rs.next()){
						// The balance object is reloaded only when the loan changes. For
						// consecutive fund records of the same loan it keeps the state
						// CalcLoanBalance left from the previous record, so the second amount is
						// applied on top of the first. The join in the fund query guarantees a
						// Loan_Balance row exists.
						LoanBalanceUpdate.SetLoanBalance(rs);
					}
					rs.close();
					sLastPutOutNo = sPutOutNoDJ;
				}
				// Already net of earlier use, so a record fully used in a previous run shows 0 or
				// less.
				dPayAmtDJ = rsSqlDJ.getDouble("PayAmt");
				// Fund rows already fully used are skipped.
				if(dPayAmtDJ <= 0 ) continue;
				// Example: 300 available sets the remainder to 300 before the first installment.
				dRemainValue = dPayAmtDJ;
				
				// Sends the installment updates queued for the previous fund record before the
				// installment query below. A later record for the same loan then reads the already
				// applied amounts on this connection, not the old ones.
				LoanBackStatusUpdate.executeBatch();
				// The installment query takes the loan from the fund record.
				pstmt.setString(1, sPutOutNoDJ);
				ResultSet rsSql = pstmt.executeQuery();
				
				while(rsSql.next()){  
					// The waterfall sets the remainder to exactly 0.0 once it is used up, so this
					// equality test is enough to stop before the next installment. An installment
					// on which the money ran out part way is still posted.
					if(dRemainValue == 0) break;
					
					// Each outstanding value is recomputed from the installment row just read.
					// Nothing carries over from the previous installment.
					dPayCurrentCorp = rsSql.getDouble("PayCurrentCorp") - rsSql.getDouble("ActualCurrentCorp");
					dPayDefaultCorp = rsSql.getDouble("PayDefaultCorp") - rsSql.getDouble("ActualDefaultCorp");
					dPayOverDueCorp = rsSql.getDouble("PayOverDueCorp") - rsSql.getDouble("ActualOverDueCorp");
					dPayInte = rsSql.getDouble("PayInte") - rsSql.getDouble("ActualInte");
					dPayInnerInte = rsSql.getDouble("PayInnerInte") - rsSql.getDouble("ActualInnerInte");
					dPayOutInte = rsSql.getDouble("PayOutInte") - rsSql.getDouble("ActualOutInte");
					dPayInnerInteFine = rsSql.getDouble("PayInnerInteFine") - rsSql.getDouble("ActualInnerInteFine");
					dPayOutInteFine = rsSql.getDouble("PayOutInteFine") - rsSql.getDouble("ActualOutInteFine");
					// Waterfall over the outstanding amounts in this order: out fine, inner fine,
					// out interest, inner interest, interest, overdue principal, default
					// principal, current principal. Each step takes the lesser of what remains and
					// what is due. Example: 100 available against fines of 5 and 0, out interest
					// 10, inner interest 0, interest 20 and overdue principal 200 gives 5, 0, 10,
					// 0, 20 and 65. That leaves 0 for default and current principal.
					if(dRemainValue > dPayOutInteFine)
					{
						dRemainValue = dRemainValue - dPayOutInteFine;
						dActualOutInteFine = dPayOutInteFine ;
					}else
					{
						// Also reached when the remainder equals the amount due, for example 5
						// against 5. All 5 is applied and the remainder becomes exactly 0, so
						// every later component gets 0 and the loop stops after this installment.
						dActualOutInteFine = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayInnerInteFine)
					{
						dRemainValue = dRemainValue - dPayInnerInteFine;
						dActualInnerInteFine = dPayInnerInteFine ;
					}else
					{
						dActualInnerInteFine = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayOutInte)
					{
						dRemainValue = dRemainValue - dPayOutInte;
						dActualOutInte = dPayOutInte ;
					}else
					{
						dActualOutInte = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayInnerInte)
					{
						dRemainValue = dRemainValue - dPayInnerInte;
						dActualInnerInte = dPayInnerInte ;
					}else
					{
						dActualInnerInte = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayInte)
					{
						dRemainValue = dRemainValue - dPayInte;
						dActualInte = dPayInte ;
					}else
					{
						dActualInte = dRemainValue;
						dRemainValue = 0.0 ;
					}
					

					// Principal is reached only after all interest and fines of the installment
					// are covered.
					if(dRemainValue > dPayOverDueCorp)
					{
						dRemainValue = dRemainValue - dPayOverDueCorp;
						dActualOverDueCorp = dPayOverDueCorp ;
					}else
					{
						dActualOverDueCorp = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayDefaultCorp)
					{
						dRemainValue = dRemainValue - dPayDefaultCorp;
						dActualDefaultCorp = dPayDefaultCorp ;
					}else
					{
						dActualDefaultCorp = dRemainValue;
						dRemainValue = 0.0 ;
					}
					if(dRemainValue > dPayCurrentCorp)
					{
						dRemainValue = dRemainValue - dPayCurrentCorp;
						dActualCurrentCorp = dPayCurrentCorp ;
					}else
					{
						// Current principal comes last. Only money left over after this reaches
						// the next installment.
						dActualCurrentCorp = dRemainValue;
						dRemainValue = 0.0 ;
					}
					
					// A new map for each installment. The waterfall variables are overwritten for
					// each installment before use.
					inputPara = new HashMap();
					
					// A new bill number is taken for every installment touched, not once per fund
					// record.
					iBillSequence = iBillSequence + 1;
					sBillNo = sBatchDate+ NumberTools.lPad(iBillSequence, 8,'0');
					sSerialNo = sTrans+sBillNo;
					// Loan-level values come from the balance object, not from fixed values as in
					// the deduction batches.
					inputPara = SetInputPara(inputPara, "LoanTerm",LoanBalanceUpdate.getLoanTerm());
					inputPara = SetInputPara(inputPara, "BusinessType", LoanBalanceUpdate.getBusinessType());
					// The Pay amounts are the installment's full scheduled values. The Actual
					// amounts are only this posting's waterfall share, not what was paid before.
					inputPara = SetInputPara(inputPara, "PayCurrentCorp",rsSql.getDouble("PayCurrentCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInte",rsSql.getDouble("PayInte"));
					inputPara = SetInputPara(inputPara, "ActualCurrentCorp",NumberTools.round(dActualCurrentCorp, 2), false);
					inputPara = SetInputPara(inputPara, "ActualInte",NumberTools.round(dActualInte, 2));
					inputPara = SetInputPara(inputPara, "PayDefaultCorp",rsSql.getDouble("PayDefaultCorp"), false);
					inputPara = SetInputPara(inputPara, "PayInnerInte",rsSql.getDouble("PayInnerInte"), false);
					inputPara = SetInputPara(inputPara, "ActualDefaultCorp",NumberTools.round(dActualDefaultCorp, 2), false);
					inputPara = SetInputPara(inputPara, "ActualInnerInte",NumberTools.round(dActualInnerInte, 2));
					inputPara = SetInputPara(inputPara, "PayOverdueCorp",rsSql.getDouble("PayOverdueCorp"), false);
					inputPara = SetInputPara(inputPara, "PayOutInte",rsSql.getDouble("PayOutInte"), false);
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp",NumberTools.round(dActualOverDueCorp, 2));
					inputPara = SetInputPara(inputPara, "ActualOutInte",NumberTools.round(dActualOutInte, 2));
					inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsSql.getDouble("PayInnerInteFine"), false);
					inputPara = SetInputPara(inputPara, "PayOutInteFine", rsSql.getDouble("PayOutInteFine"), false);
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine", NumberTools.round(dActualInnerInteFine, 2));
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", NumberTools.round(dActualOutInteFine, 2));
					// The org comes from the loan balance, not from the business_type lookup used
					// by the deduction batches.
					inputPara = SetInputPara(inputPara, "OrgID", LoanBalanceUpdate.getOrgID(), false);
					inputPara = SetInputPara(inputPara, "GracePeriod", LoanBalanceUpdate.getGracePeriod(), false);
					
					inputPara = SetInputPara(inputPara, "TransNo", sTrans, false);
					inputPara = SetInputPara(inputPara, "BillNo", sBillNo, false);
					inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo, false);
					inputPara = SetInputPara(inputPara, "BillType", "22", false);
					// AccountFlag is "0" here, while the deduction batches use "1".
					inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);
					inputPara = SetInputPara(inputPara, "AccDate", sPayDate, false);
					inputPara = SetInputPara(inputPara, "DeductType", "B", false);
					// ReturnChannel is fixed at "30". This method takes no channel argument.
					inputPara = SetInputPara(inputPara, "ReturnChannel", "30", false);
					inputPara = SetInputPara(inputPara, "PutOutNo", sPutOutNoDJ, false);
					inputPara = SetInputPara(inputPara, "STerm", rsSql.getInt("STerm"), false);
					// AheadNum comes from the installment, so early-repayment rows keep their own
					// number.
					inputPara = SetInputPara(inputPara, "AheadNum", rsSql.getInt("AheadNum"), false);
					inputPara = SetInputPara(inputPara, "PayDate", rsSql.getString("PayDate"), false);
					inputPara = SetInputPara(inputPara, "Currency", LoanBalanceUpdate.getCurrency(), false);
					// The three deduction accounts come from the loan balance columns joined into
					// the installment query.
					inputPara = SetInputPara(inputPara, "DeductAccNo", rsSql.getString("DeductAccNo"), false);
					inputPara = SetInputPara(inputPara, "DeductAccNo1", rsSql.getString("DeductAccNo1"), false);					
					inputPara = SetInputPara(inputPara, "DeductAccNo2", rsSql.getString("DeductAccNo2"), false);
					// The balance passed on is the normal balance plus the overdue balance.
					inputPara = SetInputPara(inputPara, "LoanBalance",LoanBalanceUpdate.getNormalBalance()+ LoanBalanceUpdate.getOverDueBalance(), false);
					// OverDueInte is the installment's PayOverDueCorpInte under an alias.
					inputPara = SetInputPara(inputPara, "OverDueInte",rsSql.getDouble("OverDueInte"), false);//罚息
					// Sub type and customer type come from the loan, so they can differ from the
					// fixed codes of the deduction batches.
					inputPara = SetInputPara(inputPara, "BusinessSubType", LoanBalanceUpdate.getBusinessSubType());
					inputPara = SetInputPara(inputPara, "CustomerType", LoanBalanceUpdate.getCustomerType());
					// "", null and "PAB" map to BankFlag "0", and "SDB" maps to "1". Any other
					// value leaves BankFlag unset in this map. The empty and null tests come
					// first, so equals is never called on null.
					if("".equals(LoanBalanceUpdate.getBankFlag())||LoanBalanceUpdate.getBankFlag()==null||"PAB".equals(LoanBalanceUpdate.getBankFlag()))
					{
						inputPara = SetInputPara(inputPara, "BankFlag", "0");
					}else if(LoanBalanceUpdate.getBankFlag().equals(	"SDB")){
						inputPara = SetInputPara(inputPara, "BankFlag", "1");
					}
					
					// The three Calc calls must see the waterfall amounts. The map is changed for
					// the ledger posting only after them.
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// The bill, the installment status and the loan balance are filled in this
					// order, all from the waterfall amounts.
					calcLoanPay.CalcBackBill(inputPara, billUpdate);
					calcLoanPay.CalcLoanBackStatus(inputPara, LoanBackStatusUpdate);
					calcLoanPay.CalcLoanBalance(inputPara, LoanBalanceUpdate);
					// 指定分录入账：利息记为逾期本金的负数，其余置0
					inputPara = SetInputPara(inputPara, "ActualOverdueCorp",NumberTools.round(dActualOverDueCorp, 2));
					inputPara = SetInputPara(inputPara, "ActualInte",NumberTools.round(0.0 - dActualOverDueCorp, 2));
					inputPara = SetInputPara(inputPara, "ActualInnerInteFine",0.0);
					inputPara = SetInputPara(inputPara, "ActualOutInteFine", 0.0);
					inputPara = SetInputPara(inputPara, "ActualOutInte",0.0);
					inputPara = SetInputPara(inputPara, "ActualInnerInte", 0.0);
					// The BackBill registered here was already filled by CalcBackBill from the map
					// before it was changed.
					LedgerDeal(ledgerDetail,ledgerGeneral, inputPara, register("BackBill", billUpdate).register("LoanBalance", null));
					
					// BackBill入账
					billUpdate.InsertBackBill();
					// LoanBackStatus入账
					LoanBackStatusUpdate.UpdateSql();
					
					//处理sBillNoArray,记录交易流水号
					sBillNoArray.add(sBillNo);
				}// end rsSql
				// Closed before the balance update. Installments left unread because the money ran
				// out are not visited.
				rsSql.close();
				
				// 更新借据余额
				LoanBalanceUpdate.UpdateLoanBalance();
				
				// 更新公积金已用金额
				pstmLBSql.setDouble(1, dPayAmtDJ - dRemainValue);
				// The fund record's own LoanNo, so only that record's useAmt changes.
				pstmLBSql.setString(2, rsSqlDJ.getString("LoanNo"));
				// Queued with the amount spent, which is available minus remainder. Example: 300
				// available with 40 left adds 260, and a loan with no unpaid installment adds 0.
				pstmLBSql.addBatch();
								
				iCount++;
				//每500笔做批提交
				if(iCount >= iBatchCount){
					// iCount counts fund records, so one flush can hold many more than 500 bills.
					iCount = 0;
					billUpdate.executeBatch();
					LoanBackStatusUpdate.executeBatch();
					LoanBalanceUpdate.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// The useAmt updates are sent in the same flush as the postings they pay for.
					pstmLBSql.executeBatch();
					// Runs on the bill numbers gathered since the last flush, before the commit.
					// Clearing the list afterwards keeps each bill in exactly one call. iCount
					// counts fund records, not installments.
					billInteUpdate.batchUpdateInteFine(sBillNoArray, conn);
					// This method commits by itself. Earlier groups stay committed if a later one
					// fails, because rollback undoes only what came after the last commit.
					conn.commit();
					sBillNoArray.clear();
				}
			}// end main while
			// Sends the records left after the last full group of 500 in the same order as a
			// regular flush.
			billUpdate.executeBatch();
			LoanBackStatusUpdate.executeBatch();
			LoanBalanceUpdate.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			pstmLBSql.executeBatch();
			// Covers the bill numbers gathered since the last flush. It is also called when the
			// list is empty.
			billInteUpdate.batchUpdateInteFine(sBillNoArray, conn);
			sBillNoArray.clear();
			// The final commit. After it, the catch block can no longer undo anything from this
			// run.
			conn.commit();
			
			// 释放资源
			billUpdate.close();
			// The helpers are closed before the result sets and statements they were opened
			// beside.
			billInteUpdate.close();
			LoanBackStatusUpdate.close();
			LoanBalanceUpdate.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rsSqlDJ.close();
			pstmLB.close();
			pstmtSqlDJ.close();
			pstmt.close();
			pstmLBSql.close();
			
		} catch (Exception e) {
			// 出现异常，回滚
			conn.rollback();
			throw e;
		}
	}
}
