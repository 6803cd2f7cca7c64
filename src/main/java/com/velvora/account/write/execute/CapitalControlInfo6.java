/*
 * Writes the two accounting entries that release a capital-control transfer from the org's
 * capital-control account to the remittee. This is the opposite direction to CapitalControlInfo3.
 * ReadyEntryData reads the transfer only when its TransferStatus is '6' and looks up the control
 * account from the owning org and currency. It replaces earlier ENTRY_ARRAY_400 rows for the
 * transaction serial with a balanced debit and credit, commits, and releases the borrowed
 * connection on both paths.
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

public class CapitalControlInfo6 extends WriteAccount{
	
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
				String remitteeNo ="";
				String belongOrg ="";
				double transSum = 0;					
				
	            // The status filter means a transfer in any other state finds no row. Currency,
	            // remittee and owning org then stay empty and the amount stays 0, yet both entries
	            // are still written.
	            PreparedStatement pstmt = mconn.prepareStatement(
	                        " select * from CapitalControl_Info where SerialNo = ? and TransferStatus = '6' "
	                        );
	            pstmt.setString(1, serialNo);
	            ResultSet rs = pstmt.executeQuery();
	            if(rs.next()){							
	            	ccy = rs.getString("Currency");
	            	remitteeNo = rs.getString("RemitTeeNo"); 
	            	transSum   = rs.getDouble("TransSum");
	            	belongOrg   = rs.getString("BELONGORG");
	            }		
	        	rs.close();
	        	pstmt.close();	
	        	// The control account is looked up with the same arguments as on the inbound side,
	        	// so funds leave the account they were placed in.
	        	String capitalControlAccNo = OrgInfoConfig.getCapitalControlAccNo(belongOrg, "", ccy, "30");
	        	
	        	// Deleting earlier rows for this transaction serial keeps reruns from duplicating
	        	// entries.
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
	        	pstmt.setString(7, capitalControlAccNo);
	        	pstmt.setDouble(8,transSum);
	        	pstmt.setString(9, "二手楼资金监管");
	        	pstmt.setString(10,"RCPM06");
	        	pstmt.setInt(11, 2);
	        	pstmt.setInt(12, 1);
	        	pstmt.setString(13, "PAB");
	        	// Entry 1 of 2 debits the capital-control account.
	        	pstmt.addBatch();
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.setString(2, "4");
	        	pstmt.setString(3,businessDate);
	        	pstmt.setString(4,ccy);
	        	pstmt.setString(5, "C");
	        	pstmt.setString(6,"B");
	        	pstmt.setString(7, remitteeNo);
	        	pstmt.setDouble(8,transSum);
	        	pstmt.setString(9, "二手楼资金监管");
	        	pstmt.setString(10,"RCPM06");
	        	pstmt.setInt(11, 2);
	        	pstmt.setInt(12, 2);
	        	pstmt.setString(13,"PAB");
	        	// Entry 2 credits the remittee with the same amount, so the pair balances.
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
