/*
 * Repays a loan from a pledged deposit certificate. GetTransDeposit reads the guaranty's right ID,
 * deposit serial and owner certificate, calls singleFreezeThawDeposit with "02", matches the
 * certificate through GetDeposit, runs an interest trial and a deduction through FCRESBInstance,
 * then books the repayment. Each failure after that first deposit call repeats the call with "01"
 * and returns the CompositeData that carries the failure status. In this class, HandTransScheduler
 * repays the loan through TransRepayLoanCDHK and ReadyEntryData writes two ENTRY_ARRAY_400 rows;
 * each reads its amount from the loan's bail sum and then resets it to zero.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoanCDHK;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class TransFinancingProductAccGold extends WriteAccount {
	/**
	 * Numbers the rows added to the current batch (1, 2, ...) and becomes the Entry_Num written
	 * back after the batch runs.
	 */
	private int entryCount = 0;
	private int sIcsNum = 0;
	/**
	 * Holds whichever ESB reply came last; each step overwrites it, and it is what the caller
	 * receives.
	 */
	CompositeData compositeData = null;

	public CompositeData GetTransDeposit(LoanBalance lb,String guarantyID,String operateUserID,String operateOrgID,Transaction Sqlca) throws Exception{
			
		String sOccurDate = SystemConfig.getBusinessDate(Sqlca.conn);
		
		String sRightID = "";
		String sDepositSerialNo = "";
		String sBusinessKind = "" ;
		String sOwnerCertType = "" ;
		String sOwnerCertID = "" ;
		// Certificate type and ID are taken from ind_info by the loan's customer and fall back to
		// guaranty_owner through nvl. If no guaranty row matches, all five values stay empty
		// strings.
		PreparedStatement query = Sqlca.conn.prepareStatement("select gi.RightID,gi.DepositSerialNo,gi.BusinessKind," +
				" nvl((select CertType from ind_info where CustomerID = ?),(select CertType from guaranty_owner where GuarantyID = gi.GuarantyID)) as CertType," +
				" nvl((select CertID from ind_info where CustomerID = ?),(select CertID from guaranty_owner where GuarantyID = gi.GuarantyID)) as CertID" +
				" from Guaranty_Info gi " +
				" where gi.GuarantyID = ? ");
		query.setString(1, lb.getCustomerID());
		query.setString(2, lb.getCustomerID());
		query.setString(3, guarantyID);
		ResultSet as = query.executeQuery();
		if(as.next()){
			sRightID = DataConvert.toString(as.getString("RightID"));
			sDepositSerialNo = DataConvert.toString(as.getString("DepositSerialNo"));
			sBusinessKind = DataConvert.toString(as.getString("BusinessKind"));
			sOwnerCertType = DataConvert.toString(as.getString("CertType"));
			sOwnerCertID = DataConvert.toString(as.getString("CertID"));
		}
		as.close();
		query.close();
		
		// The serial is made before any deposit call and stored on the loan, because
		// ReadyEntryData later uses it as seq_no for the entry rows.
		String sTransSerialNo = DBTransSerialNo.getTransRelative(lb.getPutOutNo(), "BackBill", "CDHK", sOccurDate, operateUserID, lb.getBankFlag());
		lb.setTransSerialNo(sTransSerialNo);
		
		compositeData = new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"02", operateUserID,operateOrgID);
		
		if (!((String) ESBInstance.getValue(compositeData, "RET_STATUS")).equals("S")) {
			return compositeData;
		}else{
			
			//然后进行根据存单查询接口，获取存单详情
			GetDeposit gd = new GetDeposit();
			// Only the owner certificate and right ID narrow the search; the matching certificate
			// is then picked out of the returned list below.
			ArrayList<ASValuePool> asv =gd.queryDepositMatched("","",sOwnerCertType,sOwnerCertID,sRightID);
			String retStatus = gd.getSReturnMsg().split("")[0];
			String retMsg = gd.getSReturnMsg().split("")[1];
			// A status of "F" from the deposit query repeats the "01" call and copies the query
			// message into the reply's SYS_HEAD before returning.
			if("F".equals(retStatus)){
			
				new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"01",operateUserID,operateOrgID);
				compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
				compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue(retMsg);
				return compositeData;
			}
			
			boolean bIsExistDepositNo =false;
			double sStoredMoney=0;
			// The first entry whose ACCT_NO_SEQ equals the guaranty's deposit serial supplies
			// ACTUAL_BAL as the stored amount used in the trial.
			for(ASValuePool as3:asv){
				if(sDepositSerialNo.equals(as3.getString("ACCT_NO_SEQ"))){
					bIsExistDepositNo =true;
					sStoredMoney=DataConvert.toDouble(as3.getString("ACTUAL_BAL"));
					break;
				}
			}

			//未找到对应存单时解冻并提示
			if(!bIsExistDepositNo){
				
				new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"01",operateUserID,operateOrgID);
				compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
				compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("没有找到相应存单信息");
				return compositeData;
			}
			
			// 卡号时以业务品种作为账号传入
			String sAccountNo="";
			String calFlag = "";
			double calNumber  =0;
			FCRESBInstance testCalculate = new FCRESBInstance();

			if ("CardNo".equals(OCIConfig.CheckCardAccNo(sRightID))) {
				sAccountNo = sBusinessKind;
			}
			// The trial receives the stored balance and returns FLAG and ACCT_CLOSE_BALANCE, the
			// amount that can be taken from the certificate.
			compositeData=testCalculate.testCalculate(sRightID , "" , sDepositSerialNo ,sStoredMoney ,operateOrgID , sAccountNo);
			retStatus= (String)ESBInstance.getValue(compositeData,"RET_STATUS");;
			
			if("S".equals(retStatus)){
				calFlag= (String) FCRESBInstance.getValue(compositeData,"FLAG");
				calNumber = (Double)FCRESBInstance.getValue(compositeData,"ACCT_CLOSE_BALANCE");

				// FLAG "N" is treated as a failure even when the ESB status is "S"; a non-positive
				// balance selects the frozen-amount message, any other value the trial-failure
				// message.
				if("N".equals(calFlag)){
					retStatus = "F";
					compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
					if(calNumber<=0){
						compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("冻结或止付金额之和不能大于本金");
					}else{
						compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("利息试算失败");
					}
					
				}
			}
			
			// One exit handles both an ESB failure and a rejected trial. A status other than "S"
			// or "F" does not stop the flow.
			if("F".equals(retStatus)){

					new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"01", operateUserID,operateOrgID);
				return compositeData;
			}
			
			double sInter =0;
			double sBussinessSum =0;
					
			// With loan status "0" the period interest already on the loan is used. Otherwise
			// interest on the normal balance up to the business date is computed and rounded to
			// two decimals.
			if("0".equals(lb.getLoanStatus())){
				sInter=lb.getPeriodInte();
			}else{
				sInter = CalInterest.getInterest(lb, "0", lb.getNormalBalance(), sOccurDate);
				sInter = NumberTools.round(sInter, 2);
			}
					
			//账单应还总额
			sBussinessSum = lb.getNormalBalance()+sInter+lb.getOverDueBalance()+
			lb.getPayInte()+lb.getPayInnerInte()+lb.getPayOutInte()+
			lb.getPayInnerInteFine()+lb.getPayOutInteFine();
					
			// Example: a bill of 1,050.00 against a trial amount of 800.00 deducts 800.00; a trial
			// amount of 1,200.00 leaves 1,050.00.
			if(calNumber<sBussinessSum){//试算金额小于账单金额时按试算金额扣划
				sBussinessSum = calNumber;
			}
			lb.setBailSum(sBussinessSum);
			
			// The amount is passed twice, and the loan's deduct account and currency identify
			// where the funds go.
			compositeData = testCalculate.getDeposit(operateOrgID, operateUserID, sRightID , lb.getDeDuctAccNo(), lb.getCurrency(), sDepositSerialNo,sBussinessSum, sBussinessSum, sAccountNo , lb.getCustomerName());
			
	        if (((String) ESBInstance.getValue(compositeData, "RET_STATUS")).equals("F")) {
	        	new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"01",operateUserID,operateOrgID);
				return compositeData;
			}
			
			//直接记账
			IWriteAccount _iWriteAct = TransactionScheduale.getIWriteAccount("CDHKJLT");
			_iWriteAct.HandTransScheduler(lb,Sqlca.conn);
			// HandTransScheduler in this class zeroes the bail sum after reading it, so the amount
			// is set again before ReadyEntryData reads it.
			lb.setBailSum(sBussinessSum);
			_iWriteAct.ReadyEntryData(lb);
			compositeData = _iWriteAct.EntryImmediately(sTransSerialNo, operateOrgID, operateUserID);
			
	        if ("F".equals((String) ESBInstance.getValue(compositeData, "RET_STATUS"))) {
	        	new FreezeDeposit().singleFreezeThawDeposit(guarantyID,"01",operateUserID,operateOrgID);
				return compositeData;
			}
		       
			}
		return compositeData;
	}
	
	/*
	 * 	
	 * 	存单还款录入账套：借扣款账户，贷内部账户
	 * 
	 * */
	@Override
	public void ReadyEntryData(LoanObject _LoanObject) throws Exception {
		
		LoanBalance lb=(LoanBalance)_LoanObject;

		// Entries are written on a connection of their own, separate from the one the loan
		// repayment used, and it is committed and closed here.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String sOccurDate = SystemConfig.getBusinessDate(conn);
		
		// The bail sum is read and cleared at once, so a second call without setting it again
		// would book zero.
		double sAccountingAmt = lb.getBailSum();

		lb.setBailSum(0.0D);
		String transNo = lb.getTransSerialNo();
		
		try {
			String outputAccoutNo = lb.getDeDuctAccNo();
			String inputAcctNo = OrgInfoConfig.getAccountNo(lb.getOrgID(),
					"4040203", lb.getCurrency(), "10");
			PreparedStatement ps;
			// Rows left by an earlier run for the same serial are removed first so a repeat does
			// not duplicate entries.
			ps = conn
			.prepareStatement(new StringBuilder()
					.append(" delete from ").append("ENTRY_ARRAY_400")
					.append(" where seq_no = ? ")
					.toString());
			ps.setString(1, transNo);
			ps.execute();
			ps.close();
			ps = conn
					.prepareStatement(" insert into "
							+ "ENTRY_ARRAY_400"
							+ "( "
							+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
							+ "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Resetting the counter makes the two rows take Entry_Serial_No 1 and 2 whatever ran
			// before.
			entryCount = 0;

			// The debit row uses the loan's deduct account and the credit row the organisation's
			// internal account for "4040203"; both carry the same amount, so the pair balances.
			setPS(ps, transNo, sOccurDate, lb.getCurrency(),
					"D", "B", outputAccoutNo,
					sAccountingAmt, "存单还款", "RCPM03");
			setPS(ps, transNo, sOccurDate, lb.getCurrency(),
					"C", "B", inputAcctNo,
					sAccountingAmt, "存单还款", "RCPM03");
			
			ps.executeBatch();
			ps.close();// 批量执行实例后记得Close
			// After the batch, entryCount is 2, and that value is written into Entry_Num of every
			// row for this serial together with sIcsNum.
			ps = conn.prepareStatement(new StringBuilder()
					.append(" update ").append("ENTRY_ARRAY_400")
					.append(" set Entry_Num = '").append(entryCount).append("',").append("Entry_Num_Ics='").append(sIcsNum).append("'")
					.append(" where seq_no = ? ")
					.toString());
			ps.setString(1, transNo);
			ps.execute();
			ps.close();
			
			entryCount = 0;
			conn.commit();
			Sqlca.disConnect();
			
		} catch (Exception e) {
			// The connection is closed before rethrowing; nothing is rolled back here.
			Sqlca.disConnect();
			throw e;
		}
		
	}
	
	/**
	 * Binds one entry row and adds it to the batch: tran_type "1", Entry_Num blank until the
	 * update that follows, BankFlag "PAB" and the incremented counter as Entry_Serial_No.
	 */
	private void setPS(PreparedStatement ps, String businessSerialNo, String transDate,
			String transCurrency, String transFlag, String redFlag,
			String cardOrAccountNo, double transAmount, String remark1,
			String remark2) throws Exception {

		entryCount++;
		ps.setString(1, businessSerialNo);
		ps.setString(2, "1");
		ps.setString(3, transDate);
		ps.setString(4, transCurrency);
		ps.setString(5, transFlag);
		ps.setString(6, redFlag);
		ps.setString(7, cardOrAccountNo);
		ps.setDouble(8, transAmount);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setString(11, "");
		ps.setInt(12, entryCount);// 从1开始自增
		ps.setString(13, "PAB");
		ps.addBatch();
	}

	/*
	 * 调度器
	 */
	@Override
	public void HandTransScheduler(LoanObject _LoanObject,
			Connection otherConn) throws Exception {

		LoanBalance lb = (LoanBalance) _LoanObject;
		
		// The amount to repay travels in the bail sum, which is cleared and the account flag set
		// to "0" before TransRepayLoanCDHK runs on the caller's connection.
		double sRepayMoney=lb.getBailSum();
		lb.setBailSum(0.0D);
		lb.setAccountFlag("0");
		
		//存单还款
		TransRepayLoanCDHK _WTR = new TransRepayLoanCDHK();
		_WTR.RepayLoanAcc(lb, sRepayMoney, otherConn);
		
	}

}
