/*
 * Creates starting ledger_general rows for newly configured subjects, which are level-3 subjects
 * in status 3 that have a TransEntry in the ledger subject config. For each loan in Loan_Balance
 * with status 0, 1, 4 or 5, it batches a zero-balance row for each such subject through
 * LedgerGeneral's merge statement. A row is added only when the loan has no row for that subject
 * and the entry's validity expression holds for the loan's parameters. Batches are flushed and
 * committed every 500 loans and again at the end. The subjects are then set to status 1 in a final
 * committed batch, so the caller's connection must allow explicit commits.
 */
package com.velvora.account.ledger;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.amarscript.Expression;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

public class InitSubjectInfo extends TransProvider {
	public static void InitSubjecNo(Connection conn) throws Exception{
		//Step 取配置的新增科目
		String sql = "";
		LedgerGeneral ledgerGeneral = null;
		int i = 0;
		HashMap<String,TransEntry> subjectInfoTempHashMap = new HashMap<String,TransEntry>();  //新增科目Map
		HashMap<String,SubjectInfo> subjectInfoHashMap = LedgerSubjectConfig.getSubjectInfoHashMap();
		for (Iterator<String> iterator = subjectInfoHashMap.keySet().iterator(); iterator.hasNext();) {
			SubjectInfo subjectInfo = subjectInfoHashMap.get(iterator.next());
			// Subjects that qualify by level and status but have no entry in the ledger subject
			// map are skipped and keep status 3.
			if(subjectInfo.getSubjectLevel().equals("3") &&  //三级科目且状态为3
			  subjectInfo.getStatus().equals("3")
			){
				  TransEntry transEntry = LedgerSubjectConfig.getLedgerSubjectHashMap().get(subjectInfo.getSubjectNo());
				  if(transEntry != null){
					  subjectInfoTempHashMap.put(subjectInfo.getSubjectNo(), transEntry);
				  }
			}
		}
		// With no qualifying subject, no statement is opened and nothing is committed.
		if(subjectInfoTempHashMap.size() > 0){
			//Step 新增科目的所有贷款对应插入科目余额表总帐
			ledgerGeneral = new LedgerGeneral();
			// InsertLedgerGeneral delegates to the merge call, so the merge statement must be
			// opened before any row is batched.
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn); //打开ledger_general
			PreparedStatement pstmtLedgerGeneralIsExist = conn.prepareStatement("Select * From ledger_general Where putoutno=? and subjectno=? ");
			PreparedStatement pstmtSubjectInfo = conn.prepareStatement("update subject_info set Status = '1' where subjectno=? ");
			ResultSet loanBalanceRs = null;
			PreparedStatement pstmtLoanBalance = null;
			sql = "Select * From Loan_Balance Where  LoanStatus in('0','1','4','5') ";  //分录生成条件
			pstmtLoanBalance = conn.prepareStatement(sql);
			loanBalanceRs = pstmtLoanBalance.executeQuery();
			HashMap inputParameter ;
			i = 0;
			while(loanBalanceRs.next()){
				inputParameter = new HashMap();
				//账务执行必要参数
				String putOutNo = loanBalanceRs.getString("PutOutNo");
				String currency = loanBalanceRs.getString("Currency");
				String businessType = loanBalanceRs.getString("BusinessType");
				String businessSubType = loanBalanceRs.getString("BusinessSubType");
				int loanTerm = loanBalanceRs.getInt("LoanTerm");
				String orgID = loanBalanceRs.getString("OrgID");
				// Six SetInputPara calls are chained, each one's returned map feeding the next, to
				// build the parameters the validity expression is evaluated against.
				inputParameter = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputParameter,"PutOutNo",putOutNo),"Currency",currency),"BusinessType",businessType),"BusinessSubType",businessSubType),"LoanTerm",loanTerm),"OrgID",orgID);
				// Counts loans, not inserted rows, so a batch can hold up to 500 times the number
				// of new subjects.
				i++;
				for (Iterator<String> iterator = subjectInfoTempHashMap.keySet().iterator(); iterator.hasNext();) {
					TransEntry transEntry = subjectInfoTempHashMap.get(iterator
							.next());
					pstmtLedgerGeneralIsExist.setString(1, putOutNo);
					pstmtLedgerGeneralIsExist.setString(2, transEntry.getSubjectNo());
					ResultSet ledgerGeneralIsExistRs = pstmtLedgerGeneralIsExist.executeQuery();
					// Only a missing loan/subject pair leads to an insert, so a rerun over loans
					// that already have the row adds nothing.
					if(!ledgerGeneralIsExistRs.next()){  //总账无数据 
						if(Expression.getExpressionValue(CreateLedger.getExpression(inputParameter,transEntry.getValidExpression()),null).booleanValue()){
							//插入总帐数据
							ledgerGeneral.setPutOutNo(getStringInputPara(inputParameter, "PutOutNo"));
							// The account number comes from the entry's team flag. SubjectName,
							// Direction, BankCodeNo and AccountSet are never set here and keep
							// their defaults on the shared object.
							ledgerGeneral.setAccountNo(transEntry.getTeamFlag());
							ledgerGeneral.setOrgID(getStringInputPara(inputParameter, "OrgID"));
							ledgerGeneral.setCurrency(getStringInputPara(inputParameter, "Currency"));
							// Both balances are zero, so the merge either inserts an empty row or
							// adds zero to a matching one.
							ledgerGeneral.setCreditBalance(0d);
							ledgerGeneral.setDebitBalance(0d);
							ledgerGeneral.setSubjectNo(transEntry.getSubjectNo());
							ledgerGeneral.InsertLedgerGeneral();
						}
					}
				}
				// With 1200 loans this flushes and commits after loan 500 and loan 1000, and the
				// final flush below carries the last 200.
				if(i == 500){
					i = 0;
					ledgerGeneral.executeBatch();
					conn.commit();
				}
			}
			// Needed for the loans after the last multiple of 500, whose rows are still only
			// batched.
			ledgerGeneral.executeBatch();
			conn.commit();
			//科目状态更新
			for (Iterator<String> iterator = subjectInfoTempHashMap.keySet().iterator(); iterator.hasNext();) {
				TransEntry transEntry = subjectInfoTempHashMap.get(iterator.next());
				pstmtSubjectInfo.setString(1, transEntry.getSubjectNo());
				pstmtSubjectInfo.addBatch();
			}
			pstmtSubjectInfo.executeBatch();
			conn.commit();
			loanBalanceRs.close();
			pstmtLedgerGeneralIsExist.close();
			pstmtLoanBalance.close();
			pstmtSubjectInfo.close();
		}
	}
	
}
