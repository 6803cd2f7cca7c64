/*
 * Writes the ledger rows for a disbursement that also pays off a related earlier loan in full,
 * then runs the follow-up steps. HandTransScheduler must run on the same instance before
 * ReadyEntryData: AheadWriteAcc and CalcBalanceTools compute the payoff principal and interest
 * into dCorp and dInte. ReadyEntryData reads those fields for the payoff pair, so without that
 * earlier call the pair carries 0. ReadyEntryData rebuilds the rows under the transaction serial
 * number: stamp tax, principal, fees, account transfers from PutOut_Account and the payoff. setPS
 * and setIcsPS batch the rows and keep two separate numbering sequences, whose totals are written
 * onto every row before the commit.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 *  贷款出账并提前归还原借据
 *
 */
public class PutOutAccByOut extends WriteAccount {
	
	/**
	 * Counts rows added through setPS, all of which carry BankFlag "PAB".
	 */
	private int sFcrNum = 0;
	/**
	 * Counts rows added through setIcsPS (BankFlag "SDB"); this sequence is independent of
	 * sFcrNum, so both kinds of row can share the same Entry_Serial_No.
	 */
	private int sIcsNum = 0;
	
	/**
	 * dCorp and dInte are set only by CalcBalanceTools and stay 0 on an instance where
	 * HandTransScheduler has not run.
	 */
	private double dCorp=0.0;//回收本金
	private double dInte=0.0;//回收利息
	
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut)loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn =  sqlca.conn;
		String  sTransSerialNo = businessPutOut.getTransSerialNo();
		String deductDate = businessPutOut.getPutOutDate(); //放款日期
		String sCurrency = businessPutOut.getCurrency();//币种
		String OutPutAccNo = businessPutOut.getDeDuctAccNo();    // 贷款放款账户
		AcctFeeInfo feeInfo = new AcctFeeInfo();
		try{
			String operateOrgID = businessPutOut.getOperateOrgID();
			String loanAccNo = OrgInfoConfig.getAccountNo(operateOrgID,"4040203",businessPutOut.getCurrency(),"10") ;//企业贷款
			// Loads the balance of the loan being paid off; its org picks the internal accounts
			// below, and its bank flag picks the payoff branch.
			LoanBalance balance = new LoanBalance();
			balance.SetLoanBalance(businessPutOut.getRelaPutOut(),conn);
			//串户账号税号中的 2 代表回收 4 代表收账
			String BelongOrgID =balance.getOrgID();//还款账号所属机构
			String mGorCredit = OrgInfoConfig.getGjjNo(BelongOrgID, "0000012", businessPutOut.getCurrency(),"12");//内部往来4电子汇兑
			String mGorAcc =    OrgInfoConfig.getGjjNo(BelongOrgID, "0000013", businessPutOut.getCurrency(),"13");//2电子汇票
			// Clearing the earlier rows under this serial number lets a rerun replace them instead
			// of duplicating them.
			PreparedStatement ps = conn.prepareStatement(
					  " delete from ENTRY_ARRAY_400 "
					+ " where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			ps = conn.prepareStatement(
					  " insert into ENTRY_ARRAY_400( "
					+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,"
					+ " card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,Tran_Org,OTHERNAME,OTHERRAC) "
					+ "  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			   
			// Both sequences restart at 1 for this transaction.
			sFcrNum = 0;
			sIcsNum = 0;
			
			if(businessPutOut.getStampTax() > 0.0d){
				String theAccountNo = OrgInfoConfig.getAccountNo(operateOrgID, "265103041", businessPutOut.getCurrency(),"80");//印花税
				setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",OutPutAccNo,businessPutOut.getStampTax(),"\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07","","");
				setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",theAccountNo,businessPutOut.getStampTax(),"\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07","","");
			}
			String payNoticeNo = "";  //付款通知书编号
			if((businessPutOut.getBusinessType().equals("1110020") || businessPutOut.getBusinessType().equals("1110060")) 
					&& OrgInfoConfig.getBelongOrgID(businessPutOut.getOperateOrgID()).equals("100170"))
				payNoticeNo= businessPutOut.getPayNoticeNo();
			//生成会计分录
			setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",loanAccNo,businessPutOut.getBusinessSum(),"\u8d37\u6b3e","RCPM02","","");
			setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",OutPutAccNo,businessPutOut.getBusinessSum(),"\u8d37\u6b3e","RCPM02","","");
			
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
				 // The fee is computed on the disbursed sum; only a positive amount posts a pair,
				 // debiting the fee account and crediting the loan account.
				 double feeSum = feeInfo.CalFeeBalance(feeSerialNo, businessPutOut.getBusinessSum(), conn);
				 
				 if(feeSum > 0)
				 {
					 setPS(ps,sTransSerialNo,deductDate,sCurrency,"D","B",feeAccNo,feeSum,"\u6536\u53d6"+feeTypeName,"RCPM03","","");
					 setPS(ps,sTransSerialNo,deductDate,sCurrency,"C","B",loanAccNo,feeSum,"\u6536\u53d6"+feeTypeName,"RCPM03","","");
				 }
			 }
			 rsFee.close();
			 psFee.close();
			 //出账划转账户
			 String sAccType = "";
			 String sCurrencyBackBill = "";
			 String sAccountInNo = "";
			 String sAccountOutNo = "";
			 double dSum = 0d;
			 String sAccountInFlag = "";
			 String sAccountOutFlag = "";
			 String sBankFlagIn = "";
			 String sBankFlagOut = "";
			 
			 String sBillSeq = "";
			 // All PutOut_Account rows for this disbursement are read. A row posts only when both
			 // its in and out flags are "1" and its type is 02, 03 or 20; any other row is
			 // skipped.
			 String sqlAcc = " select * from PutOut_Account where RelativeSerialNo = ? ";
			 PreparedStatement psAcc = conn.prepareStatement(sqlAcc);
			 psAcc.setString(1, businessPutOut.getSerialNo());
			 ResultSet rsAcc = psAcc.executeQuery();
			 while(rsAcc.next()){
				 sAccType = 		DataConvert.toString(rsAcc.getString("AccountType"));//账户类型
				 sCurrencyBackBill= DataConvert.toString(rsAcc.getString("Currency"));	 // 币种
				 sAccountInNo = 	DataConvert.toString(rsAcc.getString("AccountInNo"));//账户收方账号
				 sAccountOutNo = 	DataConvert.toString(rsAcc.getString("AccountOutNo"));//账户付方账号
				 dSum = 			rsAcc.getDouble("Sum");			 //金额
				 sAccountInFlag= 	DataConvert.toString(rsAcc.getString("AccountInFlag"));
				 sAccountOutFlag=	DataConvert.toString(rsAcc.getString("AccountOutFlag"));
				 sBankFlagIn= 		DataConvert.toString(rsAcc.getString("BankFlagIn"));
				 sBankFlagOut= 		DataConvert.toString(rsAcc.getString("BankFlagOut"));
				 sBillSeq=			DataConvert.toString(rsAcc.getString("SerialNo"));
				 if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1") ){
					 if(sAccType.equals("02")){ //保证金到保证金
						 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",sAccountOutNo,dSum,"\u4fdd\u8bc1\u91d1\u5212\u8f6c","RCPM08","","");
						 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",sAccountInNo,dSum,"\u4fdd\u8bc1\u91d1\u5212\u8f6c","RCPM08","","");
					 }
					 if(sAccType.equals("03")){ //赎楼转账
						 // A SerialNo starting with "KH" posts one pair marked kh "Y" without
						 // checking the bank flags.
						 if(sBillSeq.startsWith("KH")){
							 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",sAccountOutNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","Y","");
							 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",sAccountInNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","Y","");
						 } else {
							 // Other combinations of bank flags, such as an "SDB" paying side,
							 // post no rows for this transfer.
							 if("PAB".equals(sBankFlagOut) && "PAB".equals(sBankFlagIn)){
								 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",sAccountOutNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","","");
								 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",sAccountInNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","","");
							 } else if("PAB".equals(sBankFlagOut) && "SDB".equals(sBankFlagIn)){
								 // A PAB-to-SDB transfer posts four rows. Two setPS rows run
								 // through mGorCredit, and two setIcsPS rows with tran type "4"
								 // run through mGorAcc, carrying the customer name and paying
								 // account as the counterparty. Example: after four setPS rows,
								 // these get serials 5 and 6 in the PAB sequence and 1 and 2 in
								 // the SDB sequence.
								 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",sAccountOutNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","","");//本行
								 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",mGorCredit,dSum,"\u8d4e\u697c\u8f6c\u8d26","RCPM09","","");//本行
								 
								 setIcsPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",mGorAcc,dSum,"\u8d4e\u697c\u8f6c\u8d26","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);//串户交易
								 setIcsPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",sAccountInNo,dSum,"\u8d4e\u697c\u8f6c\u8d26","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);//串户交易
							 }
						 }
					 }
					 if(sAccType.equals("20")){ //资金监管
						 // mGorCredit1 is looked up for the disbursing org, while mGorCredit and
						 // mGorAcc come from the repaid loan's org.
						 String mGorCredit1 = OrgInfoConfig.getAccountNo(operateOrgID, "0000071", businessPutOut.getCurrency(),"71");
						 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",sAccountOutNo,dSum,"\u8d44\u91d1\u76d1\u7ba1","RCPM11","","");
						 setPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",mGorCredit,dSum,"\u8d44\u91d1\u76d1\u7ba1","RCPM11","","");
						 setIcsPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"D","B",mGorAcc,dSum,"\u8d44\u91d1\u76d1\u7ba1","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);//串户交易
						 setIcsPS(ps,sTransSerialNo,deductDate,sCurrencyBackBill,"C","B",mGorCredit1,dSum,"\u8d44\u91d1\u76d1\u7ba1","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);//串户交易
					 }
				 }
			 }
			// The payoff amount is dCorp+dInte, tagged with the repaid loan's org. A "PAB" balance
			// posts a setPS pair into that org's loan account; any other balance posts a setIcsPS
			// pair with tran type "2".
			if("PAB".equals(balance.getBankFlag())){
				String theAccountNo = OrgInfoConfig.getAccountNo(BelongOrgID,"4040203",balance.getCurrency(),"10");
				setPS(ps,sTransSerialNo,deductDate,balance.getCurrency(),"D","B",balance.getDeDuctAccNo(),dCorp+dInte,"\u5168\u90e8\u63d0\u524d\u8fd8\u6b3e","RCPM03","",balance.getOrgID());
				setPS(ps,sTransSerialNo,deductDate,balance.getCurrency(),"C","B",theAccountNo,dCorp+dInte,"\u5168\u90e8\u63d0\u524d\u8fd8\u6b3e","RCPM03","",balance.getOrgID());
			}else{
				String theAccountNo = OrgInfoConfig.getAccountNo(BelongOrgID,"0000011",balance.getCurrency(),"11");
				setIcsPS(ps,sTransSerialNo,deductDate,balance.getCurrency(),"D","B",balance.getDeDuctAccNo(),dCorp+dInte,"\u5168\u90e8\u63d0\u524d\u8fd8\u6b3e","","2","","",balance.getOrgID(),"","");
				setIcsPS(ps,sTransSerialNo,deductDate,balance.getCurrency(),"C","B",theAccountNo,dCorp+dInte,"\u5168\u90e8\u63d0\u524d\u8fd8\u6b3e","","2","","",balance.getOrgID(),"","");
			}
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
			 // The commit is reached only when every step succeeded; any exception disconnects and
			 // is rethrown.
			 conn.commit();
			 sqlca.disConnect();
		}catch (Exception e){
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * Binds all 18 columns for a "PAB" row: Tran_Type "1", empty Tran_Type_Sdb and counterparty
	 * fields, and a serial taken from sFcrNum after incrementing.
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
							String remarkct,
							String kh,
							String tranOrg) throws Exception {
		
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
		ps.setString(13, "");
		ps.setString(14, kh);
		ps.setString(15, "PAB");
		ps.setString(16, tranOrg);
		ps.setString(17, "");
		ps.setString(18, "");
		ps.addBatch();
	}
	//内部往来登记簿
	private void setIcsPS(PreparedStatement ps, 
			String tansNo, 
			String deductDate,
			String sCurrency, 
			String SDFlag, 
			String SRFlag, 
			String Accno, 
			double Tamt, 
			String remark, 
			String remarkct,
			String tranType_sdb,
			String tranType,
			String kh,
			String tranOrg,
			String otherName,
			String otherRac) throws Exception {
		
		sIcsNum ++;
		ps.setString(1, tansNo);//SEQ_NO
		ps.setString(2, tranType);//Tran_Type
		ps.setString(3, deductDate);//Tran_Date
		ps.setString(4, sCurrency);//ccy
		ps.setString(5, SDFlag);//Dr_Cr_Flag
		ps.setString(6, SRFlag);//Red_Flag
		ps.setString(7, Accno);//Card_Or_Acct_No
		ps.setDouble(8, Tamt);//Tran_Amt
		ps.setString(9, remark);//Remark1
		ps.setString(10, remarkct);//Remark2
		ps.setString(11, "");//Entry_Num
		ps.setInt(12, sIcsNum);//Entry_Serial_No
		ps.setString(13, tranType_sdb);
		ps.setString(14, kh);
		ps.setString(15, "SDB");
		ps.setString(16, tranOrg);
		ps.setString(17, otherName);
		ps.setString(18, otherRac);
		ps.addBatch();
	}
	
	/**
	 * AheadWriteAcc runs first so dCorp and dInte hold the payoff amounts before any later
	 * ReadyEntryData call on this instance.
	 */
	public void HandTransScheduler(LoanObject loanObject, Connection conn)throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loanObject;
		String sCurrentDate = businessPutOut.getPutOutDate();
		AheadWriteAcc(businessPutOut,businessPutOut.getRelaPutOut(),sCurrentDate,conn);//计算提前还款金额
		//放款本金-自营
		GetPutOutData data = new GetPutOutData();
		data.PutOutAccSelf(businessPutOut,conn);
		TransFareSW daydeal = new TransFareSW();
		daydeal.FareRepayAcc(businessPutOut, "SWPutOutApply", conn);
	}
	/**
	 * 贷款提前还款指令日期提前还款流程
	 */
	private void AheadWriteAcc(BusinessPutOut businessPutOut,String BelongBSerialNo,
			String sCurrentDate,Connection conn) throws Exception{
		LoanBalance balance = new LoanBalance();
		balance.SetLoanBalance(BelongBSerialNo,conn);
		//计算本金和利息
		CalcBalanceTools(balance,businessPutOut.getBusinessSum(),"1",sCurrentDate);
		//获取提前还款流水号
		String  mBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		TransAheadPay writePoundage = new TransAheadPay();
		HashMap payInfo = new HashMap();
		// The map stores the amounts as strings, with poundage and the early-repayment fee fixed
		// at "0".
		payInfo.put("CORP", String.valueOf(dCorp));
		payInfo.put("INTE", String.valueOf(dInte));
		payInfo.put("POUNDAGE", "0");
		payInfo.put("AHEADFEE", "0");
		
	}
	/**计算提前还款本金、利息【不能更新】*/
	private void CalcBalanceTools(LoanBalance balance,
			 				 	  double businessSum,
								  String sFourKindsFlag,
								  String sCurrentDate) throws Exception{
		double sCorp = 0d;	// 还款本金
		double sInte = 0d; 	// 还款利息
		
		// Status "0" takes the stored period interest; any other status computes interest on the
		// normal balance up to sCurrentDate, rounded to 2 places.
		if("0".equals(balance.getLoanStatus())){
			sInte = balance.getPeriodInte();
		}else{
			sInte = NumberTools.round(CalInterest.getInterest(balance, sFourKindsFlag, balance.getNormalBalance(), sCurrentDate), 2);
		}
		// Flag "0" would treat the whole sum as principal.
		if(sFourKindsFlag.equals("0")){
			sCorp = businessSum;
		}else{
			//扣除利息后的剩余金额还本
			sCorp = NumberTools.round(businessSum - sInte, 2);
		}
		// Principal is clamped to the range 0 to the normal balance. Example: sum 10000 with
		// interest 150.25 gives 9849.75, which is cut to a balance of 8000; a sum of 100 with
		// interest 150 gives -50, which becomes 0.
		if(sCorp > balance.getNormalBalance()){
			sCorp = balance.getNormalBalance();
		}
		if(sCorp < 0.0){
			sCorp = 0.0;
		}
		
		// The fields are written only after clamping, so ReadyEntryData posts the clamped
		// principal plus the interest, for example 8000 + 150.25 = 8150.25.
		dCorp = sCorp;
		dInte = sInte;
	}
}
