/*
 * Writes the two accounting rows for a fee payment on a loan and then settles that fee. The amount
 * is the unpaid part of the fee row, PayMoney minus ActualMoney. ReadyEntryData opens its own
 * connection and commits it itself. HandTransScheduler works on the caller's connection and
 * commits nothing. It passes the same unpaid amount to TransFareSW and then marks the fee row as
 * fully paid.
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
import java.sql.ResultSet;

public class TransSWMQFeePaySDB extends WriteAccount{
	

	public TransSWMQFeePaySDB(){
		
	}
	
	//生成分录
	@Override
	public void ReadyEntryData(LoanObject LO) throws Exception {
		// LO must be a FareDetail, or the cast throws ClassCastException. The Transaction obtained
		// next is separate from any connection the caller holds, and it is disconnected on both
		// the success path and the failure path.
		FareDetail fareDetail = (FareDetail)LO;
		
		
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String sTransSerialNo = fareDetail.getTransSerialNo();
		try{
			String sBusinessDate = SystemConfig.getBusinessDate(conn);
			String sCurrency = fareDetail.getCurrency();
			
			AcctFeeInfo afi = AcctFeeInfo.createAcctFeeInfo(fareDetail.getPutOutNo(),conn);
			//收费账号
			String sFeeAccock = afi.getFeeAccountNo();
			//门店存款账户	电子账户
			String sOrgID = new AcctFeeDetail().getOperateOrgID(afi.getObjectNo(),conn);  //门店ID
			// The store account is found from the operate org of the fee's object number, together
			// with the fee's currency. It is the counter-side to the customer fee account in both
			// branches below.
			String sAccockSDB = OrgInfoConfig.getAccountNo(sOrgID,"0000011",sCurrency,"11");
			
			// This stays null when business_putout has no row for the object number, and the null
			// is then bound into tran_type on both rows.
			String sTranType_SDB = null;
			PreparedStatement psType = conn.prepareStatement("select PurposeType from business_putout where serialno = ?");
			psType.setString(1, afi.getObjectNo());
			ResultSet rsType = psType.executeQuery();
			if(rsType.next()){
				sTranType_SDB = rsType.getString(1);
			}
			rsType.close();
			psType.close();
			
			
			// Deleting rows with the same seq_no first makes a rerun for one serial replace its
			// rows instead of adding duplicates.
			PreparedStatement psDel = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psDel.setString(1, sTransSerialNo);
			psDel.execute();
			psDel.close();
			
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(" +
					"  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num_Ics,Entry_Serial_No,Tran_Type_Sdb,BankFlag) " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			// Example: PayMoney 120.50 and ActualMoney 20.25 give 100.25, posted on both the debit
			// row and the credit row. If ActualMoney is equal to or above PayMoney, the value is
			// zero or negative and is posted as it is.
			double dActuSum = NumberTools.round(fareDetail.getPayMoney()-fareDetail.getActualMoney(),2);
			//记账
			if("P".equals(afi.getFeeChargeFlag())){
				//借－电子账户						贷－客户
				ps.setString(1, sTransSerialNo);
				// Both rows share the serial, type, date and currency. Entry_Serial_No 1 is the
				// debit row and 2 is the credit row.
				ps.setString(2, sTranType_SDB);
				ps.setString(3, sBusinessDate);
				ps.setString(4, sCurrency);
				ps.setString(5, "D");
				ps.setString(6, "B");
				ps.setString(7, sAccockSDB);
				ps.setDouble(8, dActuSum);
				ps.setString(9, "");
				ps.setString(10, "");
				ps.setString(11, "2");
				ps.setInt(12, 1);
				ps.setString(13, "2");
				ps.setString(14, "SDB");
				ps.addBatch();	
				//贷
				ps.setString(1, sTransSerialNo);
				ps.setString(2, sTranType_SDB);
				ps.setString(3, sBusinessDate);
				ps.setString(4, sCurrency);
				ps.setString(5, "C");
				ps.setString(6, "B");
				ps.setString(7, sFeeAccock);
				ps.setDouble(8, dActuSum);
				ps.setString(9, "");
				ps.setString(10, "");
				ps.setString(11, "2");
				ps.setInt(12, 2);
				ps.setString(13, "2");
				ps.setString(14, "SDB");
				ps.addBatch();	
				
			}else{
				//借－客户						贷－电子账户
				ps.setString(1, sTransSerialNo);
				ps.setString(2, sTranType_SDB);
				ps.setString(3, sBusinessDate);
				ps.setString(4, sCurrency);
				ps.setString(5, "D");
				ps.setString(6, "B");
				ps.setString(7, sFeeAccock);
				ps.setDouble(8, dActuSum);
				ps.setString(9, "");
				ps.setString(10, "");
				ps.setString(11, "2");
				ps.setInt(12, 1);
				ps.setString(13, "2");
				ps.setString(14, "SDB");
				ps.addBatch();	
				//贷
				ps.setString(1, sTransSerialNo);
				ps.setString(2, sTranType_SDB);
				ps.setString(3, sBusinessDate);
				ps.setString(4, sCurrency);
				ps.setString(5, "C");
				ps.setString(6, "B");
				ps.setString(7, sAccockSDB);
				ps.setDouble(8, dActuSum);
				ps.setString(9, "");
				ps.setString(10, "");
				ps.setString(11, "2");
				ps.setInt(12, 2);
				ps.setString(13, "2");
				ps.setString(14, "SDB");
				ps.addBatch();	
			}
			// Both rows go to the database in one batch and are committed together on the next
			// lines.
			ps.executeBatch();
			ps.close();
			
			conn.commit();
			Sqlca.disConnect();
		}catch (Exception ex) {
			// On failure the connection is disconnected without a commit call and the original
			// exception is rethrown.
			Sqlca.disConnect();
			throw ex;
		}
	}


	/**
	 * The fee balance is set to the same PayMoney minus ActualMoney difference that ReadyEntryData
	 * posts. TransFareSW.transFeeAcc runs before updateFareDetail, so it still sees the fee row in
	 * its unpaid state.
	 */
	@Override
	public void HandTransScheduler(LoanObject LO,Connection conn) throws Exception {
		//处理状态
		FareDetail fdl = (FareDetail)LO;
		AcctFeeInfo afi = AcctFeeInfo.createAcctFeeInfo(fdl.getPutOutNo(), conn);
		afi.setFeeBalance(fdl.getPayMoney()-fdl.getActualMoney());
		TransFareSW TFS = new TransFareSW();
		//调用手续费处理类
		TFS.transFeeAcc(afi,conn);
		//修改列表
		updateFareDetail(fdl,conn);
		
	}
	/**
	 * Setting ActualMoney to PayMoney brings the unpaid difference to zero and stamps the business
	 * date. Every row that matches the PutOutNo and PayDate pair is updated.
	 */
	public void updateFareDetail(FareDetail fdl , Connection conn) throws Exception{
		String businessDate = SystemConfig.getBusinessDate(conn);
		PreparedStatement ps = conn.prepareStatement(" update Fare_Detail set ActualMoney = PayMoney,OffFlag = '1',Accdate=?  " +
				" where PutOutNo = ? and PayDate = ? ");
		ps.setString(1, businessDate);
		ps.setString(2, fdl.getPutOutNo());
		ps.setString(3, fdl.getPayDate());
		ps.execute();
		ps.close();
	}

	
	
}
