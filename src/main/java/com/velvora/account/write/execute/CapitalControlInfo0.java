/*
 * Writes the pair of accounting entries for one capital-control transfer into ENTRY_ARRAY_400.
 * ReadyEntryData loads the transfer by serial number. If the remittee account check is not "1", it
 * also takes the receiving account and a fee from PUTOUT_ACCOUNT. It then replaces any earlier
 * entries for the transaction serial with a balanced debit and credit of the same amount. It
 * commits on the connection it borrows and releases that connection on both success and failure.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.CapitalControlInfo;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class CapitalControlInfo0 extends WriteAccount{
	
	/**
	 * Empty, so scheduler handling does nothing for this entry type.
	 */
	@Override
	public void HandTransScheduler(LoanObject dataObject, Connection mconn) throws Exception {
		
	}

	
	   @Override
	   public void  ReadyEntryData(LoanObject dataObject) throws Exception{
			// The object must be a CapitalControlInfo, or this cast throws before any database
			// work.
			CapitalControlInfo cci = (CapitalControlInfo)dataObject;
			Transaction Sqlca = StringTools.getSqlca();
			Connection mconn = Sqlca.conn;
			String tranSerialNo = cci.getTranSerialNo();  
			String serialNo  =  cci.getSerialNo();
			String businessDate = SystemConfig.getBusinessDate(mconn);
			try{
				String ccy="";
				String buyerAcccountNo = "";
				String remitteeNo = "";
				String remitteeAccountCheck = "";
				double transSum = 0;
				String kh= "";
	            PreparedStatement pstmt = mconn.prepareStatement(
	                        " select * from CapitalControl_Info where SerialNo = ?  "
	                        );
	            pstmt.setString(1, serialNo);
	            ResultSet rs = pstmt.executeQuery();
	            // When no row matches, currency, accounts and amount keep their empty or zero
	            // defaults, and both entries are still written with them.
	            if(rs.next()){							
	            	ccy = rs.getString("Currency");
	            	buyerAcccountNo = rs.getString("BuyerACcountNo"); 
	            	remitteeNo = rs.getString("RemitTeeNo");
	            	transSum   = rs.getDouble("TransSum");
	            	remitteeAccountCheck = rs.getString("RemitteeAccountCheck");
	            	
	            }		
	        	rs.close();
	        	pstmt.close();
	        	// A null check flag, including when no row was found, also takes this branch. The
	        	// credit side then goes to the PUTOUT_ACCOUNT FromAccountNo for this serial, and
	        	// its TurnFee is added to the amount. For example, 500,000 plus a fee of 20 gives
	        	// 500,020 on both legs. KH is set to Y for both rows.
	        	if(!"1".equals(remitteeAccountCheck)){
	        		kh= "Y";
	        		pstmt = mconn.prepareStatement(
	                " select FromAccountNo,TurnFee from PUTOUT_ACCOUNT where objecttype='CaptInterTrans' and objectno=?");
	            		pstmt.setString(1, serialNo);							         		
	            		rs = pstmt.executeQuery();
	            		if(rs.next()){							
	                		remitteeNo = rs.getString(1);
	                		transSum += rs.getDouble(2);            		           				
	            		}	
	            		rs.close();
	            		pstmt.close();           		
	        	}
	        	// Deleting earlier rows for this transaction serial first lets the method run
	        	// again without duplicating entries.
	        	pstmt = mconn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.execute();
	        	pstmt.close();
				
	        	pstmt = mconn.prepareStatement(
	                    " insert into ENTRY_ARRAY_400(" +
	                    "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no," +
	                    "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,KH,BankFlag" +
	                    ")" +
	                    "  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) "
	            );
	        	pstmt.setString(1, tranSerialNo);
	        	pstmt.setString(2, "4");
	        	pstmt.setString(3,businessDate);
	        	pstmt.setString(4,ccy);
	        	pstmt.setString(5,"D");
	        	pstmt.setString(6,"B");
	        	pstmt.setString(7, buyerAcccountNo);
	        	pstmt.setDouble(8,transSum);
	        	pstmt.setString(9, "二手楼资金监管");
	        	pstmt.setString(10,"RCPM06");
	        	pstmt.setInt(11, 2);
	        	pstmt.setInt(12, 1);
	        	pstmt.setString(13, kh);
	        	pstmt.setString(14, "PAB");
	        	// First entry: debit of the buyer account, entry 1 of 2.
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
	        	pstmt.setString(13, kh);
	        	pstmt.setString(14, "PAB");
	        	// Second entry: credit of the remittee for the same amount, so the pair balances.
	        	// Both rows go in one batch and are committed together with the delete.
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
