/*
 * Moves loan ledger balances from a source organization to a destination organization over one
 * JDBC connection. For each ledger_general row with a nonzero credit or debit balance, it inserts
 * a pair of offsetting ledger_detail entries: one reverses the balance under the source org and
 * one re-books it under the destination. Both entries share one generated serial and end in "01"
 * and "02". dealOrg works on a whole organization and must run before updateOrg, because updateOrg
 * reassigns orgid in ledger_general and dealOrg finds its rows by the source orgid. dealContract
 * and dealContractOff do the same for one contract's loans and also move orgid in loan_balance or
 * loan_balance_off. No method commits; on any exception each rolls back the connection and
 * rethrows.
 */
package com.velvora.account.Deal;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** 
	Description:  用于处理清分
*/ 

public class DealOrg 
{	
	/**
	 * Counts dealOrg result rows since the last batch flush. It is an instance field that is not
	 * reset after the final flush, so a later dealOrg call on the same object starts from the
	 * leftover count and reaches the first 500-row flush sooner.
	 */
	private int count 	 = 0;
	/**
	 * Sequence for createSerialNo. It keeps rising across calls and methods on the same instance
	 * and is never reset.
	 */
	private int iSerialNo = 0;	
	/**
	 * Sequence for createSerial, separate from iSerialNo and shared by dealContract and
	 * dealContractOff on the same instance.
	 */
	private int iCount    = 0;
		
	/**
	 * Each of the four inserts is an INSERT ... SELECT, so the amount written is read from
	 * ledger_general when the batch executes, not taken from the values in the loop. Parameters
	 * are always: 1 date, 2 org, 3 serial, 4 loan number, 5 subject. Statements 1 and 4 use the
	 * source org, and 2 and 3 use the destination org.
	 */
	public void dealOrg(String sSrcOrgID,String sDstOrgID,String sOccurDate,
			Connection connection)  throws Exception /* 处理机构合并 */
	{
		//处理机构合并：
	    //① 将新机构的明细数据写入ledger_detail。
		
		//① 将新机构的明细数据写入ledger_detail。
		//源机构冲借
		PreparedStatement pstm1 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0,creditbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构贷借
		PreparedStatement pstm2 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, creditbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构冲借
		PreparedStatement pstm3 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0, debitbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//源机构贷借
		PreparedStatement pstm4 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, debitbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");

		//查询机构余额
		PreparedStatement pstm=connection.prepareStatement("select putoutno,creditbalance,debitbalance,subjectno From ledger_general where orgid=?"	+" and (creditbalance<>0 or debitbalance<>0) "	);	
		// Only rows where at least one balance is nonzero come back, so zero-balance rows get no
		// detail entries.
		pstm.setString(1,sSrcOrgID);
		ResultSet rs=pstm.executeQuery();
			
		try 
		{
			while(rs.next()) 
			{
				// Prints once per balance row, not once per merge.
				System.out.println("正在处理机构合并：从"+sSrcOrgID+"合并至"+sDstOrgID);
				String PutoutNo=rs.getString("putoutno");
				//处理贷方余额
				double dCreditBalance=rs.getDouble("creditbalance");
				//处理借方余额
				double dDebitBalance=rs.getDouble("debitbalance");
				//科目代码
				String SubjectNo=rs.getString("subjectno");
				//循环插入
				if(dCreditBalance!=0)
				{
					// One serial covers the credit pair. Example: creditbalance 300 writes a
					// source row with debitamt 300 (serial+"01") and a destination row with
					// creditamt 300 (serial+"02"), so the net amount for the destination equals
					// the old source credit.
					String serialNo =createSerialNo(sOccurDate,sSrcOrgID);
					//源机构冲借
					pstm1.setString(1,sOccurDate);
					pstm1.setString(2,sSrcOrgID);
					pstm1.setString(3,serialNo+"01");
					pstm1.setString(4,PutoutNo);
					pstm1.setString(5,SubjectNo);
					pstm1.addBatch();
					//新机构贷借
					pstm2.setString(1,sOccurDate);
					pstm2.setString(2,sDstOrgID);
					pstm2.setString(3,serialNo+"02");
					pstm2.setString(4,PutoutNo);
					pstm2.setString(5,SubjectNo);
					pstm2.addBatch();
					
				}
				// Mirror of the credit case: the destination gets debitamt = debitbalance ("01")
				// and the source gets creditamt = debitbalance ("02"). A row with both balances
				// nonzero gets two pairs.
				if(dDebitBalance!=0)
				{
					// Draws a fresh serial, so a row with both balances nonzero uses two
					// consecutive sequence numbers.
					String serialNo =createSerialNo(sOccurDate,sSrcOrgID);
					//新机构冲借
					pstm3.setString(1,sOccurDate);
					pstm3.setString(2,sDstOrgID);
					pstm3.setString(3,serialNo+"01");
					pstm3.setString(4,PutoutNo);
					pstm3.setString(5,SubjectNo);
					pstm3.addBatch();
					//源机构贷借
					pstm4.setString(1,sOccurDate);
					pstm4.setString(2,sSrcOrgID);
					pstm4.setString(3,serialNo+"02");
					pstm4.setString(4,PutoutNo);
					pstm4.setString(5,SubjectNo);
					pstm4.addBatch();
					
				}
				// Counts result rows, not batched statements, so a 500-row flush can hold up to
				// 500 entries in each of the four batches.
				count++;
				if(count>=500) //每执行500次进行整理
				{   
					// Flushes all four batches together, so the pairs written so far reach the
					// database as complete pairs.
					pstm1.executeBatch();
					pstm2.executeBatch();
					pstm3.executeBatch();
					pstm4.executeBatch();	
					count =0;
				}																		
			}//结束当前一次约据
			System.out.println("处理完毕机构合并：从"+sSrcOrgID+"合并至"+sDstOrgID);
			// Sends whatever is left after the loop; a batch with nothing added executes nothing.
			pstm1.executeBatch();	  
			pstm2.executeBatch();					
			pstm3.executeBatch();								
			pstm4.executeBatch();	
			
			if(pstm1!=null) pstm1.close();
			if(pstm2!=null) pstm2.close();
			if(pstm3!=null) pstm3.close();
			if(pstm4!=null) pstm4.close();
			if(pstm!=null) pstm.close();
			if(rs!=null) rs.close();
		}catch(Exception e)
		{
	    	// Rolls back the shared connection, undoing whatever this transaction has written,
	    	// then rethrows so the caller sees the original exception.
	    	connection.rollback();
			throw e;
		}	
	}	
	
