/*
 * Posts a fee as a debit/credit pair in ENTRY_ARRAY_400 for the SDB side. It follows the same
 * steps as the plain fee posting, but the opposite account is an other-payables account and the
 * row type comes from the putout record's PurposeType. It also fills Entry_Num_Ics, Tran_Type_Sdb
 * and BankFlag "SDB". HandTransScheduler passes the fee to TransFareSW on the caller's connection,
 * while ReadyEntryData commits and disconnects its own Transaction.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 小微费用入账（SDB）
 */
public class TransSWFeePaySDB extends WriteAccount {
   
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {

		// The loan must be an AcctFeeInfo. Its serial number keys the rows, and its object number
		// drives both the organisation lookup and the type query.
		AcctFeeInfo feeinfo = (AcctFeeInfo)loan;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String transSerialNo = feeinfo.getTransSerialNo();
		try{
			String businessDate = SystemConfig.getBusinessDate(conn);
			String currency = feeinfo.getCurrency();//币种
			String FeeAccountNo = feeinfo.getFeeAccountNo();
			String orgID = new AcctFeeDetail().getOperateOrgID(feeinfo.getObjectNo(), conn);//合同机构号
			//其他应付款 0000011
			String ZHZH = OrgInfoConfig.getAccountNo(orgID,"0000011",currency,"11") ;//其他应付款
			//查询小微交易码
		    String tranType=null;
		    // Only the first matching row is read. If no putout row has this serial number,
		    // tranType stays null and both rows are inserted with a null tran_type.
		    PreparedStatement psType =conn.prepareStatement("select PurposeType from business_putout where serialno=?");
		    psType.setString(1, feeinfo.getObjectNo());
		    ResultSet rsType = psType.executeQuery();
		    if(rsType.next()){
		    	tranType = rsType.getString(1);
		    }
		    rsType.close();
		    psType.close();
			
           //入账批处理
			PreparedStatement psdel_en =conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psdel_en.setString(1, transSerialNo);
			psdel_en.execute();
			psdel_en.close();
			PreparedStatement psic =conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					" seq_no,"+
					"tran_type,"+
					"tran_date,"+
					"ccy,"+
					"Dr_Cr_Flag,"+
					"Red_Flag,"+
					"card_or_acct_no,"+
					"Tran_Amt,"+
					"Remark1,"+
					"Remark2,"+
					"Entry_Num_Ics,"+
					"Entry_Serial_No,"+
					"Tran_Type_Sdb,"+
					"BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			   // Rounded once and used on both rows, so the debit and credit totals match.
			   double feeAmount = NumberTools.round(feeinfo.getFeeBalance(),2);
			   // Any flag other than exactly "P", null included, takes the reverse branch.
			   if("P".equals(feeinfo.getFeeChargeFlag())){ //自营
				
					 //借：其他应付款  贷：费用账户
					 psic.setString(1, transSerialNo);
					 psic.setString(2, tranType);//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "D");
					 psic.setString(6, "B");
					 psic.setString(7, ZHZH);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "");
					 psic.setString(10, "");
					 // The pair size "2" goes into Entry_Num_Ics rather than Entry_Num.
					 // Tran_Type_Sdb is also "2", and Entry_Serial_No runs 1 and 2.
					 psic.setString(11, "2");
					 psic.setInt(12, 1);
					 psic.setString(13, "2");
					 psic.setString(14, "SDB");
					 psic.addBatch();
					 
					 psic.setString(1, transSerialNo);
					 psic.setString(2, tranType);//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "C");
					 psic.setString(6, "B");
					 psic.setString(7, FeeAccountNo);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "");
					 psic.setString(10, "");
					 psic.setString(11, "2");
					 psic.setInt(12, 2);
					 psic.setString(13, "2");
					 psic.setString(14, "SDB");
					 psic.addBatch();
					
				}else{ // 受托费用
					
					//借：费用账户  贷：其他应付款
					 psic.setString(1, transSerialNo);
					 psic.setString(2, tranType);//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "D");
					 psic.setString(6, "B");
					 psic.setString(7, FeeAccountNo);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "");
					 psic.setString(10, "");
					 psic.setString(11, "2");
					 psic.setInt(12, 1);
					 psic.setString(13, "2");
					 psic.setString(14, "SDB");
					 psic.addBatch();
					 
					 psic.setString(1, transSerialNo);
					 psic.setString(2, tranType);//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "C");
					 psic.setString(6, "B");
					 psic.setString(7, ZHZH);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "");
					 psic.setString(10, "");
					 psic.setString(11, "2");
					 psic.setInt(12, 2);
					 psic.setString(13, "2");
					 psic.setString(14, "SDB");
					 psic.addBatch();
				}
			   
			//执行批处理
			psic.executeBatch();
			psic.close();
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			// Releases the connection and rethrows; the commit above is not reached on this path.
			sqlca.disConnect();
			throw e;
		}

	}
	
	/**
	 * Runs the fee processing in TransFareSW on the caller's connection and does not commit here.
	 */
	public void HandTransScheduler(LoanObject loan, Connection conn)throws Exception {
		AcctFeeInfo feeinfo = (AcctFeeInfo)loan;
		TransFareSW fee = new TransFareSW();
		fee.transFeeAcc(feeinfo,conn);
	}
	
}
