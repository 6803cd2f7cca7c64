/*
 * Nets ledger_general balances onto one side per row. Where credit is at least debit, credit
 * becomes credit minus debit and debit becomes zero; otherwise debit becomes debit minus credit
 * and credit becomes zero. Both methods walk the subject configuration map and act only on
 * subjects with level "3", status "1" and loan way "B" in any case. The static method updates
 * every row of those subjects and commits. The instance method narrows the update to one PutOutNo
 * and does not commit.
 */
package com.velvora.account.ledger;

import com.velvora.account.sysconfig.LedgerSubjectConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;

public class UpdateLedgerGeneral {
	//过账
	public static void BatchLedgerGeneral(Connection con) throws Exception{
		//主表的总账科目
	    String updateOverSql = "UPDATE /*+ PARALLEL(ledger_general, DEFAULT) */ ledger_general "+
	    				   "SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 WHERE SubjectNo=? And CreditBalance>=DebitBalance";
	    // Example: credit 500 with debit 200 matches the first statement and becomes 300 and 0.
	    // Credit 200 with debit 500 matches only this statement and becomes 0 and 300. The two
	    // WHERE conditions are disjoint, so each row is changed by at most one of them.
	    String updateDragSql = "UPDATE /*+ PARALLEL(ledger_general, DEFAULT) */ ledger_general "+
				   "SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance WHERE SubjectNo=? And CreditBalance<DebitBalance";
	    
		// Enables parallel DML for the session so the PARALLEL hints on the updates can take
		// effect. It is disabled again at the end, after the commit.
		PreparedStatement psOpen = con.prepareStatement("ALTER Session Enable Parallel Dml");
		psOpen.addBatch();
		psOpen.executeBatch();
		psOpen.close();
		
		PreparedStatement psOver = con.prepareStatement(updateOverSql);
	    PreparedStatement psDrag = con.prepareStatement(updateDragSql);
		
	    //客户贷款总科目
	    HashMap<?, ?> subjectInfoHashMap = LedgerSubjectConfig.getSubjectInfoHashMap();
	    // Keys are cast to String and values to SubjectInfo. A null level, status or loan way on a
	    // SubjectInfo would throw at the equals calls below.
	    Iterator<?> iterator = subjectInfoHashMap.keySet().iterator();
	    String subjectNo = "";
	    while(iterator.hasNext()){
	    	subjectNo = (String)iterator.next();
	    	SubjectInfo info = (SubjectInfo)subjectInfoHashMap.get(subjectNo);
	    	// For each matching subject, both statements run as one-item batches, the credit-side
	    	// statement first.
	    	if(info.getSubjectLevel().equals("3") && info.getStatus().equals("1") && info.getLoanWay().equalsIgnoreCase("B")){
	    		psOver.setString(1, info.getSubjectNo());
	    		psOver.addBatch();
	    		psOver.executeBatch();
	    		
	    		psDrag.setString(1, info.getSubjectNo());
	    		psDrag.addBatch();
	    		psDrag.executeBatch();
	    	}
	    }
			
		// A single commit follows the loop, so it covers the updates made for all matching
		// subjects.
		con.commit();
		
		psOver.close();
		psDrag.close();
		PreparedStatement psClose = con.prepareStatement("ALTER Session Disable Parallel Dml");
		psClose.addBatch();
		psClose.executeBatch();
		psClose.close();
	}
	//过账
	public void HandLedgerGeneral(String putoutNo,Connection con) throws Exception{
	    // Same netting as the batch method but limited to one PutOutNo. The conditions are written
	    // as CreditBalance-DebitBalance>=0 and <0, which split rows exactly as the batch method's
	    // comparisons do.
	    String updateOverSql = "UPDATE ledger_general SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 "
	    					 + "WHERE PutOutNo=? And SubjectNo=? And CreditBalance-DebitBalance>=0";
	    String updateDragSql = "UPDATE ledger_general SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance "
	    					 + "WHERE PutOutNo=? And SubjectNo=? And CreditBalance-DebitBalance<0";
 
	    PreparedStatement psOver = con.prepareStatement(updateOverSql);
	    PreparedStatement psDrag = con.prepareStatement(updateDragSql);
		
	    //客户贷款总科目
	    HashMap<?, ?> subjectInfoHashMap = LedgerSubjectConfig.getSubjectInfoHashMap();
	    Iterator<?> iterator = subjectInfoHashMap.keySet().iterator();
	    String subjectNo = "";
	    while(iterator.hasNext()){
	    	subjectNo = (String)iterator.next();
	    	SubjectInfo info = (SubjectInfo)subjectInfoHashMap.get(subjectNo);
	    	// In both statements, parameter 1 is the putout number and parameter 2 is the subject
	    	// number.
	    	if(info.getSubjectLevel().equals("3") && info.getStatus().equals("1") && info.getLoanWay().equalsIgnoreCase("B")){
	    		psOver.setString(1, putoutNo);
	    		psOver.setString(2, info.getSubjectNo());
	    		psOver.addBatch();
	    		psOver.executeBatch();
	    		
	    		psDrag.setString(1,putoutNo);
	    		psDrag.setString(2, info.getSubjectNo());
	    		psDrag.addBatch();
	    		psDrag.executeBatch();
	    	}
	    }
			

		
		// Neither a commit nor a session change happens here, so the updates stay in whatever
		// transaction the passed connection holds.
		psOver.close();
		psDrag.close();
	}

}