	/**
	 * Reassigns every ledger_general row of the source org in one statement. If it runs before
	 * dealOrg, dealOrg's orgid query finds no rows and writes no detail entries.
	 */
	public void updateOrg(String sSrcOrgID,String sDstOrgID,
			Connection connection)  throws Exception /* 处理机构合并 */
	{
//      更新ledger_general中机构ID 为新机构ID
		//统一处理贷款机构
		PreparedStatement pstm1 = connection.prepareStatement("update ledger_general set orgid=?"+
		" where orgid=?"+
		" ");
		pstm1.setString(1,sDstOrgID);
		pstm1.setString(2,sSrcOrgID);
		try 
		{
			// On success the statement is closed here; the connection stays open for the caller.
			pstm1.execute();
			if(pstm1!=null) pstm1.close();
		}catch(Exception e)
		{
	    	connection.rollback();
			throw e;
		}
	}
	
	/**
	 * For each loan under the contract in loan_balance that is still at the source org, this
	 * writes the same offsetting pairs as dealOrg. It then moves the loan's ledger_general and
	 * loan_balance rows to the destination org. Batches are executed per balance row, with no
	 * 500-row threshold.
	 */
	public void dealContract(String sSrcOrgID,String sDstOrgID,String sContractNo,String sOccurDate,
			Connection connection)  throws Exception /* 处理合同下借据的机构合并 */
	{
		
		//处理机构合并：
	    //① 将新机构的明细数据写入ledger_detail。
	    //② 更新loan_balance中机构ID 为新机构ID
		//④ 更新ledger_general中机构ID 为新机构ID
		
		//① 将新机构的明细数据写入ledger_detail。
		//源机构冲借
		PreparedStatement pstm1 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0,creditbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构贷借
		PreparedStatement pstm2 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, creditbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构冲借
		PreparedStatement pstm3 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0, debitbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//源机构贷借
		PreparedStatement pstm4 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, debitbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		//更新loan_balance中机构ID 为新机构ID
		PreparedStatement pstm5 = connection.prepareStatement
		  ("update loan_balance set orgid=?"+
		   " where putoutno=?");
		//更新ledger_general中机构ID 为新机构ID
		PreparedStatement pstm6 = connection.prepareStatement
		  ("update ledger_general set orgid=?"+
		   " where putoutno=?");
		
		//查询合同在源机构下的所有借据
		PreparedStatement pstm7=connection.prepareStatement("select putoutno from loan_balance where contractserialno=? and orgid=? ");	
		pstm7.setString(1,sContractNo);
		pstm7.setString(2,sSrcOrgID);
		// Lists the contract's loans that are still recorded under the source org; loans already
		// moved are skipped.
		ResultSet rs=pstm7.executeQuery();
			
		try 
		{
			while(rs.next()) 
			{
				String PutoutNo=rs.getString("putoutno");
				System.out.println("正在处理借据信息为："+PutoutNo);
			//查询借据余额
				PreparedStatement pstm=connection.prepareStatement("select putoutno,creditbalance,debitbalance,subjectno From ledger_general where putoutno=?"+
					" and (creditbalance<>0 or debitbalance<>0) "	);	
				pstm.setString(1,PutoutNo);
				ResultSet rs2=pstm.executeQuery();
				while(rs2.next()) 
				{	//处理贷方余额
					double dCreditBalance=rs2.getDouble("creditbalance");
					//处理借方余额
					double dDebitBalance=rs2.getDouble("debitbalance");
					//科目代码
					String SubjectNo=rs2.getString("subjectno");
					//循环插入
					if(dCreditBalance!=0)
					{
						// The serial is built from the loan number instead of the org, using the
						// iCount sequence.
						String serialNo =createSerial(sOccurDate,PutoutNo);
						//源机构冲借
						pstm1.setString(1,sOccurDate);
						pstm1.setString(2,sSrcOrgID);
						pstm1.setString(3,serialNo+"01");
						pstm1.setString(4,PutoutNo);
						pstm1.setString(5,SubjectNo);
						pstm1.addBatch();
						//新机构贷借
						pstm2.setString(1,sOccurDate);
						pstm2.setString(2,sDstOrgID);
						pstm2.setString(3,serialNo+"02");
						pstm2.setString(4,PutoutNo);
						pstm2.setString(5,SubjectNo);
						pstm2.addBatch();
					}
					if(dDebitBalance!=0)
					{
						String serialNo =createSerial(sOccurDate,PutoutNo);
						//新机构冲借
						pstm3.setString(1,sOccurDate);
						pstm3.setString(2,sDstOrgID);
						pstm3.setString(3,serialNo+"01");
						pstm3.setString(4,PutoutNo);
						pstm3.setString(5,SubjectNo);
						pstm3.addBatch();
						//源机构贷借
						pstm4.setString(1,sOccurDate);
						pstm4.setString(2,sSrcOrgID);
						pstm4.setString(3,serialNo+"02");
						pstm4.setString(4,PutoutNo);
						pstm4.setString(5,SubjectNo);
						pstm4.addBatch();
					}
					// Executes right away, so each batch holds at most one entry. The inserts then
					// read balances before pstm6 rewrites orgid; their WHERE uses only loan and
					// subject, so later subject rows of the same loan still match after the
					// update.
					pstm1.executeBatch();
					pstm2.executeBatch();
					pstm3.executeBatch();
					pstm4.executeBatch();
					// Updates every ledger_general row of the loan, not only the current subject.
					// Repeating it for later subject rows sets the same value again.
					pstm6.setString(1,sDstOrgID);
					pstm6.setString(2,PutoutNo);
					pstm6.addBatch();			
					pstm6.executeBatch();	
								
												
				}//正在处理原机构的清分记录和轧账表并更新机构
				// Runs even when the loan had no nonzero balance rows. In that case loan_balance
				// moves to the destination while ledger_general keeps the source orgid.
				pstm5.setString(1,sDstOrgID);
				pstm5.setString(2,PutoutNo);
				pstm5.addBatch();
				pstm5.executeBatch();
				// The per-loan query and its result set are closed here; the outer statements stay
				// open until all loans are done.
				if(pstm!=null) pstm.close();
				if(rs2!=null) rs2.close();
			}//结束当前一次约据	
			if(pstm1!=null) pstm1.close();
			if(pstm2!=null) pstm2.close();
			if(pstm3!=null) pstm3.close();
			if(pstm4!=null) pstm4.close();
			if(pstm5!=null) pstm5.close();
			if(pstm6!=null) pstm6.close();
			if(rs!=null) rs.close();
			if(pstm7!=null) pstm7.close();
		}catch(Exception e)
		{
	    	connection.rollback();
			throw e;
		}	
	}
	
