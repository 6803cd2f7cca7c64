/*
 * Closes profit-and-loss balances at year end by moving them to subject 4990102 in ledger_general
 * and ledger_detail. AnnualCheckAccount acts only when the occur date's month/day is 12/31. It
 * first calls init, which gives each putout and currency a zero-balance "AA" row under 4990102. It
 * then reads each general row whose subject has subtype '5' and a nonzero balance, and batches a
 * reversing detail entry on that subject, a matching entry on 4990102 and balance updates on both
 * general rows. Batches are committed in chunks, so the connection must have auto-commit off, as
 * JDBC commit requires.
 */
package com.velvora.account.ledger;

import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * 年末损益结平类：
 * 	将所有(且余额不为0)的损益类科目的余额结转到本年利润账户（4990102），
 *  使损益类科目结转后无余额，且在反映全年经营情况的本年利润科目上得到体现
 */
public class AnnualCheck {
	/**
	 * 年末结转损益类科目（仅在发生日期为12/31时执行）
	 * @param OccurDate 发生日期(yyyy/MM/dd)
	 * @param year 年份
	 * @param conn
	 * @throws Exception
	 */
	public void AnnualCheckAccount(String OccurDate,String year,Connection conn) throws Exception
	{
		// Receives every closed balance, and is also the subject under which init creates the "AA"
		// rows.
		String leastProfitAccount="4990102";
		int counts = 0;
		// OccurDate must have at least ten characters in yyyy/MM/dd form, so characters 5 to 9 are
		// "MM/dd". Any other day returns without touching the database.
		if(OccurDate.substring(5,10).equals("12/31"))
		{
			//将所有科目下在General账户表中没有的新"Putout,Account"关系新纪录插入到General表中 
			init(leastProfitAccount,conn);
			
			PreparedStatement psInsertDetail,psUpdateGeneral,psUpdateGeneral2,psQuery;
			StringBuffer sbSql = new StringBuffer();
			String transID = "B1";
			String serialNo="";
			
			sbSql.append(" Insert Into Ledger_Detail(SerialNo,PutOutNo,BillNo,TransID,SortID,OccurTime," )
			.append(" OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) " )
			.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )");

			psInsertDetail = conn.prepareStatement(sbSql.toString());
			
			psUpdateGeneral = conn.prepareStatement("UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo = ?");
			psUpdateGeneral2 = conn.prepareStatement("UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE PutOutNo = ? And AccountNo=? And Currency=? ");
			
			// Only general rows of subtype '5' subjects with a nonzero credit or debit balance are
			// closed.
			psQuery = conn.prepareStatement(" Select lg.* From ledger_general lg,subject_info si "
											+" Where  lg.subjectno = si.subjectno and si.subtype = '5' and (lg.CreditBalance<>0 Or lg.DebitBalance<>0)");    
			ResultSet rs = psQuery.executeQuery();
            while(rs.next())
            {
            	String serialNo2   = rs.getString("SerialNo"); 
            	String putoutNo = rs.getString("PutOutNo");
            	String orgId = rs.getString("orgID");
            	String subjectNo = rs.getString("subjectno");
            	String currency  = rs.getString("currency");
            	double creditBalance = rs.getDouble("creditBalance");
            	double debitBalance = rs.getDouble("debitBalance");
            	rs.getString("AccountNo");
            	
            	// BillNo is "B1", the last two digits of year, then the general row's SerialNo.
            	// For example, year digits "25" and SerialNo "7781" give "B1257781", and the two
            	// detail rows get "B125778110" and "B125778120".
            	serialNo = transID + year.substring(2,4) + serialNo2;
            	// 结转损益类科目
            	psInsertDetail.setString(1, serialNo+"10");
            	psInsertDetail.setString(2, putoutNo);
            	psInsertDetail.setString(3, serialNo);
            	psInsertDetail.setString(4, transID);
            	psInsertDetail.setString(5, "10");
            	// Read from the clock as each row is bound, so rows of one run can carry different
            	// times.
            	psInsertDetail.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
            	psInsertDetail.setString(7, OccurDate);
            	psInsertDetail.setString(8, currency);
            	psInsertDetail.setString(9, subjectNo);
            	psInsertDetail.setDouble(10, debitBalance);
            	psInsertDetail.setDouble(11,creditBalance);
            	psInsertDetail.setString(12,"1");
            	psInsertDetail.setString(13,orgId);
            	psInsertDetail.addBatch();
            	//更新General表中借贷金额
            	String loanWay = LedgerSubjectConfig.getSubjectLoanWay(subjectNo);
            	if(loanWay.equalsIgnoreCase("D"))
            	{
            		psUpdateGeneral.setDouble(1, 0);
                	psUpdateGeneral.setDouble(2, NumberTools.round(creditBalance-debitBalance,2));
            	}
            	else if(loanWay.equalsIgnoreCase("C"))
            	{
            		psUpdateGeneral.setDouble(1, NumberTools.round(debitBalance-creditBalance,2));
                	psUpdateGeneral.setDouble(2, 0);
            	}
            	else
            	{
            		psUpdateGeneral.setDouble(1, debitBalance); 
                	psUpdateGeneral.setDouble(2, creditBalance);
            	}
            	
            	// Targets exactly the general row that was read, by its own SerialNo.
            	psUpdateGeneral.setString(3,serialNo2);
            	psUpdateGeneral.addBatch();  
            	
            	// 结转到本年利润账户
            	psInsertDetail.setString(1, serialNo+"20");
            	psInsertDetail.setString(2, putoutNo);
            	psInsertDetail.setString(3, serialNo);
            	psInsertDetail.setString(4, transID);
            	psInsertDetail.setString(5, "20");
            	psInsertDetail.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
            	psInsertDetail.setString(7, OccurDate);
            	psInsertDetail.setString(8, currency);
            	psInsertDetail.setString(9, leastProfitAccount);
            	psInsertDetail.setDouble(10, creditBalance);
            	psInsertDetail.setDouble(11, debitBalance);
            	psInsertDetail.setString(12,"1");
            	psInsertDetail.setString(13,orgId);
            	psInsertDetail.addBatch();
            	// 更新General表中借贷金额
            	loanWay = LedgerSubjectConfig.getSubjectLoanWay(leastProfitAccount);
            	if(loanWay.equalsIgnoreCase("D"))
            	{
            		psUpdateGeneral2.setDouble(1, 0);
            		psUpdateGeneral2.setDouble(2, NumberTools.round(debitBalance-creditBalance,2)); 
                }
            	else if(loanWay.equalsIgnoreCase("C"))
            	{
            		psUpdateGeneral2.setDouble(1, NumberTools.round(creditBalance-debitBalance,2));
            		psUpdateGeneral2.setDouble(2,0);
            	}
            	else
            	{
            		psUpdateGeneral2.setDouble(1, creditBalance);
            		psUpdateGeneral2.setDouble(2, debitBalance); 
            	}
            	// Matches by putout, the fixed "AA" account and currency, not by SerialNo, since
            	// the row was made by init.
            	psUpdateGeneral2.setString(3, putoutNo);
            	psUpdateGeneral2.setString(4, "AA");
            	psUpdateGeneral2.setString(5, currency);
            	psUpdateGeneral2.addBatch();
            
            	// Every 500 source rows, all three batches run in order, insert then both updates,
            	// and the work is committed.
            	if(++counts == 500)
            	{
            		counts = 0;
            		psInsertDetail.executeBatch();
            		psUpdateGeneral.executeBatch();
            		psUpdateGeneral2.executeBatch();
            		conn.commit();
            	}
            }
            
            // Flushes the rows left after the last full chunk of 500. An empty batch runs nothing.
            psInsertDetail.executeBatch();
    		psUpdateGeneral.executeBatch();
    		psUpdateGeneral2.executeBatch();
    		conn.commit();
            
            rs.close();
            psInsertDetail.close();
            psUpdateGeneral.close();
            psUpdateGeneral2.close();
            psQuery.close();
		}
		else
			return;
	}
	/**
	 * 将所有科目下在General账户表中没有的新"Putout,Account(AA)"关系新纪录插入到General表中
	 * @param subjectNo
	 * @param conn
	 * @throws Exception
	 */
	public void init(String subjectNo,Connection conn) throws Exception{
		PreparedStatement psInsertGeneral,psQuery;

		psInsertGeneral = conn.prepareStatement(" Insert Into Ledger_General(PutOutNo,AccountNo,SubjectNo,Currency,"
        				+"CreditBalance,DebitBalance,OrgID,SerialNo) VALUES(?,?,?,?,?,?,?,?)");
		
		// Returns one row per distinct PutOutNo, Currency and OrgID that has no row for subjectNo
		// yet. A putout with two currencies therefore gets two new rows, and each is updated
		// later with the amounts of its own currency.
		psQuery = conn.prepareStatement("Select distinct PutOutNo,Currency,OrgID From ledger_general lg "
						+" Where not exists (select putoutno from ledger_general where lg.putoutno=putoutno and subjectno = ?)");
		 
		// Putouts that already have a row for this subject are skipped, so running init again adds
		// no duplicates.
		psQuery.setString(1,subjectNo);
		int counts=0;
		ResultSet rs = psQuery.executeQuery();
		while(rs.next()){   
			String putoutNo = rs.getString("PutOutNo");
			String orgId   = rs.getString("OrgID");
			String currency  = rs.getString("Currency");
			
			
			// New rows start with zero balances under account "AA" and take OrgID from the source
			// row.
			psInsertGeneral.setString(1,putoutNo);
			psInsertGeneral.setString(2,"AA");
			psInsertGeneral.setString(3,subjectNo);
			psInsertGeneral.setString(4,currency);
			psInsertGeneral.setDouble(5, 0);
			psInsertGeneral.setDouble(6, 0);
			psInsertGeneral.setString(7,orgId);
			// Makes one sequence call per row, so a large run costs as many extra round trips as
			// rows.
			psInsertGeneral.setString(8,getAccountNo(conn));
			psInsertGeneral.addBatch();
			
			// Commits every 2000 inserts, so a failure midway leaves the earlier chunks stored.
			if(++counts == 2000){
				counts = 0;
				psInsertGeneral.executeBatch();
				conn.commit();
            }
		}
		// Stores the remainder before AnnualCheckAccount starts its query.
		psInsertGeneral.executeBatch();
		conn.commit();
		rs.close();
		psInsertGeneral.close();
		psQuery.close();
	}
	public static void main(String[] args) {
		try{
			Object a=null;
			Connection conn=ConnectionManager.getConnection("jdbc:oracle:thin:@10.25.17.102:1521:pams", "oracle.jdbc.driver.OracleDriver", "pams_batch", "PASSWORD_PLACEHOLDER");
			SystemConfig.loadSystemConfig(true, conn);
			AnnualCheck ac = new AnnualCheck();
			// The times printed before and after the call bracket the length of the run.
			System.out.println(DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ac.AnnualCheckAccount("2009/10/08", "2010", conn);
			System.out.println(DateTools.getDateTime(new Date(),"HH:mm:ss"));
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the next SEQ_CLEAN value from StringTools.getSequence, used as SerialNo of each new
	 * general row.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
}
