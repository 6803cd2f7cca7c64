/*
 * Writes the ledger rows for an abroad loan's disbursement into ENTRY_ARRAY_400, then runs the
 * disbursement follow-up steps on a separate connection. ReadyEntryData clears any rows under the
 * transaction serial number and batches debit/credit pairs through setPS: stamp tax, loan
 * principal, each positive fee and, for one business type, an extra transfer. It then writes the
 * row count onto every row and commits. setPS numbers the rows through the shared sFcrNum field,
 * so that counter is reset at the start and end of each run. HandTransScheduler works on a
 * connection the caller supplies and hands the disbursement and fee repayment to GetPutOutData and
 * TransFareSW.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  出国贷款出账
 *
 */
public class PutOutAccAbroad extends WriteAccount {
	
	/**
	 * Running count of rows batched by setPS; it becomes each row's Entry_Serial_No and, at the
	 * end, the Entry_Num written to every row of the transaction.
	 */
	private int sFcrNum = 0;
	/**
	 * Nothing in this class increments it, so the closing update always writes 0 into
	 * Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	
	String deductDate = "";
	String orgID = ""; 
	
	double payInte = 0.0;
	
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn =  sqlca.conn;
		String  sTransSerialNo = businessPutOut.getTransSerialNo();
		orgID = businessPutOut.getOperateOrgID();//放款机构
		deductDate = businessPutOut.getPutOutDate(); //放款日期
		String sCurrency = businessPutOut.getCurrency();//币种
		
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		try{
			String operateOrgID = businessPutOut.getOperateOrgID();
			String loanAcc = OrgInfoConfig.getAccountNo(operateOrgID,"4040203",businessPutOut.getCurrency(),"10") ;//企业贷款
			// Deleting the rows under this serial number first means a rerun replaces the earlier
			// entries instead of adding a second set.
			PreparedStatement ps = conn.prepareStatement(
					  " delete from ENTRY_ARRAY_400 "
					+ " where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			ps = conn.prepareStatement(
					  " insert into ENTRY_ARRAY_400( "
					+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,"
					+ " card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
					+ "  values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			   
			// Reset so Entry_Serial_No restarts at 1 for this transaction even if the instance has
			// posted before.
			sFcrNum = 0;
			sIcsNum = 0;
			
			// Stamp tax rows are written only for a positive amount: the customer's deduction
			// account is debited and the tax account is credited.
			if(businessPutOut.getStampTax() > 0.0d){
				String theAccountNo = OrgInfoConfig.getAccountNo(operateOrgID, "265103041", businessPutOut.getCurrency(),"80");//印花税
				setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",businessPutOut.getDeDuctAccNo(),businessPutOut.getStampTax(),"\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07");
				setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",theAccountNo,businessPutOut.getStampTax(),"\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07");
			}
			String clearingAcct = ""; //议付行外部账号
			String clearingBranchName = ""; //开户行名称
			double businessSum = 0.0;  //贷款金额
			// Only the first row of type '05' is read; with no such row clearingAcct stays "" and
			// businessSum stays 0.
			ASResultSet is1 = sqlca.getASResultSet(
					  " select AccountInNo,Sum from PutOut_Account "
					+ " where RelativeSerialNo = '" + businessPutOut.getSerialNo() + "' "
					+ " and AccountType ='05' ");
			if(is1.next())
			{
				clearingAcct = DataConvert.toString(is1.getString("AccountInNo"));
				businessSum = is1.getDouble("Sum");
			}
			is1.close();
			//出国贷款
			setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",loanAcc,businessPutOut.getBusinessSum(),"\u51fa\u56fd\u8d37\u6b3e","RCPM02");
			setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",clearingAcct,businessPutOut.getBusinessSum(),"\u51fa\u56fd\u8d37\u6b3e","RCPM02");
			
			// 收取费用
			PreparedStatement psFee = conn.prepareStatement(""
			 		+ "select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "
			 		+ " where objectNo = ? "
			 		+ "	and objectType = 'SWPutOutApply' ");
			 psFee.setString(1, businessPutOut.getSerialNo());
			 ResultSet rsFee = psFee.executeQuery();
			 while (rsFee.next()) {
				 //计算费用金额
				 String feeSerialNo = DataConvert.toString(rsFee.getString("SerialNo"));
				 String feeAccNo = DataConvert.toString(rsFee.getString("FeeAccountNo"));
				 String feeTypeName = DataConvert.toString(rsFee.getString("FeeTypeName"));
				 // The fee amount comes from CalFeeBalance on the disbursed sum; a zero or
				 // negative result posts no rows.
				 double feeSum = feeInfo.CalFeeBalance(feeSerialNo, businessPutOut.getBusinessSum(), conn);
				 
				 if(feeSum > 0)
				 {
					 setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",feeAccNo,feeSum,"\u6536\u53d6"+feeTypeName,"RCPM03");
					 setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",loanAcc,feeSum,"\u6536\u53d6"+feeTypeName,"RCPM03");
				 }
			 }
			 rsFee.close();
			 psFee.close();
			 // Only business type "1140010" gets this second pair, which moves the type '05'
			 // amount from the deduction account to the clearing account.
			 if(businessPutOut.getBusinessType().equals("1140010")){//贴现业务另行划转
				 setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",businessPutOut.getDeDuctAccNo(),businessSum,"\u51fa\u56fd\u8d37\u6b3e","RCPM02");
				 setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",clearingAcct,businessSum,"\u51fa\u56fd\u8d37\u6b3e","RCPM02");
		     }
			 // Every row goes to the database in this one batch; nothing is inserted before this
			 // point.
			 ps.executeBatch();
			 ps.close();
			//更新账务流水中的账务笔数
			 PreparedStatement ps1 = conn.prepareStatement(
					  " update ENTRY_ARRAY_400 set Entry_Num = '" + sFcrNum+ "',Entry_Num_Ics='"+sIcsNum+"'"
					+ " where seq_no = ? ");
			 ps1.setString(1, sTransSerialNo);
			 ps1.execute();
			 ps1.close();
			 sFcrNum = 0;
			 sIcsNum = 0;
			 // The commit is reached only when every step succeeded; on any exception the catch
			 // disconnects and rethrows without reaching it.
			 conn.commit();
			 sqlca.disConnect();
		}catch (Exception e){
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * Binds one row and adds it to the batch, incrementing sFcrNum first so the first row gets
	 * serial 1. Tran_Type is fixed at "1" and BankFlag at "PAB", and Entry_Num stays "" until the
	 * closing update.
	 */
	private void setPS(PreparedStatement ps, 
							String tansNo, 
							String deductDate,
							String sCurrency, 
							String SDFlag, 
							String SRFlag, 
							String Accno, 
							double Tamt, 
							String remark, 
							String remarkct) throws Exception {
		
		sFcrNum = sFcrNum + 1;
		ps.setString(1, tansNo);//SEQ_NO
		ps.setString(2, "1");//Tran_Type
		ps.setString(3, deductDate);//Tran_Date
		ps.setString(4, sCurrency);//ccy
		ps.setString(5, SDFlag);//Dr_Cr_Flag
		ps.setString(6, SRFlag);//Red_Flag
		ps.setString(7, Accno);//Card_Or_Acct_No
		ps.setDouble(8, Tamt);//Tran_Amt
		ps.setString(9, remark);//Remark1
		ps.setString(10, remarkct);//Remark2
		ps.setString(11, "");//Entry_Num
		ps.setInt(12, sFcrNum);//Entry_Serial_No
		ps.setString(13, "PAB");
		ps.addBatch();
	}
	
	/**
	 * Uses the caller's connection, not the one ReadyEntryData opens; it records the self-funded
	 * disbursement, then runs the fee repayment for "SWPutOutApply" objects.
	 */
	public void HandTransScheduler(LoanObject loanObject, Connection conn)throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loanObject;
		//放款本金-自营
		GetPutOutData data = new GetPutOutData();
		data.PutOutAccSelf(businessPutOut,conn);
		TransFareSW daydeal = new TransFareSW();
		daydeal.FareRepayAcc(businessPutOut, "SWPutOutApply", conn);
	}
}