		/**
		 * Same steps as dealContract, but the loans come from loan_balance_off and that table's
		 * orgid is updated. The detail entries and ledger_general updates are identical.
		 */
		public void dealContractOff(String sSrcOrgID,String sDstOrgID,String sContractNo,String sOccurDate,
			Connection connection)  throws Exception /* 处理合同下表外借据的机构合并 */
	{
		
		//处理机构合并：
	    //① 将新机构的明细数据写入ledger_detail。
	    //② 更新loan_balance_off中机构ID 为新机构ID
		//④ 更新ledger_general中机构ID 为新机构ID
		
		//① 将新机构的明细数据写入ledger_detail。
		//源机构冲借
		PreparedStatement pstm1 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0,creditbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构贷借
		PreparedStatement pstm2 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, creditbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//新机构冲借
		PreparedStatement pstm3 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'D', '14:50:00',  ?, lg.currency, subjectno, 0, debitbalance,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		
		//源机构贷借
		PreparedStatement pstm4 = connection.prepareStatement
		  ("insert into ledger_detail"+ 
		   " (putoutno, billno, transid, sortid, occurtime,  occurdate, currency, subjectno, creditamt, debitamt, handstatus, orgid, serialno) "+ 
		   " select lg.putoutno, '', '9999', 'C', '14:50:00',  ?, lg.currency, subjectno, debitbalance, 0,"+
		   " '1', ?, ? from ledger_general lg "+
		   " where lg.putoutno = ? and lg.subjectno = ? ");
		//更新loan_balance_off中机构ID 为新机构ID
		PreparedStatement pstm5 = connection.prepareStatement
		  ("update loan_balance_off set orgid=?"+
		   " where putoutno=?");
		//更新ledger_general中机构ID 为新机构ID
		PreparedStatement pstm6 = connection.prepareStatement
		  ("update ledger_general set orgid=?"+
		   " where putoutno=?");
		
		//查询合同在源机构下的所有借据
		PreparedStatement pstm7=connection.prepareStatement("select putoutno from loan_balance_off where contractserialno=? and orgid=? ");	
		pstm7.setString(1,sContractNo);
		pstm7.setString(2,sSrcOrgID);
		// Selects off-balance loans of the contract still at the source org.
		ResultSet rs=pstm7.executeQuery();
			
		try 
		{
			while(rs.next()) 
			{
				String PutoutNo=rs.getString("putoutno");
				System.out.println("正在处理借据信息为："+PutoutNo);
			//查询借据余额
				PreparedStatement pstm=connection.prepareStatement("select putoutno,creditbalance,debitbalance,subjectno From ledger_general where putoutno=?"+
					" and (creditbalance<>0 or debitbalance<>0) "	);	
				pstm.setString(1,PutoutNo);
				ResultSet rs2=pstm.executeQuery();
				// Each nonzero balance row of the loan yields up to two entry pairs, executed at
				// once.
				while(rs2.next()) 
				{	//处理贷方余额
					double dCreditBalance=rs2.getDouble("creditbalance");
					//处理借方余额
					double dDebitBalance=rs2.getDouble("debitbalance");
					//科目代码
					String SubjectNo=rs2.getString("subjectno");
					//循环插入
					if(dCreditBalance!=0)
					{
						// Uses the same iCount sequence as dealContract, so serials from both
						// methods on one instance never repeat the counter value.
						String serialNo =createSerial(sOccurDate,PutoutNo);
						//源机构冲借
						pstm1.setString(1,sOccurDate);
						pstm1.setString(2,sSrcOrgID);
						pstm1.setString(3,serialNo+"01");
						pstm1.setString(4,PutoutNo);
						pstm1.setString(5,SubjectNo);
						pstm1.addBatch();
						//新机构贷借
						pstm2.setString(1,sOccurDate);
						pstm2.setString(2,sDstOrgID);
						pstm2.setString(3,serialNo+"02");
						pstm2.setString(4,PutoutNo);
						pstm2.setString(5,SubjectNo);
						pstm2.addBatch();
					}
					if(dDebitBalance!=0)
					{
						String serialNo =createSerial(sOccurDate,PutoutNo);
						//新机构冲借
						pstm3.setString(1,sOccurDate);
						pstm3.setString(2,sDstOrgID);
						pstm3.setString(3,serialNo+"01");
						pstm3.setString(4,PutoutNo);
						pstm3.setString(5,SubjectNo);
						pstm3.addBatch();
						//源机构贷借
						pstm4.setString(1,sOccurDate);
						pstm4.setString(2,sSrcOrgID);
						pstm4.setString(3,serialNo+"02");
						pstm4.setString(4,PutoutNo);
						pstm4.setString(5,SubjectNo);
						pstm4.addBatch();
					}
					pstm1.executeBatch();
					pstm2.executeBatch();
					pstm3.executeBatch();
					pstm4.executeBatch();
					pstm6.setString(1,sDstOrgID);
					pstm6.setString(2,PutoutNo);
					pstm6.addBatch();			
					// Moves all ledger_general rows of this loan to the destination after its
					// entries for the current subject are written.
					pstm6.executeBatch();	
								
												
				}//正在处理原机构的清分记录和轧账表并更新机构
				// Moves the off-balance loan record to the destination after its balance rows are
				// processed, including when none were found.
				pstm5.setString(1,sDstOrgID);
				pstm5.setString(2,PutoutNo);
				pstm5.addBatch();
				pstm5.executeBatch();
				if(pstm!=null) pstm.close();
				if(rs2!=null) rs2.close();
			}//结束当前一次约据	
			if(pstm1!=null) pstm1.close();
			if(pstm2!=null) pstm2.close();
			if(pstm3!=null) pstm3.close();
			if(pstm4!=null) pstm4.close();
			if(pstm5!=null) pstm5.close();
			if(pstm6!=null) pstm6.close();
			if(rs!=null) rs.close();
			if(pstm7!=null) pstm7.close();
		}catch(Exception e)
		{
	    	// Same rollback-and-rethrow as the other methods.
	    	connection.rollback();
			throw e;
		}	
	}
	/**
	 * Builds "JGHB" + org ID + DateTools form of the date + the counter left-padded with '0' to 8
	 * places. Example: on the seventh call the tail is "00000007". dealOrg appends "01" or "02" to
	 * the result.
	 */
	public String createSerialNo(String sOccurDate,String sOrgID) throws Exception  {
	        iSerialNo++;
	        // The exact format depends on DateTools.getStringDate; the serial only embeds it.
	        String sBackDate = DateTools.getStringDate(sOccurDate);	        
	        String sBackNo = "JGHB"+sOrgID+sBackDate + NumberTools.lPad(iSerialNo, 8, '0'); 
	        return sBackNo;
	}
	
	/**
	 * Builds "LB" + loan number + characters 4 to 7 of the DateTools date string + the 8-place
	 * zero-padded counter. Example: the twelfth call ends in "00000012".
	 */
	public String createSerial(String sOccurDate,String sPutNo) throws Exception  {
        iCount++;
        String sBackDate = DateTools.getStringDate(sOccurDate);	        
        // substring(4, 8) needs a date string of at least 8 characters; a shorter one throws
        // StringIndexOutOfBoundsException, which the calling method turns into a rollback.
        String sBackNo = "LB"+sPutNo+sBackDate.substring(4, 8) + NumberTools.lPad(iCount, 8, '0'); 
        return sBackNo;
}
}
