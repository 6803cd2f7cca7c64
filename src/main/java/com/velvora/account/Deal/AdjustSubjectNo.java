/*
 * Moves a loan's balance from one ledger subject to another. AdjustSubjectNoAcc reads the first
 * Ledger_General row for the loan and old subject, renames that subject in Ledger_General, and
 * writes two Ledger_Detail rows. The first row books the general row's credit and debit balances
 * under the new subject, and the second reverses the same amounts under the old subject.
 * Everything runs in one transaction on the given connection: it is committed on success and
 * rolled back on any exception.
 */
package com.velvora.account.Deal;

import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.DateTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class AdjustSubjectNo {

	public static void AdjustSubjectNoAcc(String reversePutOutNo,String subjectNo,String adjustSubjectNo,String accDate,Connection conn) throws Exception{
		// Auto-commit is turned off so the general update and both detail inserts commit or roll
		// back together.
		conn.setAutoCommit(false);
				
		PreparedStatement ledgerDetailPs = null;
		PreparedStatement ledgerGeneralPs = null;
		PreparedStatement queryGeneralPs = null;
		ResultSet queryGeneralRs = null;
		try {
		ledgerDetailPs = conn.prepareStatement(" Insert Into Ledger_Detail(SerialNo,PutOutNo,BillNo,TransID,"+
				"SortID,OccurTime, OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) "+
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )");
		
		ledgerGeneralPs = conn.prepareStatement(
		"UPDATE ledger_general SET SubjectNo=? WHERE PutOutNo = ? And SubjectNo=?");
		
		queryGeneralPs = conn.prepareStatement("Select SubjectNo,OrgID,"+
				"Currency,CreditBalance,DebitBalance,AccountNo From Ledger_General Where PutOutNo=? And SubjectNo=? Order By PutOutNo");
		queryGeneralPs.setString(1, reversePutOutNo);
		queryGeneralPs.setString(2, subjectNo);
		queryGeneralRs = queryGeneralPs.executeQuery();
		
		// If no general row matches, nothing is written and no commit is issued. Only the first
		// row's balances are used even when several match, while the UPDATE below changes every
		// matching row.
		if (queryGeneralRs.next()){
			
			String orgID = queryGeneralRs.getString("OrgID");
			String currency = queryGeneralRs.getString("Currency");
			double creditBalance = queryGeneralRs.getDouble("CreditBalance");
			double debitBalance = queryGeneralRs.getDouble("DebitBalance");	
			String accountNo="1";
			String loanWay=LedgerSubjectConfig.getSubjectLoanWay(subjectNo);
			String handStatus;
			// Loan ways "D" or "C", in either case, give HandStatus "1", and every other value
			// gives "2". A null loan way throws, which triggers the rollback.
			if(loanWay.equalsIgnoreCase("D")||loanWay.equalsIgnoreCase("C")){
				handStatus="1";
			}else{
				handStatus="2";
			}	
			
			//--将总账中的原会计科目改为新科目
			ledgerGeneralPs.setString(1, adjustSubjectNo);
			ledgerGeneralPs.setString(2, reversePutOutNo);
			ledgerGeneralPs.setString(3, subjectNo);
			ledgerGeneralPs.addBatch();
			ledgerGeneralPs.executeBatch();
			
			//--新科目记入金额
			String accrualSerialNo1 = "TZ" + reversePutOutNo + subjectNo + "10";
			ledgerDetailPs.setString(1, accrualSerialNo1);
			ledgerDetailPs.setString(2, reversePutOutNo);
			// BillNo is the accounting date followed by the loan number. Both rows share TransID
			// "9999" and carry the current clock time.
			ledgerDetailPs.setString(3, accDate+reversePutOutNo);
			ledgerDetailPs.setString(4, "9999");
			ledgerDetailPs.setString(5, "10");
			ledgerDetailPs.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ledgerDetailPs.setString(7, accDate);
			ledgerDetailPs.setString(8, currency);
			ledgerDetailPs.setString(9, adjustSubjectNo);
			ledgerDetailPs.setDouble(10, creditBalance);
			ledgerDetailPs.setDouble(11, debitBalance);
			ledgerDetailPs.setString(12, handStatus);
			ledgerDetailPs.setString(13, orgID);
			ledgerDetailPs.addBatch();
			
			//--原科目冲回金额
			String accrualSerialNo2 = "TZ" + reversePutOutNo +subjectNo + "20";
			ledgerDetailPs.setString(1, accrualSerialNo2);
			ledgerDetailPs.setString(2, reversePutOutNo);
			ledgerDetailPs.setString(3, accDate+reversePutOutNo);
			ledgerDetailPs.setString(4, "9999");
			ledgerDetailPs.setString(5, "20");
			ledgerDetailPs.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ledgerDetailPs.setString(7, accDate);
			ledgerDetailPs.setString(8, currency);
			ledgerDetailPs.setString(9, subjectNo);
			// The balances are negated, so credit 500.00 and debit 0 become -500.0 and -0.0,
			// taking off the old subject exactly what the new subject received.
			ledgerDetailPs.setDouble(10, 0-creditBalance);
			ledgerDetailPs.setDouble(11, 0-debitBalance);
			ledgerDetailPs.setString(12, handStatus);
			ledgerDetailPs.setString(13, orgID);
			ledgerDetailPs.addBatch();

			//批量执行插入明细流水
			ledgerDetailPs.executeBatch();
			//提交事务
			conn.commit();
		}
		
		} catch (Exception e) {
			// Rolling back also undoes the subject rename, because it ran in the same uncommitted
			// transaction.
			conn.rollback();
			throw e;
		} finally {
			if (ledgerDetailPs != null) ledgerDetailPs.close();
			if (ledgerGeneralPs != null) ledgerGeneralPs.close();
			if (queryGeneralRs != null) queryGeneralRs.close();
			if (queryGeneralPs != null) queryGeneralPs.close();
			// Auto-commit is switched back on even after a failure, whatever it was before the
			// call.
			conn.setAutoCommit(true);
		}
	}
	
}
