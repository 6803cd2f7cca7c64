/*
 * Writes the two accounting entries that move a capital-control transfer's amount from the buyer's
 * account into the capital-control account of the owning org. ReadyEntryData reads currency, buyer
 * account, amount and owning org by serial number, then looks up the control account. It replaces
 * earlier ENTRY_ARRAY_400 rows for the transaction serial with one debit and one credit, and
 * commits. The borrowed connection is released whether the work succeeds or fails.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.CapitalControlInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CapitalControlInfo3 extends WriteAccount{
	
	/**
	 * Empty, so scheduler handling does nothing for this entry type.
	 */
	@Override
	public void HandTransScheduler(LoanObject dataObject, Connection mconn) throws Exception {
		
	
	}

	
	   @Override
	   public void  ReadyEntryData(LoanObject dataObject) throws Exception{
			CapitalControlInfo cci = (CapitalControlInfo)dataObject;
			Transaction Sqlca = StringTools.getSqlca();
			Connection mconn = Sqlca.conn;
			String tranSerialNo = cci.getTranSerialNo();  
			String serialNo  =  cci.getSerialNo();
			String businessDate = SystemConfig.getBusinessDate(mconn);
			try{
				String ccy="";
				String buyerAccountNo = "";
				String belongOrg="";
				double transSum = 0;					
				
	            PreparedStatement pstmt = mconn.prepareStatement(
	                        " select * from CapitalControl_Info where SerialNo = ?  "
	                        );
	            pstmt.setString(1, serialNo);
	            ResultSet rs = pstmt.executeQuery();
	            // With no matching row, the fields stay empty or zero, and the entries below are
	            // still inserted.
	            if(rs.next()){							
	            	ccy = rs.getString("Currency");
	            	buyerAccountNo = rs.getString("BuyerACcountNo"); 
	            	transSum   = rs.getDouble("TransSum");
	            	belongOrg = rs.getString("BELONGORG");
	            }		
	        	rs.close();
	        	pstmt.close();	
	        	// The credit account is the capital-control account configured for the owning org
	        	// and currency; the empty second argument and "30" are passed as they stand.
	        	String capitalControlAccNo = OrgInfoConfig.getCapitalControlAccNo(belongOrg, "", ccy, "30");
	        	
	        	// Clearing earlier rows for this transaction serial keeps a rerun from producing
	        	// duplicate entries.
	        	pstmt = mconn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.execute();
	        	pstmt.close();
				pstmt = mconn.prepareStatement(
	                    " insert into ENTRY_ARRAY_400(" +
	                    "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no," +
	                    "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag" +
	                    ")" +
	                    "  values(?,?,?,?,?,?,?,?,?,?,?,?,?) "
	            );
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.setString(2, "4");
	        	pstmt.setString(3,businessDate);
	        	pstmt.setString(4,ccy);
	        	pstmt.setString(5,"D");
	        	pstmt.setString(6,"B");
	        	pstmt.setString(7, buyerAccountNo);
	        	pstmt.setDouble(8,transSum);
	        	pstmt.setString(9, "二手楼资金监管");
	        	pstmt.setString(10,"RCPM06");
	        	pstmt.setInt(11, 2);
	        	pstmt.setInt(12, 1);
	        	pstmt.setString(13, "PAB");
	        	// Entry 1 of 2 debits the buyer account for the full amount.
	        	pstmt.addBatch();
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.setString(2, "4");
	        	pstmt.setString(3,businessDate);
	        	pstmt.setString(4,ccy);
	        	pstmt.setString(5, "C");
	        	pstmt.setString(6,"B");
	        	pstmt.setString(7, capitalControlAccNo);
	        	pstmt.setDouble(8,transSum);
	        	pstmt.setString(9, "二手楼资金监管");
	        	pstmt.setString(10,"RCPM06");
	        	pstmt.setInt(11, 2);
	        	pstmt.setInt(12, 2);
	        	pstmt.setString(13,"PAB");
	        	// Entry 2 credits the control account with the same amount; the batch and the
	        	// delete are committed together.
	        	pstmt.addBatch();
	        	pstmt.executeBatch();
	        	mconn.commit();
	        	pstmt.close();
	        	Sqlca.disConnect();
			}catch(Exception ex){
				// The connection is released before the exception is passed on to the caller.
				Sqlca.disConnect();
				throw ex;
			}
		}

	
}
