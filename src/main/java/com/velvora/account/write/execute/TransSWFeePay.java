/*
 * Posts a fee as a balanced pair of rows in ENTRY_ARRAY_400. ReadyEntryData finds the fee account
 * and a business account for the contract's organisation, then clears earlier rows for the serial
 * number. It then adds one debit and one credit row of the same rounded amount, with the direction
 * chosen by the charge flag. HandTransScheduler hands the fee to TransFareSW on the caller's
 * connection, while ReadyEntryData opens, commits and disconnects its own Transaction.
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

/**
 * 小微费用入账
 */
public class TransSWFeePay extends WriteAccount {
   
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {

		// The loan must be an AcctFeeInfo; its serial number keys every row written here.
		AcctFeeInfo feeinfo = (AcctFeeInfo)loan;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String transSerialNo = feeinfo.getTransSerialNo();
		try{
			String businessDate = SystemConfig.getBusinessDate(conn);
			String currency = feeinfo.getCurrency();//币种
			String FeeAccountNo = feeinfo.getFeeAccountNo();
			// The organisation comes from the contract behind the fee's object number, and it
			// decides which business account ZHZH resolves to.
			String orgID = new AcctFeeDetail().getOperateOrgID(feeinfo.getObjectNo(), conn);//合同机构号
			//综合业务 4040203
			String ZHZH = OrgInfoConfig.getAccountNo(orgID,"4040203",currency,"10") ;//综合业务
			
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
					"Entry_Num,"+
					"Entry_Serial_No,"+
					"BankFlag) "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			   // Both rows carry this one rounded amount, so debit and credit always match.
			   double feeAmount = NumberTools.round(feeinfo.getFeeBalance(),2);
			   // Only the exact flag "P" takes this branch; any other value, null included, posts
			   // the reverse direction below.
			   if("P".equals(feeinfo.getFeeChargeFlag())){ //自营
				
					 //借：综合业务  贷：费用账户
					 psic.setString(1, transSerialNo);
					 psic.setString(2, "1");//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "D");
					 psic.setString(6, "B");
					 psic.setString(7, ZHZH);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "小微费用");
					 psic.setString(10, "RCPM14");
					 // Entry_Num is "2" on both rows, the size of the pair, while Entry_Serial_No
					 // numbers them 1 and 2.
					 psic.setString(11, "2");
					 psic.setInt(12, 1);
					 psic.setString(13, "PAB");
					 psic.addBatch();
					 
					 psic.setString(1, transSerialNo);
					 psic.setString(2, "1");//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "C");
					 psic.setString(6, "B");
					 psic.setString(7, FeeAccountNo);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "小微费用");
					 psic.setString(10, "RCPM14");
					 psic.setString(11, "2");
					 psic.setInt(12, 2);
					 psic.setString(13, "PAB");
					 psic.addBatch();
					
				}else{ // 受托费用
					
					//借：费用账户  贷：综合业务
					 psic.setString(1, transSerialNo);
					 psic.setString(2, "1");//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "D");
					 psic.setString(6, "B");
					 psic.setString(7, FeeAccountNo);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "小微费用");
					 psic.setString(10, "RCPM14");
					 psic.setString(11, "2");
					 psic.setInt(12, 1);
					 psic.setString(13, "PAB");
					 psic.addBatch();
					 
					 psic.setString(1, transSerialNo);
					 psic.setString(2, "1");//类型
					 psic.setString(3, businessDate);
					 psic.setString(4, currency);
					 psic.setString(5, "C");
					 psic.setString(6, "B");
					 psic.setString(7, ZHZH);
					 psic.setDouble(8, feeAmount);
					 psic.setString(9, "小微费用");
					 psic.setString(10, "RCPM14");
					 psic.setString(11, "2");
					 psic.setInt(12, 2);
					 psic.setString(13, "PAB");
					 psic.addBatch();
				}
			   
			//执行批处理
			psic.executeBatch();
			psic.close();
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			// The connection is released and the exception is rethrown; the commit above is not
			// reached on this path.
			sqlca.disConnect();
			throw e;
		}

	}
	
	/**
	 * Delegates the fee processing to TransFareSW on the connection it is given, whereas
	 * ReadyEntryData uses its own.
	 */
	public void HandTransScheduler(LoanObject loan, Connection conn)throws Exception {
		AcctFeeInfo feeinfo = (AcctFeeInfo)loan;
		TransFareSW fee = new TransFareSW();
		fee.transFeeAcc(feeinfo,conn);
	}
	
}
