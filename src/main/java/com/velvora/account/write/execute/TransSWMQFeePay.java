/*
 * Posts the unpaid part of one fee period as a debit/credit pair in ENTRY_ARRAY_400 and marks that
 * period settled. The amount is the period's PayMoney minus its ActualMoney. The fee account,
 * charge flag and contract organisation come from the fee record loaded by the period's putout
 * number. HandTransScheduler sends the same shortfall through TransFareSW and then updates
 * Fare_Detail on the caller's connection, while ReadyEntryData writes the rows on its own
 * Transaction and commits it.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.FareDetail;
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
 * 小微每期费用入账
 */
public class TransSWMQFeePay extends WriteAccount {
   
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {

		// The loan must be a FareDetail. Amounts are taken from this object rather than re-read
		// from Fare_Detail, so the rows still carry the shortfall even after updateFareDetail has
		// set ActualMoney to PayMoney in the table.
		FareDetail fareDetail = (FareDetail)loan;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String transSerialNo = fareDetail.getTransSerialNo();
		try{
			String businessDate = SystemConfig.getBusinessDate(conn);
			String currency = fareDetail.getCurrency();//币种	
			// The fee record is reloaded by putout number on every call to obtain the fee account,
			// the charge flag and the object number.
			AcctFeeInfo feeinfo =AcctFeeInfo.createAcctFeeInfo(fareDetail.getPutOutNo(), conn);
			String FeeAccountNo = feeinfo.getFeeAccountNo();
			String orgID = new AcctFeeDetail().getOperateOrgID(feeinfo.getObjectNo(), conn);//合同机构号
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
			 	 //应缴金额减去实际金额=扣款
				double feeAmount = NumberTools.round(fareDetail.getPayMoney()-fareDetail.getActualMoney(),2);
				  
			   // The charge flag comes from the reloaded fee record, not from the period, and only
			   // exactly "P" takes this branch.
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
				 psic.setString(9, "小微每期费用");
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
				 psic.setString(7, FeeAccountNo);
				 psic.setDouble(8, feeAmount);
				 psic.setString(9, "小微每期费用");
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
					 psic.setString(9, "小微每期费用");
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
					 psic.setString(9, "小微每期费用");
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
			// Releases the connection and rethrows without reaching the commit.
			sqlca.disConnect();
			throw e;
		}

	}
	
	public void HandTransScheduler(LoanObject loan, Connection conn)throws Exception {
		FareDetail fareDetail = (FareDetail)loan;
		AcctFeeInfo feeinfo =AcctFeeInfo.createAcctFeeInfo(fareDetail.getPutOutNo(), conn);
		// The fee balance is set to the unrounded shortfall, whereas ReadyEntryData rounds it to
		// two places.
		feeinfo.setFeeBalance(fareDetail.getPayMoney()-fareDetail.getActualMoney());
		TransFareSW fee = new TransFareSW();
		fee.transFeeAcc(feeinfo,conn);
		// Runs after transFeeAcc, so the period is marked settled only when that call returns
		// without an exception.
		this.updateFareDetail(fareDetail, conn);
	}
	
	/**
	 * Marks the Fare_Detail rows for this putout number and pay date as fully paid and
	 * off-flagged, dated with the business date. It uses the caller's connection and leaves
	 * committing to the caller.
	 */
	public void updateFareDetail(FareDetail fareDetail,Connection conn)throws Exception{
		String businessDate = SystemConfig.getBusinessDate(conn);//当前交易日期
		// Setting ActualMoney to PayMoney means a shortfall computed later from the updated row
		// comes out as zero.
		PreparedStatement ps = conn.prepareStatement(" update Fare_Detail set "+
				" ActualMoney = PayMoney,"+
				" OffFlag = '1',"+
				" Accdate=? "+
				" where PutOutNo = ? "+
				" and PayDate = ? ");
		ps.setString(1, businessDate);
		ps.setString(2, fareDetail.getPutOutNo());
		ps.setString(3, fareDetail.getPayDate());
		ps.execute();
		ps.close();		
	}
}
